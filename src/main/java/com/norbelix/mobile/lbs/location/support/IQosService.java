/*
 * Binder IPC contract for a QoS service that reports whether OAID lookup is supported and ready,
 * and returns the OAID, a version and secondary and tertiary IDs. asInterface returns the local
 * implementation when the binder is in this process, and otherwise wraps it in IQosServiceProxy,
 * which marshals each call as a transaction. onTransact is the receiving side and dispatches the
 * same codes to an implementation. Transaction codes 1–6 and the descriptor string are the whole
 * wire protocol and must match on both ends.
 */
package com.norbelix.mobile.lbs.location.support;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQosService extends IInterface
{
	public abstract boolean isSupported() throws RemoteException;

	public abstract boolean isReady() throws RemoteException;

	public abstract String getOaid() throws RemoteException;

	public abstract String getVersion() throws RemoteException;

	public abstract String getTertiaryId() throws RemoteException;

	public abstract String getSecondaryId() throws RemoteException;

	public static abstract class IQosServiceStub extends Binder implements IQosService
	{
		/**
		 * Each method obtains request and reply parcels and writes the descriptor token. It then
		 * calls transact synchronously with flags 0, rethrows any exception the remote reported
		 * via readException, and reads the result. Both parcels are recycled in finally, so they
		 * return to the pool even on failure.
		 */
		static final class IQosServiceProxy implements IQosService
		{
			private IBinder remote;

			IQosServiceProxy(IBinder iBinder)
			{
				remote = iBinder;
			}

			@Override
			public final boolean isReady() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean isReady = false;
				try
				{
					data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					// Code 1 pairs with case 1 in onTransact. A boolean travels as an int, where
					// any non-zero value means true.
					remote.transact(1, data, reply, 0);
					reply.readException();
					int i = reply.readInt();
					isReady = i != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return isReady;
			}

			@Override
			public final IBinder asBinder()
			{
				return remote;
			}

			@Override
			public final boolean isSupported() throws RemoteException
			{
				boolean isSupported = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					remote.transact(2, data, reply, 0);
					reply.readException();
					int i = reply.readInt();
					isSupported = i != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return isSupported;
			}

			@Override
			public final String getVersion() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String res = null;
				try
				{
					data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					remote.transact(3, data, reply, 0);
					reply.readException();
					// readString may yield null, and callers receive it unchanged.
					res = reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return res;
			}

			@Override
			public final String getOaid() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String res = null;
				try
				{
					data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					remote.transact(4, data, reply, 0);
					reply.readException();
					res = reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return res;
			}

			@Override
			public final String getSecondaryId() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String res = null;
				try
				{
					data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					remote.transact(5, data, reply, 0);
					reply.readException();
					res = reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return res;
			}

			@Override
			public final String getTertiaryId() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String res = null;
				try
				{
					data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					remote.transact(6, data, reply, 0);
					reply.readException();
					res = reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return res;
			}
		}

		/**
		 * A null binder yields null.
		 */
		public static IQosService asInterface(final IBinder binder)
		{
			if (binder == null)
			{
				return null;
			}
			else
			{
				// queryLocalInterface is non-null only when the binder object lives in this
				// process, which allows direct calls without marshalling.
				IInterface iin = binder.queryLocalInterface("com.qihoo360.qos.aidl.IQOSService");
				return iin != null
						&& iin instanceof IQosService ? (IQosService) iin
						: new IQosServiceProxy(binder);
			}
		}

		/**
		 * INTERFACE_TRANSACTION answers descriptor queries. enforceInterface rejects data whose
		 * token differs. writeNoException goes before each result so that the proxy's
		 * readException finds no error. Unknown codes fall through to Binder's default handling.
		 */
		public boolean onTransact(final int code, final Parcel data,
				final Parcel reply, final int flags) throws RemoteException
		{
			String res = null;
			switch (code)
			{
			case INTERFACE_TRANSACTION:
				reply.writeString("com.qihoo360.qos.aidl.IQOSService");
				return true;
			case 1:
				data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
				boolean ready = isReady();
				reply.writeNoException();
				reply.writeInt(ready ? 1 : 0);
				return true;
			case 2:
				data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
				boolean supported = isSupported();
				reply.writeNoException();
				reply.writeInt(supported ? 1 : 0);
				return true;
			case 3:
				data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
				res = getVersion();
				reply.writeNoException();
				reply.writeString(res);
				return true;
			case 4:
				data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
				res = getOaid();
				reply.writeNoException();
				reply.writeString(res);
				return true;
			case 5:
				data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
				res = getSecondaryId();
				reply.writeNoException();
				reply.writeString(res);
				return true;
			case 6:
				data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
				res = getTertiaryId();
				reply.writeNoException();
				reply.writeString(res);
				return true;
			default:
				break;
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}
