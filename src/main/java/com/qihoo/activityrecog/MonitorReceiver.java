/*
 * Handles every broadcast registered by BluetoothDeviceMonitor.register and writes the results
 * directly into that monitor's fields. A scan start clears the found set and snapshots bonded
 * headsets, and each found device is collected. The scan finish recomputes the phone and headset
 * counts, pairedNearby, the sighting history and frequentlySeen. ACL connect and disconnect
 * broadcasts keep connectedDevices and headsetConnected current and notify the listener, adapter
 * state changes clear headsetConnected, and network state changes update wifiState. Any exception
 * is caught and printed, so one bad broadcast does not stop later ones.
 */
package com.qihoo.activityrecog;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class MonitorReceiver extends BroadcastReceiver {
    private BluetoothDeviceMonitor monitor;

    MonitorReceiver(BluetoothDeviceMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice discoverDevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A device reported more than once in one scan is stored once, because
                // foundDevices is a set.
                this.monitor.foundDevices.add(discoverDevice);
            } else if("android.bluetooth.adapter.action.DISCOVERY_STARTED".equals(action)) {
                this.monitor.foundDevices.clear();
                this.monitor.bondedDevicesAtStart = this.monitor.getBondedHeadsets();
            } else if("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                // This one timestamp serves both as the freshness clock and as the sighting time
                // recorded below.
                this.monitor.discoveryFinishTime = System.currentTimeMillis();
                this.monitor.foundCount = this.monitor.foundDevices.size();
                String msg1 = "Finished discovery bluetooth, count = " + this.monitor.foundCount;
                // Reset before the loop so the values reflect only this scan.
                this.monitor.headsetCount = 0;
                this.monitor.phoneCount = 0;
                this.monitor.pairedNearby = false;
                Iterator it = this.monitor.foundDevices.iterator();

                // The inner do-while counts each device as headset and/or phone and exits only for
                // headsets, which then get the paired check and a sighting entry; once the
                // iterator is exhausted, the frequency check runs and the method returns.
                while(true) {
                    BluetoothDevice device;
                    do {
                        if(!it.hasNext()) {
                            // A headset counts as frequently seen when at least 5 of its sightings lie within the last 6 minutes
                            long now = System.currentTimeMillis();
                            boolean frequently = false;
                            it = this.monitor.deviceSightings.entrySet().iterator();

                            while(it.hasNext()) {
                                Map.Entry entry = (Map.Entry)it.next();
                                List timeslist = (List)entry.getValue();
                                int hitCount = 0;
                                // Lists with fewer than 5 entries cannot reach 5 hits, so they are
                                // skipped.
                                if(timeslist.size() >= 5) {
                                    Iterator it1 = timeslist.iterator();

                                    while(it1.hasNext()) {
                                        Long time = (Long)it1.next();
                                        // A sighting counts when it is at most 360000 ms old; one
                                        // at now-300000 counts, one at now-400000 does not.
                                        if(now <= 360000L + time.longValue()) {
                                            ++hitCount;
                                        }
                                    }

                                    // The first device that reaches 5 recent sightings ends the
                                    // search.
                                    if(hitCount >= 5) {
                                        frequently = true;
                                        BluetoothDevice frequentDevice = (BluetoothDevice)entry.getKey();
                                        break;
                                    }
                                }
                            }

                            // Overwritten on every scan finish, so it is false when no device
                            // qualifies this time.
                            this.monitor.frequentlySeen = frequently;
                            msg1 = "PhoneBluetoothCount: " + this.monitor.phoneCount;
                            return;
                        }

                        device = (BluetoothDevice)it.next();
                        if(BluetoothDeviceMonitor.isHeadset(device)) {
                            ++this.monitor.headsetCount;
                        }

                        // A major class of 512 adds to phoneCount independently of the headset
                        // check, so one device can raise both counts.
                        if(device != null && device.getBluetoothClass() != null && device.getBluetoothClass().getMajorDeviceClass() == 512) {
                            ++this.monitor.phoneCount;
                        }
                    } while(!BluetoothDeviceMonitor.isHeadset(device));

                    // Becomes true if any headset found in this scan was already bonded when the
                    // scan started.
                    if(this.monitor.bondedDevicesAtStart.contains(device)) {
                        this.monitor.pairedNearby = true;
                    }

                    // Appends this scan's finish time, or starts a list on the first sighting;
                    // since foundDevices is a set, a device gets at most one entry per scan.
                    if(this.monitor.deviceSightings.containsKey(device)) {
                        ((List)this.monitor.deviceSightings.get(device)).add(Long.valueOf(this.monitor.discoveryFinishTime));
                    } else {
                        ArrayList sightingTimes = new ArrayList();
                        sightingTimes.add(Long.valueOf(this.monitor.discoveryFinishTime));
                        this.monitor.deviceSightings.put(device, sightingTimes);
                    }
                }
            } else if("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
                intent.getIntExtra("wifi_state", 0);
            } else {
                WifiInfo info;
                if("android.net.wifi.STATE_CHANGE".equals(action)) {
                    NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
                    if(null != networkInfo) {
                        int state = networkInfo.getState() == NetworkInfo.State.CONNECTED?1:0;
                        // Connection info is read only on the first broadcast or when the
                        // connected state flips.
                        if(this.monitor.wifiState == -1 || this.monitor.wifiState != state) {
                            info = this.monitor.wifiManager.getConnectionInfo();
                            if(null != info) {
                                info.getSSID();
                                info.getBSSID();
                            }
                        }

                        this.monitor.wifiState = state;
                    }
                } else {
                    boolean headsetConnected;
                    if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                        BluetoothDevice connectDevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Only headsets notify the listener, but name, class and connectedDevices
                        // are updated for any device.
                        if(BluetoothDeviceMonitor.isHeadset(connectDevice) && null != this.monitor.listener) {
                            this.monitor.listener.onConnected();
                        }

                        this.monitor.deviceName = connectDevice.getName();
                        this.monitor.deviceClass = connectDevice.getBluetoothClass().getDeviceClass();
                        this.monitor.connectedDevices.add(connectDevice);
                        headsetConnected = false;
                        // Recomputed from the whole set, so another headset that is still
                        // connected keeps the flag true.
                        Iterator it1 = this.monitor.connectedDevices.iterator();

                        while(it1.hasNext()) {
                            BluetoothDevice connectedDevice = (BluetoothDevice)it1.next();
                            if(BluetoothDeviceMonitor.isHeadset(connectedDevice)) {
                                headsetConnected = true;
                                break;
                            }
                        }

                        this.monitor.headsetConnected = headsetConnected;
                    } else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                        BluetoothDevice disconnectDevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if(BluetoothDeviceMonitor.isHeadset(disconnectDevice)) {
                            if(null != this.monitor.listener) {
                                this.monitor.listener.onDisconnected();
                            }

                            // Only headset disconnects stamp the time read by
                            // isRecentlyDisconnected.
                            this.monitor.lastDisconnectTime = System.currentTimeMillis();
                        }

                        // Name and class are cleared on any disconnect, even when another device
                        // remains connected.
                        this.monitor.deviceName = "";
                        this.monitor.deviceClass = 0;
                        this.monitor.connectedDevices.remove(disconnectDevice);
                        headsetConnected = false;
                        Iterator it2 = this.monitor.connectedDevices.iterator();

                        while(it2.hasNext()) {
                            BluetoothDevice connectedDevice = (BluetoothDevice)it2.next();
                            if(BluetoothDeviceMonitor.isHeadset(connectedDevice)) {
                                headsetConnected = true;
                                break;
                            }
                        }

                        this.monitor.headsetConnected = headsetConnected;
                    } else if(action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                        // Defaults to Integer.MIN_VALUE when the extra is missing, which matches
                        // neither state below.
                        int extra = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -2147483648);
                        // States 10 and 13 clear the flag, but connectedDevices is left as is, so
                        // the next ACL event recomputes the flag from the devices still in the
                        // set.
                        if(extra == 10) {
                            this.monitor.headsetConnected = false;
                        } else if(extra == 13) {
                            this.monitor.headsetConnected = false;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
