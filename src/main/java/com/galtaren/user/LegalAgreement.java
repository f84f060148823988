/*
 * Describes a named legal agreement with its file name, text content, licence version string,
 * reference id and user count, plus two organization links, one exposed through getOrganization
 * and the other through getCptyOrganization.
 */
package com.galtaren.user;

import com.galtaren.persistence.NamedEntity;

public interface LegalAgreement extends NamedEntity {

    public String getLegalAgreementFilename();

    public void setLegalAgreementFilename(String aLegalAgreementFilename);

    public int getUserCount();

    public void setUserCount(int aUserCount);

    public String getContent();

    public void setContent(String aContent);

    public String getLicenseVersion();

    public void setLicenseVersion(String aLicenseVersion);

    public Organization getOrganization();

    public void setOrganization(Organization crp);

    public Organization getCptyOrganization();

    public void setCptyOrganization(Organization crp);

    public String getReferenceId();

    public void setReferenceId(String aReferenceId);

}
