package sdk.crash.report.event;

import sdk.crash.report.core.Reporter;

/**
 * What the event module is started with.
 */
public class EventInfo {
    public String channel;
    public boolean debug;
    public String uid;
    public Reporter reporter;
}
