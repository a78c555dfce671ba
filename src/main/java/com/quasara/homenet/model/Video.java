/*
 * Holds a media item's type and name as strings. toString returns the name, so a list of Video
 * objects displays names.
 */
package com.quasara.homenet.model;

/**
 * One media item of the video monitoring lists: its type (file extension) and name, which is
 * also the page that fetches it.
 */
public class Video {

  private String type;
  private String name;

  public String getType() {
    return type;
  }

  public void setType(String value) {
    type = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  @Override
  public String toString() {
    return name;
  }
}
