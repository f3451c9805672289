package sdk.crash.report.core;

/**
 * A report channel the app may hand the SDK (SdkConfig keeps it, the event module gets it).
 */
public interface Reporter {
}
