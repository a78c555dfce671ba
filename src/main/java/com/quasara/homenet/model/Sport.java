/*
 * Holds a sport name with an append-only list of Score objects. getScores returns the live
 * internal list, and toString gives the name for list display.
 */
package com.quasara.homenet.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A sport and its scores, in the order the server sent them.
 */
public class Sport {

  private String name;
  private ArrayList<Score> scores = new ArrayList<Score>();

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  public List<Score> getScores() {
    return scores;
  }

  /**
   * An index outside the scores added so far throws IndexOutOfBoundsException.
   */
  public Score getScore(int index) {
    return scores.get(index);
  }

  public void addScore(Score score) {
    scores.add(score);
  }

  @Override
  public String toString() {
    return name;
  }
}
