package com.galtaren.workgroup;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.user.Organization;

/**
 * A named group belonging to an organization and a business center.
 */
public interface WorkGroup extends NamedEntity {

    /**
     * Gets the Organization  
     * that this WorkGroup belongs to. The default value is null, but it should
     * belong to an organization as part of the configuration step.
     * @return Organization
     */
    public Organization getOrganization();

    /**
     * Set the Organization that this WorkGroup belongs to. The default value is null, but it should
     * belong to an organization as part of the configuration step.
     * @param p_organization Organization
     */
    public void setOrganization(Organization p_organization);


    /**
     * Gets the BusinessCenter that this WorkGroup belongs to. The default value is null, but it should
     * belong to a business center as part of the configuration step. 
     *
     * @return The business center that this WorkGroup belongs to.
     */
    public BusinessCenter getBusinessCenter();

    /**
     * Sets the BusinessCenter that this WorkGroup belongs to. The default value is null, but it should
     * belong to a business center as part of the configuration step. 
     *
     * @param p_bsnsCntr The business center that this WorkGroup belongs to.
     */
    public void setBusinessCenter(BusinessCenter p_bsnsCntr);


    /**
     * Gets the classification that describes the WorkGroup. The default value is null
     * @return WorkGroupClassification
     */
    public WorkGroupClassification getClassification();

    /**
     * Sets the classification that describes the WorkGroup
     * @param p_classification WorkGroupClassification
     */
    public void setWorkGroupClassification(WorkGroupClassification p_classification);
    
    /**
     * Gets the email Address.
     * 
     * @return email Address
     */
    public String getEmailAddress();
    
    /**
     * Sets the email Address
     * 
     * @param emailAddress
     */
    public void setEmailAddress(String emailAddress);
}
