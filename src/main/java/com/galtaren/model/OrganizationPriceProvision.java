/*
 * Pairs a holder organization with a customer organization in two final fields fixed by the
 * constructor.
 */
package com.galtaren.model;

public class OrganizationPriceProvision extends BaseModel {

    public final Organization holderOrg;
    public final Organization customerOrg;

    public OrganizationPriceProvision(Organization holderOrg, Organization customerOrg) {
        this.holderOrg = holderOrg;
        this.customerOrg = customerOrg;
    }

}
