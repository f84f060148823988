package com.galtaren.user.config;

import com.galtaren.system.configuration.IdcMBean;

/**
 * <h2>Description</h2>
 * JMX Bean interface for the user configuration: inactivation, password e-mails, products and
 * authentication limits.
 *
 * @see com.galtaren.user.config.User
 */
public interface UserMBean
    extends IdcMBean
{
    /**
     * Returned as a String, unlike the int-valued limits below, so callers convert it.
     */
    String getUserInactivationDays();

    String getNotificationEmailFromAddr();

    String getExcludedUsers();

    String getNotificationEmailToAddr();

    /**
     * Takes the user, so the expiry can differ per user.
     */
    int getUserPasswordExpiryDays(com.galtaren.user.User usr);

    String getUserForgotPasswordFromEmailId();

    String getUserForgotPasswordEmailSubject();

    String getUserForgotPasswordEmailContent();

    String getProductNameExternalID();

    String getDefaultProductName();

    String getUserInactivationEmailSubject();

    String getUserInactivationEmailContent();

    int getUserAuthenticationValidationMaxShortNameLength();

    int getUserAuthenticationValidationMaxNamespaceLength();

    String getExternalAuthServerURL();

    /**
     * Takes the organization, so the result can differ per organization.
     */
    String[] getWorkflowUserPermission(com.galtaren.user.Organization organization);

    boolean isUserDatabaseQueryEnabled();

    boolean isSpacesPersistenceEnabled();
}
