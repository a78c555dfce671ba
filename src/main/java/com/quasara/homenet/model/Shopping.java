/*
 * Holds a shopping item and its date as strings, and toString returns the item alone, so the date
 * never appears in that text.
 */
package com.quasara.homenet.model;

public class Shopping {

  private String date;
  private String item;

  public String getDate () {
    return date;
  }

  public void setDate (String value) {
    date = value;
  }

  public String getItem () {
    return item;
  }

  public void setItem (String value) {
    item = value;
  }

  @Override
  public String toString () {
    return item;
  }
}
