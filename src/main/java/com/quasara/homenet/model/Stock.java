/*
 * Holds one stock quote with every value kept as a string, including price, volume, delta and
 * change, so no arithmetic or formatting happens here.
 */
package com.quasara.homenet.model;

public class Stock {

  private String symbol;
  /**
   * toString returns this field rather than the symbol, so it returns null while english is unset.
   */
  private String english;
  private String date;
  private String time;
  /**
   * Price, volume, delta and change are stored unparsed, so callers that compare or sum them must
   * parse them first and handle non-numeric text.
   */
  private String price;
  private String volume;
  private String delta;
  private String change;
  private String exchange;

  public String getSymbol () {
    return symbol;
  }

  public void setSymbol (String value) {
    symbol = value;
  }

  public String getEnglish () {
    return english;
  }

  public void setEnglish (String value) {
    english = value;
  }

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

  public String getPrice () {
    return price;
  }

  public void setPrice (String value) {
    price = value;
  }

  public String getVolume () {
    return volume;
  }

  public void setVolume (String value) {
    volume = value;
  }

  public String getDelta () {
    return delta;
  }

  public void setDelta (String value) {
    delta = value;
  }

  public String getChange () {
    return change;
  }

  public void setChange (String value) {
    change = value;
  }

  public String getExchange () {
    return exchange;
  }

  public void setExchange (String value) {
    exchange = value;
  }

  @Override
  public String toString() {
    return english;
  }
}
