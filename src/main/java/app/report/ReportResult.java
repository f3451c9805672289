/*
 * Holds one upload attempt's outcome: success flag and response text.
 */
package app.report;

public final class ReportResult
{
    public ReportResult()
    {
    }

    boolean success = false;
    String response = "";
}
