package sdk.crash.report.common;

import sdk.crash.report.ReportLevel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The records the SDK stores: errors, pages and native crashes.
 */
public final class ReportBuilder {

    /** An error: its text, where it came from, its level ("dcsdk" for the SDK's own), the user and the time. */
    public static JSONObject buildError(String error, String source, String level, String uid, long time,
            String sdkVersion) throws JSONException {
        return new JSONObject().put("msg", error).putOpt("src", source).putOpt("lv", level).put("uid", uid)
                .put("t", time).put("sv", sdkVersion);
    }

    public static JSONObject buildPage(String pageId, long start, long end, long duration, String label,
            String testCase, ReportLevel tag) throws JSONException {
        return new JSONObject().put("page", pageId).put("start", start).put("end", end).put("dur", duration)
                .putOpt("label", label).putOpt("ab", testCase).putOpt("abTag", tag == null ? null : tag.name());
    }

    /** A native crash: the dump as given (gzip, Base64), and whether it was cut at the size limit. */
    public static JSONObject build(String data, String level, String process, long time, String sdkVersion,
            boolean complete) throws JSONException {
        return new JSONObject().put("data", data).put("lv", level).put("process", process).put("t", time)
                .put("sv", sdkVersion).put("complete", complete);
    }
}
