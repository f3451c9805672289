package app.account.request.rpc;

import java.util.Map;

/**
 * Extra parameters an app adds to every request to a host.
 */
public interface ParamsProvider {

    Map<String, String> getParams(String host);
}
