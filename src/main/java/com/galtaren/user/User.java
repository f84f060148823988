package com.galtaren.user;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNullResultException;
import com.galtaren.finance.counterparty.CounterpartyGroup;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.time.IdcDateTime;
import com.galtaren.workgroup.WorkGroup;

import java.security.Principal;
import java.util.Collection;
import java.util.List;

/**
 * A user of an organization: its contact, classification, groups, roles and permissions, and its
 * password and login state. {@link UserC} is the persistent implementation.
 */
public interface User extends NamedEntity, Principal {

    /**
     * Drops cached derived values so the next getters rebuild them from the persistent state.
     */
    void resetTransients();

    void resetPermissions();

    UserContact getContact();

    void setContact(UserContact contact);

    Collection getCurrentWorkGroups();

    CounterpartyGroup getCounterpartyGroup();

    Collection<LegalEntity> getAssociatedLegalEntities();

    void setPrimaryWorkGroup(WorkGroup aWrkGrp);

    String getFirstName();

    IdcDateTime getLastLogin();

    Organization getOrganization();

    String getTitle();

    UserClassification getUserClassification();

    Collection getUserGroups();

    /**
     * Permissions gathered from every role of every user group; the same permission can appear
     * more than once.
     */
    Collection getUserPermissions() throws IdcNullResultException;

    DisplayPreference getDisplayPreference();

    void setDisplayPreference(DisplayPreference aDisplayPreference);

    Collection getUserRoles() throws IdcNullResultException;

    boolean isAdmin();

    boolean hasPermission(String permissionName);

    void setFirstName(String aName);

    void setOrganization(Organization anOrganization);

    void setTitle(String aTitle);

    /**
     * Null is rejected with an exception; it never clears the classification.
     */
    void setUserClassification(UserClassification aUserClassification) throws IdcIllegalArgumentException;

    void addUserGroup(UserGroup aUserGroup);

    void removeUserGroup(UserGroup aUserGroup);

    String getFullName();

    CustomField newCustomField(String aKey, Object aValue);

    void setAccountStatus(char status);

    String getDigest();

    String getPasswordAnswer();

    void setPasswordAnswer(String anAnswer) throws IdcIllegalArgumentException;

    String getPasswordQuestion();

    void setPasswordQuestion(String aQuestion) throws IdcIllegalArgumentException;

    IdcDateTime getPasswordLastTimeModified();

    /**
     * The resulting digest is also added to the password history.
     */
    void setPassword(String password) throws InvalidPasswordException;

    List getOldPasswords();

    boolean isAutoInactivationExempt();

    void setAutoInactivationExempt(boolean exempt);

    boolean isPasswordExpiryExempt();

    void setPasswordExpiryExempt(boolean exempt);

    boolean isMaxFailedLoginAttemptsExempt();

    /**
     * Decides whether sensitive fields are encrypted when they are next set; values already stored
     * are left as they are.
     */
    void setEncFields(boolean encFields);

    void setStatusLastModifiedBy(User usr);

    void setStatus(char aStatus);

    void initTransients();

    LegalEntity getDefaultDealingEntity();

    void setDefaultDealingEntity(LegalEntity legalEntity);

    UserPermissionClassification getDirectFXRole();

    String getSTPMappingExternalName();

    String getEncryptedSSN();

    String getEncryptedDOB();

    LegalEntity getDefaultSEFDealingEntity();

    String getSTPMappingExternalEmailAddress();

    String getSTPMappingExternalFullName();
}
