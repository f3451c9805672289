/*
 * Contract for the device identifier calls: init first, then IMEI, serial, Android ID, and OAID
 * through a callback, per the Chinese notes on each method.
 */
package app.deviceid;

import app.AppConfig;
import app.OaidCallback;

import android.content.Context;

public interface DeviceIdService {

    /**
     * 初始化DID
     */
    void init(Context context, AppConfig config) throws Exception;

    /**
     * 获取imei，安卓10及以上无法获取则返回null
     */
    String getDeviceId() throws Exception;

    /**
     * 获取serialNo，安卓10及以上无法获取则返回null
     */
    String getSerial() throws Exception;

    /**
     * 获取androidId
     */
    String getAndroidId() throws Exception;

    /**
     * 获取oaid
     * 建议每次冷启动时都调用这个方法，比如在application里。调用时需传递一个oaid的回调，OaidCallback，里面会有结果
     *
     * @param callback oaid的回调
     */
    void getOAID(OaidCallback callback) throws Exception;
}
