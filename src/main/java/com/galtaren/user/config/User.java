package com.galtaren.user.config;

import com.galtaren.system.configuration.IdcMBeanC;

import java.util.Collection;
import java.util.regex.Matcher;

/**
 * <h2>Description</h2>
 * User configuration.
 */
public class User
    extends IdcMBeanC
    implements UserMBean
{
    private String userInactivationDays;
    private String notificationEmailFromAddr;
    private String excludedUsers;
    private String notificationEmailToAddr;
    private int userPasswordExpiryDays;
    private int maxUserLoginPasswordFailedAttempts;
    private int maxUserPasswordChangePasswordFailedAttempts;
    private int passwordGeneratorMinPasswordLength;
    private int minPasswordLength;
    private int maxPasswordClass;
    private String specialChars;
    private int minPasswordResuseConsecutiveChange;
    private int passwordGeneratorMaxPasswordLength;
    private String userForgotPasswordFromEmailId;
    private String userForgotPasswordEmailSubject;
    private String userForgotPasswordEmailContent;
    private int userPasswordQuestionMaxLength;
    private int userPasswordAnswerMaxLength;
    private String productNameExternalID;
    private String defaultProductName;
    private String userInactivationEmailSubject;
    private String userInactivationEmailContent;
    private int userAuthenticationValidationMaxShortNameLength;
    private int userAuthenticationValidationMaxNamespaceLength;
    private String externalAuthServerURL;
    private String contactEMail;
    private String externalAuthFailureEmailSubject;
    private String externalAuthFailureEmailContent;
    private boolean userDatabaseQueryEnabled;
    private boolean spacesPersistenceEnabled;

    /**
     * The name passed up identifies this configuration bean.
     */
    public User()
    {
        super("com.galtaren.user.User");
    }

    /**
     * Load the user configuration properties.
     */
    public void initialize()
    {
        // The superclass is initialized first so the property getters below can read values.
        super.initialize();
        this.userInactivationDays = getStringProperty("User.Inactivation.days",
                                                      "90");
        this.notificationEmailFromAddr = getStringProperty("User.Inactivation.email.From",
                                                           "inactivation.sender@mail.example");
        this.excludedUsers = getStringProperty("User.Inactivation.UserList.exclude",
                                               "Globex,Acme");
        this.notificationEmailToAddr = getStringProperty("User.Inactivation.email.To",
                                                         "inactivation.recipient@mail.example");
        this.userPasswordExpiryDays = getIntProperty("User.Password.Expiry.Days",
                                                     90);
        this.maxUserLoginPasswordFailedAttempts = getIntProperty("User.Login.Password.MaxFailedAttempts",
                                                                 3);
        this.maxUserPasswordChangePasswordFailedAttempts = getIntProperty("User.ChangePassword.Password.MaxFailedAttempts",
                                                                          6);
        this.passwordGeneratorMinPasswordLength = getIntProperty("Password.Generator.MinPasswordLength",
                                                                 10);
        this.passwordGeneratorMaxPasswordLength = getIntProperty("Password.Generator.MaxPasswordLength",
                                                                 12);

        this.userForgotPasswordFromEmailId = getStringProperty("IDC.USER.FORGOT.PASSWORD.FROM.EMAIL.ADDRESS",
                                                               "password.sender@mail.example");
        this.userForgotPasswordEmailSubject = getStringProperty("IDC.USER.FORGOT.PASSWORD.EMAIL.SUBJECT",
                                                                "$brandName Access Details");
        this.userForgotPasswordEmailContent = getStringProperty("IDC.USER.FORGOT.PASSWORD.EMAIL.CONTENT",
                                                                "Dear Customer, \n    You can access '$brandName' using the following login credentials: \n\n    Organization: $organization\n    User ID: "
                                                                + "$user\n    Password: $newPassword");
        this.userPasswordQuestionMaxLength = getIntProperty("IDC.USER.PASSWORD.QUESTION.MAX.LENGTH",
                                                            60);
        this.userPasswordAnswerMaxLength = getIntProperty("IDC.USER.PASSWORD.ANSWER.MAX.LENGTH",
                                                          60);
        this.productNameExternalID = getStringProperty("IDC.ORG.BRAND.NAME.EXTERNAL.ID",
                                                       "FXICLIENT_BRAND");
        this.defaultProductName = getStringProperty("IDC.USER.PASSWORD.EMAIL.CONTENT.PRODUCT.NAME",
                                                    "FX Inside");
        this.userInactivationEmailSubject = getStringProperty("IDC.USER.INACTIVATION.EMAIL.SUBJECT",
                                                              "INFO $environment $hostName : $productName  $organization $userName user inactivated.");
        // Unlike the forgot-password content, "\\n" here is a literal backslash-n, not a newline.
        this.userInactivationEmailContent = getStringProperty("IDC.USER.INACTIVATION.EMAIL.CONTENT",
                                                              "Acme Support, \\n  The above $productName user has been inactivated on $currentDate . \\n  The reason : The User had not accessed the System for $days days");
        this.userAuthenticationValidationMaxShortNameLength = getIntProperty("IDC.USER.AUTHENTICATION.USERSHORTNAME.MAXLENGTH",
                                                                             100);
        this.userAuthenticationValidationMaxNamespaceLength = getIntProperty("IDC.USER.AUTHENTICATION.NAMESPACE.MAXLENGTH",
                                                                             100);
        // No default: the getter returns null unless the property is set.
        this.externalAuthServerURL = getStringProperty("IDC.EXTERNAL.AUTHENTICATION.SERVER.URL",
                                                       null);
        this.contactEMail = getStringProperty("IDC.IS.FXI.CONTACT.EMAIL",
                                              null);
        this.externalAuthFailureEmailSubject = getStringProperty("IDC.EXTERNAL.AUTHENTICATION.FAILURE.EMAIL.SUBJECT",
                                                                 "VASCO Authentication ERROR : $ERRORCODE");
        this.externalAuthFailureEmailContent = getStringProperty("IDC.EXTERNAL.AUTHENTICATION.FAILURE.EMAIL.CONTENT",
                                                                 "User $USERNAME External Authentication failed. Error Code : $ERRORCODE");
        this.minPasswordLength = getIntProperty("IDC.USER.PASSWORD.MIN.LENGTH",
                                                6);
        this.minPasswordResuseConsecutiveChange = getIntProperty("IDC.USER.PASSWORD.RESUSE.MIN.CONSECUTIVE.CHANGE",
                                                                 6);
        // Assigned without "this." but still the field; it is read, then clamped by the next two
        // lines.
        maxPasswordClass = getIntProperty("IDC.USER.PASSWORD.MAX.CLASS.CHECK",
                                          3);
        // The configured value is clamped to the range 1 to 4, so 7 becomes 4 and 0 or a negative
        // becomes 1; callers never see a value outside it.
        maxPasswordClass = maxPasswordClass > 4 ? 4 : maxPasswordClass;
        maxPasswordClass = maxPasswordClass < 1 ? 1 : maxPasswordClass;
        this.specialChars = getStringProperty("IDC.USER.PASSWORD.SPECIALCHARS.ALLOWED",
                                              ",.?!@#$%^*");
        this.userDatabaseQueryEnabled = getBooleanProperty("IDC.USER.DATABASE.QUERY.ENABLED",
                                                           false);
        this.spacesPersistenceEnabled = getBooleanProperty("IDC.USER.SESSION.SPACES.PERSISTENCE.ENABLED",
                                                           true);
    }

    /**
     * This method returns the number of days for inactivation of a user if they have not logged into the system during this time.
     *
     * @return The number of days.
     */
    public String getUserInactivationDays()
    {
        return this.userInactivationDays;
    }

    /**
     * This method returns the email from address, to which the error is send upon user inactivation.
     *
     * @return Email from address.
     */
    public String getNotificationEmailFromAddr()
    {
        return this.notificationEmailFromAddr;
    }

    /**
     * This method returns the list of Users to be excluded from UserInactivation
     *
     * @return String The list of users
     */
    public String getExcludedUsers()
    {
        return this.excludedUsers;
    }

    /**
     * This method returns the email to address, to which the error is send upon user inactivation.
     *
     * @return Email to address.
     */
    public String getNotificationEmailToAddr()
    {
        return this.notificationEmailToAddr;
    }

    /**
     * Return how many days the password will expire.
     */
    private int getUserPasswordExpiryDays()
    {
        return userPasswordExpiryDays;
    }

    /**
     * Return how many days the password will expire,
     * check if user is exempt for Password Expiry.
     *
     * @param usr
     *            the user to be checked
     */
    public int getUserPasswordExpiryDays(com.galtaren.user.User usr)
    {
        // The result may be null when the user itself carries no flag, so it is tested for null
        // before unboxing below.
        Boolean val = isPasswordExpiryExempt(usr);
        if (log.isDebugEnabled())
        {
            // The "org=" label is appended with no value after it, so the log line shows an empty
            // organization.
            log.debug(new StringBuilder( 150 )
                      .append("UserMBeanC.getUserPasswordExpiryDays.DEBUG : user=")
                      .append(usr)
                      .append(",org=")
                      .append(",cf=")
                      .append(val)
                      .toString());
        }
        // A return of -1 marks an exempt user; callers must treat it as "never expires", not as a
        // day count.
        if (val != null && val.booleanValue())
        {
            return -1;
        }
        else
        {
            return getUserPasswordExpiryDays();
        }
    }

    /**
     * This method returns the maximum number of failed password attempts allowed
     * at the time of login.
     *
     * @return The maximum number of failures attempts for login password.
     */
    public int getMaxUserLoginPasswordFailedAttempts()
    {
        return this.maxUserLoginPasswordFailedAttempts;
    }

    /**
     * This method returns the maximum number of failed password attempts allowed
     * at the time of ChangePassword.
     * @return The MaxUserPassword Change PassWord FailedAttempts.
     */
    public int getMaxUserPasswordChangePasswordFailedAttempts()
    {
        return this.maxUserPasswordChangePasswordFailedAttempts;
    }

    /**
     * This method returns the minimum number of characters required as
     * parameter to the password generator algorithim.
     *
     * @return The minimum password length
     */
    public int getPasswordGeneratorMinPasswordLength()
    {
        return this.passwordGeneratorMinPasswordLength;
    }

    /**
     * This method returns the maximum number of characters allowed for a password
     *
     * @return The maximum password length
     */
    public int getPasswordGeneratorMaxPasswordLength()
    {
        return this.passwordGeneratorMaxPasswordLength;
    }

    /**
     * This method returns the minimum number of characters allowed for a
     * password
     *
     * @return The minimum password length
     */
    public int getMinPasswordLength()
    {
        return this.minPasswordLength;
    }

    /**
     * This method returns the minimum number of consecutive password change
     * required to be made before a similar weak password is used.
     *
     * @return int of consecutive
     */
    public int getMinPasswordResuseConsecutiveChange()
    {
        return this.minPasswordResuseConsecutiveChange;
    }

    /**
     * This method returns the maximum number of classes of characters that can
     * be present in a password
     *
     * @return int
     */
    public int getMaxPasswordClass()
    {
        return this.maxPasswordClass;
    }

    /**
     * This method returns the list of special characters that are allowed in a
     * given password
     *
     * @return String
     */
    public String getSpecialChars()
    {
        return this.specialChars;
    }

    /**
     * Obtain the email address from which a user should receive a "Forgot
     * Password" email.
     *
     * @return The address from which the email will be sent.
     */
    public String getUserForgotPasswordFromEmailId()
    {
        return this.userForgotPasswordFromEmailId;
    }

    /**
     * Return the subject for a user email when they have lost their password.
     *
     * @return The email subject.
     */
    public String getUserForgotPasswordEmailSubject()
    {
        return this.userForgotPasswordEmailSubject;
    }

    /**
     * When a system generates a new password this is the content for the email
     * being sent back to the user.
     *
     * @return The email content.
     */
    public String getUserForgotPasswordEmailContent()
    {
        return this.userForgotPasswordEmailContent;
    }

    /**
     * Obtain the maximum allowed length for a user password question.
     *
     * @return The maximum allowed length for a password question.
     */
    public int getUserPasswordQuestionMaxLength()
    {
        return this.userPasswordQuestionMaxLength;
    }

    /**
     * Obtain the maximum allowed length for a user password answer.
     *
     * @return The maximum allowed length for a password answer.
     */
    public int getUserPasswordAnswerMaxLength()
    {
        return this.userPasswordAnswerMaxLength;
    }

    /**
     * Return the externalID to be used for package branding.
     *
     * @return The brand external id.
     */
    public String getProductNameExternalID()
    {
        return this.productNameExternalID;
    }

    /**
     * Return the default product name to be used if it is not provided by the
     * package branding information.
     *
     * @return The default product name.
     */
    public String getDefaultProductName()
    {
        return this.defaultProductName;
    }

    /**
     * check if user is exempt for Password Expiry.
     *
     * @param usr
     *            the user to be checked
     */
    private Boolean isPasswordExpiryExempt(com.galtaren.user.User usr)
    {
        // The user must have an organization with a namespace, or the lookups below throw.
        com.galtaren.user.Organization org = usr.getOrganization();
        // Check for FIC Organization
        if ("FIC".equals(org.getNamespace().getDescription())) {
            Collection fiOrgs = org.getRelatedOrganizations("FIC_to_FI");
            com.galtaren.user.Organization fiOrg = null;
            if (fiOrgs != null && !fiOrgs.isEmpty()) {
                // When several related organizations exist, only the first in the collection's
                // iteration order is checked.
                fiOrg = (com.galtaren.user.Organization) fiOrgs.toArray()[0];
            }
            // Check if FI Organization is pass-wd expiry exempt
            if (fiOrg != null && fiOrg.isPasswordExpiryExempt()) {
                return Boolean.TRUE;
            }
        }
        // The organization flag is checked before the user flag, so an exempt organization exempts
        // every user in it.
        if (org.isPasswordExpiryExempt())
        {
            return Boolean.TRUE;
        }
        // Falls through to the user's own flag, which may be null.
        return usr.isPasswordExpiryExempt();
    }

    /**
     * check if user is exempt for Max Failed Login Attempts.
     *
     * @param usr
     *            the user to be checked
     * @return true if the user, its organization or the related FI organization is exempt.
     */
    public Boolean isMaxFailureLoginAttemptsExempt(com.galtaren.user.User usr)
    {
        com.galtaren.user.Organization org = usr.getOrganization();
        // Check for FIC Organization
        if ("FIC".equals(org.getNamespace().getDescription())) {
            Collection fiOrgs = org.getRelatedOrganizations("FIC_to_FI");
            com.galtaren.user.Organization fiOrg = null;
            if (fiOrgs != null && !fiOrgs.isEmpty()) {
                fiOrg = (com.galtaren.user.Organization) fiOrgs.toArray()[0];
            }
            // Check if FI Organization is "max faild login attempt" exempt
            if (fiOrg != null && fiOrg.isMaxFailedLoginAttemptsExempt()) {
                return Boolean.TRUE;
            }
        }
        if (org.isMaxFailedLoginAttemptsExempt())
        {
            return Boolean.TRUE;
        }
        // May return null when the user has no flag set; callers unboxing it must allow for that.
        return usr.isMaxFailedLoginAttemptsExempt();
    }

    /**
     * Return the email subject content sent to the user when they are inactivated.
     *
     * @return  The subject content to be sent to the user
     */
    public String getUserInactivationEmailSubject()
    {
        return this.userInactivationEmailSubject;
    }

    /**
     * Return the email  content sent to the user when they are inactivated.
     *
     * @return  The email content to be sent to the user
     */
    public String getUserInactivationEmailContent()
    {
        return this.userInactivationEmailContent;
    }

    /**
     * Return the time interval for which streaming will be paused for the given user
     * @return  The streaming pause interval.
     */
    public int getStreamPauseIntervalForUser(com.galtaren.user.User usr)
    {
        // Per-user lookup with a default of 0 when nothing is configured for the user.
        return getUserProperty(usr, "Idc.JMSPROXY.StreamPauseInterval", 0);
    }

    /**
     * Return the time interval for which streaming will be request and waits for the next steam  for the given user
     * @return  The streaming request interval.
     */
    public int getStreamRequestIntervalForUser(com.galtaren.user.User usr)
    {
        return getUserProperty(usr, "Idc.JMSPROXY.StreamRequestInterval", 30);
    }

    /**
     * Return the number of altest messages that can be delivered in a cycle and the interval in milliseconds between cycles
     * @return  The dynamic pause interval parameters
     */
    public String getMessagesPerCycleAndCycleInMillisecondForUser(com.galtaren.user.User usr)
    {
        // The default packs two numbers with "~": 100 messages per cycle and a 1000 ms cycle.
        return getUserProperty(usr, "Idc.JMSPROXY.MessagesPerCycle.And.CycleInMilliseconds", "100~1000");
    }

    /**
     * whether user forces the dynamic throttle defined in streamservelrt to be used or defined in number Of Messages To Deliver in streamRequest
     * @return  true if the static throttle overrides the dynamic one
     */
    public boolean getStaticThrottleOverridesDynamicForUser(com.galtaren.user.User usr)
    {
        return getUserProperty(usr, "Idc.JMSPROXY.Static.Throttle.Overrides.Dynamic", false);
    }

    /**
     * For the MagicBox API there will be both stream and poll options supported.
     * This value determines which will be used.
     *
     * @return  the method the JMSProxy should use for a MAGICBOX API get message request
     */
    public int getPollOrStreamForUser(com.galtaren.user.User usr)
    {
        return getUserProperty(usr, "Idc.JMSPROXY.Poll.Or.Stream", 1);
    }

    /**
     * Number of messages to be read per POLL.
     *
     * @return  the number of messages to be read per POLL request
     */
    public int getNumberOfMessagesPerPollForUser(com.galtaren.user.User usr)
    {
        return getUserProperty(usr, "Idc.JMSPROXY.Poll.NumberOfMessages", 20);
    }

    /**
     * Number of messages to be streamed per GET Request.
     *
     * @return  the number of messages to be read per streamed request
     */
    public int getNumberOfMessagesPerStreamGETForUser(com.galtaren.user.User usr)
    {
        return getUserProperty(usr, "Idc.JMSPROXY.Stream.NumberOfMessages", 20);
    }

    /**
     * Return the maximum length of Unique user short name for username/namespace combination for user authentication.
     * @returns the maximum length
     */
    public int getUserAuthenticationValidationMaxShortNameLength()
    {
        return this.userAuthenticationValidationMaxShortNameLength;
    }

    /**
     * Return the maximum length of Namespace for user authentication.
     * @returns the maximum length
     */
    public int getUserAuthenticationValidationMaxNamespaceLength()
    {
        return this.userAuthenticationValidationMaxNamespaceLength;
    }

    /**
     * Return the external authentication server URL to be used on authentication requests.
     * @returns the server URL
    */
    public String getExternalAuthServerURL()
    {
        return this.externalAuthServerURL;
    }

    /**
     * Return the FXI contact EMail ID.
     * @returns the contact e-mail address
     */
    public String getFXIContactEMail()
    {
        return this.contactEMail;
    }

    /**
     * Return the FXI Brand contact EMail ID.
     * @param clientBrand name
     * @returns the contact e-mail address
     */
    public String getFXIBrandContactEMail(String clientBrand)
    {
        // Read on every call rather than cached, so the brand name becomes part of the key, e.g.
        // "IDC.IS.FXI.BrandA.CONTACT.EMAIL"; no value gives null.
        return getStringProperty("IDC.IS.FXI."+clientBrand + ".CONTACT.EMAIL", null);
    }

    /**
     * Get the Email subject for VASCO external authentication failure.
     * @param errorCode The errorCode returned by the external authentication server.
     * @return The email subject after replacing the placeholders.
     */
    public String getExternalAuthFailureEmailSubject(
        String errorCode)
    {
        // quoteReplacement keeps "$" or "\" in the error code literal instead of being read as a
        // group reference; a null error code throws.
        return this.externalAuthFailureEmailSubject.replaceAll("\\$ERRORCODE", Matcher.quoteReplacement(errorCode));
    }

    /**
     * Get the Email Content for VASCO external authentication failure.
     * @param errorCode The errorCode returned by the external authentication server.
     * @param username The user name of the person who failed authentication while logging in.
     * @return The email content after replacing the placeholders.
     */
    public String getExternalAuthFailureEmailContent(String errorCode,
        String username)
    {
        // Error code is substituted first, so a "$USERNAME" inside the error code would itself be
        // replaced by the next step.
        String body = this.externalAuthFailureEmailContent.replaceAll("\\$ERRORCODE",
            Matcher.quoteReplacement(errorCode));

        return body.replaceAll("\\$USERNAME", Matcher.quoteReplacement(username));
    }

    /**
     * Get Workflow permissions for LV.
     * @param organization The organization object for which we are trying to find the workflow permission.
     * @return array of workflow permission string.
     */
    public String[] getWorkflowUserPermission(com.galtaren.user.Organization organization){
        StringBuilder key = new StringBuilder("IDC.ADMIN.ORGANIZATION.DEFAULT.ROLE.")
            .append(getWorkflowUserRole())
            .append(".PERMISSION");
        String keyGlobal = key.toString();
        // The organization key extends the global one, e.g.
        // "IDC.ADMIN.ORGANIZATION.DEFAULT.ROLE.MARKETMAKER.PERMISSION.ORG1".
        String keyOrg = key.append(".")
            .append(organization.getShortName()).toString();
        // The organization key wins over the global key; when neither is set, splitting "" yields
        // an array holding one empty string, not an empty array.
        return getStringProperty(keyOrg, getStringProperty(keyGlobal, "")).split(",");
    }

    /**
     * Get the role for LV Workflow users.
     * @return The user role of LV.
     */
    public String getWorkflowUserRole(){
        return "MARKETMAKER";
    }

    public boolean isUserDatabaseQueryEnabled()
    {
        return this.userDatabaseQueryEnabled;
    }

    public boolean isSpacesPersistenceEnabled()
    {
        return this.spacesPersistenceEnabled;
    }
}
