/*
 * Pairs a mode's name with its value, both free-form strings set separately.
 */
package com.quasara.homenet.model;

/**
 * An alarm mode the security system can be armed in: its name and the value sent to arm it.
 */
public class SecurityMode {

  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    // this. is needed because the parameter shadows the field.
    this.value = value;
  }
}
