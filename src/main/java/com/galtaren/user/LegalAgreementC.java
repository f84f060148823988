/*
 * Holds one legal agreement's data: its file name, text content, license version, reference id, a
 * user count and links to two organizations. The two organization links are kept in EclipseLink
 * value holders, and their getters cast the stored value to Organization. Every other member is a
 * plain field accessor with no checks.
 */
package com.galtaren.user;

import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class LegalAgreementC extends NamedEntityC implements LegalAgreement {

    /**
     * The count starts at zero and the file name at null until a setter runs; nothing here keeps
     * the count in step with any user list.
     */
    private int userCount =     0;
    private String fileName =   null;

    private String content;
    private String licenseVersion;

    private String referenceId;

    /**
     * Each holder starts empty, so getOrganization and getCptyOrganization return null until the
     * matching setter stores a value.
     */
    private ValueHolderInterface organization = new ValueHolder();
    private ValueHolderInterface cptyOrganization = new ValueHolder();

    public String getLegalAgreementFilename() {
        return fileName;
    }

    public void setLegalAgreementFilename (String aFileName) {
        fileName = aFileName;
    }

    public int getUserCount () {
        return userCount;
    }

    public void setUserCount (int aUserCount) {
        userCount = aUserCount;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getLicenseVersion() {
        return licenseVersion;
    }

    @Override
    public void setLicenseVersion(String licenseVersion) {
        this.licenseVersion = licenseVersion;
    }

    @Override
    public Organization getOrganization () {
        return (Organization) organization.getValue();
    }

    @Override
    public void setOrganization (Organization anOrg) {
        this.organization.setValue(anOrg);
    }

    @Override
    public Organization getCptyOrganization() {
        return (Organization) cptyOrganization.getValue();
    }

    @Override
    public void setCptyOrganization(Organization cptyOrg) {
        this.cptyOrganization.setValue(cptyOrg);
    }

    @Override
    public String getReferenceId() {
        return referenceId;
    }

    @Override
    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }
}
