package sdk.crash.report.stat.util;

import sdk.crash.report.HttpClient;

/**
 * An HTTP client the app hands the SDK in place of DefaultHttpClient; uploads and cloud queries say
 * so with dnp=1.
 */
public interface HttpClientAdapter extends HttpClient {
}
