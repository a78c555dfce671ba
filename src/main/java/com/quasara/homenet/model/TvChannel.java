/*
 * Groups a channel name with its programs in insertion order. getList returns the live list, so
 * changes made through it alter this channel.
 */
package com.quasara.homenet.model;

import java.util.ArrayList;
import java.util.List;

public class TvChannel {

  private String name;
  private ArrayList<TvProgram> list = new ArrayList<TvProgram>();

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  public List<TvProgram> getList() {
    return list;
  }

  public int getCount() {
    return list.size();
  }

  /**
   * Throws IndexOutOfBoundsException when index is outside 0 to getCount()-1.
   */
  public TvProgram getProgram(int index) {
    return list.get(index);
  }

  public void addProgram(TvProgram program) {
    list.add(program);
  }

  @Override
  public String toString() {
    return name;
  }
}
