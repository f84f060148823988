/*
 * Keeps a user's contact details with each text field stored in encrypted form and a plain-text
 * copy cached in a matching transient field. Setters encrypt through getEncryptedField and put the
 * plain value in the cache. Getters decrypt through getDecryptedField only when the cache is null.
 * resetTransients empties every cache, so the next read decrypts again. The encFields flag
 * switches both helpers between CryptC and passing values through unchanged, and the owning User
 * is held in an EclipseLink ValueHolder read and written through getUser and setUser.
 */
package com.galtaren.user;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.persistence.Entity;
import com.galtaren.security.CryptC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class UserContactC extends ContactC implements UserContact {
    /**
     * Indirection holder for the owning User; the constructor gives it an empty ValueHolder, so
     * getUser returns null rather than failing before a user is set.
     */
    private ValueHolderInterface user;

    /**
     * Plain-text cache of longName; null means it has not been decrypted yet.
     */
    private transient String tLongName;

    /**
     * When true, stored fields go through CryptC; when false they are stored and read back exactly
     * as given. Changing it does not alter values already stored or cached.
     */
    private boolean encFields = true;

    public UserContactC() {
        user = new ValueHolder();
    }

    public User getUser() {
        return (User) user.getValue();
    }

    public void setUser(User aUser) {
        user.setValue(aUser);
    }

    public Entity getOwner() {
        return this.getUser();
    }

    public void setOwner(Entity e) {
        super.setOwner(e);
        // Only a User becomes the user reference. Any other entity still goes to the superclass,
        // but getOwner reads the user and so will not return it.
        if (e instanceof User) {
            this.setUser((User) e);
        }
    }

    //******************************** Transient Fields ******************************//
    private transient String tPhoneNumber, tFaxNumber, tTelexNumber, tEmailAddress;
    private transient String tWebURL, tFirstName, tLastName, tTitle;
    private transient String tAddressLine1, tAddressLine2, tAddressLine3, tAddressLine4;
    private transient String tPostalCode, tCountry;

    /**
     * Clears every plain-text cache, including the inherited ones, so each getter decrypts its
     * stored field again on its next call.
     */
    public void resetTransients() {
        super.resetTransients();
        tLongName = null;
        tPhoneNumber = null;
        tFaxNumber = null;
        tTelexNumber = null;
        tEmailAddress = null;
        tWebURL = null;
        tFirstName = null;
        tLastName = null;
        tTitle = null;
        tAddressLine1 = null;
        tAddressLine2 = null;
        tAddressLine3 = null;
        tAddressLine4 = null;
        tPostalCode = null;
        tCountry = null;
    }

    public String getLongName() {
        // A null or empty stored long name falls back to the short name and leaves the cache
        // unfilled.
        if (longName == null || longName.length() == 0) return this.getShortName();
        if (tLongName == null) this.tLongName = getDecryptedField(longName);
        return tLongName;
    }

    public void setLongName(String aLongName) {
        // Null clears both the stored and the cached value, with no encryption step.
        if (aLongName == null) {
            this.longName = aLongName;
            this.tLongName = aLongName;
        } else {
            // Trimming happens before the length check, so "  Ann  " is stored as "Ann" and only
            // the trimmed length must be at most 50.
            aLongName = aLongName.trim();
            if (aLongName.length() > 50) {
                throw new IdcIllegalArgumentException("Long Name length limit = 50");
            }
            this.longName = getEncryptedField(aLongName);
            this.tLongName = aLongName;
        }
    }

    /**
     * Null input gives null. If CryptC.decrypt returns null, the stored text is returned unchanged
     * instead.
     */
    protected String getDecryptedField(String field) {
        if (field == null) return null;
        if (encFields) {
            String decryptedField = CryptC.decrypt(field);
            if (decryptedField == null) return field;
            else return decryptedField;
        } else return field;
    }

    /**
     * Mirrors getDecryptedField: when CryptC.encrypt returns null, the value is kept as plain
     * text.
     */
    protected String getEncryptedField(String field) {
        if (field == null) return null;
        if (encFields) {
            String enryptedField = CryptC.encrypt(field);
            if (enryptedField == null) return field;
            else return enryptedField;
        } else return field;
    }

    public String getEmailAddress() {
        // The cache is filled on the first read. A null stored value leaves it null, so every
        // later call tries again; the other getters below follow the same pattern.
        if (tEmailAddress == null) {
            this.tEmailAddress = getDecryptedField(emailAddress);
        }
        return tEmailAddress;
    }

    public String getFaxNumber() {
        if (tFaxNumber == null) {
            this.tFaxNumber = getDecryptedField(faxNumber);
        }
        return tFaxNumber;
    }

    public String getFirstName() {
        if (tFirstName == null) {
            this.tFirstName = getDecryptedField(firstName);
        }
        return tFirstName;
    }

    public String getLastName() {
        if (tLastName == null) {
            this.tLastName = getDecryptedField(lastName);
        }
        return tLastName;
    }

    public String getPhoneNumber() {
        if (tPhoneNumber == null) {
            this.tPhoneNumber = getDecryptedField(phoneNumber);
        }
        return tPhoneNumber;
    }

    public String getTelexNumber() {
        if (tTelexNumber == null) {
            this.tTelexNumber = getDecryptedField(telexNumber);
        }
        return tTelexNumber;
    }

    public String getTitle() {
        if (tTitle == null) {
            this.tTitle = getDecryptedField(title);
        }
        return tTitle;
    }

    public String getWebURL() {
        if (tWebURL == null) {
            this.tWebURL = getDecryptedField(webURL);
        }
        return tWebURL;
    }

    public void setEmailAddress(String aString) {
        // The encrypted form goes to the persisted field and the plain value to the cache, so the
        // matching getter needs no decryption afterwards.
        this.emailAddress = getEncryptedField(aString);
        this.tEmailAddress = aString;
    }

    public void setFaxNumber(String aString) {
        this.faxNumber = getEncryptedField(aString);
        this.tFaxNumber = aString;
    }

    public void setFirstName(String aString) {
        this.firstName = getEncryptedField(aString);
        this.tFirstName = aString;
    }

    public void setLastName(String aString) {
        this.lastName = getEncryptedField(aString);
        this.tLastName = aString;
    }

    public void setPhoneNumber(String aString) {
        this.phoneNumber = getEncryptedField(aString);
        this.tPhoneNumber = aString;
    }

    public void setTelexNumber(String aString) {
        this.telexNumber = getEncryptedField(aString);
        this.tTelexNumber = aString;
    }

    public void setTitle(String aTitle) {
        if (aTitle == null) {
            this.title = aTitle;
            this.tTitle = aTitle;
        } else {
            aTitle = aTitle.trim();
            // Same handling as setLongName, but the limit is 35 characters after trimming.
            if (aTitle.length() > 35) {
                throw new IdcIllegalArgumentException("Title length limit = 35");
            }
            this.title = getEncryptedField(aTitle);
            this.tTitle = aTitle;
        }
    }

    public void setWebURL(String aString) {
        this.webURL = getEncryptedField(aString);
        this.tWebURL = aString;
    }

    public String getAddressLine1() {
        if (tAddressLine1 == null) {
            this.tAddressLine1 = getDecryptedField(addressLine1);
        }
        return tAddressLine1;
    }

    public String getAddressLine2() {
        if (tAddressLine2 == null) {
            this.tAddressLine2 = getDecryptedField(addressLine2);
        }
        return tAddressLine2;
    }

    public String getAddressLine3() {
        if (tAddressLine3 == null) {
            this.tAddressLine3 = getDecryptedField(addressLine3);
        }
        return tAddressLine3;
    }

    public String getAddressLine4() {
        if (tAddressLine4 == null) {
            this.tAddressLine4 = getDecryptedField(addressLine4);
        }
        return tAddressLine4;
    }

    public void setAddressLine1(String aString) {
        // The line passes through validatedAddressLine before encryption, while the cache keeps
        // the argument as passed in.
        this.addressLine1 = getEncryptedField(validatedAddressLine(aString));
        this.tAddressLine1 = aString;
    }

    public void setAddressLine2(String aString) {
        this.addressLine2 = getEncryptedField(validatedAddressLine(aString));
        this.tAddressLine2 = aString;
    }

    public void setAddressLine3(String aString) {
        this.addressLine3 = getEncryptedField(validatedAddressLine(aString));
        this.tAddressLine3 = aString;
    }

    public void setAddressLine4(String aString) {
        this.addressLine4 = getEncryptedField(validatedAddressLine(aString));
        this.tAddressLine4 = aString;
    }

    public String getPostalCode() {
        if (tPostalCode == null) {
            this.tPostalCode = getDecryptedField(postalCode);
        }
        return tPostalCode;
    }

    public void setPostalCode(String aString) {
        this.postalCode = getEncryptedField(aString);
        this.tPostalCode = aString;
    }

    public String getCountry() {
        if (tCountry == null) {
            this.tCountry = getDecryptedField(country);
        }
        return tCountry;
    }

    public void setCountry(String aCountry) {
        // Country is encrypted like the other fields and gets no trimming or length check here.
        this.country = getEncryptedField(aCountry);
        this.tCountry = aCountry;
    }

    public boolean isEncFields() {
        return encFields;
    }

    public void setEncFields(boolean encFields) {
        this.encFields = encFields;
    }
}
