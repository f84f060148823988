/*
 * Stores a contact's name, communication and address fields in memory, with the classification
 * read and written through an EclipseLink value holder. Most setters store their argument as
 * given, while the title and the four address lines are trimmed and length-checked first and throw
 * when too long. getFullName builds a display name from the first and last names.
 */
package com.galtaren.user;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Contact base class.
 *
 */

public class ContactC extends NamedEntityC
  implements Contact {

  /**
   * Never null after construction; getClassification and setClassification both go through it, so
   * replacing it with null would make both throw.
   */
  private ValueHolderInterface classification;
    protected String phoneNumber = null;
    protected String faxNumber = null;
    protected String telexNumber = null;
    protected String emailAddress = null;
    protected String webURL = null;
    protected String firstName;
    protected String lastName;
    protected String title;
  /**
  * Address fields of the contact.
  */
  protected String addressLine1;
  protected String addressLine2;
  protected String addressLine3;
  protected String addressLine4;
  protected String postalCode;
  protected String country;


  public ContactC() {
    super();

    // Starts empty, so getClassification returns null until a classification is set.
    classification = new ValueHolder();

    addressLine1 = null;
    addressLine2 = null;
    addressLine3 = null;
    addressLine4 = null;
    postalCode = null;
    country = null;
  }


  /**
   * @return Classification
   */
  public ContactClassification getClassification() {
    return (ContactClassification)classification.getValue();
  }

    /**
     * @return String
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * @return String
     */
    public String getFaxNumber() {
        return faxNumber;
    }

    /**
     * @return String
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @return String
     */
    public String getLastName() {
        return lastName;
    }


    /**
     * Joins the first name, a space and the last name, skipping whichever is null or empty; first
     * "Ann" with last null gives "Ann " with a trailing space, and both missing gives an empty
     * string, never null.
     */
    public String getFullName() {
      // 60 is only the initial capacity; longer names still fit.
      StringBuilder buf = new StringBuilder(60);
      String fn = getFirstName();
      String ln = getLastName();

      if (fn != null && fn.length() != 0) {
        buf.append(fn).append(' ');
      }

      if (ln != null && ln.length() != 0) {
        buf.append(ln);
      }

      return buf.toString();
    }


    /**
     * @return String
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }


    /**
     * @return String
     */
    public String getTelexNumber() {
        return telexNumber;
    }


    /**
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
         * @return String
     */
    public String getWebURL() {
        return webURL;
    }

    /**
     * @param aClassification Classification
     */
    public void setClassification(ContactClassification aClassification) {
        classification.setValue(aClassification);
    }

    /**
     * @param aString String
     */
    public void setEmailAddress(String aString) {
        emailAddress = aString;
    }

    /**
     * @param aString String
     */
    public void setFaxNumber(String aString) {
    faxNumber = aString;
    }

    /**
     * @param aString String
     */
    public void setFirstName(String aString) {
        firstName = aString;
    }

    /**
     * @param aString String
     */
    public void setLastName(String aString) {
        lastName = aString;
    }

    /**
     * @param aString String
     */
    public void setPhoneNumber(String aString) {
    phoneNumber = aString;
    }

    /**
     * @param aString String
     */
    public void setTelexNumber(String aString) {
        telexNumber = aString;
    }

  /**
   * @param aTitle String
   */
  public void setTitle(String aTitle) {
    // Null clears the title without any length check.
    if(aTitle == null) {
      this.title = aTitle;
    } else {
      // Trimming comes before the check, so surrounding spaces do not count towards the
      // 35-character limit and the stored value is the trimmed one.
      aTitle = aTitle.trim();

      if (aTitle.length() > 35) {
        // Thrown before assignment, so a rejected title leaves the previous title unchanged.
        throw new IdcIllegalArgumentException("Title length limit = 35");
      } else {
        this.title = aTitle;
      }
    }
  }

  /**
     * @param aString String
     */
    public void setWebURL(String aString) {
        webURL = aString;
    }

  /**
   * @return String
   */

  public String getAddressLine1() {
      return addressLine1;
  }

  public String getAddressLine2() {
      return addressLine2;
  }

  public String getAddressLine3() {
      return addressLine3;
  }

  public String getAddressLine4() {
      return addressLine4;
  }

  /**
   * @param  aString String
   */
  public void setAddressLine1(String aString) {
      // Every address line setter goes through validatedAddressLine, so an overlong value throws
      // and the field keeps its previous value.
      addressLine1 = validatedAddressLine(aString);
  }

  public void setAddressLine2(String aString) {
      addressLine2 = validatedAddressLine(aString);
  }

  public void setAddressLine3(String aString) {
      addressLine3 = validatedAddressLine(aString);
  }

  public void setAddressLine4(String aString) {
      addressLine4 = validatedAddressLine(aString);
  }

  public String getPostalCode() {
      return postalCode;
  }

  /**
  * @param  aString String
  */
  public void setPostalCode(String aString) {
      // Unlike the address lines, the postal code and country are stored without trimming or a
      // length check.
      postalCode = aString;
  }

  public String getCountry() {
    return country;
  }

  /**
  * @param  aCountry String
  */
  public void setCountry(String aCountry) {
    country = aCountry;
  }

  /**
   * Returns null unchanged, otherwise the trimmed string; for example "  12 High St  " becomes "12
   * High St". A line still 46 or more characters long after trimming throws
   * ContactAddressLengthException carrying the trimmed text.
   */
  protected String validatedAddressLine(String aString) {
      if (aString != null) {
          aString = aString.trim();
          // maximum number of characters allowed in an address line
          if (aString.length() > 45) {
            throw new ContactAddressLengthException(aString);
          }
      }
      return aString;
  }

}
