/*
 * Holds one thermostat's name, zone, temperature, cooling, heating, mode and fan values. All are
 * strings stored exactly as set, with no range checks or unit conversion.
 */
package com.quasara.homenet.model;

public class Thermostat {

  private String name;
  private String zone;
  /**
   * Temperature, cooling and heating are not parsed here, so any numeric comparison between them
   * belongs to the caller.
   */
  private String temperature;
  private String cooling;
  private String heating;
  private String mode;
  private String fan;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    name = value;
  }

  public String getZone() {
    return zone;
  }

  public void setZone(String value) {
    zone = value;
  }

  public String getTemperature() {
    return temperature;
  }

  public void setTemperature(String value) {
    temperature = value;
  }

  public String getCooling() {
    return cooling;
  }

  public void setCooling(String value) {
    cooling = value;
  }

  public String getHeating() {
    return heating;
  }

  public void setHeating(String value) {
    heating = value;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String value) {
    mode = value;
  }

  public String getFan() {
    return fan;
  }

  public void setFan(String value) {
    fan = value;
  }
}
