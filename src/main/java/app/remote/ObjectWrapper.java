package app.remote;

import app.remote.base.RemoteProxyBase;
import app.remote.base.RemoteStubBase;

/**
 * Binder interface of the remote object wrapper.
 */
public interface ObjectWrapper extends android.os.IInterface {

	/**
	 * Local stub of the object wrapper interface.
	 */
	public static class ObjectWrapperStub extends RemoteStubBase implements ObjectWrapper {

		/**
		 * Create a stub for the object wrapper descriptor.
		 */
		public ObjectWrapperStub() {
			super("com.google.android.gms.dynamic.IObjectWrapper");
		}

		/**
		 * Cast an IBinder object to an ObjectWrapper interface,
		 * generating a proxy if needed.
		 */
		public static ObjectWrapper asInterface(android.os.IBinder binder) {
			// A null binder gives null, not a proxy.
			if (binder == null) {
				return null;
			}
			// A binder from this process hands back its own stub, so calls are made directly. Any
			// other binder is wrapped in a proxy.
			android.os.IInterface iface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
			if ((iface != null) && (iface instanceof ObjectWrapper)) {
				return (ObjectWrapper) iface;
			}
			else {
				return new ObjectWrapperProxy(binder);
			}
		}

		/**
		 * Proxy for a remote ObjectWrapper binder.
		 */
		public static final class ObjectWrapperProxy extends RemoteProxyBase implements ObjectWrapper {
			ObjectWrapperProxy(final android.os.IBinder remote) {
				super(remote, "com.google.android.gms.dynamic.IObjectWrapper");
			}
		}
	}
}
