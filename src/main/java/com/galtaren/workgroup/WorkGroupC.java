package com.galtaren.workgroup;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.user.Organization;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Default implementation of WorkGroup.
 */
public class WorkGroupC extends NamedEntityC implements WorkGroup {

    /**
     * Each reference sits in an EclipseLink ValueHolder so it can be loaded on demand; the holders
     * start empty, so the getters return null until a value is set.
     */
    private ValueHolderInterface organization = new ValueHolder();
    private ValueHolderInterface businessCenter = new ValueHolder();
    private ValueHolderInterface classification = new ValueHolder();

    private String emailAddress;

    
    /** Default Constructor
     */
    public WorkGroupC() {
    }

    // *---------------------------------------------------*
    // * Interface WorkGroup
    // *---------------------------------------------------*

    /**
     * Gets the Organization  
     * that this WorkGroup belongs to. The default value is null, but it should
     * belong to an organization as part of the configuration step.
     * @return Organization
     */
    public Organization getOrganization() {
        // Calling getValue() here may trigger the deferred load of the organization.
        return (Organization) organization.getValue();
    }

    /**
     * Set the Organization that this WorkGroup belongs to. The default value is null, but it should
     * belong to an organization as part of the configuration step.
     * @param org1 Organization
     */
    public void setOrganization(Organization org1) {
       organization.setValue(org1);
    }

    /**
     * Gets the BusinessCenter that this WorkGroup belongs to. The default value is null, but it should
     * belong to a business center as part of the configuration step. 
     *
     * @return The business center that this WorkGroup belongs to.
     */
    public BusinessCenter getBusinessCenter() {
        return (BusinessCenter)businessCenter.getValue();
    }

    /**
     * Sets the BusinessCenter that this WorkGroup belongs to. The default value is null, but it should
     * belong to a business center as part of the configuration step. 
     *
     * @param aBsnsCntr The business center that this WorkGroup belongs to.
     */
    public void setBusinessCenter(BusinessCenter aBsnsCntr) {
        businessCenter.setValue(aBsnsCntr);
    }

    /**
     * Gets the classification that describes the WorkGroup. The default value is null
     * @return WorkGroupClassification
     */
    public WorkGroupClassification getClassification() {
       return (WorkGroupClassification)classification.getValue();
    }

    /**
     * Sets the classification that describes the WorkGroup
     * @param clsf WorkGroupClassification
     */
    public void setWorkGroupClassification(WorkGroupClassification clsf) {
       classification.setValue(clsf);
    }

    // *---------------------------------------------------*
    // * interface Entity
    // *---------------------------------------------------*

    /**
     * @return Entity
     */
    public Entity getOwner() {
        // The owner is always the organization, whatever was passed to setOwner.
        return getOrganization();
    }

    /**
     * @param e Entity
     */
    public void setOwner(Entity e) {
        // The parent's owner handling runs first; the organization is also set only when the owner
        // is an Organization, so other owner types leave it unchanged.
        super.setOwner(e);
        if (e instanceof Organization)
            setOrganization((Organization) e);
    }
    
    /**
     * Gets the email Address.
     * 
     * @return email Address
     */
    public String getEmailAddress() {
        return emailAddress;
    }
    
    /**
     * Sets the email Address
     * 
     * @param emailAddress
     */
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
 
     // *---------------------------------------------------*
    // * interface CustomFieldsEntity
    // *---------------------------------------------------*
    protected boolean supportsCustomFieldFeature() {
        // Turns on custom fields for work groups, which are created by newCustomField below.
        return true;
    }

    /**
     * Returns a new custom field for the entity.  By default, returns a
     * CustomField, but subclasses may override this method to return custom
     * subclasses.
     *
     * @param aKey the key of the custom field, or null
     * @param aValue the value of the custom field, or null
     * @return a new CustomField for the entity
     * @see NamedEntity
     */
    public CustomField newCustomField(String aKey, Object aValue) {
        // Goes through the factory so that a replacement factory can supply its own field type.
        return WorkGroupFactory.newWorkGroupCustomField(aKey, aValue);
    }

}
