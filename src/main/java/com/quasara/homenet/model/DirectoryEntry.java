/*
 * Holds one directory record as eleven plain strings, with a getter and setter per field and no
 * checks or trimming, so any field can be null or empty. Only toString combines fields.
 */
package com.quasara.homenet.model;

/**
 * One directory or blocked-list entry, every value kept as text. toString gives the
 * person's name, first name first, as the directory list shows it.
 */
public class DirectoryEntry {

  /**
   * Every field stays null until its setter runs.
   */
  private String last;
  private String first;
  private String company;
  private String street;
  private String city;
  private String state;
  private String zip;
  private String phone;
  private String work;
  private String cell;
  private String fax;

  public String getLast() {
    return last;
  }

  public void setLast(String value) {
    last = value;
  }

  public String getFirst() {
    return first;
  }

  public void setFirst(String value) {
    first = value;
  }

  public String getCompany() {
    return company;
  }

  public void setCompany(String value) {
    company = value;
  }

  public String getStreet() {
    return street;
  }

  public void setStreet(String value) {
    street = value;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String value) {
    city = value;
  }

  public String getState() {
    return state;
  }

  public void setState(String value) {
    state = value;
  }

  public String getZip() {
    return zip;
  }

  public void setZip(String value) {
    zip = value;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String value) {
    phone = value;
  }

  public String getWork() {
    return work;
  }

  public void setWork(String value) {
    work = value;
  }

  public String getCell() {
    return cell;
  }

  public void setCell(String value) {
    cell = value;
  }

  public String getFax() {
    return fax;
  }

  public void setFax(String value) {
    fax = value;
  }

  @Override
  public String toString() {
    // An empty or null first name gives last as it is. An empty or null last name gives first.
    // Otherwise both are joined by one space, so first "Ann" and last "Lee" give "Ann Lee". With
    // both empty, last itself is returned, which may be empty or null.
    return (first == null || first.length() == 0) ? last :
      (last == null || last.length() == 0) ? first : first + " " + last;
  }
}
