/*
 * Supplies a JSONObject as a request body. toJson serializes the held object at call time, so
 * changes made to it after construction are included.
 */
package com.qihoo.socialize.quick.base;

import app.account.request.JsonBody;

import org.json.JSONObject;

public class QuickReportInfo implements JsonBody {
    private JSONObject mObject;

    public QuickReportInfo(JSONObject object) {
        mObject = object;
    }
    @Override
    public String toJson() {
        return mObject.toString();
    }
}
