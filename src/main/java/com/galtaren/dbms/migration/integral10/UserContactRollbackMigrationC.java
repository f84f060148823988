/*
 * Reverses the field encryption for every UserContactC and UserC whose encFields flag is true, run
 * standalone from the command line. load runs the contact pass, then the user pass; each pass
 * reads its candidates through a fresh session. For each entity it opens a transaction, registers
 * a working copy, captures the field values while the flag is still true, sets encFields to false
 * and writes each non-empty value back through its setter before committing. A failing entity is
 * logged and skipped, and a pass returns false only when an exception escapes its per-entity
 * handler.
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
 * Shares the FileLoaderC base with the encryption migration and likewise ignores the file name
 * passed to load.
 */
public class UserContactRollbackMigrationC extends FileLoaderC implements DataLoader {

    /**
     * Start migration via running the loader standalone from the standard command line
     *
     * @param args
     */
    static public void main(String[] args) {
        // Created before the try so errors can be logged through it.
        UserContactRollbackMigrationC loader = new UserContactRollbackMigrationC();

        try{
            loader.setOptions(args);
            loader.run();
        } catch (IllegalStateException e) {
            // An IllegalStateException propagates out of main; any other exception is only logged.
            throw e;
        } catch (Exception e) {
            loader.logError("UserContactRollbackMigrationC.main.ERROR : Error encountered during User Contact Details Migration.", e);
        }
    }

    /* (non-Javadoc)
     * @see com.galtaren.system.io.DataLoader#load(java.lang.String)
     */
    @Override
    public boolean load(String aFileName) {
        boolean passed = true;

        // Contacts are processed before users, and &= lets the user pass run even if the contact
        // pass fails.
        passed &= this.decryptUserContactDetails();
        passed &= this.decryptUserDetails();

        if(passed) {
            log.info("Successfully executed UserContactRollbackMigrationC");
        } else {
            log.error("Error in running UserContactRollbackMigrationC");
        }
        return passed;
    }

    /**
     * Decrypts encrypted field data of User entites and stores field data in plain text.
     * @return returns <code>true</code> if successful.
     */
    private boolean decryptUserDetails() {
        try{
            // Selects only users currently flagged true, the reverse of the encryption migration's
            // selection.
            Expression exp = new ExpressionBuilder().get("encFields").equal(true);
            Collection<UserC> users = PersistenceFactory.newSession().readAllObjects(UserC.class, exp);

            for(UserC user : users) {
                boolean isProperlyDecrypted = true;

                try {
                    log.info("Decrypting fields of User : " + user.getShortName());
                    startTransaction();
                    // Changes go to the object registered in the transaction just started.
                    user = (UserC)getTransaction().registerObject(user);
                    // Values are read while the stored flag is still true, before it is turned
                    // off.
                    String longName = user.getLongName();
                    String passwordAnswer = user.getPasswordAnswer();

                    //Set the encrypted fields flag to false so the data is stored in plain text
                    user.setEncFields(false);

                    // Null or empty values are left as stored.
                    if (longName != null && longName.length()>0)
                    	user.setLongName(longName);
                    if (passwordAnswer != null && passwordAnswer.length()>0)
                    	user.setPasswordAnswer(passwordAnswer);

                    // One commit per user; no read-back or flag restore follows, so the flag is
                    // committed as false.
                    endTransaction(true);
                } catch (Exception e) {
                    // The failing user is logged and skipped; the loop and the method result carry
                    // on.
                    isProperlyDecrypted = false;
                    log.error("Error in setting encrypted fields for User : " + user.getShortName(), e);
                }

                if (isProperlyDecrypted) log.info("Successfully Encrypted fields of User : " + user.getShortName());
            }

            // True even if individual users failed.
            return true;
        }  catch (Exception e) {
        	// Reached only when an exception escapes the per-user handler, such as one from the
        	// query.
        	log.error("Error in UserContactRollbackMigrationC.encryptUserContactDetails. ",e);
            return false;
        }
    }

    /**
     * Decrypts encrypted field data of UserContact entites and stores field data in plain text.
     * @return returns <code>true</code> if successful.
     */
    private boolean decryptUserContactDetails() {
        try{
            Expression exp = new ExpressionBuilder().get("encFields").equal(true);
            // Reads only contacts flagged true, through a separate session.
            Collection<UserContactC> contacts = PersistenceFactory.newSession().readAllObjects(UserContactC.class, exp);

            for(UserContactC contact : contacts) {
                boolean isProperlyDecrypted = true;
                try {
                    log.info("Decrypting fields of UserContact : " + contact.getShortName());
                    startTransaction();
                    contact = (UserContactC)getTransaction().registerObject(contact);
                    // All fourteen fields are captured under the stored true flag so they can be
                    // written back after it is set to false.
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

                    //Set the encrypted fields flag to false so the data is stored in plain text
                    contact.setEncFields(false);

                    // A field is set again only when it is non-null and non-empty.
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

                    // Commits each contact on its own, so contacts handled before a failure stay
                    // written.
                    endTransaction(true);
                } catch (Exception e) {
                    // Logged and skipped; the remaining contacts are still processed.
                    isProperlyDecrypted = false;
                    log.error("Error in setting decrypted fields for UserContact : " + contact.getShortName(), e);
                }

                if (isProperlyDecrypted) log.info("Successfully decrypted fields of UserContact : " + contact.getShortName());
            }

            // True unless an exception escapes the per-contact handler.
            return true;
        } catch (Exception e) {
            log.error("Error in UserContactRollbackMigrationC.encryptUserContactDetails. ",e);
            return false;
        }
    }
}
