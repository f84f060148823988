/*
 * Base persistent organization function that keeps its owning organization and provider virtual
 * server in EclipseLink value holders, and both holders are created by the no-argument
 * constructor. setOwner records the owner in the superclass and also stores it as the
 * organization, so getOwner returns it from the organization holder. The custom field feature is
 * switched on, and new fields are built through UserFactory. initTransients runs the superclass
 * reset first and then reads the organization holder.
 */
package com.galtaren.user;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.system.configuration.IdcEntityMBean;
import com.galtaren.system.server.VirtualServer;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OrganizationFunctionC extends EntityC implements OrganizationFunction {

    /**
     * Null until a constructor runs; the named constructor chains to this(), so both paths create
     * the holder before any getter dereferences it.
     */
    private ValueHolderInterface organization = null;

    /**
     * Assigned only by the one-argument constructor and with no setter, so the no-argument
     * constructor leaves it null unless a subclass assigns it.
     */
    protected String name;

    private boolean dynamicProvisioned;

    /**
     * Created in the no-argument constructor, so provider virtual server access has a holder before use.
     */
    protected ValueHolderInterface providerVirtualServer;

    private String virtualServersSetDuringDynamicProvisioning;

    public OrganizationFunctionC() {
        super();
        organization = new ValueHolder();
        providerVirtualServer = new ValueHolder();
    }
    
    public OrganizationFunctionC(String aName) {
        this();
        name = aName;
    }

    @Override
    public Organization getOrganization() {
        return (Organization) organization.getValue();
    }

    @Override
    public void setOrganization(Organization organization) {
        this.organization.setValue(organization);
    }

    @Override
    public Entity getOwner() {
        return getOrganization();
    }

    @Override
    public void setOwner(Entity entity) {
        // The entity is cast to Organization after the superclass records it, so a
        // non-Organization owner throws ClassCastException.
        super.setOwner(entity);
        setOrganization((Organization) entity);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IdcEntityMBean getMBean() {
        // Returns null in this class; subclasses may override it to expose an MBean.
        return null;
    }


    @Override
    protected boolean supportsCustomFieldFeature() {
        // Enables the inherited custom field support, and newCustomField below supplies the
        // concrete field.
        return true;
    }

    @Override
    public CustomField newCustomField(String aKey, Object aValue) {
        // Builds the field through UserFactory's organization-function factory method with the
        // given key and value.
        return UserFactory.newOrganizationFunctionCustomField(aKey, aValue);
    }

    public boolean isDynamicProvisioned() {
        return dynamicProvisioned;
    }

    public void setDynamicProvisioned(boolean dynamicProvisioned) {
        this.dynamicProvisioned = dynamicProvisioned;
    } 

    public VirtualServer getProviderVirtualServer() {
        // Casts the holder's value and returns null until a server has been set.
        return (VirtualServer) providerVirtualServer.getValue();
    }

    public void setProviderVirtualServer(VirtualServer providerVirtualServer) {
        this.providerVirtualServer.setValue(providerVirtualServer);
    }
    
    public String getVirtualServersSetDuringDynamicProvisioning() {
        return this.virtualServersSetDuringDynamicProvisioning;
    }

    /**
     * Used to set virtual server names during dynamic provisioning 
     * @param virtualServersSetDuringDynamicProvisioning
     *        virtual server names
     */
    public void setVirtualServersSetDuringDynamicProvisioning(String virtualServersSetDuringDynamicProvisioning) {
        this.virtualServersSetDuringDynamicProvisioning = virtualServersSetDuringDynamicProvisioning;
    } 
    
    @Override
    public void initTransients() {
        super.initTransients();
        // Reads the organization holder once after the superclass reset and discards the value.
        getOrganization();
    }
}
