// Stand-in for the WeChat OpenSDK (outside code; WeChat sign-in), playing the WeChat app: it is
// installed when the device has the package com.tencent.mm; an authorization request of a
// registered app is granted by the WeChat user signed in on the device, and answered as WeChat
// does, by starting the app's <package>.wxapi.WXEntryActivity with an auth code that the account
// server redeems for that user.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import device.OutsideServices;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = id != null && id.equals(appId) && !id.isEmpty();
                return registered;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!registered || !isWXAppInstalled() || !(req instanceof SendAuth.Req)) {
                    return false;
                }
                String app = context.getPackageName();
                context.startActivity(new Intent().setClassName(app, app + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("_wx_type", req.getType())
                        .putExtra("_wx_code", OutsideServices.issue("weixin", OutsideServices.wechatUser))
                        .putExtra("_wx_state", ((SendAuth.Req) req).state));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.getIntExtra("_wx_type", 0) != 1) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = intent.getStringExtra("_wx_code");
                resp.state = intent.getStringExtra("_wx_state");
                resp.lang = "zh_CN";
                resp.country = "CN";
                handler.onResp(resp);
                return true;
            }
        };
    }
}
