/*
 * Encrypts the stored fields of every UserContactC and UserC whose encFields flag is false, run
 * standalone from the command line. load runs the contact pass, then the user pass; each pass
 * reads its candidates through a fresh session. For each entity it opens a transaction, registers
 * a working copy, captures the current field values, sets encFields to true and writes each
 * non-empty value back through its setter before committing. After the commit it turns the flag
 * off briefly to log the stored values, then sets it back. A failing entity is logged and skipped,
 * and a pass returns false only when an exception escapes its per-entity handler.
 */
package com.galtaren.dbms.migration.integral10;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.UserC;
import com.galtaren.user.UserContactC;

import java.util.Collection;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Gets its transaction and logging support from FileLoaderC; load ignores the file name it is
 * given.
 */
public class UserContactEncryptionMigrationC extends FileLoaderC implements DataLoader {

    /**
     * Start migration via running the loader standalone from the standard command line
     *
     * @param args
     */
    static public void main(String[] args) {
        // The loader is built outside the try so the catch below can log through it.
        UserContactEncryptionMigrationC loader = new UserContactEncryptionMigrationC();

        try{
            loader.setOptions(args);
            loader.run();
        } catch (IllegalStateException e) {
            // An IllegalStateException is rethrown out of main, while any other exception is
            // logged and main returns normally.
            throw e;
        } catch (Exception e) {
            loader.logError("UserContactEncryptionMigrationC.main.ERROR : Error encountered during User Contact Details Migration.", e);
        }
    }

    /* (non-Javadoc)
     * @see com.galtaren.system.io.DataLoader#load(java.lang.String)
     */
    @Override
    public boolean load(String aFileName) {
        boolean passed = true;

        // The non-short-circuit &= runs the user pass even when the contact pass returns false;
        // passed stays true only if both passes return true.
        passed &= this.encryptUserContactDetails();
        passed &= this.encryptUserDetails();

        if(passed) {
            log.info("Successfully executed UserContactEncryptionMigrationC");
        } else {
            log.error("Error in running UserContactEncryptionMigrationC");
        }
        return passed;
    }

    /**
     * Encrypts remaining fields of un-encrypted User entites.
     * @return returns <code>true</code> if successful.
     */
    private boolean encryptUserDetails() {
        try{
            // Only users still flagged false are selected, so users committed with the flag true
            // by an earlier run are left out on a rerun.
            Expression exp = new ExpressionBuilder().get("encFields").equal(false);
            Collection<UserC> users = PersistenceFactory.newSession().readAllObjects(UserC.class, exp);

            for(UserC user : users) {
                boolean isProperlyEncrypted = true;

                try {
                    log.info("Encrypting fields of User : " + user.getShortName());
                    startTransaction();
                    // The rest of the loop works on the object returned by registerObject in the
                    // transaction just started, not on the one read through the separate session.
                    user = (UserC)getTransaction().registerObject(user);

                    // Both values are read while encFields still holds its stored false value,
                    // before the flag changes below.
                    String longName = user.getLongName();
                    String passwordAnswer = user.getPasswordAnswer();

                    //Set the encrypted fields flag to true so while encryption the data can be explicitly encrypted instead
                    user.setEncFields(true);

                    // Null or empty values are not set again, so they stay as stored.
                    if (longName != null && longName.length()>0)
                    	user.setLongName(longName);
                    if (passwordAnswer != null && passwordAnswer.length()>0)
                    	user.setPasswordAnswer(passwordAnswer);

                    // Each user is committed in its own transaction, so a later failure leaves
                    // earlier users written.
                    endTransaction(true);
                    user.resetTransients();

                    //Set the encrypted fields flag to false to ensure we are comparing the encrypted values
                    user.setEncFields(false);
                    // The flag is off only for these two log reads and is set back to true right
                    // after, matching the value that was committed.
                    log.info("encryptedLongName : " + user.getLongName());
                    log.info("encryptedSecretAnswer : " + user.getPasswordAnswer());
                    user.setEncFields(true);
                } catch (Exception e) {
                    // A failure is logged and the loop moves on to the next user; the method's
                    // result is not changed by it.
                    isProperlyEncrypted = false;
                    log.error("Error in setting encrypted fields for User : " + user.getShortName(), e);
                }

                if (isProperlyEncrypted) log.info("Successfully Encrypted fields of User : " + user.getShortName());
            }

            // Returns true even when some users failed inside the loop.
            return true;
        }  catch (Exception e) {
        	// Reached when the query or the loop itself throws outside the per-user handler.
        	log.error("Error in UserContactEncryptionMigrationC.encryptUserContactDetails. ",e);
            return false;
        }
    }

    /**
     * Encrypts remaining fields of un-encrypted UserContact entites.
     * @return returns <code>true</code> if successful.
     */
    private boolean encryptUserContactDetails() {
        try{
            Expression exp = new ExpressionBuilder().get("encFields").equal(false);
            // Same selection rule as for users: only contacts whose encFields flag is false.
            Collection<UserContactC> contacts = PersistenceFactory.newSession().readAllObjects(UserContactC.class, exp);

            for(UserContactC contact : contacts) {
                boolean isProperlyEncrypted = true;
                try {
                    log.info("Encrypting fields of UserContact : " + contact.getShortName());
                    startTransaction();
                    contact = (UserContactC)getTransaction().registerObject(contact);
                    // All fourteen fields are captured before the flag changes, so each can be
                    // written back after encFields is set to true.
                    String addressLine1 = contact.getAddressLine1();
                    String addressLine2 = contact.getAddressLine2();
                    String addressLine3 = contact.getAddressLine3();
                    String addressLine4 = contact.getAddressLine4();
                    String longName = contact.getLongName();
                    String title = contact.getTitle();
                    String firstName = contact.getFirstName();
                    String lastName = contact.getLastName();
                    String emailAddress = contact.getEmailAddress();
                    String faxNumber = contact.getFaxNumber();
                    String phoneNumber = contact.getPhoneNumber();
                    String telexNumber = contact.getTelexNumber();
                    String postalCode = contact.getPostalCode();
                    String country = contact.getCountry();

                    //Set the encrypted fields flag to true so while encryption the data can be explicitly encrypted instead
                    contact.setEncFields(true);

                    // Each field is set again only when it is non-null and non-empty; the others
                    // keep their stored values.
                    if (addressLine1 != null && addressLine1.length()>0)
                    	contact.setAddressLine1(addressLine1);
                    if (addressLine2 != null && addressLine2.length()>0)
                    	contact.setAddressLine2(addressLine2);
                    if (addressLine3 != null && addressLine3.length()>0)
                    	contact.setAddressLine3(addressLine3);
                    if (addressLine4 != null && addressLine4.length()>0)
                    	contact.setAddressLine4(addressLine4);
                    if (longName != null && longName.length()>0)
                    	contact.setLongName(longName);
                    if (title != null && title.length()>0)
                    	contact.setTitle(title);
                    if (firstName != null && firstName.length()>0)
                    	contact.setFirstName(firstName);
                    if (lastName != null && lastName.length()>0)
                    	contact.setLastName(lastName);
                    if (emailAddress != null && emailAddress.length()>0)
                    	contact.setEmailAddress(emailAddress);
                    if (faxNumber != null && faxNumber.length()>0)
                    	contact.setFaxNumber(faxNumber);
                    if (phoneNumber != null && phoneNumber.length()>0)
                    	contact.setPhoneNumber(phoneNumber);
                    if (telexNumber != null && telexNumber.length()>0)
                    	contact.setTelexNumber(telexNumber);
                    if (postalCode != null && postalCode.length()>0)
                    	contact.setPostalCode(postalCode);
                    if (country != null && country.length()>0)
                    	contact.setCountry(country);

                    // Commits this contact alone, before the post-commit log reads.
                    endTransaction(true);
                    contact.resetTransients();

                    //Set the encrypted fields flag to false to ensure we are comparing the encrypted values
                    contact.setEncFields(false);
                    // Logs thirteen of the fields as read with encFields false; the telex number
                    // is captured and set again above but is not logged here.
                    log.info("encryptedLongName : " + contact.getLongName());
                    log.info("encryptedTitle : " + contact.getTitle());
                    log.info("encryptedFirstName : " + contact.getFirstName());
                    log.info("encryptedLastName : " + contact.getLastName());
                    log.info("encryptedTelephone : " + contact.getPhoneNumber());
                    log.info("encryptedFax : " + contact.getFaxNumber());
                    log.info("encryptedEmail : " + contact.getEmailAddress());
                    log.info("encryptedAddr1 : " + contact.getAddressLine1());
                    log.info("encryptedAddr2 : " + contact.getAddressLine2());
                    log.info("encryptedAddr3 : " + contact.getAddressLine3());
                    log.info("encryptedAddr4 : " + contact.getAddressLine4());
                    log.info("encryptedZip : " + contact.getPostalCode());
                    log.info("encryptedCountry : " + contact.getCountry());
                    // Restores the flag to true, the value committed above.
                    contact.setEncFields(true);
                } catch (Exception e) {
                    isProperlyEncrypted = false;
                    // A failure for one contact is logged and the loop continues with the next.
                    log.error("Error in setting encrypted fields for UserContact : " + contact.getShortName(), e);
                }

                if (isProperlyEncrypted) log.info("Successfully Encrypted fields of UserContact : " + contact.getShortName());
            }

            // True even if some contacts failed individually; only an exception outside the
            // per-contact handler gives false.
            return true;
        } catch (Exception e) {
            log.error("Error in UserContactEncryptionMigrationC.encryptUserContactDetails. ",e);
            return false;
        }
    }
}
