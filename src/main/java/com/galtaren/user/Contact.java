/*
 * Describes a named person contact that also carries a postal address, with accessors for name
 * parts, phone, fax, telex, email and web details and a classification.
 */
package com.galtaren.user;

import com.galtaren.persistence.NamedEntity;

/**
 * Contact interface.
 */

public interface Contact extends NamedEntity, Address  {

  public String getTitle();
  public String getFirstName();
  public String getLastName();
  /**
   * No setter is declared, so the full name is read-only through this interface.
   */
  public String getFullName();
  public String getFaxNumber();
  public String getPhoneNumber();
  public String getTelexNumber();
  public String getEmailAddress();
  public String getWebURL();

  public void setTitle(String aString);
  public void setFirstName(String aString);
  public void setLastName(String aString);
  public void setFaxNumber(String aString);
  public void setPhoneNumber(String aString);
  public void setTelexNumber(String aString);
  public void setEmailAddress(String aString);
  public void setWebURL(String aString);


  //
  //  * How this contact is classified.
  //
 public  ContactClassification getClassification();
 public  void setClassification(ContactClassification classification);

}
