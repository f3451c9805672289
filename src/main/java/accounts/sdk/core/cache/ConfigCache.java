package accounts.sdk.core.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The account SDK's in-memory configuration values; a configuration change (language,
 * orientation) empties it.
 */
public class ConfigCache {
    private static final ConfigCache INSTANCE = new ConfigCache();
    private final Map<String, Object> values = new HashMap<>();

    public static ConfigCache getInstance() {
        return INSTANCE;
    }

    public void clear() {
        values.clear();
    }
}
