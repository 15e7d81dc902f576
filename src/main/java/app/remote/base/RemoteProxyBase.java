/*
 * Client-side binder base: keeps the remote IBinder, which asBinder returns, together with the
 * interface descriptor for subclasses to use.
 */
package app.remote.base;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of proxies for a remote binder of the given interface descriptor.
 */
public class RemoteProxyBase implements IInterface {

	private final IBinder remote;
	protected final String descriptor;

	protected RemoteProxyBase(IBinder remote, String descriptor) {
		this.remote = remote;
		this.descriptor = descriptor;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}
}
