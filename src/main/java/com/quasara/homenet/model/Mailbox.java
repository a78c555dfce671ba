/*
 * Holds name, count and saved as plain strings that are set and returned unchanged with no
 * parsing, so any numeric meaning is left to callers.
 */
package com.quasara.homenet.model;

public class Mailbox {

  private String name;
  private String count;
  private String saved;

  public String getName () {
    return name;
  }

  public void setName (String value) {
    name = value;
  }

  public String getCount () {
    return count;
  }

  public void setCount (String value) {
    count = value;
  }

  public String getSaved () {
    return saved;
  }

  public void setSaved (String value) {
    saved = value;
  }
}
