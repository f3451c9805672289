/*
 * Static facade that gets a ReportStorage from ReportStoreFactory on first use and forwards each
 * upload query and record call to it. Record calls pass the app key read from SdkUtils as the
 * storage's sessionId argument. They tag each record with a type string: event, exception,
 * terminate or activity. Some record calls then check the report policy, which can trigger an
 * upload.
 */
package report.store;

import android.content.Context;

import org.json.JSONObject;

import stat.core.StatAgent;
import stat.core.util.SdkUtils;
import stat.core.config.ReportConfig;

public class ReportManager {
	private static ReportStorage backend;

	/**
	 * Calling init again replaces the backend with whatever the factory returns after it has been
	 * initialized again.
	 */
	public static void init(Context c) {
		ReportStoreFactory.init(c);
		backend = ReportStoreFactory.getStorage();
	}

	public static boolean isUploadNeeded(Context c) {
		if (backend == null) {
			init(c);
		}
		return backend.isUploadNeeded(c);
    }

	public static void flush(Context c) {
		if (backend == null) {
			init(c);
		}
		backend.flush(c);
    }

	public static byte[] loadData(Context ctx) {
		if (backend == null) {
			init(ctx);
		}
		return backend.loadData(ctx);
    }

	public static boolean hasPendingData(Context c) {
		if (backend == null) {
			init(c);
		}
		return backend.hasPendingData(c);
    }

	/**
	 * Mode 1 triggers an upload with false as its flag; other modes do nothing here. An exception
	 * in the policy check is only logged and does not reach the caller.
	 */
	public static void checkReportPolicy(Context ctx) {
		try {
			int policy = SdkUtils.getReportPolicyMode(ctx);
			SdkUtils.log("QHStore", "getReportPolicyMode=" + policy);
			if (policy == 1) {
				SdkUtils.triggerUpload(ctx, false);
            }
		} catch (Exception ex) {
			SdkUtils.log("QHStore", "", ex);
		}

    }

	public static void reportWithDelay(Context ctx, JSONObject data, long delay, StatAgent.UploadLevel level) {
		if (backend == null) {
			init(ctx);
		}
		String appKey = SdkUtils.getAppKey(ctx);
		backend.recordWithDelay(ctx, appKey, data, delay,level);

    }
	public static void reportEvent(Context ctx, JSONObject data, boolean checkPolicy, StatAgent.UploadLevel level) {
		if (backend == null) {
			init(ctx);
		}
		String appKey = SdkUtils.getAppKey(ctx);
		backend.recordEvent(ctx, appKey, "event", data,level);
		if (checkPolicy) {
			checkReportPolicy(ctx);
		}
    }

	public static void reportException(Context ctx, String tpl, JSONObject data, boolean analyticEnable) {
		if (backend == null) {
			init(ctx);
		}
		String appKey = SdkUtils.getAppKey(ctx);
		// Exceptions always use level L5, and the policy check runs only when analyticEnable is
		// true.
		backend.recordTypedEvent(ctx, appKey, "exception", tpl, data,StatAgent.UploadLevel.L5);
		if (analyticEnable) {
			checkReportPolicy(ctx);
        }
    }

	public static void reportTerminate(Context ctx, JSONObject data) {
		if (backend == null) {
			init(ctx);
		}
		String appKey = SdkUtils.getAppKey(ctx);
		// Terminate records use L5 and never check the report policy.
		backend.recordEvent(ctx, appKey, "terminate", data,StatAgent.UploadLevel.L5);
    }

	public static void reportActivity(Context ctx, String tpl, JSONObject data, StatAgent.UploadLevel level) {
		if (backend == null) {
			init(ctx);
		}
		String appKey = SdkUtils.getAppKey(ctx);
		backend.recordTypedEvent(ctx, appKey, "activity", tpl, data,level);
		checkReportPolicy(ctx);
	}


	public static void storeString(Context c, String key, String data) {
		if (backend == null) {
			init(c);
		}
		backend.storeString(c, key, data);
	}


	public static void setConfig(Context ctx, String sessionId, ReportConfig config) {
		if (backend == null) {
			init(ctx);
		}
		backend.setConfig(ctx, sessionId, config);
	}



}
