/*
 * Describes one mailbox entry with six string fields kept unparsed and one boolean flag. toString
 * returns the name, which stays null until setName runs.
 */
package com.quasara.homenet.model;

public class MailboxEntry {

  private String name;
  private String number;
  private String date;
  private String time;
  private String length;
  private String file;
  /**
   * Read through isNew and written through setNew, and it stays false until set.
   */
  private boolean neww;

  public String getDate () {
    return date;
  }

  public void setDate (String value) {
    date = value;
  }

  public String getTime () {
    return time;
  }

  public void setTime (String value) {
    time = value;
  }

  public String getName () {
    return name;
  }

  public void setName (String value) {
    name = value;
  }

  public String getNumber () {
    return number;
  }

  public void setNumber (String value) {
    number = value;
  }

  public String getLength () {
    return length;
  }

  public void setLength (String value) {
    length = value;
  }

  public String getFile () {
    return file;
  }

  public void setFile (String value) {
    file = value;
  }

  public boolean isNew () {
    return neww;
  }

  public void setNew (boolean value) {
    neww = value;
  }

  @Override
  public String toString() {
    return name;
  }
}
