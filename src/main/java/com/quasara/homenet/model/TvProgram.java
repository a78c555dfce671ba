/*
 * Holds a program's time and name. name has no getter and is read only through toString.
 */
package com.quasara.homenet.model;

/**
 * One program of a TV channel: its start time and name.
 */
public class TvProgram {

  private String time;
  private String name;

  public String getTime() {
    return time;
  }

  public void setTime(String value) {
    time = value;
  }

  public void setName(String value) {
    name = value;
  }

  @Override
  public String toString() {
    return name;
  }
}
