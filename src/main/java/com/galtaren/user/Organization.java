package com.galtaren.user;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.CutoffTimingHolder;
import com.galtaren.broker.model.TODCutoffTiming;
import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.dealing.liquidityProvision.LiquidityProvision;
import com.galtaren.finance.dealing.priceProvision.PriceProvisionRuleTemplate;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.NamespaceGroup;
import com.galtaren.primebroker.PrimeBrokerOrganizationFunction;
import com.galtaren.provider.ProviderOrgFunction;
import com.galtaren.rule.RuleSet;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.taker.TakerOrganizationFunction;
import com.galtaren.transport.multicast.MulticastGroup;

import java.util.Collection;
import java.util.Set;

/**
 * Interface for an organization: its users, groups, functions, parties, agreements, and the many
 * per-organization switches for trading, download, STP and netting.
 */
public interface Organization 
        extends NamedEntity,
                Address,
                CutoffTimingHolder {
    
    /**
     * Constant denoting an accepted status for a role request.
     */
    public static final Character ACCEPTED_STATUS = 'A';
    
    /**
     * Constant denoting an declined status for a role request.
     */
    public static final Character DECLINED_STATUS = 'D';
    
    /**
     * Region codes; getRegion and setRegion take these values.
     */
    public static final int NORTH_AMERICA_REGION = 3;
    public static final int EUROPE_REGION = 2;
    public static final int ASIA_PACIFIC_REGION = 1;
    
    /**
     * Name of the organization set ID attribute, matching getOrganizationSetID.
     */
    public final static String OrganizationSetID = "organizationSetID";
    
    /**
     * Shared sentinel meaning the stream interval is not set here and the server's setting
     * applies; it is negative so it cannot be a real interval.
     */
    public static final int STREAM_PAUSE_INTERVAL_FOLLOW_SERVER = -9999;
    public static final int STREAM_REQUEST_INTERVAL_FOLLOW_SERVER = -9999;
    
    /**
     * Values for the intra floor trade download setting, which decide whether the taker, the
     * maker, both or neither side gets the download.
     */
    public static final int INTRAFLOOR_TRADE_TAKER_DOWNLOAD = 0;
    public static final int INTRAFLOOR_TRADE_BOTH_DOWNLOAD = 1;
    public static final int INTRAFLOOR_TRADE_NO_DOWNLOAD = 2;
    public static final int INTRAFLOOR_TRADE_MAKER_DOWNLOAD = 3;
    
    /**
     * Returns a collection of Work Group entities associated with the Counterparty Organization.  
     * @return Collection of Work Group entities
     */
    public Collection getWorkGroups();
    
    /**
     * Sets a collection of Work Group entities to be associated with the Counterparty Organization. 
     * @param workGroups Collection of Work Group entities.
     */
    public void setWorkGroups(Collection workGroups);
    
    public void addUser(User user);

    
    public void addUserGroup(UserGroup userGroup);
    
    public void clearUserGroups();
    
    public Collection getContacts();    

    /**
     * Functions are looked up by name through getOrganizationFunction; the typed getters below
     * return null when the organization lacks that function.
     */
    Collection<OrganizationFunction> getOrganizationFunctions();

    OrganizationFunction getOrganizationFunction(String function);

    /**
     * Returns a {@code BrokerOrganizationFunction} if this organization
     * functions as an {@code ExternalBroker}.
     * 
     * @return a {@code BrokerOrganizationFunction}, if this organization
     *         functions as an {@code ExternalBroker}; {@code null}, otherwise.
     */
    BrokerOrganizationFunction getBrokerOrganizationFunction();
    
    /**
     * Returns a {@code CreditLimitOrgFunction} if this organization
     * maintains credit limits.
     * @return a {@code CreditLimitOrgFunction}, if this organization
     *         supports credit limits; {@code null}, otherwise.
     */
    CreditLimitOrgFunction getCreditLimitOrgFunction();

    ProviderOrgFunction getProviderOrgFunction();
    
    PrimeBrokerOrganizationFunction getPrimeBrokerOrgFunction();

    TakerOrganizationFunction getTakerOrganizationFunction();
    
    Integer getOrganizationSetID();

    Collection getUserGroups();

    Collection<User> getUsers();

    /**
     * Throws OrganizationAdminException when the group cannot be removed.
     */
    public void removeUserGroup(UserGroup group) throws OrganizationAdminException;
    
    void setContacts(Collection contacts);

    void setOrganizationFunctions(Collection<OrganizationFunction> organizationHandlers);

    void setOrganizationSetID(Integer organizationSetID);

    void setUserGroups(Collection groups);

    void setUsers(Collection<User> users);
    
    void updateNSTable();
    
    public void removeUser(User aUser);

    public NamespaceGroup getNamespaceGroup();

    public void setNamespaceGroup(NamespaceGroup aNamespaceGroup);
    
    BusinessCenter getBusinessCenter(String name);
        
    Collection getBusinessCenters();
    
    void setBusinessCenters(Collection businessCenters);
    
    Collection getLegalEntities();
    
    void setLegalEntities(Collection ls);

    Collection getTradingParties();
    
    void setTradingParties(Collection ts);
    
    Collection getSettlementParties();
    
    void setSettlementParties(Collection ps);
    
    Collection getOrganizationRelationships();
    
    void setOrganizationRelationships(Collection ors);
    
    /**
     * Returns the organizations related to this one through the named organization function.
     */
    Collection<Organization> getRelatedOrganizations(String orgFunction);

    RuleSet getRuleSet();
    
    void setRuleSet(RuleSet ruleset);
    
    Collection getCounterpartyGroups();
    
    void setCounterpartyGroups(Collection cps);
    
    Collection getStructuredComments();
    
    void setStructuredComments (Collection ss);

    FeeSchedule getFeeSchedule();
    
    void setFeeSchedule(FeeSchedule fs);
    
    /**
     * The rule type is kept per counterparty organization, so each counterparty may have its own
     * rule.
     */
    public int getTradingLimitRule(Organization counterParty);
    public void setTradingLimitRule(Organization counterParty, int tradingLimitRuleType);
    
    Collection getTradingLimits();
    
    void setTradingLimits(Collection tradingLimits);
	
	Organization getPriceProvisionModelOrg();
	void setPriceProvisionModelOrg(Organization p);
    Collection getPriceProvisions();
    void setPriceProvisions(Collection pps);

    public PriceProvisionRuleTemplate getDefaultPriceProvisionTemplate();
    public void setDefaultPriceProvisionTemplate(PriceProvisionRuleTemplate defaultPriceProvisionTemplate);

    /**
     * Returns the price provision rule templates of this organization.
     * 
     * @return the price provision rule templates
     */
    public Collection<PriceProvisionRuleTemplate> getPriceProvisionTemplates();
    
    public void setPriceProvisionTemplates(Collection<PriceProvisionRuleTemplate> priceProvisionTemplates);

    /**
     * Explicitly add a price provision rule template to this organizations
     * collection
     * 
     * @param ppTemplate
     *            the template to add
     * @return true if add made to collection
     */
    public boolean addPriceProvisionTemplate(PriceProvisionRuleTemplate ppTemplate);

    /**
     * Explicitly remove a price provision rule template from this organizations
     * collection
     * 
     * @param ppTemplate
     *            the template to remove
     * @return true if remove made from collection
     */
    public boolean removePriceProvisionTemplate(PriceProvisionRuleTemplate ppTemplate);
    
    public PriceRegenerationParameters getPriceRegenerationParameters();
    public void setPriceRegenerationParameters(PriceRegenerationParameters priceRegenerationParameters);
    
    public int getConnectionMode();
    public void setConnectionMode(int cm);
    
    public String getOrganizationGroup();
    public void setOrganizationGroup(String og);
        
    public int getRegion();
    public void setRegion(int region);
    
    public boolean isExternalProvider();
    public void setExternalProvider(boolean externalProvider);
    
    /**
     * Returns a Boolean indicating whether the organization supports Request Price for HOL's(Hide Order Liquidity)
     */    
    public Boolean getRequestPriceOnHol();
    
    /**
     * Sets whether Request Price for HOL's(Hide Order Liquidity) is supported by the organization
     */        
    public void setRequestPriceOnHol(Boolean toOrFroRequestPriceOnHol);
    
    /**
     * Pairs with getRequestPriceOnHol; both are Boolean, so null means not set.
     */
    public Boolean getRequestPriceOnHolType();
        
    public void setRequestPriceOnHolType(Boolean toOrFroRFSRestricted);

    public Collection<TradingParty> getTradingParties(String ff_id);
    
    public boolean isECN();
    public void setECN(boolean ecn);
    
    public boolean isBroker();
    public void setBroker(boolean broker);
    
    public boolean isPrimeBroker();
    void setPrimeBroker (boolean primeBroker);

    public boolean isClearingHouse();
	public void setClearingHouse(boolean clearingHouse);
	
    public boolean isFMALP();
	public void setFMALP(boolean fmalp);

    public String getAdminBrandName();
    
    /**
     * Returns the tenors that this organization is allowed to deal.
     */
    public Collection<Tenor> getSupportedTenors();
    public void setSupportedTenors(Collection<Tenor> tenors);
    
    /**
     * When an organization is marked as PasswordExpiryExempt, the users belonging to the organization
     * will not be forced to change their passwords when they login
     */
    public boolean isPasswordExpiryExempt();
    public void setPasswordExpiryExempt(boolean isPasswordExpiryExempt);
    
    boolean isDownloadEnabledForCancelTrade();
    void setDownloadEnabledForCancelTrade(boolean downloadEnabledForCancelTrade);

    boolean isDownloadEnabledForManualTrade();
    void setDownloadEnabledForManualTrade(boolean downloadEnabledForManualTrade);

    boolean isDownloadEnabledForNetting();
    void setDownloadEnabledForNetting(boolean downloadEnabledForNetting);
   
    
    /**
     * When the organization is marked as MaxFailedLoginAttemptsExempt, the number of failed login attempts
     * for all of this organization's users will not be considered. 
     */
    boolean isMaxFailedLoginAttemptsExempt();
    void setMaxFailedLoginAttemptsExempt(boolean maxFailedLoginAttemptsExempt);
    
    /**
     * Accessors to product types as a group query param for downloading downline for an authenticated taker
     */
    boolean isDownloadEnabledForSpot();
    void setDownloadEnabledForSpot(boolean downloadEnabledForSpot);

    boolean isDownloadEnabledForOutright();
    void setDownloadEnabledForOutright(boolean downloadEnabledForOutright);

    boolean isDownloadEnabledForSwap();
    void setDownloadEnabledForSwap(boolean downloadEnabledForSwap);

    boolean isDownloadEnabledForNDF();
    void setDownloadEnabledForNDF(boolean downloadEnabledForNDF);
    
    /**
     * Organization links such as the broker, real LP and price provision model point at other
     * Organization entities, not copies.
     */
    Organization getBrokerOrganization();
    void setBrokerOrganization(Organization brokerOrganization);
    
    /**
     * Own and counterparty license agreements are kept in separate collections, each with its own
     * default and status string.
     */
    public Collection<LegalAgreement> getLicenseAgreements();

    void setLicenseAgreements(Collection<LegalAgreement> agreements);

    /**
     * Throws OrganizationAdminException when the agreement cannot be removed.
     */
    void removeLicenseAgreement(LegalAgreement licenseAgreement) throws OrganizationAdminException;

    void addLicenseAgreement(LegalAgreement licenseAgreement);

    void clearLicenseAgreements();

    public Collection<LegalAgreement> getCptyLicenseAgreements();

    void setCptyLicenseAgreements(Collection<LegalAgreement> cptyAgreements);

    void removeCptyLicenseAgreement(LegalAgreement cptyLicenseAgreement) throws OrganizationAdminException;

    void addCptyLicenseAgreement(LegalAgreement cptyLicenseAgreement);

    void clearCptyLicenseAgreements();

    public LegalAgreement getDefaultLicenseAgreement();

    void setDefaultLicenseAgreement(LegalAgreement defaultAgreement);

    public LegalAgreement getDefaultCptyLicenseAgreement();

    void setDefaultCptyLicenseAgreement(LegalAgreement defaultCptyAgreement);
    
    String getLicenseAgreementStatus();
    void setLicenseAgreementStatus(String status);

    String getCptyLicenseAgreementStatus();
    void setCptyLicenseAgreementStatus(String status);
    
    boolean isShowLimitAsMatchedPrice();
    void setShowLimitAsMatchedPrice(boolean showLimitAsMatchedPrice);
    
    boolean isShowLimitAsMatchedPriceBroker();
    void setShowLimitAsMatchedPriceBroker(boolean showLimitAsMatchedPriceBroker);
    
    boolean isDailyTradeEmailEnabled();
    void setDailyTradeEmailEnabled(boolean dailyTradeEmailEnabled);
    
    int getIndex();
    
    Collection<Organization> getCustomerOrganizations();
    void setCustomerOrganizations(Collection<Organization> customers);
    
    boolean isIntraFloorTradeSingleDownload();
    void setIntraFloorTradeSingleDownload(boolean intraFloorTradeSingleDownload);
    
    boolean isAllowCancelOfSettledTrades();
    void setAllowCancelOfSettledTrades(boolean allowCancelOfSettledTrades);
    
    boolean isShowOrigCptyUserInSTP();
    void setShowOrigCptyUserInSTP(boolean showOrigCptyUserInSTP );
    
    int getSTPOriginatingDetails();
    void setSTPOriginatingDetails(int originatingDetails);
    
    /**
     * These override CutoffTimingHolder so that time of day cutoffs apply per organization.
     */
    @Override
    Collection getTODCutoffTimings();

    @Override
    void setTODCutoffTimings(Set<TODCutoffTiming> todCutoffTimings);

    @Override
    boolean isTODCutoffTimingEnabled();
    
    @Override
    String getTodTimeZone();
    
    @Override
    void setTodTimeZone(String todTimeZone);
    
    MulticastGroup getMulticastGroup();
    void setMulticastGroup(MulticastGroup group);
    
    
    int getDcCode();
    void setDcCode(int dcCode);
    
    String getGroupNumber();
    void setGroupNumber(String groupNumber);

    /** Secondary group number for STP grouping **/
	String getSecondaryGroupNumber();
	void setSecondaryGroupNumber(String secondaryGroupNumber);
    
    VirtualServer getVirtualServer();
    void setVirtualServer(VirtualServer virtualServer);
    
    LegalEntity getDefaultDealingEntity();
    LegalEntity getDefaultSEFDealingEntity();
    void setDefaultDealingEntity(LegalEntity legalEntity); 
    void setDefaultSEFDealingEntity(LegalEntity legalEntity);
    
    User getDefaultDealingUser();
    void setDefaultDealingUser(User user); 
    
    boolean isSendSpreadsInSTP();
    void setSendSpreadsInSTP(boolean sendSpreadsInSTP);
    
    boolean isIncludeOrderIdInSTP();
    void setIncludeOrderIdInSTP(boolean includeOrderIdInSTP );

    
    /**
     * External authentication mode stored as an int code.
     */
    int getExternalAuth();
    void setExternalAuth(int externalAuth);
    

    void setRealLP(Organization realLP);
    Organization getRealLP();
    /**
     * Masked organizations refer back to the real LP through getRealLP; getMaskedLP lists the
     * masks of a real LP.
     */
    boolean isMasked();
    Collection<Organization> getMaskedLP();
    void setMaskedLP(Collection<Organization> maskedLPs);
    
    boolean isDisplayOrderProvider();
    
    
    /** Whether trading is allowed for all the users of this organization **/
    boolean isTradingAllowed();
    void setTradingAllowed(boolean tradingAllowed );

    /** Whether price streaming is enabled for all the users of this organization **/  
    boolean isPriceStreamingEnabled();
    void setPriceStreamingEnabled(boolean priceStreamingEnabled);
    boolean isOrderExecutionEnabled();
    void setOrderExecutionEnabled(boolean orderExecutionEnabled);
    
    boolean isPersistentOrderEnabled();
    void setPersistentOrderEnabled(boolean persistentOrderEnabled);
    
    /** Netting specific */
    boolean isNettingGroupByLE();
    void setNettingGroupByLE(boolean groupByLE);
    
    boolean isNettingGroupByTP();
    void setNettingGroupByTP(boolean groupByTP);
    
    /** Auto Netting Setting Per Organization */
    boolean isAutoNettingOrg();
    void setAutoNettingOrg(boolean autoNettingOrg);
    
    boolean isAutoNettingCptyOrg();
    void setAutoNettingCptyOrg(boolean autoNettingCptyOrg);
    
    boolean isCancelOrdersOnUserInactivation();
    void setCancelOrdersOnUserInactivation(boolean cancelOrdersOnUserDisabling);
    
    String getFIXSTPSession();
    void setFIXSTPSession(String fixSTPSession);
    
    boolean isProvisioned();
    
    /**
     * Uses the same int codes as the intra floor download setting above.
     */
    int getIntraFloorSTPFlag();
    void setIntraFloorSTPFlag(int intraFloorSTPFlag);
    
    String getLEI();
    void setLEI(String str);
    
    boolean isShowMaskLP();
    void setShowMaskLP(boolean showMaskLP);
    
    boolean isShowSEF();
    void setShowSEF(boolean showSEF);
    
    boolean isMaskLPProvisioning();
    void setMaskLPProvisioning(boolean maskLPProvisioning);
    
    boolean isMaskLPCurrencyPairs();
    void setMaskLPCurrencyPairs(boolean maskLPCurrencyPairs);
    
    boolean isMatrixOrg();
    void setMatrixOrg(boolean matrixOrg);
    
	void setSEF(boolean sef);
	boolean isSEF();
	
	 void setSDR(boolean sdr);
	 boolean isSDR();
	 
	 void setInterimLEI(boolean interimLEI);
	 boolean isInterimLEI();
	
	 /* Start Liquidity Provide */
	 Collection<LiquidityProvision> getLiquidityProvision();
	 void addLiquidityProvision(LiquidityProvision liquidityProvision);
	 void removeLiquidityProvision(LiquidityProvision liquidityProvision);
	 void setLiquidityProvision(Collection<LiquidityProvision> liquidityProvision);
	 /**
	  * Finds the relationship with the given organization of the given type.
	  */
	 OrganizationRelationship getOrgRelationship(Organization org, String type);
	 /* End Liquidity Provide */
     
    boolean isPreTradeAllocation();
    void setPreTradeAllocation(boolean preTradeAllocation);
    
    boolean isPostTradeAllocation();
    void setPostTradeAllocation(boolean postTradeAllocation);

    String getClientTag();
    void setClientTag(String clientTag);
    User getUser(String userName);
    
    public boolean isIncludeSDInfo();
    void setIncludeSDInfo(boolean includeSDInfo);
    
}
