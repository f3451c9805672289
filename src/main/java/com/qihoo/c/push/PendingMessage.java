/*
 * Describes a push message awaiting a result: an identifying key, a delay, a timestamp used for
 * ordering, and a callback. The two key builders produce matching key spaces: types 2, 5 and 0 in
 * buildUserKey line up with types 6, 7 and 1 in buildIdKey, so entries can be matched by equal
 * keys.
 */
package com.qihoo.c.push;

import com.qihoo.pushsdk.message.PushMessage;

public class PendingMessage implements Comparable<PendingMessage> {
    private static int lastVersion = 200;
    public static final int VERSION = 201;
    public final String key;
    public final long delay;
    public long timestamp;
    public final ResultCallback2 errorHandler;
    public boolean delivered = false;

    static {
        lastVersion = 201;
    }

    public PendingMessage(PushMessage message, long delay, ResultCallback2 callback) {
        this(buildUserKey(message), delay, callback);
    }

    /**
     * For type 2 with u of x@y the key is 2:y, and without @ it is just 2:. Type 0 gives 0, and
     * every other type gives an empty key.
     */
    public static String buildUserKey(PushMessage message) {
        StringBuilder builder = new StringBuilder();
        int type = message.getType();
        if(type != 2 && type != 5) {
            if(type == 0) {
                builder.append(type);
            }
        } else {
            builder.append(type + ":");
            String[] parts = message.getString("u").split("@");
            if(parts.length > 1) {
                builder.append(parts[1]);
            }
        }

        return builder.toString();
    }

    /**
     * Type 6 maps to the 2: prefix and type 7 to 5:, followed by the id when present; type 1 gives
     * 0.
     */
    public static String buildIdKey(PushMessage message) {
        StringBuilder builder = new StringBuilder();
        int type = message.getType();
        if(type == 6) {
            builder.append("2:");
            String id = message.getString("id");
            if(id != null) {
                builder.append(id);
            }
        } else if(type == 7) {
            builder.append("5:");
            String id = message.getString("id");
            if(id != null) {
                builder.append(id);
            }
        } else if(type == 1) {
            builder.append(0);
        }

        return builder.toString();
    }

    public PendingMessage(String key, long delay, ResultCallback2 callback) {
        this.key = key;
        this.delay = delay;
        this.errorHandler = callback;
    }

    /**
     * Sorts later timestamps first: it returns 1 whenever this timestamp is not later than the
     * other, including when they are equal, so it never returns 0.
     */
    @Override
    public int compareTo(PendingMessage other) {
        return this.timestamp - other.timestamp <= 0L?1:-1;
    }

    public interface ResultCallback2 {
        void onResult(String key, boolean success);
    }
}
