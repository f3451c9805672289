package sdk.crash.report.event;

/**
 * The event module's settings, handed over by EventSender.
 */
public final class EventSettings {
    public static boolean testMode;
    public static String appKey;
    public static EventInfo info;
}
