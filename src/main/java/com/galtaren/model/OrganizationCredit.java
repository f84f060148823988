package com.galtaren.model;

/**
 * <pre>
 * Defines relations between 2 organizations
 *
 * holderOrg        - main organization, where the credit model is defined.
 * customerOrg    - derivative organization that can try to have access to holder credit model.
 * </pre>
 */
public class OrganizationCredit extends BaseModel {

    /**
     * Holder and customer are fixed at construction and may refer to the same object.
     */
    public final Organization holderOrg;
    public final Organization customerOrg;

    public OrganizationCredit(Organization holderOrg, Organization customerOrg) {
        this.holderOrg = holderOrg;
        this.customerOrg = customerOrg;
    }
}
