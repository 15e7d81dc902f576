/*
 * Checks ObjectWrapperStub.asInterface, which turns a binder into an ObjectWrapper. A stub in the
 * same process comes back as itself, null stays null, and any other binder is wrapped in a proxy
 * that hands back that same binder.
 */
package app.remote;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.remote.ObjectWrapper.ObjectWrapperStub;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void asInterfaceGivesALocalStubBackItself() {
        ObjectWrapperStub stub = new ObjectWrapperStub();
        assertSame(stub, ObjectWrapperStub.asInterface(stub));
    }

    @Test
    public void asInterfaceWrapsOtherBindersInAProxyAndNullGivesNull() {
        assertNull(ObjectWrapperStub.asInterface(null));
        Binder remote = new Binder();
        ObjectWrapper proxy = ObjectWrapperStub.asInterface(remote);
        assertTrue(proxy instanceof ObjectWrapperStub.ObjectWrapperProxy);
        assertSame(remote, proxy.asBinder());

        Binder foreign = new Binder();
        // This binder has a local interface under the wrapper's descriptor that isn't an
        // ObjectWrapper, so asInterface must still fall back to a proxy instead of casting it.
        IInterface notAWrapper = () -> foreign;
        foreign.attachInterface(notAWrapper, "com.google.android.gms.dynamic.IObjectWrapper");
        assertTrue(ObjectWrapperStub.asInterface(foreign) instanceof ObjectWrapperStub.ObjectWrapperProxy);
    }
}
