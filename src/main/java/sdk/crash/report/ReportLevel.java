/*
 * A deprecated enum of five bare constants with no fields or methods.
 */
package sdk.crash.report;

@Deprecated
public enum ReportLevel {
    A, B, C, D, E
}
