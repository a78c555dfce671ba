/*
 * Holds one score record as six plain strings: a date, a status and the pairs t1/s1 and t2/s2.
 * Each is stored and returned exactly as set, with nothing parsed or compared.
 */
package com.quasara.homenet.model;

public class Score {

  private String date;
  private String status;
  private String t1;
  private String s1;
  private String t2;
  private String s2;

  public String getDate () {
    return date;
  }

  public void setDate (String value) {
    date = value;
  }

  public String getStatus () {
    return status;
  }

  public void setStatus (String value) {
    status = value;
  }

  public String getT1 () {
    return t1;
  }

  public void setT1 (String value) {
    t1 = value;
  }

  public String getS1 () {
    return s1;
  }

  public void setS1 (String value) {
    s1 = value;
  }

  public String getT2 () {
    return t2;
  }

  public void setT2 (String value) {
    t2 = value;
  }

  public String getS2 () {
    return s2;
  }

  public void setS2 (String value) {
    s2 = value;
  }
}
