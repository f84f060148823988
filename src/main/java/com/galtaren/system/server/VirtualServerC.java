package com.galtaren.system.server;

import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Persistent virtual server. References and collections sit in value holders so they can be loaded
 * lazily.
 */
public class VirtualServerC extends NamedEntityC implements VirtualServer {
	
	private String serverGroup, machineName, assocOrg, serverStatus, ipAddress;
	/**
	 * Only propMgtEnabled starts true; the two JNDI flags start false.
	 */
	private boolean jNDILoaded, jNDIMigration, propMgtEnabled = true;
	private boolean multicastEnabled = false;
	private String peerProxyVirtualServer, stunnelIP, stunnelPort, dnsNames, adaptorHttpPort;
	private int maxGrpValue;
	private String LOCAL, fixListenerPort;
	private ValueHolderInterface system_properties;
	/**
	 * Transient wrappers around the held collections; they are built on first access and cleared
	 * in resetTransients.
	 */
	private transient OwnedEntityCollectionC oSystemProperties, oOrganizations;
	private ValueHolderInterface virtualServerType, organizations, remoteTxnServer;
	private boolean imtpEnabled = false;
        private boolean lpAutoDeployEnabled = false;
	
	/**
	 * The holders are created here so the getters never meet a null holder; both collections start
	 * empty.
	 */
	public VirtualServerC() {
		super();
		this.virtualServerType = new ValueHolder();
		this.remoteTxnServer = new ValueHolder();
		this.system_properties = new ValueHolder(new ArrayList());
		this.organizations = new ValueHolder(new ArrayList());
	}

	@Override 
	public void resetTransients() {
		super.resetTransients();
		oSystemProperties = null; 
		oOrganizations = null;
	}
	
	/**
	 * Returns the serverGroup.
	 * @return String
	 */
	public String getServerGroup() {
		// Reads as "" rather than null, and setServerGroup stores "" for null, so callers need no
		// null check.
		if(serverGroup == null)
			return "";
		return serverGroup;
	}

	/**
	 * Sets the serverGroup.
	 * @param serverGroup The serverGroup to set
	 */
	public void setServerGroup(String serverGroup) {
		if(serverGroup == null)
			serverGroup = "";
		this.serverGroup = serverGroup;
	}

	/**
	 * Returns the assocOrg.
	 * @return String
	 */
	public String getAssocOrg() {
		if(assocOrg == null)
			return "";
		return assocOrg;
	}
	
	/**
	 * Sets the assocOrg.
	 * @param assocOrg
	 */
	public void setAssocOrg(String assocOrg) {
		// A null org is stored as "", in step with the getter.
		if(assocOrg == null)
			assocOrg = "";
		this.assocOrg = assocOrg;
	}	

	/**
	 * Returns the ipAddress.
	 * @return String
	 */
	public String getIpAddress() {
		// Unlike the getters above, this one may return null.
		return ipAddress;
	}

	/**
	 * Sets the ipAddress.
	 * @param ipAddress The ipAddress to set
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Returns the machineName.
	 * @return String
	 */
	public String getMachineName() {
		if(machineName == null)
			return "";
		return machineName;
	}

	/**
	 * Sets the machineName.
	 * @param machineName The machineName to set
	 */
	public void setMachineName(String machineName) {
		// Null is stored as given; only the getter maps it to "".
		this.machineName = machineName;
	}

	/**
	 * Returns the serverStatus.
	 * @return String
	 */
	public String getServerStatus() {
		if(serverStatus == null)
			return "";
		return serverStatus;
	}

	/**
	 * Sets the serverStatus.
	 * @param serverStatus The serverStatus to set
	 */
	public void setServerStatus(String serverStatus) {
		this.serverStatus = serverStatus;
	}

	/**
	 * Returns the virtualServerType.
	 * @return VirtualServerType
	 */
	public VirtualServerType getVirtualServerType() {
		return (VirtualServerType) virtualServerType.getValue();
	}

	/**
	 * Sets the virtualServerType.
	 * @param virtualServerType The virtualServerType to set
	 */
	public void setVirtualServerType(VirtualServerType virtualServerType) {
		this.virtualServerType.setValue(virtualServerType);
	}

	/**
	 * Returns the jNDILoaded.
	 * @return boolean
	 */
	public boolean isJNDILoaded() {
		return jNDILoaded;
	}

	/**
	 * Sets the jNDILoaded.
	 * @param jNDILoaded The jNDILoaded to set
	 */
	public void setJNDILoaded(boolean jNDILoaded) {
		this.jNDILoaded = jNDILoaded;
	}

	/**
	 * Returns the jNDIMigration flag.
	 * @return boolean
	 */
	public boolean isJNDIMigration() {
		return jNDIMigration;
	}
	
	/**
	 * Sets the jNDIMigration flag.
	 * @param dsMigration The flag to set
	 */
	public void setJNDIMigration(boolean dsMigration) {
		 jNDIMigration = dsMigration;
	}
	
	
	/**
	 * Returns the isPropMgtEnabled.
	 * @return boolean
	 */
	public boolean isPropMgtEnabled() {
		return propMgtEnabled;
	}

	/**
	 * Sets the propMgtEnabled.
	 * @param propMgtEnabled The propMgtEnabled to set
	 */
	public void setPropMgtEnabled(boolean propMgtEnabled) {
		this.propMgtEnabled = propMgtEnabled;
	}

	/**
	 * Returns the system_properties.
	 * @return Collection
	 */
	public Collection getSystemProperties() {
		if (oSystemProperties == null) {
			// An empty list is put in if the holder returns null, so the wrapper always has a
			// collection to wrap.
			if (system_properties.getValue() == null) {
				system_properties.setValue(new ArrayList());
			}
			oSystemProperties = new OwnedEntityCollectionC(this,(Collection)system_properties.getValue());
		}
		return oSystemProperties;
	}
	
	/**
	 * This boolean flag indicates whether the VirtualServer is capable to do Multicast
	 * 
	 * @return
	 */
	public boolean isMulticastEnabled(){
		return multicastEnabled;
	}
	
	/**
	 * This boolean flag would be used to set the flag indicating 
	 * whether this virtual server can do Multicast.
	 * 
	 * @param 
	 */
	public void setMulticastEnabled(boolean multicastEnabled){
		this.multicastEnabled = multicastEnabled;
	}

    /**
     * This boolean flag indicates whether the VirtualServer is capable to do IMTP. 
     * 
     * @return
     */
    public boolean isIMTPEnabled(){
    	return imtpEnabled;
    }
    
    /**
     * This boolean flag would be used to set the flag indicating 
     * whether this virtual server can do IMTP.
     * 
     * @param 
     */
    public void setIMTPEnabled(boolean imtpEnabled){
    	this.imtpEnabled = imtpEnabled;
    }
        
    /**
     * This boolean flag indicates whether the VirtualServer is capable to deploy data objects to partner vs.
     * 
     * @return
     */
    public boolean isLPAutoDeployEnabled(){
    	return lpAutoDeployEnabled;
    }
    
    /**
     * This boolean flag would be used to set the flag indicating 
     * whether this virtual server can deploy data objects to partner vs.
     * 
     * @param 
     */
    public void setLPAutoDeployEnabled(boolean lpAutoDeployEnabled){
    	this.lpAutoDeployEnabled = lpAutoDeployEnabled;
    }
    
    
	/**
	 * Method getRemoteTxnServer.
	 * @return VirtualServer
	 */
	public VirtualServer getRemoteTxnServer() {
		return (VirtualServer) remoteTxnServer.getValue();
	}
	
	/**
     * Returns the txnServerName.  If txn server object is null it returns "Local"
     * @return String
     */
	public String getRemoteTxnServerName() {
        VirtualServer vs = getRemoteTxnServer();
        // "Local" stands for having no remote transaction server.
        return (vs != null ? vs.getName() : "Local");
        
    }

	/**
	 * Method setRemoteTxnServer.
	 * @param txnServer
	 */
	public void setRemoteTxnServer(VirtualServer txnServer) {
		this.remoteTxnServer.setValue(txnServer);
	}
	
	/**
	 * Method getMaxGrpValue.
	 * @return int
	 */
	public int getMaxGrpValue() {
		return this.maxGrpValue;
	}
    
	/**
	 * Method setMaxGrpValue.
	 * @param maxGrpValue
	 */
	public void setMaxGrpValue(int maxGrpValue) {
		this.maxGrpValue = maxGrpValue;
	}
	
	/**
	 * Method getLOCAL.
	 * @return String
	 */
	public String getLOCAL() {
		return this.LOCAL;
	}
    
	/**
	 * Method setLOCAL.
	 * @param LOCAL, which can either be LOCAL, GLOBAL or GROUP
	 */
	public void setLOCAL(String LOCAL) {
		this.LOCAL = LOCAL;
	}
	
    /**
     * Method getPeerProxyVirtualServer.
     * @return String
     */
    public String getPeerProxyVirtualServer(){
    		return this.peerProxyVirtualServer;
    }
    
    /**
     * Method setPeerProxyVirtualServer.
     * @param peerProxyVirtualServer
     */
    public void setPeerProxyVirtualServer(String peerProxyVirtualServer){
		this.peerProxyVirtualServer = peerProxyVirtualServer;
	}

    /**
     * Method getStunnelIP.
     * @return String
     */
    public String getStunnelIP(){
    		return this.stunnelIP;
    }
    
    /**
     * Method setStunnelIP.
     * @param stunnelIP
     */
    public void setStunnelIP(String stunnelIP){
		this.stunnelIP = stunnelIP;
	}


    /**
     * Method getStunnelPort.
     * @return String
     */
    public String getStunnelPort(){
    		return this.stunnelPort;
    }
    
    /**
     * Method setStunnelPort.
     * @param stunnelPort
     */
    public void setStunnelPort(String stunnelPort){
		this.stunnelPort = stunnelPort;
	}


    /**
     * Method getDnsNames.
     * @return String
     */
    public String getDnsNames(){
    	return this.dnsNames;
    }
    
    /**
     * Method setDnsNames.
     * @param dnsNames
     */
    public void setDnsNames(String dnsNames){
    	this.dnsNames = dnsNames;
	}

	public Collection<Organization> getOrganizations() {
		if(oOrganizations == null){
			// Built once and cached until resetTransients; unlike getSystemProperties there is no
			// null guard on the held list.
			oOrganizations = new OwnedEntityCollectionC(this,(ArrayList) this.organizations.getValue(),false);
		}
		return oOrganizations;
	}

	public void setOrganizations(Collection<Organization> orgs) {
		// Changes the existing collection in place, so the cached wrapper stays valid; a null
		// argument leaves it empty.
		Collection<Organization> copy = (orgs != null) ? new ArrayList<Organization>(orgs) : null;
		this.getOrganizations().clear();
		if(copy!=null)
			this.getOrganizations().addAll(copy);
	}

    /**
     * Method setFixListenerPort.
     * @param port
     */
    public void setFixListenerPort(String port){
    	fixListenerPort = port;
    }
    
    /**
     * Method getFixListenerPort.
     * @return port
     */
    public String  getFixListenerPort(){
    	return fixListenerPort;
    }    
    
    
	/**
	 * This method helps to fetch the value of Adaptor component HTTP port. 
	 * @return
	 */
	public String getAdaptorHttpPort(){
		return adaptorHttpPort;
	}

	/**
	 * This method helps to set the value of Adaptor component HTTP port. 
	 * @param adaptorHttpPort
	 */

	public void setAdaptorHttpPort(String adaptorHttpPort){
		this.adaptorHttpPort = adaptorHttpPort; 
	}

	/**
	 * This method determines if this is an authorized Organization for this VirtualServer.
	 *
	 */
	public boolean isProvisionedOrg(Organization org){
		// Null yields false; otherwise the org's own virtual server must be this one by isSameAs.
		return (org != null && this.isSameAs(org.getVirtualServer()));
	}
    
}
