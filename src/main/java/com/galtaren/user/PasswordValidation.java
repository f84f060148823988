/*
 * Validates, changes and stores user passwords through a workflow message that carries both inputs
 * (userName, newPassword1, user and more) and outputs: the "result" flag, an "errorMsg" code and
 * added ErrorMessage entries. validatePassword and containsValidCharacters run policy checks and
 * return on the first failure. saveNewPassword and saveNewPasswordQuestion bind the user's session
 * context, open a transaction, change a registered copy of the user and commit. For a forgotten
 * password, the new password is emailed first and the transaction is committed only if sending
 * succeeds. checkMaxFailedLoginAttempts and checkAgeOfPassword are login-time checks, and the
 * second overload of checkAgeOfPassword reads its limit from the user MBean.
 */
package com.galtaren.user;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.SendEmailAction;
import com.galtaren.rule.SendEmailActionC;
import com.galtaren.security.CryptC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.config.UserMBean;
import com.galtaren.util.StringUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Common Validation strategies.
 */
public class PasswordValidation {

     /**
      * Shared by all static methods; debug output is guarded by isDebugEnabled in most places so
      * the message strings are not built when debug logging is off.
      */
     private static Log log = LogFactory.getLog("com.galtaren.user.PasswordValidation");

     //This is used in place of null strings
     private static String EMPTY_STRING = "";

     /**
      * These four keys name the custom fields that buildUserNotificationEmail puts on the email
      * action.
      */
     private static String PRODUCT_BRAND_NAME = "brandName";
     private static String NEW_PASSWORD = "newPassword";
     private static String USER = "user";
     private static String ORGANIZATION = "organization";

     public static void updatePassword( WorkflowMessage msg, String username, 
                                        String oldpassword, String newpassword1, String newpassword2 ) 
     {
        // The lookup returns null when the query fails, because getEntityByShortName logs the
        // error and swallows it. The registered object is then used for the password update.
        UserC user = (UserC)getEntityByShortName( UserC.class, username );
        user = (UserC)user.getRegisteredObject();
        try {
          // A UserException thrown by any of these three steps skips the success log. In that case
          // the saving-failure code is the only outcome left on the message.
          UserC.verifyPassword( oldpassword, user.getDigest() );
          if ( !newpassword1.equals( newpassword2 ) ) {
            throw new InvalidPasswordException();
          }
          user.setPassword( newpassword1 );
        } catch ( UserException e) {
          log.error("PasswordValidation.updatePassword(): Error setting the password.", e );
          addErrorMessage( msg, "Password.Change.Saving.Failure", null );
          return;
        }

        log.info("SECURITY INFO: UserID " +username+ "has changed their password.");
     }

     /**
      * Checks for validation of user's new password.
      * 1. Password contains the specified number of characters.
      * 2. The password does not contain all or some of the user's name
      * 3. Password does not match the userName
      * 4. Password does not contain three consecutive identical characters
      * 5. Password has not been used before
      * 
      * @param msg WorkflowMessage
      * @return true if passed password validation strategies
      */
     public static Boolean validatePassword( WorkflowMessage msg,
                                             Integer passwordLength, 
                                             Integer pwdHistoryLimit, Integer userInitiatedPwdChange ) {

        log.debug("\n\n\n PasswordValidation: validatePassword \n\n ");
        // Passing a null code clears any errorMsg left from an earlier step, so a later failure
        // code belongs to this run only.
        addErrorMessage( msg, null, null );
        Boolean result = Boolean.FALSE;
        // The "result" property is set to FALSE up front and not changed later in this method.
        // Callers get the outcome from the returned Boolean.
        msg.setProperty("result", result);

        String username = null;
        String oldpassword = null;
        String newpassword1 = null;
        String newpassword2 = null;
        User user = null;
        try {
            username = (String)msg.getProperty("userName");
            oldpassword = (String)msg.getProperty("oldPassword");
            newpassword1 = (String)msg.getProperty("newPassword1");
            newpassword2 = (String)msg.getProperty("newPassword2");
            user = (User)msg.getProperty("user");
        } catch ( Exception e ) {
              log.error("PasswordValidation.validatePassword(): Error retrieving properties from workflow message.", e );
              addErrorMessage( msg, "ValidationError.Invalid.Information.RequiredValuesNotEntered", null );
              return Boolean.FALSE;
        }
          
        boolean isPwdSetByAdmin = false;

        // saveNewPassword writes "user" into this custom field. A value of "admin" marks a
        // password set by an administrator, and such a password skips the minimum-age check below.
        Object pwdCF = user.getCustomFieldValue("DirectFX_PasswordSetBy");
               
        if ( pwdCF != null){
                String pwdCFAsString =  (String) pwdCF ;
                if ("admin".equals( pwdCFAsString )){
                    isPwdSetByAdmin = true;
                } 
            }
            if (log.isDebugEnabled()){
                log.debug("Is this password set by an admin? " + isPwdSetByAdmin);
            }
        // PasswordAge
        //Check if admin has set the password
        if ( !isPwdSetByAdmin )
        {
            // Get password last modified time
            IdcDateTime pwdLastModified = user.getPasswordLastTimeModified();

            // Get current time
            IdcDateTime currentTime = DateTimeFactory.timeNowTime();

            // Get days diff
            int diffAsDays = currentTime.asDays() - pwdLastModified.asDays(); 

            if ( log.isDebugEnabled() )
            {
                log.debug( "pwdLastModified "+pwdLastModified + "asDays "+pwdLastModified.asDays());
                log.debug( "currentTime "+currentTime + " asDays "+currentTime.asDays());
                log.debug( "diffAsDays "+diffAsDays + " userInitiatedPwdChange "+userInitiatedPwdChange);
            }

            // Check diff with userInitiatedPwdChange
            if ( userInitiatedPwdChange.intValue() != -1 )
            {
                // userInitiatedPwdChange is the minimum number of days between changes, and -1
                // turns the check off. Example: last modified on day 100, today is day 101, limit
                // 2. The difference is 1, which is less than 2, so the change is rejected.
                if ( diffAsDays < userInitiatedPwdChange.intValue() )
                {
                    addErrorMessage( msg, "ValidationError.Invalid.UserInitiatedPasswordChange", null );
                    return Boolean.FALSE;                
                }
            }
        }

        // 2. Password has at least passwordLength chars
        log.debug("passwordLength "+passwordLength);
        // A limit of -1 disables the length check. Example: with a limit of 8, "abc12" has length
        // 5 and is rejected, while "abcd1234" passes.
        if (passwordLength.intValue() != -1){
            if ( newpassword1.length() < passwordLength.intValue() ) {
                addErrorMessage( msg, "ValidationError.Invalid.Password.NewPasswordsNotLongEnough", null );
                return Boolean.FALSE;
            }
        }
             
        if (log.isDebugEnabled()){
            log.debug("PasswordValidation: Passed password length test");
        }
             
        // Password does not match the userName
        if ( newpassword1.equals( username ) )
        {
            // The comparison is exact and case-sensitive, so a password that differs from the user
            // name only in case passes this check. It is then left to the name-containment check,
            // which compares against first and last name, not the user name.
            addErrorMessage( msg, "ValidationError.Invalid.Password.NewPasswordsEqualsUsername", null );
            return Boolean.FALSE;
        }

        if (log.isDebugEnabled())
            log.debug("PasswordValidation: Passed newpassword comparison test");

        // 3. Password does not contain all or some of the user's name
        if ( doesPasswordContainPartOfUserName( user, newpassword1 ) )
        {
            addErrorMessage( msg, "ValidationError.Invalid.Password.ContainsUserName", null );
            return Boolean.FALSE;
        }

        // 4. Password has no spaces
        if ( !newpassword1.equals( newpassword1.trim() ) )
        {
            // A string equals its own trim() only if it has no leading or trailing characters at
            // or below U+0020. Spaces inside the password are not caught here.
            addErrorMessage( msg, "ValidationError.Invalid.Password.NewPasswordsContainsSpaces", null );
            return Boolean.FALSE;
        }
             
        if (log.isDebugEnabled())
            log.debug("PasswordValidation: Passed white space test");

        // 5. Password does not contain three consecutive identical characters
        for ( int x = 0; x < ( newpassword1.length() - 2 ); x++ )
        {
            // The loop runs to length-2, so passwords shorter than three characters skip it.
            // Example: in "xbbbz", at x=1 both neighbours equal 'b', so the password is rejected.
            if ( ( newpassword1.charAt( x ) == newpassword1.charAt( x + 1 ) )
                    && ( newpassword1.charAt( x ) == newpassword1.charAt( x + 2 ) ) )
            {
                addErrorMessage( msg, "ValidationError.Invalid.Password.NewPasswordsContainsThreeConsIdenticalChars", null );
                return Boolean.FALSE;
            }
        }
             
        if (log.isDebugEnabled()){
            log.debug("PasswordValidation: Passed consecutive character test");
            log.debug("PasswordValidation: Saving new password...");
        }

        // Password History Check
        if ( pwdHistoryLimit.intValue() != -1 )
        {
            // A history limit of -1 skips this block. An empty history list is logged and passes.
            List oldPwds = user.getOldPasswords();
                    
            int oldPwdsSize = oldPwds.size();
            log.debug("PasswordValidation: oldPwds size is " + oldPwds.size());
            if ( oldPwdsSize > 0 )
            {
                // The limit is the smaller of the configured limit and the stored count, which
                // keeps get(i) inside the list. Example: limit 5 with 3 stored passwords checks
                // indices 0 to 2.
                int historyLimit = ( pwdHistoryLimit.intValue() > oldPwdsSize ) ? oldPwdsSize : pwdHistoryLimit.intValue();

                log.debug("PasswordValidation: Password History Check historyLimit "+historyLimit);

                for ( int i = 0; i < historyLimit; i++ )
                {
                    String passwordFromHistory = (String)oldPwds.get( i ) ;
                    // CryptC.validate compares the plain new password with each stored history
                    // value. Any match ends validation with the "used before" code.
                    boolean sameAsOldPwd = CryptC.validate( newpassword1, passwordFromHistory );
                    if ( sameAsOldPwd )
                    {
                        addErrorMessage( msg, "ValidationError.Invalid.Password.NewPasswordHasBeenUsedBefore", null );
                        return Boolean.FALSE;
                    }
                }
            }
            else
            {
                log.debug("PasswordValidation: Not Checking for Password History ");                
            }
        }
        if (log.isDebugEnabled())
            log.debug("PasswordValidation: Passed password history test");
        log.debug("PasswordValidation: Passed validation");
        result = Boolean.TRUE;

        return result;
     }
     
     /**
      * Both name checks are case-insensitive substring tests. Example: first name "Ann" and
      * password "xANNa9" give "XANNA9".indexOf("ANN") = 1, so the method returns true. A missing
      * contact or null name parts give false.
      */
     private static boolean doesPasswordContainPartOfUserName( User user, String password )
     {
        if ( user.getContact() != null )
        {
            String firstName = user.getContact().getFirstName();
            if ( firstName != null )
            {
                int index = password.toUpperCase().indexOf( firstName.toUpperCase() );
                if ( index != -1 )
                {
                    return true;
                }
            }
            
            String lastName = user.getContact().getLastName();
            if ( lastName != null )
            {
                 int index = password.toUpperCase().indexOf( lastName.toUpperCase() );
                 if ( index != -1 )
                 {
                     return true;
                 }
            }
         }
         
        return false;        
     }

     /**
      * Checks if the password contains valid characters.
      * Password must contain at least thresholdToPass of the following:
      * 1.a	at least one character from the upper case alphabet
      * 2.b	at least one character from the lower case alphabet
      * 3.c	at least one character from a set of numerals 0-9
      * 4.d	at least one character from the given special characters
      * Will always add an error message if result is false
      * @param msg WorkflowMessage
      * @return if passed character validation
      */
     public static Boolean containsValidCharacters( WorkflowMessage msg, String specialChars, Integer thresholdToPass ) {

          // Each of the four character classes adds at most one to count, so count runs from 0 to
          // 4. The special-character class uses the specialChars set passed in.
          String password = (String)msg.getProperty("newPassword1");
          int count = 0;
          Boolean result = Boolean.FALSE;
           
          if ( StringUtilC.containsUpperCaseCharacter( password ) )
            count++;
                
           if ( StringUtilC.containsLowerCaseCharacter( password ) )
            count++;
                
           if ( StringUtilC.containsDigits( password ) )
            count++;
                
           if ( StringUtilC.containsSpecialCharacter( password, specialChars ) )
            count++;
           
           // Example: with a threshold of 3, "Abcdef12" has upper case, lower case and digits,
           // giving count 3, so it passes. With a threshold of 4 it fails and the
           // invalid-characters code is set.
           if ( count >= thresholdToPass.intValue() ) {
             if (log.isDebugEnabled()){
                log.debug("PasswordValidation.containsValidCharacters(): Passed character validation");
             }
             result =  Boolean.TRUE;
           } else{
             if (log.isDebugEnabled()){
                log.debug("PasswordValidation.containsValidCharacters(): Failed character validation");
             }
             addErrorMessage( msg, "ValidationError.Invalid.Password.InvalidCharacters", null );
             result = Boolean.FALSE;
           }
           
           return result;
     }
     
     public static void saveNewPassword( WorkflowMessage msg )
     {
        IdcTransaction tx = null;
        try {
            User user = (User)msg.getProperty("user");
            String newpassword1 = (String)msg.getProperty("newPassword1");
            String question = (String)msg.getProperty("passwordQuestion");
            String answer = (String)msg.getProperty("passwordAnswer");
            String emailAddress = (String)msg.getProperty("emailAddress");
            Boolean isForgetPasswordRequest =(Boolean)msg.getProperty("isForgetPasswordRequest");

            // The user's session context is installed before newTransaction, so the transaction is
            // opened under that user's session.
            IdcSessionContext ctxt = IdcSessionManager.getInstance().getSessionContext(user);
            IdcSessionManager.getInstance().setSessionContext(ctxt);

            tx = IdcSessionManager.getInstance().newTransaction();
            // Changes are made on the copy registered with the transaction's unit of work, and
            // only commit() stores them.
            User registeredUser = (User)tx.getUOW().registerObject(user);
            registeredUser.setPassword( newpassword1 );
            // The "user" marker means the next validatePassword run applies the minimum-age rule
            // to this password.
            registeredUser.putCustomField("DirectFX_PasswordSetBy", "user");
            String userMsg = "Password.Change.Persisted";

            // If the forgot-password flag is missing from the message, unboxing it throws. The
            // exception lands in the catch block and the save is reported as a failure.
            if (isForgetPasswordRequest) {
                
                // Change AccountStatus.
                registeredUser.setAccountStatus( 'P' );

                // The email is sent before commit and the action is built to send synchronously,
                // so a sending failure is known before the choice to commit or release. The 'P'
                // status and the new password are stored only after the mail went out.
                boolean isEmailSend = sendEmail( user, newpassword1 );
                
                if( isEmailSend ) {
                    tx.commit();
                    msg.setProperty("result", Boolean.TRUE );
                } else {
                    tx.release();
                    msg.setProperty("result", Boolean.FALSE );
                    addMessage(msg, "Password.Change.Email.Sending.Failure");
                }
            } else {
                // Any value other than the empty string enters this branch, including null. An
                // existing contact is updated, otherwise a new contact is registered in the same
                // transaction.
                if (!EMPTY_STRING.equals( emailAddress )){
                    if (registeredUser.getContact() != null) {
                        registeredUser.getContact().setEmailAddress(emailAddress);
                    } else {
                        UserContact contact = UserFactory.newUserContact();
                        contact = (UserContact) tx.getUOW().registerObject(contact);
                        contact.setEmailAddress(emailAddress);
                        registeredUser.setContact(contact);
                    }
                    
                    // The question and answer are replaced only when both are non-empty. The
                    // success message code records which fields were changed.
                    if(EMPTY_STRING.equals( question ) || EMPTY_STRING.equals( answer )) {
                        userMsg = "User.Password.Email.Updated.Successfully" ;
                    } 
                    else {
                        registeredUser.setPasswordQuestion(question);
                        registeredUser.setPasswordAnswer(answer);
                        userMsg = "User.Password.Fields.Updated.Successfully";
                    }
                }
    
                // On this path the account status becomes 'V' whether or not the email or question
                // fields were updated.
                registeredUser.setAccountStatus( 'V' );

                tx.commit();
                msg.setProperty("result", Boolean.TRUE);
                addMessage(msg, userMsg);
            }
            
            if (log.isDebugEnabled()){
                log.debug("PasswordValidation.saveNewPassword() : Successfully saved new password");
            }
        } catch(Exception e) {
            // tx stays null if the failure happened before newTransaction, so release is called
            // only for a transaction that was opened.
            if(null != tx){
                tx.release();
            }
            log.error("PasswordValidation.saveNewPassword() : Failed saving new password", e);
            msg.setProperty("result", Boolean.FALSE);
            addErrorMessage( msg, "Password.Change.Saving.Failure", null);
        }
          
     }
     
    /**
     * This method is used to send one time password to User through email.
     * @param user 
     */
    protected static boolean sendEmail( User user, String password ){
                
        // Returns false when there is no contact or email address, when the builder returns null,
        // or when any exception is thrown. It returns true only after execute has been called.
        String userEmailAddress = null;
        try 
        {
            // The original user object is read here, not the registered copy from the caller's
            // transaction, so the address is the one stored before this save.
            userEmailAddress = (user.getContact() == null) ? null:user.getContact().getEmailAddress();

            if( (null == userEmailAddress) || userEmailAddress.equals(EMPTY_STRING) ) {
                
                log.error("PasswordValidation.sendEmail() : Error No email id is defined for user - "  + user.getShortName());
                return false;
            }
            
            List toEmailId = new ArrayList();
            toEmailId.add(userEmailAddress);

            // The recipient list always holds exactly one address.
            SendEmailAction emailAction = buildUserNotificationEmail(user, toEmailId, password);
               
            if (log.isDebugEnabled()){
                log.debug("Sending password change email to user - " + user.getShortName() 
                         + " toEmailId - " + userEmailAddress);
            }
                
            if (emailAction == null){
                log.error("PasswordValidation.sendEmail() :Error Error while sending the email to user " + user.getShortName() 
                           + " at " + userEmailAddress + ". SendEmailAction is null");
                return false;
            } 
            else{
                // The email action is executed with a null argument.
                emailAction.execute(null);
            }
        }  catch(Exception exc) {
            log.error("PasswordValidation.sendEmail() :Error Error while sending the email to user " + user.getShortName() 
                             + " at " + userEmailAddress + " Exception " + exc);
            return false;
        }

        return true;
    }     
    
    /**
     * Builds the email action that notifies the user of the new password.
     * 
     * @param user
     * @param toEmail
     * @param newPassword
     * @return <code>SendEmailAction</code>
     */
    private static SendEmailAction buildUserNotificationEmail(User user, Collection toEmail, String newPassword){
        // Returns null when the subject or body template is missing, or when any exception occurs
        // while reading settings or the organization. sendEmail treats null as a failure.
        SendEmailAction emailAction = null;
        try {
               UserMBean userMbean=UserFactory.getUserMBean();
               String subject=userMbean.getUserForgotPasswordEmailSubject();
               String fromEmailAddress = userMbean.getUserForgotPasswordFromEmailId();
               String emailContent = userMbean.getUserForgotPasswordEmailContent();
               String brandNameExternalId = userMbean.getProductNameExternalID();
               String brandName = userMbean.getDefaultProductName();
               
               // Both templates go through fix$Issue, which may add a "$dummy" suffix. The "dummy"
               // custom field set below gives that suffix a value.
               subject=fix$Issue(subject);
               emailContent=fix$Issue(emailContent);
               
                // Product Name
               ExternalSystemId brandNameExtId = user.getOrganization().getExternalSystemId(brandNameExternalId);
               // The default product name from the MBean is kept unless the user's organization
               // has an external id under the configured key. In that case the id's name is used
               // as the brand name.
               if (null != brandNameExtId){
                    brandName = brandNameExtId.getName(); 
               }
                
                if (subject != null && emailContent!= null ){
                    emailAction = new SendEmailActionC();
                    emailAction.setTos(toEmail);
                    emailAction.setFrom(fromEmailAddress);                    
                    emailAction.setSubject(subject);
                    emailAction.setBody(emailContent);
                    emailAction.putCustomField( PRODUCT_BRAND_NAME, brandName);
                    emailAction.putCustomField( NEW_PASSWORD, newPassword);
                    emailAction.putCustomField( USER, user.getShortName());
                    emailAction.putCustomField( ORGANIZATION, user.getOrganization().getShortName());
                    emailAction.putCustomField( "dummy", " ");
                    // The email is sent synchronously, so execute finishes sending before
                    // sendEmail returns true.
                    emailAction.setSendEmailAsynchronously(Boolean.FALSE);
                } else {
                  log.warn("PasswordValidation.buildUserNotificationEmail(): No subject or email address is defined for user " + user.getShortName()); 
                }   
        }catch(Exception exc){
            log.error("PasswordValidation.buildUserNotificationEmail(): Error Failed generating email action for new password. ToEmail - " 
                        + toEmail +" Exception - "+ exc );
        }            
        return emailAction;
    }

    /**
    * Appends a "$dummy" placeholder when the template's only '$' is its first character.
    * @param template
    * @return the possibly extended template
    */            
    private static String fix$Issue(String template) {
        // Example: "$brandName welcome" has its first and last '$' at index 0, so it becomes
        // "$brandName welcome$dummy". "Hi $user" has its first '$' at index 3 and is returned
        // unchanged. A null template stays null.
        if (null != template) {
            if (template.indexOf('$')==0){
                if( template.lastIndexOf('$') == 0) {
                    template += "$dummy"; 
                }
            }
        }
        return template;
    }
    
    public static Boolean checkMaxFailedLoginAttempts(  WorkflowMessage msg, Integer maxFailedAttempts ) {
        if (log.isDebugEnabled()){
         log.debug("Checking for maximum failed login attempts");
         }
         User user = (User)msg.getProperty("user");
         Object failedLoginAttempt = msg.getProperty("failedLoginAttempt");
         // compareTo < 0 means the failed count is greater than the maximum. Example: with a
         // maximum of 3, four failed attempts disable the account and three attempts pass. A
         // missing count always passes.
         if (failedLoginAttempt!=null && maxFailedAttempts.compareTo( (Integer)failedLoginAttempt) < 0){
            // The status is set on the user object taken from the message. This method opens no
            // transaction.
            user.setAccountStatus('D');
            log.warn("PasswordValidation.checkMaxFailedLoginAttempts Account is disabled for user - " + user.getShortName() +". Crossed maximum login failed attempts. "+maxFailedAttempts);
            addErrorMessage(msg, "user.password.maxFailedAttempts.exceedsLimit", null);
            return Boolean.FALSE;
         }
         return Boolean.TRUE;
         
    }
     
    public static Boolean checkAgeOfPassword(WorkflowMessage msg, Integer maxAgeOfPassword) {

        if (log.isDebugEnabled()) {
            log.debug("Checking for AgeOfPassword");
        }
        User user = (User)msg.getProperty("user");
        // The user's modification date is read before the -1 check, so a user must be present even
        // when expiry is off.
        int dateLastModified=user.getPasswordLastTimeModified().asDays();
        int today=DateTimeFactory.newDate().asDays();
        
        if (maxAgeOfPassword.intValue() == -1){
            return true;
        }
               
        // Expiry needs strictly more days than the limit. Example: limit 90, modified on day 1000,
        // today day 1091. The difference is 91, which is greater than 90, so the password has
        // expired. On day 1090 it is still valid.
        if (today - dateLastModified > maxAgeOfPassword.intValue()){
            addErrorMessage(msg,"user.password.expired",null);
            return Boolean.FALSE;
        }
        else{
            return Boolean.TRUE;
        }
    }
    
    public static Boolean checkAgeOfPassword(WorkflowMessage msg) {

        if (log.isDebugEnabled()) {
            log.debug("Checking for AgeOfPassword with age taken from MBean");
        }
        User user = (User) msg.getProperty("user");

        UserMBean userMBean = UserFactory.getUserMBean();
        // The expiry limit is looked up per user from the MBean, and the work is then delegated to
        // the overload above.
        int passwordExpiryDays = userMBean.getUserPasswordExpiryDays(user);

        if (log.isDebugEnabled()) {
            log.debug("Password Expiry limit in days : " + passwordExpiryDays);
        }
        
        return PasswordValidation.checkAgeOfPassword(msg, Integer.valueOf(passwordExpiryDays));
    }
    
    private static Entity getEntityByShortName( Class className, String shortName)
    {
        Entity result = null;
        try {
            // Any exception from the query service is logged and turned into a null result.
            result = QueryFactory.getQueryService().find( className , shortName);
        } catch ( Exception e ) {
            log.error ( "PasswordValidation.getEntityByShortName() : Error getting entity.", e );
        }
        
        return result;
    }

    /**
     * 
     * Save the user's password question and answer.
     * 
     * @param msg
     */
    public static void saveNewPasswordQuestion( WorkflowMessage msg )
    {
        try {
            User user = (User)msg.getProperty("user");
            String question = (String)msg.getProperty("passwordQuestion");
            String answer = (String)msg.getProperty("passwordAnswer");
            String emailAddress = (String)msg.getProperty("emailAddress");

                  
           // A null or empty address stops the method before any transaction is opened. The code
           // is recorded both as the errorMsg property and as an added message.
           if ( (null == emailAddress) || (emailAddress.equals(EMPTY_STRING))) {
              // email address MUST be provided.  
              addErrorMessage(msg, "ValidationError.Password.No.EmailAddress", null);
              addMessage(msg, "ValidationError.Password.No.EmailAddress");
              return;
           }
                    
            IdcSessionContext ctxt = IdcSessionManager.getInstance().getSessionContext( user );
            IdcSessionManager.getInstance().setSessionContext( ctxt );
            
            IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
            User registeredUser = (User)tx.getUOW().registerObject(user);
            
            // The question and answer are written, and a message added, only when either one
            // differs from the stored value.
            if (!((registeredUser.getPasswordQuestion().equals(question)) && (registeredUser.getPasswordAnswer().equals(answer)))){
                registeredUser.setPasswordQuestion( question );
                registeredUser.setPasswordAnswer( answer );
                addMessage(msg, "User.Password.Question.Updated.Successfully");    
            }
            
            if (registeredUser.getContact()!=null){
               String email = registeredUser.getContact().getEmailAddress();
               // A stored null address is treated as empty, so a non-empty input always counts as
               // a change.
               email = email == null ? "" : email;
               if (!emailAddress.equals(email)){
                  registeredUser.getContact().setEmailAddress(emailAddress);
                  addMessage(msg, "User.Email.Address.Updated.Successfully");    
               }
            } else {
               UserContact contact = UserFactory.newUserContact();
               contact = (UserContact)tx.getUOW().registerObject( contact );        
               contact.setEmailAddress(emailAddress);
               registeredUser.setContact(contact);
               addMessage(msg, "User.Email.Address.Updated.Successfully");    
            }       
            
            tx.commit();  
            msg.setProperty("result", Boolean.TRUE);
            } catch(Exception exc) {
              log.error("PasswordValidation.saveNewPasswordQuestion() : Error saving user password question/answer. ", exc);
            }
    }
    
    
    protected static void addErrorMessage(WorkflowMessage msg, String errorCode, Object parameters[]){
        // Each call overwrites the errorMsg property, so only the last code set on a message
        // remains.
        msg.setProperty("errorMsg", errorCode);
    }
    
    private static void addMessage(WorkflowMessage msg, String errorCode) {
       // Every added message is created with FAILURE status, including the success codes passed in
       // by the save methods.
       msg.addError(createMessage(errorCode));
    }
  
    private static ErrorMessage createMessage(String errorCode) {
      ErrorMessage errorMsg = MessageFactory.newErrorMessage();
      errorMsg.setCode(errorCode);
      errorMsg.setStatus(MessageStatus.FAILURE);
      return errorMsg;
   }
}
