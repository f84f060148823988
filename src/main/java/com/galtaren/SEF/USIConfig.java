/*
 * Holds a USI prefix and an optional value prefix parsed from a comma-separated property.
 * SEFMBeanC builds these for SDR, trader and per-FI/LP rules.
 */
package com.galtaren.SEF;

public class USIConfig {

  String USIPrefix;
  String USIValuePrefix;

  public USIConfig(String USIPrefix, String USIValuePrefix){
    this.USIPrefix = USIPrefix;
    this.USIValuePrefix = USIValuePrefix;
  }

  public String getUSIPrefix() {
    return USIPrefix;
  }

  public void setUSIPrefix(String uSIPrefix) {
    USIPrefix = uSIPrefix;
  }

  public String getUSIValuePrefix() {
    // A null value prefix falls back to the SEFMBeanC singleton's USIValuePrefix, read at call
    // time.
    return (USIValuePrefix == null) ? SEFMBeanC.getInstance().getUSIValuePrefix() :USIValuePrefix ;
  }

  public void setUSIValuePrefix(String uSIValuePrefix) {
    USIValuePrefix = uSIValuePrefix;
  }

  /**
   * "P1,V1" gives prefix P1 and value prefix V1, "P1" leaves the value prefix null, and a null
   * property returns null.
   */
  public static USIConfig getUSIConfig(String property) {
    if (property == null)
      return null;
    String data[] = property.split(",");
    if(data != null){
      String USIPrefix = (data.length > 0 ? data[0] : null);
      String USIValuePrefix = (data.length > 1 ? data[1] : null);
      return new USIConfig(USIPrefix, USIValuePrefix);
    }
    return null;
  }
}
