package app.report;

import android.content.Context;

/**
 * One way to send an upload body to the stats server. Its id goes into the next header ("pp") after
 * it fails.
 */
interface UploadProtocol {
    int getId();

    ReportResult send(Context context, String body) throws Exception;
}
