/*
 * Declares read and write accessors for a postal address made of four free-text address lines, a
 * postal code and a country, each held as a plain string value.
 */
package com.galtaren.user;

/**
 * This is the address interface.
 */
public interface Address {
  public String getAddressLine1();
  public String getAddressLine2();
  public String getAddressLine3();
  public String getAddressLine4();
  public String getPostalCode();
  public String getCountry();

  public void setAddressLine1(String aString);
  public void setAddressLine2(String aString);
  public void setAddressLine3(String aString);
  public void setAddressLine4(String aString);
  public void setPostalCode(String aString);
  public void setCountry(String aCountry);
}
