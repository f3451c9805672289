/*
 * Contract for the report backend behind ReportManager. It records typed, plain and delayed events
 * per session id, stores strings and config, and loads stored bytes. It also reports whether data
 * is pending or an upload is due, and flushes.
 */
package report.store;

import android.content.Context;

import org.json.JSONObject;

import stat.core.StatAgent;
import stat.core.config.ReportConfig;

public interface ReportStorage {
   

	void setConfig(Context c, String sessionId, ReportConfig config);

	void storeString(Context c, String key, String data);


	void recordTypedEvent(Context ctx, String sessionId, String type, String tpl,
		JSONObject data, StatAgent.UploadLevel level);

	void recordEvent(Context ctx, String sessionId, String type,
		JSONObject data, StatAgent.UploadLevel level);

	void recordWithDelay(Context context,  String sessionId, JSONObject p,long delay, StatAgent.UploadLevel level);

	byte[] loadData(Context c);


	boolean hasPendingData(Context c);

	void flush(Context c);

	boolean isUploadNeeded(Context c);


}
