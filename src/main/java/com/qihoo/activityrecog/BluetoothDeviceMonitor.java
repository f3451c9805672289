/*
 * Tracks nearby and connected Bluetooth devices and turns the broadcasts handled by
 * MonitorReceiver into summary figures: nearby phone and headset counts, whether a bonded headset
 * is nearby or seen often, and whether a headset is connected or was just dropped. The constructor
 * builds the receiver and profile listener around this object, and both write directly into its
 * package-visible fields, which act as shared mutable state. Results only arrive after register,
 * and unregister detaches the receiver again. The getters read those fields and fall back to
 * defaults once the last scan result is older than a fixed age measured from discoveryFinishTime.
 */
package com.qihoo.activityrecog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class BluetoothDeviceMonitor {
    /**
     * Name and class of the most recently ACL-connected device; any ACL disconnect resets them to
     * "" and 0, and toJson returns null while the name is empty.
     */
    String deviceName = "";
    int deviceClass = 0;
    /**
     * Devices reported during the current scan; cleared when a scan starts and counted when it
     * finishes, so each scan's figures stand alone.
     */
    Set foundDevices = new HashSet();
    /**
     * Devices with an open ACL link; after every add or remove, headsetConnected is recomputed
     * from the whole set.
     */
    Set connectedDevices = new HashSet();
    /**
     * Snapshot of bonded headsets taken when a scan starts, used at scan finish to decide
     * pairedNearby.
     */
    Set bondedDevicesAtStart = new HashSet();
    /**
     * Maps each headset found in a finished scan to the list of finish times of the scans that
     * reported it.
     */
    HashMap deviceSightings = new HashMap();
    int foundCount = 0;
    int headsetCount = 0;
    int phoneCount = 0;
    boolean frequentlySeen = false;
    boolean pairedNearby = false;
    boolean headsetConnected = false;
    /**
     * Time of the last headset ACL disconnect, 0 until one happens.
     */
    long lastDisconnectTime = 0L;
    /**
     * Freshness clock for the scan-based getters; because it starts at 0, those getters return
     * their defaults until the first scan finishes.
     */
    long discoveryFinishTime = 0L;
    /**
     * -1 until the first network-state broadcast, then 1 for connected and 0 for any other state.
     */
    int wifiState = -1;
    ConnectionListener listener;
    WifiManager wifiManager;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set only by startDiscovery and stopDiscovery, not by discovery broadcasts, so it stays true
     * after a scan ends on its own until stopDiscovery runs.
     */
    private boolean discovering = false;
    private Context context;
    private final BroadcastReceiver receiver;
    private BluetoothProfile.ServiceListener profileListener;

    /**
     * The receiver and listener are built before the system lookups, so they exist even if those
     * lookups throw and leave wifiManager or bluetoothAdapter null.
     */
    BluetoothDeviceMonitor(Context context) {
        this.receiver = new MonitorReceiver(this);
        this.profileListener = new ProfileServiceListener(this);
        this.context = context;
        try {
            this.wifiManager = (WifiManager)context.getSystemService("wifi");
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every action is registered to the same receiver, so MonitorReceiver.onReceive branches on
     * the action string.
     */
    public void register() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(this.receiver, filter);
        filter = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        context.registerReceiver(this.receiver, filter);
        filter = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        context.registerReceiver(this.receiver, filter);
        filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        context.registerReceiver(this.receiver, filter);
        filter = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");
        context.registerReceiver(this.receiver, filter);
        filter = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
        context.registerReceiver(this.receiver, filter);
        filter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        context.registerReceiver(this.receiver, filter);

        // When the headset profile is connected, request the proxy for the profile numbered by that state
        int state = this.bluetoothAdapter.getProfileConnectionState(1);
        if (state == 2) {
            this.bluetoothAdapter.getProfileProxy(this.context, this.profileListener, state);
        }

    }

    /**
     * A single call removes every filter registered for the receiver in register.
     */
    public void unregister() {
        context.unregisterReceiver(this.receiver);
    }

    public void startDiscovery() {
        try {
            if(null != this.bluetoothAdapter) {
                // The boolean result of startDiscovery is ignored, so discovering becomes true
                // even when the scan does not start.
                this.bluetoothAdapter.startDiscovery();
                this.discovering = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isDiscovering() {
        return this.discovering;
    }

    public void stopDiscovery() {
        // Cancels only a scan this object started.
        if(null != this.bluetoothAdapter && this.discovering) {
            this.bluetoothAdapter.cancelDiscovery();
            this.discovering = false;
        }
    }

    public boolean isBluetoothOn() {
        try {
            if (this.bluetoothAdapter != null) {
                // True only when the adapter reports state 12; a null adapter or any thrown error
                // yields false.
                return this.bluetoothAdapter.getState() == 12;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public int getPhoneCount() {
        // The phone count stays valid for 60000 ms after the last scan finished; a scan done at t
        // and read at t+61000 gives 0.
        return System.currentTimeMillis() - this.discoveryFinishTime > 60000L?0:this.phoneCount;
    }

    public boolean isPairedNearby() {
        return System.currentTimeMillis() - this.discoveryFinishTime > 30000L?false:this.pairedNearby;
    }

    public boolean isHeadsetConnected() {
        return this.headsetConnected;
    }

    public boolean isRecentlyDisconnected() {
        // True only while no headset is connected and the last headset disconnect was under 30000
        // ms ago, which is false before any disconnect because the stamp starts at 0.
        return this.headsetConnected?false:System.currentTimeMillis() - this.lastDisconnectTime < 30000L;
    }

    /**
     * Returns the last connected device's class and name, or null when no name is stored or the
     * put fails.
     */
    public JSONObject toJson() {
        if(null != this.deviceName && !this.deviceName.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("class", this.deviceClass);
                jsonObject.put("name", this.deviceName);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    static boolean isHeadset(BluetoothDevice device) {
        if(device != null && device.getBluetoothClass() != null) {
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            // Only the two device-class codes 1032 and 1056 count as a headset; a null device or
            // class gives false.
            return deviceClass == 1032 || deviceClass == 1056;
        } else {
            return false;
        }
    }

    /**
     * Builds a fresh set on each call; any error, including a null adapter, is swallowed and
     * returns whatever was collected so far.
     */
    final Set getBondedHeadsets() {
        Set headsets = new HashSet();

        try {
            Set bondedDevices = this.bluetoothAdapter.getBondedDevices();
            if(bondedDevices.size() > 0) {
                Iterator it = bondedDevices.iterator();

                while(it.hasNext()) {
                    BluetoothDevice device = (BluetoothDevice)it.next();
                    if(isHeadset(device)) {
                        headsets.add(device);
                        String msg = "Bluetooth: " + device.getName() + ", " + device.getAddress() + ", " + device.getBluetoothClass().getDeviceClass();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return headsets;
    }

    public boolean hasBondedHeadsets() {
        return this.getBondedHeadsets().size() > 0;
    }

    /**
     * Joins the names with "|" and no leading separator, so headsets A and B give "A|B" in the
     * set's iteration order.
     */
    public String getBondedHeadsetNames() {
        Set headsets = this.getBondedHeadsets();
        if(headsets.isEmpty()) {
            return "";
        } else {
            String names = "";
            int i = 0;
            Iterator it = headsets.iterator();

            while(it.hasNext()) {
                BluetoothDevice headset = (BluetoothDevice)it.next();
                if(i != 0) {
                    names = names + "|";
                }

                names = names + headset.getName();
                ++i;
            }

            return names;
        }
    }

    public boolean isFrequentlySeen() {
        // The frequency flag stays valid for 90000 ms after the last scan finished.
        return System.currentTimeMillis() - this.discoveryFinishTime > 90000L?false:this.frequentlySeen;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Called by MonitorReceiver: onConnected when a headset ACL-connects and onDisconnected when a
     * headset ACL-disconnects.
     */
    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }
}
