/*
 * Holds one device's descriptive strings and three int values as a mutable bean with a getter and
 * setter per field, and no setter checks or derives anything.
 */
package com.quasara.homenet.model;

public class Device {

  private String name;
  private String type;
  private String location;
  private String device;
  private String status;
  /**
   * The three int fields start at 0 until their setters run, and any int, including a negative
   * one, is stored exactly as given.
   */
  private int dimmed;
  private int levels;
  private int sector;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  public String getType() {
    return type;
  }

  public void setType(String value) {
    type = value;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String value) {
    location = value;
  }

  public String getDevice() {
    return device;
  }

  public void setDevice(String value) {
    device = value;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String value) {
    status = value;
  }

  public int getDimmed() {
    return dimmed;
  }

  public void setDimmed(int value) {
    dimmed = value;
  }

  public int getLevels() {
    return levels;
  }

  public void setLevels(int value) {
    levels = value;
  }

  public int getSector() {
    return sector;
  }

  public void setSector(int value) {
    sector = value;
  }
}
