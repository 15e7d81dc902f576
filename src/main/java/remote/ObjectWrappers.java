/*
 * Passes a local object through the ObjectWrapper binder interface: wrap stores it in a Wrapped
 * stub, and unwrap recovers it by checking whether the wrapper's binder is that same stub object.
 * Across processes the binder is a proxy rather than Wrapped, so unwrap throws there.
 */
package remote;

import android.os.IBinder;

import app.remote.ObjectWrapper;

/**
 * Wraps a local object in an ObjectWrapper binder stub and takes it out again.
 */
public final class ObjectWrappers {

    private static final class Wrapped extends ObjectWrapper.ObjectWrapperStub {
        final Object object;

        Wrapped(Object object) {
            this.object = object;
        }
    }

    public static ObjectWrapper wrap(Object object) {
        return new Wrapped(object);
    }

    /**
     * Only a wrapper made by wrap in this process holds an object; any other throws
     * IllegalArgumentException.
     */
    public static Object unwrap(ObjectWrapper wrapper) {
        IBinder binder = wrapper.asBinder();
        if (binder instanceof Wrapped) {
            return ((Wrapped) binder).object;
        }
        throw new IllegalArgumentException("Not a local ObjectWrapper: " + binder);
    }
}
