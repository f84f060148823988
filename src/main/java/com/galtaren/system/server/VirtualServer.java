package com.galtaren.system.server;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * A configured server instance: placement, network endpoints, capabilities and the organizations
 * it hosts.
 */
public interface VirtualServer extends NamedEntity {

    public final static String GLOBAL_VIRTUAL_SERVER_NAME = "GLOBALVS";
    
    public final static String GLOBAL_SERVER_GROUP_NAME = "GLOBAL";

    public final static String BA_TEMPLATE_VS_NAME = "TemplateVS-BA";
         
    public final static String OA_TEMPLATE_VS_NAME = "TemplateVS-OA";
           
    public final static String PA_TEMPLATE_VS_NAME = "TemplateVS-Provider";        

    public final static String OA_ON_BA_TEMPLATE_VS_NAME = "TemplateVS-OAAsProvOnVS";

    /**
     * @return the name of the server, its short name
     */
    String getName();
    
    
    /**
     * Allowed values for setLOCAL.
     */
    public final static String LOCAL_SCOPE = "LOCAL";
    
    public final static String GLOBAL_SCOPE = "GLOBAL";
    
    public final static String GROUP_SCOPE = "GROUP";
    
    /**
     * Returns the serverGroup.
     * @return String
     */
    public String getServerGroup();

    /**
     * Sets the serverGroup.
     * @param serverGroup The serverGroup to set
     */
    public void setServerGroup(String serverGroup);

    /**
     * Returns the ipAddress.
     * @return String
     */
    public String getIpAddress();

    /**
     * Sets the ipAddress.
     * @param ipAddress The ipAddress to set
     */
    public void setIpAddress(String ipAddress);

    /**
     * Returns the virtualServerType.
     * @return VirtualServerType
     */
    public VirtualServerType getVirtualServerType();

    /**
     * Sets the virtualServerType.
     * @param virtualServerType The virtualServerType to set
     */
    public void setVirtualServerType(VirtualServerType virtualServerType);

    /**
     * Returns the machineName.
     * @return String
     */
    public String getMachineName();

    /**
     * Sets the machineName.
     * @param machineName The machineName to set
     */
    public void setMachineName(String machineName);

    /**
     * Returns the serverStatus.
     * @return String
     */
    public String getServerStatus();

    /**
     * Sets the serverStatus.
     * @param serverStatus The serverStatus to set
     */
    public void setServerStatus(String serverStatus);

    /**
     * Returns the systemProperties.
     * @return Collection
     */
    public Collection getSystemProperties();

    /**
     * Returns the jNDILoaded.
     * @return boolean
     */
    public boolean isJNDILoaded();

    /**
     * Sets the jNDILoaded.
     * @param jNDILoaded The jNDILoaded to set
     */
    public void setJNDILoaded(boolean jNDILoaded);

    /**
     * Returns the isPropMgtEnabled.
     * @return boolean
     */
    public boolean isPropMgtEnabled();

    /**
     * Sets the propMgtEnabled.
     * @param propMgtEnabled The propMgtEnabled to set
     */
    public void setPropMgtEnabled(boolean propMgtEnabled);
    
    
    /**
	 * Returns the jNDIMigration flag.
	 * @return boolean
	 */
	public boolean isJNDIMigration();
	
	/**
	 * Sets the jNDIMigration flag.
	 * @param dsMigration The flag to set
	 */
	public void setJNDIMigration(boolean dsMigration);
    
    
    /**
     * This boolean flag indicates whether the VirtualServer is capable to do multicast
     * 
     * @return
     */
    public boolean isMulticastEnabled();
    
    /**
     * This boolean flag would be used to set the flag indicating 
     * whether this virtual server can do multicast.
     * 
     * @param 
     */
    public void setMulticastEnabled(boolean val);
    
    /**
     * This boolean flag indicates whether the VirtualServer is capable to do IMTP. 
     * 
     * @return
     */
    public boolean isIMTPEnabled();
    
    /**
     * This boolean flag would be used to set the flag indicating 
     * whether this virtual server can do IMTP.
     * 
     * @param 
     */
    public void setIMTPEnabled(boolean val);
    
    /**
     * This boolean flag indicates whether the VirtualServer is capable to be auto deployed to a partner. 
     * 
     * @return
     */
    public boolean isLPAutoDeployEnabled();
    
    /**
     * This boolean flag would be used to set the flag indicating 
     * whether this virtual server can be auto deployed to a partner.
     * 
     * @param 
     */
    public void setLPAutoDeployEnabled(boolean val);
    
    /**
     * Method getRemoteTxnServer.
     * @return VirtualServer
     */
    public VirtualServer getRemoteTxnServer();
    
    /**
     * Returns the txnServerName.  If txn server object is null it returns "Local"
     * @return String
     */
    public String getRemoteTxnServerName();
    
    /**
     * Method setRemoteTxnServer.
     * @param txnServer
     */
    public void setRemoteTxnServer(VirtualServer txnServer);
    
    /**
     * Method getMaxGrpValue.
     * @return int
     */
    public int getMaxGrpValue();
    
    /**
     * Method setMaxGrpValue.
     * @param maxGrpValue
     */
    public void setMaxGrpValue(int maxGrpValue);

    /**
     * Method getLOCAL.
     * @return String
     */
    public String getLOCAL();
    
    /**
     * Method setLOCAL.
     * @param LOCAL, which can either be LOCAL, GLOBAL or GROUP
     */
    public void setLOCAL(String LOCAL);
    
    
    /**
     * Method getPeerProxyVirtualServer.
     * @return String
     */
    public String getPeerProxyVirtualServer();
    
    /**
     * Method setPeerProxyVirtualServer.
     * @param peerProxyVirtualServer
     */
    public void setPeerProxyVirtualServer(String peerProxyVirtualServer);


    /**
     * Method getStunnelIP.
     * @return String
     */
    public String getStunnelIP();
    
    /**
     * Method setStunnelIP.
     * @param stunnelIP
     */
    public void setStunnelIP(String stunnelIP);


    /**
     * Method getStunnelPort.
     * @return String
     */
    public String getStunnelPort();
    
    /**
     * Method setStunnelPort.
     * @param stunnelPort
     */
    public void setStunnelPort(String stunnelPort);


    /**
     * Method getDnsNames.
     * @return String
     */
    public String getDnsNames();
    
    /**
     * Method setDnsNames.
     * @param dnsNames
     */
    public void setDnsNames(String dnsNames);

    /**
     * Port of the FIX listener, kept as a string.
     */
    public String getFixListenerPort();
    
    /**
     * Method setFixListenerPort.
     * @param port
     */
    public void setFixListenerPort(String port);
    
    
    
    /**
     * Method getOrganizations.
     * @return Collection
     */
    public Collection<Organization> getOrganizations() ;
    
    /**
     * Method setOrganizations.
     * @param organizations Collection of Organization objects
     */
    public void setOrganizations(Collection<Organization> organizations);

    /**
     * Method getAssocOrg.
     * @return String
     */
    public String getAssocOrg();
    
    /**
     * Method setAssocOrg.
     * @param val
     */
    public void setAssocOrg(String val);
    
    /**
     * This method helps to fetch the value of Adaptor component HTTP port. 
     * @return
     */
    public String getAdaptorHttpPort();
    
    
    /**
     * This method helps to set the value of Adaptor component HTTP port. 
     * @param val
     */
    
    public void setAdaptorHttpPort(String val);
    
    /**
     * This method determines if this is an authorized Organization for this VirtualServer.
     * @param org
     * @return
     */
    public boolean isProvisionedOrg(Organization org);
    
}
