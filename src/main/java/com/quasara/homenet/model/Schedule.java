/*
 * Carries one scheduled task as plain strings: item, action, date, time, end, day and type. Day
 * and type have setters but no getters, so once set they are only held. toString returns the
 * action, so a list adapter over schedules shows each task's action.
 */
package com.quasara.homenet.model;

/**
 * One scheduled task. The item identifies it to the server, and the action describes it.
 */
public class Schedule {

  private String item;
  private String action;
  private String date;
  private String time;
  private String end;
  private String day;
  private String type;

  public String getItem() {
    return item;
  }

  public void setItem(String value) {
    item = value;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String value) {
    action = value;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String value) {
    date = value;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String value) {
    time = value;
  }

  public String getEnd() {
    return end;
  }

  public void setEnd(String value) {
    end = value;
  }

  public void setDay(String value) {
    day = value;
  }

  public void setType(String value) {
    type = value;
  }

  @Override
  public String toString() {
    return action;
  }
}
