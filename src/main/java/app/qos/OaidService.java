/*
 * Binder interface for a service that exposes an enabled flag and the OAID. Stub.asInterface turns
 * an IBinder into an OaidService. It returns the local object when the binder lives in the same
 * process, and otherwise a Proxy that turns each call into a Parcel transaction. Both Proxy
 * methods follow the same order: write the interface token, transact, rethrow any remote
 * exception, then read the reply.
 */
package app.qos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OaidService extends IInterface {

    boolean isEnabled() throws RemoteException;

    String getOAID() throws RemoteException;

    public static abstract class Stub extends Binder implements OaidService {


        public static OaidService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // The descriptor must match the one the service registers, or the in-process
                // lookup misses and a Proxy is used.
                IInterface iin = binder.queryLocalInterface("com.qihoo360.qos.aidl.IQOSService");
                return (iin != null && iin instanceof OaidService) ? (OaidService) iin : new Stub.Proxy(binder);
            }
        }


        private static class Proxy implements OaidService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }


            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    // The token lets the remote side check that the caller uses the same
                    // interface; transaction code 1 must match the service's numbering.
                    data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote method wrote into the reply before a
                    // result is read.
                    reply.readException();
                    // The flag arrives as an int, and any non-zero value counts as true.
                    boolean enabled = reply.readInt() != 0;
                    result = enabled;
                } finally {
                    // Both parcels come from a pool and are recycled even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getOAID() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
                    // Uses transaction code 4; the reply carries the OAID as a string, which may
                    // be null.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    String oaid = reply.readString();
                    result = oaid;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
