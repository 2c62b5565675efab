/*
 * Binder interface for a download service controlled by URL: start, pause, cancel, remove and
 * stopAll. Stub turns incoming transactions into calls on these methods. For each known code it
 * checks the interface token, reads the one string argument if there is one, invokes the method,
 * and writes an empty no-exception reply.
 */
package com.peldevo.tingguo.download.services;

public interface IDownloadService extends android.os.IInterface {

	public void stopAll();

	public void start(String url);

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends android.os.Binder implements com.peldevo.tingguo.download.services.IDownloadService {
		/**
		 * The interface token. Callers must write it first into each call's data, and
		 * enforceInterface checks it.
		 */
		private static final java.lang.String DESCRIPTOR = "com.peldevo.tingguo.download.services.IDownloadService";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// Answers the system's descriptor query with the token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_stopAll: {
				// Throws a SecurityException if the caller's data does not start with this
				// interface's token.
				data.enforceInterface(DESCRIPTOR);
				this.stopAll();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_start: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.start(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pause: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.pause(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_cancel: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.cancel(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_remove: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.remove(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Each method is matched by its offset from FIRST_CALL_TRANSACTION, so callers must send
		 * exactly these codes. Renumbering one breaks the dispatch.
		 */
		static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_stopAll = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_cancel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_remove = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	}

	public void pause(String url);
	
	public void cancel(String url);

	public void remove(String url);
}
