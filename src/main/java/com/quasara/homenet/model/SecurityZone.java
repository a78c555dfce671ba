/*
 * Holds a zone's name, number and status as plain strings with no validation. The number stays
 * text and is never parsed here.
 */
package com.quasara.homenet.model;

/**
 * One security zone: its name, number and status ("Opened", "Bypassed" and so on).
 */
public class SecurityZone {

  private String name;
  private String number;
  private String status;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  public String getNumber() {
    return number;
  }

  public void setNumber(String value) {
    number = value;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String value) {
    status = value;
  }
}
