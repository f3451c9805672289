/*
 * Receives the profile proxy requested in BluetoothDeviceMonitor.register, sets the monitor's
 * headsetConnected flag if any device connected through it has a headset class, and then closes
 * the proxy.
 */
package com.qihoo.activityrecog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.Iterator;
import java.util.List;

final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    private BluetoothDeviceMonitor monitor;

    ProfileServiceListener(BluetoothDeviceMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // Only sets the flag to true and never clears it, and closing the proxy right afterwards
        // makes this a one-time check.
        List connectedDevices = proxy.getConnectedDevices();
        Iterator it = connectedDevices.iterator();

        while(it.hasNext()) {
            BluetoothDevice device = (BluetoothDevice)it.next();
            if(BluetoothDeviceMonitor.isHeadset(device)) {
                this.monitor.headsetConnected = true;
            }
        }

        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
    }

    public final void onServiceDisconnected(int profile) {
    }
}
