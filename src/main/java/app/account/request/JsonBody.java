/*
 * Contract for report bodies that ReportSender serializes into the log_msg parameter.
 */
package app.account.request;

/**
 * 封装发送日志的内容
 *
 */
public interface JsonBody {
  public String toJson();

}
