package com.galtaren.model;

/**
 * <pre>
 * Wrapper for organization to incapsulate all tenant specific logic.
 *
 * </pre>
 *
 */
public class Tenant {

    /**
     * The wrapped organization is fixed for the life of the tenant.
     */
    public final Organization org;

    public Tenant(Organization org) {
        this.org = org;
    }

}
