/*
 * Plain holder pairing a public key string with its value string.
 */
package report.model;

public class KeyValue {
  public String key;
  public String value;
}
