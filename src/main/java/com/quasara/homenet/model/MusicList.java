/*
 * Holds a list name and an append-only list of song strings. toString returns the name, so an
 * adapter over MusicList objects shows list names.
 */
package com.quasara.homenet.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named music list and its songs, in the order the server sent them.
 */
public class MusicList {

  private String name;
  /**
   * Created with the object, so getSongs and getSongCount never see null.
   */
  private ArrayList<String> songs = new ArrayList<String>();

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  /**
   * Returns the live internal list, so an adapter built on it shows the songs.
   */
  public List<String> getSongs() {
    return songs;
  }

  public int getSongCount() {
    return songs.size();
  }

  public String getSong(int index) {
    // An index outside 0 to getSongCount()-1 throws IndexOutOfBoundsException.
    return songs.get(index);
  }

  public void addSong(String song) {
    songs.add(song);
  }

  @Override
  public String toString() {
    return name;
  }
}
