// Stand-in for the QoS SDK's OAID service (action com.qihoo360.qos.QosService), which is not served
// by any registry: it answers the device's advertising id, a random UUID made once per install.
package com.qihoo360.qos;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.norbelix.mobile.lbs.location.support.IQosService;

import java.util.UUID;

public class QosService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        SharedPreferences prefs = getSharedPreferences("qos", MODE_PRIVATE);
        if (!prefs.contains("oaid")) {
            prefs.edit().putString("oaid", UUID.randomUUID().toString()).commit();
        }
        String oaid = prefs.getString("oaid", "");
        return new IQosService.IQosServiceStub() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public String getOaid() {
                return oaid;
            }

            @Override
            public String getVersion() {
                return "1";
            }

            @Override
            public String getTertiaryId() {
                return "";
            }

            @Override
            public String getSecondaryId() {
                return "";
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
    }
}
