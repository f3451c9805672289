package app.report;

import android.content.Context;

import sdk.crash.report.HttpResponse;
import sdk.crash.report.SdkConfig;
import sdk.crash.report.common.Logger;
import sdk.crash.report.common.SdkEnv;

import java.util.Collections;

/**
 * The stats server's upload: the form body is POSTed to <server>/pstat/plog.php, and an HTTP 200 is
 * a success. Its id is the protocol digit that chose it.
 */
final class PlogProtocol implements UploadProtocol {
    static int protocolVersion;
    static PlogProtocol instance;

    @Override
    public int getId() {
        return protocolVersion;
    }

    @Override
    public ReportResult send(Context context, String body) throws Exception {
        HttpResponse response = SdkConfig.getHttpClient().doPost(SdkEnv.serverUrl + "/pstat/plog.php",
                Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded"), body.getBytes("UTF-8"));
        ReportResult result = new ReportResult();
        result.success = response.getResponseCode() == 200;
        byte[] text = result.success ? response.getOutput() : response.getError();
        result.response = text == null ? "" : Logger.bytesToString(text);
        return result;
    }
}
