/*
 * Server-side binder base; subclasses pass their descriptor up, and asBinder returns this because
 * the stub is its own binder.
 */
package app.remote.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of local binder stubs: a Binder attached to itself under its interface descriptor, so
 * queryLocalInterface hands back the stub.
 */
public class RemoteStubBase extends Binder implements IInterface {

	protected RemoteStubBase(String descriptor) {
		attachInterface(this, descriptor);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
