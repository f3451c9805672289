/*
 * Reads the OAID from the service on its own thread, stores it in the connection's result slot and
 * releases the latch that fetchOaid waits on. After a RemoteException it still counts down. The
 * slot then stays null and the waiter returns null at once instead of timing out.
 */
package app.qos;

import android.os.RemoteException;

class OaidReader implements Runnable {

    final QosServiceConnection connection;
    final OaidService service;

    OaidReader(QosServiceConnection connection, OaidService service) {
        this.connection = connection;
        this.service = service;
    }

    @Override
    public void run() {
        String oaid = null;
        try {
            oaid = service.getOAID();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        this.connection.results[0] = oaid;
        this.connection.latch.countDown();
    }
}
