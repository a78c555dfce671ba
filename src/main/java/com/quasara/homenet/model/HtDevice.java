/*
 * Pairs a name with an array of button strings. The array is kept as given, not copied, and
 * toString returns only the name.
 */
package com.quasara.homenet.model;

public class HtDevice {

  private String   name;
  private String[] buttons;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  public String[] getButtons() {
    return buttons;
  }

  public void setButtons(String[] value) {
    buttons = value;
  }

  @Override
  public String toString() {
    return name;
  }
}
