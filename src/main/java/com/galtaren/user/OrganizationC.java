/*
 * Persistent organization entity. Its single references and one-to-many lists sit in EclipseLink
 * value holders, and each list is exposed through an OwnedEntityCollectionC wrapper that is built
 * the first time its getter runs. Next to the holders it keeps transient caches: users by short
 * name, related organizations by classification, relationships by related-organization short name
 * and classification, role functions by name, and the default dealing entity and user.
 * resetTransients drops the wrappers and clears the maps so the next getter rebuilds them from the
 * holders, and initTransients runs the getters in turn to fill them. Straight-through download
 * flags are packed into a string with one character per trade type, and the index is taken from a
 * sequence just before insert.
 */
package com.galtaren.user;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.TODCutoffTiming;
import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.dealing.liquidityProvision.LiquidityProvision;
import com.galtaren.finance.dealing.priceProvision.PriceProvisionRuleTemplate;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceGroup;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.primebroker.PrimeBrokerOrganizationFunction;
import com.galtaren.provider.ProviderOrgFunction;
import com.galtaren.rule.RuleSet;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.taker.TakerOrganizationFunction;
import com.galtaren.transport.multicast.MulticastGroup;
import com.galtaren.workgroup.WorkGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Holders for one-to-many lists are filled with empty collections in the no-argument constructor.
 * Holders for single references stay null until their setter first runs, which is why each of
 * those getters checks the holder for null before reading it.
 */
@ClassSerializer(name = "org")
public class OrganizationC extends NamedEntityC implements Organization {

    // ====================================================================
    // ====================ATTRIBUTES
    // MEMBER====================
    // ====================================================================

    // === PERSISTENT ====

    private/* ONETOMANY */ValueHolderInterface userGroups;
    private/* ONETOMANY */ValueHolderInterface contacts;
    private/* ONETOMANY */ValueHolderInterface users;
    private/* ONETOMANY */ValueHolderInterface organizationFunctions;

    private/* ONETOMANY */ValueHolderInterface businessCenters;

    private/* ONETOMANY */ValueHolderInterface legalEntities;
    private/* ONETOMANY */ValueHolderInterface workGroups;
    private/* ONETOMANY */ValueHolderInterface tradingParties;
    private/* ONETOMANY */ValueHolderInterface settlementParties;
    private/* ONETOMANY */ValueHolderInterface organizationRelationships;
    /**
     * This holder is created by setRuleSet on first use. Until then getRuleSet returns null
     * instead of failing on a missing holder.
     */
    private ValueHolderInterface ruleSet;
    private/* ONETOMANY */ValueHolderInterface counterpartyGroups;
    private ValueHolderInterface brokerOrganization;
    private ValueHolderInterface defaultDealingEntity;
    private ValueHolderInterface defaultSEFDealingEntity;
    private ValueHolderInterface defaultDealingUser;
    private ValueHolderInterface realLP;
    private/* ONETOMANY */ValueHolderInterface structuredComments;
    private ValueHolderInterface feeSchedule;
    private ValueHolderInterface priceRegenerationParameters;
    private/* ONETOMANY */ValueHolderInterface tradingLimits;
    private/* ONETOMANY */ValueHolderInterface priceProvisions;
    /**
     * This holder starts out null, like the other single references. setPriceProvisionModelOrg
     * creates it on first call.
     */
    private ValueHolderInterface priceProvisionModelOrg = null;
    private ValueHolderInterface defaultPriceProvisionTemplate;
    private/* ONETOMANY */ValueHolderInterface priceProvisionTemplates;
    private/* ONETOMANY */ValueHolderInterface licenseAgreements;
    private/* ONETOMANY */ValueHolderInterface cptyLicenseAgreements;
    private ValueHolderInterface defaultLicenseAgreement;
    private ValueHolderInterface defaultCptyLicenseAgreement;
    private/* ONETOMANY */ValueHolderInterface customerOrganizations;
    private/* ONETOMANY */ValueHolderInterface maskedLP;
    private/* ONETOMANY */ValueHolderInterface todTimings;
    private ValueHolderInterface multicastGroup;
    private ValueHolderInterface virtualServer;
    private/* ONETOMANY */ValueHolderInterface liquidityProvisionRules;

    /**
     * The constructor sets this to null, and setOrganizationSetID ignores its argument.
     * getOrganizationSetID reads the namespace group's object id instead of this field.
     */
    Integer organizationSetID;

    /**
     * Transient wrappers over the holder values, so they are never persisted. Each one is built by
     * its getter on first call, reused after that, and set back to null by resetTransients so the
     * next call wraps the current holder value.
     */
    private transient/* ONETOMANY */OwnedEntityCollectionC ownedContacts;
    private transient/* ONETOMANY */OwnedEntityCollectionC ownedOrganizationFunctions;
    private transient/* ONETOMANY */OwnedEntityCollectionC ownedLegalEntities;
    private transient/* ONETOMANY */OwnedEntityCollectionC ownedWorkGroups;
    private transient/* ONETOMANY */OwnedEntityCollectionC ownedBusinessCenters;
    private transient/* ONETOMANY */OwnedEntityCollectionC ownedTradingParties;
    private transient/* ONETOMANY */OwnedEntityCollectionC ownedSettlementParties;
    private transient/* ONETOMANY */OwnedEntityCollectionC ownedOrganizationRelationships;
    private transient/* ONETOMANY */OwnedEntityCollectionC ownedCounterpartyGroups;
    private transient/* ONETOMANY */OwnedEntityCollectionC oStructuredComments;
    private transient/* ONETOMANY */OwnedEntityCollectionC oTradingLimits;
    private transient/* ONETOMANY */OwnedEntityCollectionC oPriceProvisions;
    private transient/* ONETOMANY */OwnedEntityCollectionC ownedLicenseAgreements;
    private transient/* ONETOMANY */OwnedEntityCollectionC ownedCptyLicenseAgreements;
    private transient/* ONETOMANY */OwnedEntityCollectionC oCustomerOrganizations;
    private transient/* ONETOMANY */OwnedEntityCollectionC oMaskedLP;
    private transient/* ONETOMANY */OwnedEntityCollectionC opriceProvisionTemplateCollection;
    private transient/* ONETOMANY */OwnedEntityCollectionC oTodCutoffTimings;
    private transient/* ONETOMANY */OwnedEntityCollectionC oLiquidityProvisionRules;

    /**
     * The four address lines always pass through validatedAddressLine, so a stored line is trimmed
     * and at most 45 characters long. The postal code and country are stored as given.
     */
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    private String addressLine4;
    private String postalCode;
    private String country;

    private int connectionMode;

    /**
     * Both start out null. requestPriceOnHolType is only written or returned while
     * requestPriceOnHol is Boolean.TRUE.
     */
    private Boolean requestPriceOnHol;
    private Boolean requestPriceOnHolType;

    private String licenseAgreementStatus;
    private String cptyLicenseAgreementStatus;

    private boolean isExternalProvider;
    private boolean eCN;
    private boolean broker;
    private boolean primeBroker;
    private boolean clearingHouse;
    private boolean FMALP;
    private boolean sEF;
    private boolean sDR;
    /**
     * setRealLP keeps this flag in step with realLP. isMasked reads realLP directly and does not
     * read this field.
     */
    private boolean masked;
    private boolean isMatrixOrg;

    private String organizationGroup;
    private int region;
    private boolean passwordExpiryExempt = false;
    private boolean downloadEnabledForManualTrade = false;
    private boolean downloadEnabledForCancelTrade = false;
    private boolean downloadEnabledForNetting = false;
    private boolean maxFailedLoginAttemptsExempt = false;
    private boolean showLimitAsMatchedPrice = false;
    private boolean showLimitAsMatchedPriceBroker = false;
    private boolean dailyTradeEmailEnabled = false;

    /**
     * Holds -1 until aboutToInsert draws a value from the sequence, unless the int constructor
     * supplies a value first.
     */
    private int index = -1;

    private boolean intraFloorTradeSingleDownload = true;
    private boolean allowCancelOfSettledTrades = false;
    private boolean tradingAllowed = true;
    private boolean orderExecution = true;
    private boolean priceStreaming = true;

    private boolean persistentOrderEnabled;

    /**
     * Wrappers for users and user groups. They are built with a false third argument and, like the
     * other wrappers, are nulled by resetTransients.
     */
    private transient/* ONETOMANY */OwnedEntityCollectionC oUserGroups;
    private transient/* ONETOMANY */OwnedEntityCollectionC oUsers;
    /**
     * Holds tenor names as plain strings in a HashSet, so duplicate names collapse.
     * getSupportedTenors and setSupportedTenors convert between these names and Tenor objects.
     */
    private ValueHolderInterface supportedTenors;
    /*
     * One character per trade type, indexed by the STP_CONFIG_*_INDEX constants:
     * 'T' means area needs to be downloaded, 'F' means does not need to be
     */
    private String stpConfiguration;
    /**
     * Character positions within stpConfiguration. setStpConfig rebuilds the string to four
     * characters whenever it has to write a position past the end of the current string.
     */
    private static final int STP_CONFIG_SPOT_INDEX = 0;
    private static final int STP_CONFIG_OUTRIGHT_INDEX = 1;
    private static final int STP_CONFIG_SWAP_INDEX = 2;
    private static final int STP_CONFIG_NDF_INDEX = 3;

    private boolean showOrigCptyUserInSTP = true;

    private int STPOriginatingDetails = 2;

    /**
     * Maps a classification short name to an unmodifiable collection of related organizations.
     * getOrganizationRelationships fills it when it first builds its wrapper, and
     * getRelatedOrganizations fills it on a miss. ConcurrentHashMap rejects null keys, so every
     * lookup needs a non-null name.
     */
    private transient Map<String, Collection<Organization>> relatedOrgMap = new ConcurrentHashMap<String, Collection<Organization>>();
    /**
     * Maps a related organization's short name to an inner map from classification short name to
     * the relationship. getOrgRelationship uses it to answer without scanning the whole list.
     */
    private transient Map<String, Map<String, OrganizationRelationship>> orgRelMap = new ConcurrentHashMap<String, Map<String, OrganizationRelationship>>();

    /**
     * Short name to user, filled only when getUsers first builds its wrapper. removeUser and
     * clearUsers keep it in step, and getUser falls back to a scan when a name is missing from it.
     */
    private transient Map<String, User> userMap = new ConcurrentHashMap<String, User>();

    /* TOD Timings */
    private String todTimeZone;

    /**
     * Role functions found by name and cached. The fields are volatile so a value written by one
     * thread is visible to others. When a lookup finds nothing the field stays null, so the next
     * call scans the functions again.
     */
    private transient volatile BrokerOrganizationFunction brokerOrgFunction;
    private transient volatile CreditLimitOrgFunction creditLimitOrgFunction;
    private transient volatile ProviderOrgFunction providerOrgFunction;
    private transient volatile PrimeBrokerOrganizationFunction pbOrgFunction;
    private transient volatile TakerOrganizationFunction takerOrgFunction;

    /**
     * Caches for the default dealing entity, the SEF entity and the default user. Each setter
     * clears its cache, and each getter refills it from the holder or from a custom field.
     */
    private transient volatile LegalEntity defaultLegalEntity;
    private transient volatile LegalEntity defaultSEFLegalEntity;
    private transient volatile User defaultUser;

    private int dcCode;

    private String groupNumber;

    private String secondaryGroupNumber;

    private boolean sendSpreadsInSTP;

    private boolean includeOrderIdInSTP;

    private int externalAuth = 0;

    private boolean nettingGroupByLE = true;

    private boolean nettingGroupByTP = true;

    private boolean autoNettingOrg;

    private boolean autoNettingCptyOrg;

    private boolean cancelOrdersOnUserInactivation = true;

    private String FIXSTPSession;

    private int intraFloorSTPFlag = 0;

    private String LEI;

    private boolean interimLEI = false;

    private boolean showMaskLP;

    private boolean showSEF;

    private boolean maskLPProvisioning;

    private boolean maskLPCurrencyPairs;

    private boolean includeSDInfo;

    private boolean CFTCExempt = false;

    private boolean preTradeAllocation = false;

    private boolean postTradeAllocation = false;

    private String clientTag;

    // ==========================================================================
    // ==================== CONSTRUCTOR====================
    // ==========================================================================

    public OrganizationC() {
        // The superclass is initialised before any holder is created here.
        super();

        // Every one-to-many holder starts with an empty collection, so its getter can wrap
        // getValue() without a null check.
        userGroups = new ValueHolder( new ArrayList());
        contacts = new ValueHolder( new ArrayList());
        organizationSetID = null;
        users = new ValueHolder( new ArrayList());
        organizationFunctions = new ValueHolder( new ArrayList());
        legalEntities = new ValueHolder( new ArrayList());
        settlementParties = new ValueHolder( new ArrayList());
        workGroups = new ValueHolder( new ArrayList());
        businessCenters = new ValueHolder( new ArrayList());
        tradingParties = new ValueHolder( new ArrayList());
        organizationRelationships = new ValueHolder( new ArrayList());

        counterpartyGroups = new ValueHolder( new ArrayList());
        structuredComments = new ValueHolder( new ArrayList());
        tradingLimits = new ValueHolder( new ArrayList());
        priceProvisions = new ValueHolder( new ArrayList());
        // Tenors are kept as a set of names, not as Tenor objects. Adding the same name twice
        // therefore leaves one entry.
        supportedTenors = new ValueHolder(new HashSet());
        licenseAgreements = new ValueHolder( new ArrayList());
        cptyLicenseAgreements = new ValueHolder( new ArrayList());
        customerOrganizations = new ValueHolder( new ArrayList());

        maskedLP = new ValueHolder( new ArrayList());
        priceProvisionTemplates = new ValueHolder( new ArrayList());
        // A TreeSet keeps cutoff timings in their natural order. Any timing added to it must
        // therefore be comparable with the others already present, or the TreeSet rejects it.
        todTimings = new ValueHolder(new TreeSet());
        this.oTodCutoffTimings = null;
        // These holders start empty instead of null, so getMulticastGroup, getVirtualServer and
        // their setters use them directly without a null check.
        this.virtualServer = new ValueHolder();
        multicastGroup = new ValueHolder();

        liquidityProvisionRules = new ValueHolder( new ArrayList());

        this.addressLine1 = null;
        this.addressLine2 = null;
        this.addressLine3 = null;
        this.addressLine4 = null;
        this.postalCode = null;
        this.country = null;

        this.isExternalProvider = false;

        // Starts as an empty string so that the first setShortName call sees a blank group and
        // copies the short name into it.
        this.organizationGroup = "";

        this.requestPriceOnHol = null;
        this.requestPriceOnHolType = null;
    }

    public OrganizationC(int index) {
        this();
        // The delegated constructor runs first and leaves index at -1. This line then overrides it
        // with the given value.
        this.index = index;
    }

    @Override
    public void resetTransients() {
        // The superclass clears its own transient state first. The wrappers and maps below are
        // then dropped so the next access rebuilds them from the persisted holders.
        super.resetTransients();
        this.ownedContacts = null;
        this.ownedOrganizationFunctions = null;
        this.ownedLegalEntities = null;
        this.ownedWorkGroups = null;
        this.ownedBusinessCenters = null;
        this.ownedTradingParties = null;
        this.ownedSettlementParties = null;
        this.ownedOrganizationRelationships = null;
        this.ownedCounterpartyGroups = null;

        this.oUserGroups = null;
        this.oUsers = null;
        this.oStructuredComments = null;
        this.oTradingLimits = null;
        this.oPriceProvisions = null;
        this.ownedLicenseAgreements = null;
        this.ownedCptyLicenseAgreements = null;
        // Clearing both relationship maps means the next lookup either rebuilds them when the
        // relationship wrapper is recreated or falls back to a scan.
        relatedOrgMap.clear();
        orgRelMap.clear();
        this.oCustomerOrganizations = null;
        this.oMaskedLP = null;
        this.opriceProvisionTemplateCollection = null;
        this.oTodCutoffTimings = null;

        this.defaultUser = null;

        this.defaultLegalEntity = null;
        this.defaultSEFLegalEntity = null;
        this.oLiquidityProvisionRules = null;

        // oUsers was nulled above, so the next getUsers call rebuilds the wrapper and refills this
        // map from the stored users.
        userMap.clear();
    }

    @Override
    public void setShortName(String shortName) {
        super.setShortName(shortName);
        // Only a null or blank group is replaced. For example, an organization with group "" that
        // is given short name "ABC" gets group "ABC", while a group already set to "GRP" is left
        // unchanged.
        if (this.organizationGroup == null
                || this.organizationGroup.trim().equals("")) {
            this.organizationGroup = shortName;
        }
    }

    // ====================================================================
    // ==================== STATE OPERATIONS
    // ====================
    // ====================================================================

    @Override
    public Collection getWorkGroups() {
        // Wraps the holder's list once and returns the same wrapper until resetTransients nulls
        // it. Changes made through the wrapper therefore reach the list that gets persisted.
        if (ownedWorkGroups==null) {
            ownedWorkGroups=new OwnedEntityCollectionC(this,(Collection)workGroups.getValue());
        }
        return ownedWorkGroups;
    }

    @Override
    public void setWorkGroups(Collection wrkGrps) {
        // The old contents are cleared through the wrapper first. A null argument leaves the work
        // groups empty instead of failing.
        getWorkGroups().clear();
        if (wrkGrps != null) {
            getWorkGroups().addAll(wrkGrps);
        }
    }

    public void addWorkGroup(WorkGroup aWrkGrp) {
        getWorkGroups().add(aWrkGrp);
    }

    @Override
    public Collection<User> getUsers() {
        // Building the wrapper is also the one place where userMap is filled. Every stored user is
        // put in under its short name, so getUser can look users up without scanning.
        if (this.oUsers == null) {
            this.oUsers = new OwnedEntityCollectionC(this, (Collection)
                    this.users.getValue(), false);
            for (User usr : (Iterable<User>) this.oUsers) {
                this.userMap.put(usr.getShortName(), usr);
            }
        }
        return this.oUsers;
    }

    @Override
    public void setUsers(Collection<User> newUsers)  {
        // clearUsers empties both the collection and userMap, so names from the old set cannot
        // linger in the map.
        clearUsers();
        if (newUsers != null) {
            getUsers().addAll(newUsers);
        }
    }

    @Override
    public void removeUser(User aUser)  {
        if (aUser != null) {
            // Removing from the collection and from userMap together keeps getUser from returning
            // a user that is no longer in the organization.
            getUsers().remove(aUser);
            this.userMap.remove(aUser.getShortName());
        }
    }

    @Override
    public void addUser(User aUser)  {
        if (aUser != null) {
            // The remove before add means a user who is already present is not added a second
            // time. A null user is ignored.
            getUsers().remove(aUser); getUsers().add(aUser);
        }
    }

    public void clearUsers()  {
        // The map is cleared alongside the collection so that no stale short names are left
        // behind.
        getUsers().clear();
        this.userMap.clear();
    }

    @Override
    public Collection getUserGroups() {
        if (this.oUserGroups == null) {
            this.oUserGroups = new OwnedEntityCollectionC(this, (Collection)
                    this.userGroups.getValue(), false);
        }
        return this.oUserGroups;
    }

    @Override
    public void setUserGroups(Collection newUserGroups) {
        clearUserGroups();
        if (newUserGroups != null) {
            getUserGroups().addAll(newUserGroups);
        }
    }

    @Override
    public void removeUserGroup(UserGroup aUserGroup)
            throws OrganizationAdminException {
        if (aUserGroup != null) {
            // A null group is ignored. Otherwise the group is removed through the owned wrapper.
            getUserGroups().remove(aUserGroup);
        }
    }

    @Override
    public void addUserGroup(UserGroup aUserGroup) {
        if (aUserGroup != null) {
            // Removing before adding keeps a group that is already present from appearing twice. A
            // null group is ignored.
            getUserGroups().remove(aUserGroup); getUserGroups().add(aUserGroup);
        }
    }

    @Override
    public void clearUserGroups() {
        getUserGroups().clear();
    }

    @Override
    public Collection getContacts() {
        if (ownedContacts==null) {
            ownedContacts = new OwnedEntityCollectionC(this,
                                                       (Collection) contacts.getValue());
        }
        return ownedContacts;
    }

    @Override
    public void setContacts(Collection newContacts) {
        // The current contacts are replaced through the wrapper by clearing it and then adding
        // every element of the new collection.
        getContacts().clear(); getContacts().addAll(newContacts);
    }

    @Override
    public Collection<OrganizationFunction> getOrganizationFunctions() {
        if (ownedOrganizationFunctions == null) {
            ownedOrganizationFunctions = new OwnedEntityCollectionC(
                    this,(Collection)organizationFunctions.getValue());
        }
        return ownedOrganizationFunctions;
    }

    @Override
    public OrganizationFunction getOrganizationFunction(String name) {
        // A null name returns null at once, so the scan below never compares against null.
        if (name==null) {
            return null;
        }
        // A linear scan that returns the first function whose name equals the argument, or null
        // when none matches. For example, "BROKER" returns the first function named "BROKER".
        for (OrganizationFunction f: getOrganizationFunctions()) {
            if (name.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    @Override
    public BrokerOrganizationFunction getBrokerOrganizationFunction() {
        // The lookup and the cast run only while the cache is null. If no function named "BROKER"
        // exists the cache stays null and the scan repeats on every call. The same pattern is used
        // for the credit, provider, prime broker and taker functions below.
        if (this.brokerOrgFunction == null) {
            this.brokerOrgFunction = (BrokerOrganizationFunction)
                getOrganizationFunction("BROKER");
        }
        return this.brokerOrgFunction;
    }

    @Override
    public CreditLimitOrgFunction getCreditLimitOrgFunction() {
        if (this.creditLimitOrgFunction == null) {
            this.creditLimitOrgFunction = (CreditLimitOrgFunction)
                getOrganizationFunction("CREDIT");
        }
        return this.creditLimitOrgFunction;
    }

    @Override
    public ProviderOrgFunction getProviderOrgFunction() {
        if (this.providerOrgFunction == null) {
            this.providerOrgFunction = (ProviderOrgFunction)
                getOrganizationFunction("PROVIDER");
        }
        return this.providerOrgFunction;
    }

    @Override
    public PrimeBrokerOrganizationFunction getPrimeBrokerOrgFunction() {
        if (this.pbOrgFunction == null) {
            this.pbOrgFunction = (PrimeBrokerOrganizationFunction)
                getOrganizationFunction("PRIMEBROKER");
        }
        return this.pbOrgFunction;
    }

    @Override
    public TakerOrganizationFunction getTakerOrganizationFunction() {
        if (this.takerOrgFunction == null) {
            this.takerOrgFunction = (TakerOrganizationFunction)
                getOrganizationFunction("TAKER");
        }
        return this.takerOrgFunction;
    }

    @Override
    public Integer getOrganizationSetID() {
        Integer result = null;
        try {
            // The namespace group's long object id is narrowed to an int, so values beyond int
            // range wrap around. For example, 4294967297 becomes 1. Any exception, such as the one
            // thrown when there is no namespace or group, makes the method return null.
            result = new Integer(new Long(getNamespaceGroup().getObjectID()).intValue());
        } catch(Exception e) {
        }
        return result;
    }


    @Override
    public void setOrganizationFunctions(
            Collection<OrganizationFunction> newOrganizationFunctions) {
        // Clears and then refills the function list through the wrapper. The role-function caches
        // above are not touched here.
        getOrganizationFunctions().clear(); getOrganizationFunctions().addAll(newOrganizationFunctions);
    }

    @Override
    public void setOrganizationSetID(Integer orgSetID) {
    }

    @Override
    public void updateNSTable() {
        // Copies this organization's short name, long name and description onto its namespace. A
        // namespace must already be set before this is called.
        this.getNamespace().setShortName(this.getShortName());
        getNamespace().setLongName(this.getLongName());
        getNamespace().setDescription(this.getDescription());
    }

    @Override
    public NamespaceGroup getNamespaceGroup() {
        Namespace ns = getNamespace();
        // Returns null when no namespace has been assigned; otherwise returns the group that the
        // namespace belongs to.
        if (ns == null) {
            return null;
        }
        return (ns.getNamespaceGroup());
    }

    @Override
    public void setNamespaceGroup(NamespaceGroup aNamespaceGroup) {
        // Joins the group by adding this organization's namespace to the group's namespace
        // collection. The group argument must not be null.
        aNamespaceGroup.getNamespaces().add(this.getNamespace());
    }

    @Override
    protected boolean supportsCustomFieldFeature() {
        // Custom fields are used by this class to store trading-limit rules and the fallback
        // default dealing entity and user.
        return true;
    }

    @Override
    public CustomField newCustomField(String aKey, Object aValue) {
        // New custom fields are built by UserFactory's organization-specific factory method.
        return UserFactory.newOrganizationCustomField(aKey, aValue);
    }

    // =====================
    // Address Accessors
    // =====================
    @Override
    public String getAddressLine1() {
        return addressLine1;
    }

    @Override
    public String getAddressLine2() {
        return addressLine2;
    }

    @Override
    public String getAddressLine3() {
        return addressLine3;
    }

    @Override
    public String getAddressLine4() {
        return addressLine4;
    }

    @Override
    public void setAddressLine1(String aString) {
        // The line is trimmed and length-checked before it is stored. The other three address
        // setters follow the same route.
        this.addressLine1 = validatedAddressLine(aString);
    }

    @Override
    public void setAddressLine2(String aString) {
        this.addressLine2 = validatedAddressLine(aString);
    }

    @Override
    public void setAddressLine3(String aString) {
        this.addressLine3 = validatedAddressLine(aString);
    }

    @Override
    public void setAddressLine4(String aString) {
        this.addressLine4 = validatedAddressLine(aString);
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public void setPostalCode(String aString) {
        // Unlike the address lines, the postal code is stored as given, without trimming or a
        // length check.
        this.postalCode = aString;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public void setCountry(String aCountry) {
        this.country = aCountry;
    }

    private String validatedAddressLine(String aString) {
        // Null passes through unchanged. Otherwise the string is trimmed, and anything longer than
        // 45 characters throws ContactAddressLengthException. For example, "  Main St  " is stored
        // as "Main St".
        if (aString != null) {
            aString = aString.trim();
            if (aString.length() > 45) {
                throw new ContactAddressLengthException(aString);
            }
        }
        return aString;
    }

    @Override
    public Collection getBusinessCenters() {
        if (ownedBusinessCenters==null) {
            ownedBusinessCenters = new OwnedEntityCollectionC(this,
                    (Collection)businessCenters.getValue());
        } return ownedBusinessCenters;
    }

    @Override
    public BusinessCenter getBusinessCenter(String name) {
        // Returns the first business center whose short name equals the name, or null when none
        // matches.
        Iterator it = getBusinessCenters().iterator();
        BusinessCenter bs;
        while (it.hasNext()) {
            bs = (BusinessCenter) it.next();
            if ( bs.getShortName().equals(name)) {
                return bs;
            }
        }
        return null;
    }

    @Override
    public void setBusinessCenters(Collection centers) {
        // Replaces the contents through the wrapper. A null argument leaves the business centers
        // empty.
        getBusinessCenters().clear();
        if (centers != null) {
            getBusinessCenters().addAll(centers);
        }
    }

    @Override
    public Collection getLegalEntities() {
        if (ownedLegalEntities==null) {
            ownedLegalEntities = new OwnedEntityCollectionC(this,
                    (Collection)legalEntities.getValue());
        } return ownedLegalEntities;
    }

    @Override
    public void setLegalEntities(Collection newLegalEntities) {
        // The existing legal entities are cleared first. A null argument leaves the collection
        // empty.
        getLegalEntities().clear();
        if (newLegalEntities != null) {
            getLegalEntities().addAll(newLegalEntities);
        }
    }

    @Override
    public Collection getTradingParties() {
        if (ownedTradingParties==null) {
            ownedTradingParties = new OwnedEntityCollectionC(this,
                (Collection)tradingParties.getValue());
        }
        return ownedTradingParties;
    }

    @Override
    public void setTradingParties(Collection newTradingParties) {
        // Clears and refills the trading parties through the wrapper. A null argument leaves them
        // empty.
        getTradingParties().clear();
        if (newTradingParties != null) {
            getTradingParties().addAll(newTradingParties);
        }
    }

    @Override
    public Collection getOrganizationRelationships() {
        // The local copy means the field is read once. The maps below are rebuilt only on the call
        // that creates the wrapper.
        Collection oOrgRels = this.ownedOrganizationRelationships;
        if (oOrgRels == null) {
            oOrgRels = new OwnedEntityCollectionC(this,
                    (Collection)organizationRelationships.getValue());
            // The field is assigned before the loop runs, so a later call reuses this wrapper
            // instead of rebuilding the maps.
            this.ownedOrganizationRelationships = (OwnedEntityCollectionC) oOrgRels;
            Iterator it = oOrgRels.iterator();
            Map<String, Collection<Organization>> map =
                new HashMap<String, Collection<Organization>>();
            while (it.hasNext()) {
                OrganizationRelationship orgRel =
                    (OrganizationRelationship) it.next();
                // Example: relationships to orgs A and B, both classified "LP", produce the entry
                // "LP" -> {A, B} in the local map, and the entries "A" -> {"LP": relA} and "B" ->
                // {"LP": relB} in orgRelMap.
                String name = orgRel.getClassification().getShortName();
                Organization relOrg = orgRel.getRelatedOrganization();
                Collection<Organization> orgs = map.get(name);
                if (orgs == null) {
                    // A HashSet is used per classification, so the same related organization
                    // listed twice under one classification is kept once.
                    orgs = new HashSet<Organization>();
                    map.put(name, orgs);
                }
                orgs.add(relOrg);
                Map<String, OrganizationRelationship>  relMap =
                    this.orgRelMap.get(orgRel.getRelatedOrganization()
                            .getShortName());
                if (relMap == null) {
                    // The inner map starts with a capacity of 2 and is keyed by classification, so
                    // one organization can be related under several classifications.
                    relMap = new ConcurrentHashMap<String,
                        OrganizationRelationship>(2);
                    this.orgRelMap.put(relOrg.getShortName(), relMap);
                }
                relMap.put(name, orgRel);
            }
            // The collections are published as unmodifiable views, so callers of
            // getRelatedOrganizations cannot change the cached sets.
            for (String key: map.keySet()) {
                relatedOrgMap.put(key, Collections.unmodifiableCollection(
                        map.get(key)));
            }
        }
        return oOrgRels;
    }

    @Override
    public void setOrganizationRelationships(
            Collection neworganizationRelationships) {
        // getOrganizationRelationships is called first so that the maps are built from the old
        // contents before the collection is replaced. relatedOrgMap is then cleared and rebuilt
        // lazily on lookup, and orgRelMap is cleared so lookups fall back to a scan.
        getOrganizationRelationships().clear();
        if (neworganizationRelationships != null) {
            getOrganizationRelationships().addAll(neworganizationRelationships);
        }
        this.relatedOrgMap.clear();
        this.orgRelMap.clear();
    }

    @Override
    public Collection<Organization> getRelatedOrganizations(String name) {
        // Tries the cache first. On a miss it scans every relationship for a classification short
        // name equal to the argument.
        Collection<Organization> relOrgs = this.relatedOrgMap.get(name);
        if (relOrgs == null) {
            Iterator it = getOrganizationRelationships().iterator();
            relOrgs = new ArrayList<Organization>(8);
            while (it.hasNext()) {
                OrganizationRelationship or = (OrganizationRelationship) it.
                        next();
                if (or.getClassification().getShortName().equals(name)) {
                    relOrgs.add(or.getRelatedOrganization());
                }
            }
            // The result is cached even when it is empty, so a classification with no
            // relationships is not scanned again until the maps are cleared.
            this.relatedOrgMap.put(name, Collections.unmodifiableCollection(
                    relOrgs));
        }
        return relOrgs;
    }

    @Override
    public RuleSet getRuleSet() {
        // Returns null when no rule set has ever been assigned, because the holder itself does not
        // exist until then.
        return ruleSet != null ? (RuleSet) ruleSet.getValue() : null;
    }

    @Override
    public void setRuleSet(RuleSet ruleSet) {
        // The holder is created on first use, and the same holder is reused by later calls. The
        // same pattern is used by every single-reference setter below.
        if (null == this.ruleSet) {
            this.ruleSet = new ValueHolder();
        }
        this.ruleSet.setValue(ruleSet);
    }

    @Override
    public void setOwner(Entity e) {
        // The superclass records the owner first. When that owner is a Namespace it also becomes
        // this organization's namespace, which updateNSTable and getNamespaceGroup rely on.
        super.setOwner(e);
        if (e instanceof Namespace) {
            setNamespace((Namespace) e);
        }
    }

    @Override
    public Collection getCounterpartyGroups() {
        if (ownedCounterpartyGroups==null) {
            // Wraps counterpartyGroups as given.
            ownedCounterpartyGroups = new OwnedEntityCollectionC(this,
                    counterpartyGroups);
        }
        return ownedCounterpartyGroups;
    }

    @Override
    public void setCounterpartyGroups(Collection cptyGrps) {
        // Clears and refills the counterparty groups through the wrapper. A null argument leaves
        // them empty.
        getCounterpartyGroups().clear();
        if (cptyGrps != null) {
            getCounterpartyGroups().addAll(cptyGrps);
        }
    }

    @Override
    public Collection getSettlementParties() {
        if (ownedSettlementParties == null) {
            ownedSettlementParties = new OwnedEntityCollectionC(
                    this, (Collection)settlementParties.getValue());
        }
        return ownedSettlementParties;
    }

    @Override
    public void setSettlementParties(Collection newSettlementParties) {
        // Replaces the settlement parties through the wrapper. A null argument leaves the
        // collection empty.
        getSettlementParties().clear();
        if (newSettlementParties != null) {
            getSettlementParties().addAll(newSettlementParties);
        }
    }

    @Override
    public Collection getStructuredComments() {
        if (this.oStructuredComments == null) {
            // Built with a false third argument, like the user, user group, template and customer
            // wrappers.
            this.oStructuredComments = new OwnedEntityCollectionC(
                    this, (Collection)this.structuredComments.getValue()
                    , false);
        }
        return this.oStructuredComments;
    }

    @Override
    public void setStructuredComments(Collection newStructuredComments) {
        // clearStructuredComments empties the wrapper before the new comments are added. A null
        // argument leaves it empty.
        clearStructuredComments();
        if (newStructuredComments != null) {
            getStructuredComments().addAll(newStructuredComments);
        }
    }

    public void clearStructuredComments() {
        getStructuredComments().clear();
    }

    @Override
    public FeeSchedule getFeeSchedule() {
        // Returns null when the holder was never created, in the same way as the other single
        // references.
        return feeSchedule != null ? (FeeSchedule) feeSchedule.getValue() :
                null;
    }

    @Override
    public void setFeeSchedule(FeeSchedule aSchedule) {
        if (null == feeSchedule) {
            feeSchedule = new ValueHolder();
        }
        this.feeSchedule.setValue(aSchedule);
    }

    @Override
    public int getTradingLimitRule(Organization org) {
        // The rule is read from a custom field keyed by "TRADING-LIMIT-" plus the other
        // organization's fully qualified name. A null org, or no field stored for it, yields 0.
        int result = 0;
        if (org != null) {
            Integer mode = (Integer) this.getCustomFieldValue(
                    "TRADING-LIMIT-" + org.getFullyQualifiedName());
            if (mode != null) {
                result = mode.intValue();
            }
        }
        return result;
    }

    @Override
    public void setTradingLimitRule(Organization org, int mode) {
        if (org != null) {
            // The mode is stored as an Integer custom field under the key that getTradingLimitRule
            // reads. A null org is ignored and nothing is stored.
            this.putCustomField("TRADING-LIMIT-" +
                                org.getFullyQualifiedName(),
                                new Integer(mode));
        }
    }

    @Override
    public Collection getTradingLimits() {
        if (this.oTradingLimits == null) {
            // Built with a true third argument, as is the price provisions wrapper below.
            this.oTradingLimits = new OwnedEntityCollectionC(this,
                    (Collection)
                    this.tradingLimits.getValue(), true);
        }
        return this.oTradingLimits;
    }

    @Override
    public void setTradingLimits(Collection newTradingLimits) {
        // Existing limits are dropped through the wrapper before the new ones are added. A null
        // argument leaves none.
        clearTradingLimits();
        if (newTradingLimits != null) {
            getTradingLimits().addAll(newTradingLimits);
        }
    }

    public void clearTradingLimits() {
        getTradingLimits().clear();
    }

    @Override
    public Organization getPriceProvisionModelOrg() {
        // Returns null when no model organization holder has been created, matching the explicit
        // null that the field starts with.
        return this.priceProvisionModelOrg != null ?
            (Organization)this.priceProvisionModelOrg.getValue()
            : null;
    }

    @Override
    public void setPriceProvisionModelOrg(Organization provisionOrg) {
        if (null == this.priceProvisionModelOrg) {
            this.priceProvisionModelOrg = new ValueHolder();
        }
        this.priceProvisionModelOrg.setValue(provisionOrg);
    }

    @Override
    public Collection getPriceProvisions() {
        if (this.oPriceProvisions == null) {
            this.oPriceProvisions = new OwnedEntityCollectionC(this,
                    (Collection)
                    this.priceProvisions.getValue(), true);
        }
        return this.oPriceProvisions;
    }

    @Override
    public void setPriceProvisions(Collection newPriceProvisions) {
        // clearPriceProvisions runs first, so a null argument leaves no price provisions.
        clearPriceProvisions();
        if (newPriceProvisions != null) {
            getPriceProvisions().addAll(newPriceProvisions);
        }
    }

    public void clearPriceProvisions() {
        getPriceProvisions().clear();
    }

    @Override
    public PriceProvisionRuleTemplate getDefaultPriceProvisionTemplate() {
        return this.defaultPriceProvisionTemplate != null ?
            (PriceProvisionRuleTemplate)this.defaultPriceProvisionTemplate
                    .getValue() : null;
    }

    @Override
    public void setDefaultPriceProvisionTemplate(
            PriceProvisionRuleTemplate template) {
        if (null == this.defaultPriceProvisionTemplate) {
            this.defaultPriceProvisionTemplate = new ValueHolder();
        }
        // The template is stored in the holder, and addPriceProvisionTemplate then also sets its
        // owner to this organization. Because of that call, a null template fails there.
        this.defaultPriceProvisionTemplate.setValue(template);
        // the default template is also added to the provision rule templates
        addPriceProvisionTemplate(template);
    }

    @Override
    public Collection<PriceProvisionRuleTemplate> getPriceProvisionTemplates() {
        if (this.opriceProvisionTemplateCollection == null) {
            // Built once over the holder's list, then reused until resetTransients nulls it.
            this.opriceProvisionTemplateCollection = new OwnedEntityCollectionC
            (this, (Collection)this.priceProvisionTemplates.getValue(), false);
        }
        return this.opriceProvisionTemplateCollection;
    }

    @Override
    public void setPriceProvisionTemplates(
            Collection<PriceProvisionRuleTemplate> priceProvisionTemplates) {
        // The templates are replaced through the wrapper without setting each template's owner,
        // unlike addPriceProvisionTemplate. A null argument leaves them empty.
        getPriceProvisionTemplates().clear();
        if (priceProvisionTemplates != null) {
            getPriceProvisionTemplates().addAll(priceProvisionTemplates);
        }
    }

    @Override
    public boolean addPriceProvisionTemplate(
            PriceProvisionRuleTemplate provisionRuleTemplate) {
        // The owner is set before the add, so the template points back at this organization even
        // when the add returns false.
        provisionRuleTemplate.setOwnerOrganization(this);
        return getPriceProvisionTemplates().add(provisionRuleTemplate);
    }

    @Override
    public boolean removePriceProvisionTemplate(
            PriceProvisionRuleTemplate provisionRuleTemplate) {
       // Removes the template from the collection only. Its owner organization is left as it was.
       return getPriceProvisionTemplates().remove(provisionRuleTemplate);
    }

     @Override
     public PriceRegenerationParameters getPriceRegenerationParameters() {
         return this.priceRegenerationParameters != null ?
             (PriceRegenerationParameters)this.priceRegenerationParameters
                     .getValue() : null;
     }

     @Override
     public void setPriceRegenerationParameters(
             PriceRegenerationParameters prcRegenParam) {
         // Created on first use, like the other single references. Later calls reuse the same
         // holder.
         if (null == this.priceRegenerationParameters) {
             this.priceRegenerationParameters = new ValueHolder();
         }
         this.priceRegenerationParameters.setValue(prcRegenParam);
     }

    @Override
    public int getConnectionMode() {
        return this.connectionMode;
    }

    @Override
    public void setConnectionMode(int aMode) {
        this.connectionMode = aMode;
    }

    @Override
    public String getOrganizationGroup() {
        return this.organizationGroup;
    }

    @Override
    public void setOrganizationGroup(String organizationGroup) {
        this.organizationGroup = organizationGroup;
    }

    @Override
    public int getRegion() {
        return this.region;
    }

    @Override
    public void setRegion(int region) {
        this.region = region;
    }

    @Override
    public boolean isExternalProvider() {
        return this.isExternalProvider;
    }

    @Override
    public void setExternalProvider(boolean isExternalProvider) {
        this.isExternalProvider = isExternalProvider;
    }

    @Override
    public Boolean getRequestPriceOnHol() {
        return this.requestPriceOnHol;
    }

    @Override
    public void setRequestPriceOnHol(Boolean _requestPriceOnHol) {
        this.requestPriceOnHol = _requestPriceOnHol;
    }

    @Override
    public Boolean getRequestPriceOnHolType() {
        // The stored type is hidden unless requestPriceOnHol is TRUE. Turning the flag off and
        // then on again therefore shows the type that was stored earlier.
        if (Boolean.TRUE.equals(this.requestPriceOnHol)){
            return this.requestPriceOnHolType;
        } else {
            return null;
        }
    }

    @Override
    public void setRequestPriceOnHolType(Boolean _requestPriceOnHolType) {
        // The new type is ignored unless requestPriceOnHol is already TRUE, so callers must set
        // requestPriceOnHol first.
        if (Boolean.TRUE.equals(this.requestPriceOnHol)){
            this.requestPriceOnHolType = _requestPriceOnHolType;
        }
    }

    @Override
    public Collection<TradingParty> getTradingParties(String relationship) {
        // Keeps each trading party whose legal entity organization is related to this one under
        // the given classification. For example, if "LP" relates A and B, parties whose legal
        // entity organization is C are dropped.
        Collection<Organization> relatedOrgs = getRelatedOrganizations(relationship);
        Collection<TradingParty> tps = getTradingParties();
        Collection<TradingParty> out = new ArrayList<TradingParty>(tps.size());
        // The debug output walks both collections and runs only when debug logging is on.
        if (log.isDebugEnabled()) {
            log.debug("List of all related orgs to " + getShortName() +
                      " with relationship " + relationship + " is : ");
            for (Organization orgDebug : relatedOrgs) {
                log.debug(orgDebug.getShortName() + ',');
            }
            for (TradingParty tp : tps) {
                log.debug(" Legal Entity Org of tp " + tp + " is " +
                          tp.getLegalEntityOrganization());
            }
        }
        for (TradingParty tp : tps) {
            // Membership is tested with contains on the related-organization collection.
            if (relatedOrgs.contains(tp.getLegalEntityOrganization())) {
                out.add(tp);
            }
        }
        return out;
    }

    @Override
    public boolean isECN() {
        return this.eCN;
    }

    @Override
    public void setECN(boolean _ECN) {
        this.eCN = _ECN;
    }

    @Override
    public boolean isBroker() {
        return this.broker;
    }

    @Override
    public void setBroker(boolean _broker) {
        this.broker = _broker;
    }

    @Override
    public boolean isMasked() {
        // Derived from realLP on each call, so an organization is masked exactly when it points at
        // a real LP.
        return (this.getRealLP() != null);
    }

    @Override
    public boolean isPrimeBroker() {
        return this.primeBroker;
    }

    @Override
    public void setPrimeBroker(boolean _primeBroker) {
        this.primeBroker = _primeBroker;
    }

    @Override
    public boolean isClearingHouse() {
        return this.clearingHouse;
    }

    @Override
    public void setClearingHouse(boolean _clearingHouse) {
        this.clearingHouse = _clearingHouse;
    }

    @Override
    public boolean isFMALP() {
        return this.FMALP;
    }

    @Override
    public void setFMALP(boolean _FMALP) {
        // The flag is stored only while the organization is masked, so setRealLP with a non-null
        // value has to come before this call.
        if (isMasked()) {
            this.FMALP = _FMALP;
        }
    }

    @Override
    public boolean isSEF() {
        return this.sEF;
    }

    @Override
    public void setSEF(boolean _SEF) {
        this.sEF = _SEF;
    }

    @Override
    public boolean isSDR() {
        return this.sDR;
    }

    @Override
    public void setSDR(boolean _SDR) {
        this.sDR = _SDR;
    }

    @Override
    public String getAdminBrandName() {
        // Delegates to the organization MBean on each call; the result is not cached here.
        return ConfigurationFactory.getOrganizationMBean().
                getAdminBrandingNameForOrg(this);
    }

    @Override
    public Collection<Tenor> getSupportedTenors() {
        // Builds a new set of Tenor objects from the stored names on every call. Changes made to
        // the returned set do not affect what is stored.
        Collection tenorColl = new HashSet();
        Collection<String> coll = getSupportedTenorsInternal();
        Iterator iter = coll.iterator();
        while (iter.hasNext()){
            tenorColl.add(new Tenor((String)iter.next()));
        }
        return tenorColl;
    }

    @Override
    public void setSupportedTenors (Collection<Tenor> suppTenors) {
        // Stores only each tenor's name. A null argument produces an empty set, which clears the
        // stored tenors.
        Collection tenorCollInternal = new HashSet();
        if (suppTenors != null) {
            Iterator iter = suppTenors.iterator();
            while (iter.hasNext()){
                Tenor ten = (Tenor)iter.next();
                tenorCollInternal.add(ten.getName());
            }
        }

        setSupportedTenorsInternal(tenorCollInternal);
    }

    @Override
    public boolean isPasswordExpiryExempt() {
        return passwordExpiryExempt;
    }

    @Override
    public void setPasswordExpiryExempt (boolean exempt) {
        this.passwordExpiryExempt = exempt;
    }

    @Override
    public boolean isDownloadEnabledForManualTrade() {
       return downloadEnabledForManualTrade;
    }

    @Override
    public void setDownloadEnabledForManualTrade(boolean enabled) {
       downloadEnabledForManualTrade = enabled;
    }

    @Override
    public boolean isDownloadEnabledForCancelTrade() {
        return downloadEnabledForCancelTrade;
    }

    @Override
    public void setDownloadEnabledForCancelTrade(
            boolean downloadEnabledForCancelTrade) {
        this.downloadEnabledForCancelTrade = downloadEnabledForCancelTrade;
    }

    @Override
    public boolean isDownloadEnabledForNetting() {
       return downloadEnabledForNetting;
    }

    @Override
    public void setDownloadEnabledForNetting(boolean enabled) {
       downloadEnabledForNetting = enabled;
    }

    @Override
    public boolean isMaxFailedLoginAttemptsExempt() {
        return maxFailedLoginAttemptsExempt;
    }

    @Override
    public void setMaxFailedLoginAttemptsExempt(
    	boolean maxFailedLoginAttemptsExempt) {
        this.maxFailedLoginAttemptsExempt = maxFailedLoginAttemptsExempt;
    }

    private Collection getSupportedTenorsInternal() {
        // Returns the live set held by the holder, not a copy.
        return (Collection)supportedTenors.getValue();
    }

    private void setSupportedTenorsInternal(Collection c) {
        // Clears and refills the holder's set in place, so the holder keeps the same set instance.
        getSupportedTenorsInternal().clear();
        if (c != null) {
            getSupportedTenorsInternal().addAll(c);
        }
    }

    @Override
    public boolean isDownloadEnabledForSpot() {
        // Spot is the one trade type that counts as enabled when the string is empty. For example,
        // a null or "" configuration reports spot on and every other type off.
        return getStpConfiguration().length() <= STP_CONFIG_SPOT_INDEX
                ||getStpConfiguration().charAt(STP_CONFIG_SPOT_INDEX)=='T';
    }
    @Override
    public void setDownloadEnabledForSpot(boolean enabled) {
        setStpConfig(STP_CONFIG_SPOT_INDEX,enabled);
    }
    @Override
    public boolean isDownloadEnabledForOutright() {
        // Outright, swap and NDF are enabled only when the string reaches their position and that
        // character is 'T'. A short string reads as off for them.
        return getStpConfiguration().length() > STP_CONFIG_OUTRIGHT_INDEX
                && getStpConfiguration().charAt(STP_CONFIG_OUTRIGHT_INDEX)=='T';
    }
    @Override
    public void setDownloadEnabledForOutright(boolean enabled) {
        setStpConfig(STP_CONFIG_OUTRIGHT_INDEX,enabled);
    }
    @Override
    public boolean isDownloadEnabledForSwap() {
        return getStpConfiguration().length() > STP_CONFIG_SWAP_INDEX
                && getStpConfiguration().charAt(STP_CONFIG_SWAP_INDEX)=='T';
    }
    @Override
    public void setDownloadEnabledForSwap(boolean enabled) {
        setStpConfig(STP_CONFIG_SWAP_INDEX,enabled);
    }
    @Override
    public boolean isDownloadEnabledForNDF() {
        return getStpConfiguration().length() > STP_CONFIG_NDF_INDEX
                && getStpConfiguration().charAt(STP_CONFIG_NDF_INDEX)=='T';
    }
    @Override
    public void setDownloadEnabledForNDF(boolean enabled) {
        setStpConfig(STP_CONFIG_NDF_INDEX,enabled);
    }
    private String getStpConfiguration() {
        // A null configuration is replaced by an empty string, so the readers above can call
        // length() safely.
        if (stpConfiguration==null) {
            stpConfiguration = "";
        }
        return stpConfiguration;
    }
    private void setStpConfiguration(String stpConfiguration) {
        this.stpConfiguration = stpConfiguration;
    }
    private void setStpConfig(int index, boolean enabled) {
        // When the position is past the end, the current four answers are written out first. For
        // example, "" becomes "TFFF" before writing swap, then "TFTF"; and "FT" becomes "FTFF"
        // before writing NDF, then "FTFT".
        if (getStpConfiguration().length()<=index) {
            setStpConfiguration((isDownloadEnabledForSpot()? "T":"F")+
                                (isDownloadEnabledForOutright()? "T":"F")+
                                (isDownloadEnabledForSwap()? "T":"F")+
                                (isDownloadEnabledForNDF()? "T":"F"));
        }
        // By this point the string is at least index + 1 characters long, so exactly one character
        // is changed in place.
        char[] chars = getStpConfiguration().toCharArray();
        chars[index] = (enabled? 'T':'F');
        setStpConfiguration(new String(chars));
    }

    @Override
    public Organization getBrokerOrganization() {
        // Returns null when the broker organization holder was never created.
        return brokerOrganization != null ?
                (Organization) brokerOrganization.getValue() : null;
    }

    @Override
    public void setBrokerOrganization(Organization brokerOrganization) {
        if (null == this.brokerOrganization) {
            this.brokerOrganization = new ValueHolder();
        }
        this.brokerOrganization.setValue(brokerOrganization);
    }

    @Override
    public Collection<LegalAgreement> getLicenseAgreements() {
        if (this.ownedLicenseAgreements == null) {
            this.ownedLicenseAgreements = new OwnedEntityCollectionC(this,
                    (Collection) this.licenseAgreements.getValue());
        }
        return this.ownedLicenseAgreements;
    }

    @Override
    public void setLicenseAgreements(Collection<LegalAgreement> licenseAgreements) {
        getLicenseAgreements().clear();
        if (licenseAgreements != null) {
            getLicenseAgreements().addAll(licenseAgreements);
        }
    }

    @Override
    public void removeLicenseAgreement(LegalAgreement licenseAgreement)
            throws OrganizationAdminException {
        if (licenseAgreement != null) {
            getLicenseAgreements().remove(licenseAgreement);
        }
    }

    @Override
    public void addLicenseAgreement(LegalAgreement licenseAgreement) {
        if (licenseAgreement != null) {
            // Removing before adding prevents a duplicate entry, and setOrganization points the
            // agreement back at this organization before it is added.
            getLicenseAgreements().remove(licenseAgreement);
            licenseAgreement.setOrganization(this);
            getLicenseAgreements().add(licenseAgreement);
        }
    }

    @Override
    public void clearLicenseAgreements() {
        getLicenseAgreements().clear();
    }

    @Override
    public Collection<LegalAgreement> getCptyLicenseAgreements() {
        if (this.ownedCptyLicenseAgreements == null) {
            this.ownedCptyLicenseAgreements = new OwnedEntityCollectionC(this,
                    (Collection) this.cptyLicenseAgreements.getValue());
        }
        return this.ownedCptyLicenseAgreements;
    }

    @Override
    public void setCptyLicenseAgreements(Collection<LegalAgreement> licenseAgreements) {
        // Replaces the counterparty agreements through the wrapper without setting their
        // counterparty organization. A null argument leaves none.
        getCptyLicenseAgreements().clear();
        if (licenseAgreements != null) {
            getCptyLicenseAgreements().addAll(licenseAgreements);
        }
    }

    @Override
    public void removeCptyLicenseAgreement(LegalAgreement licenseAgreement)
            throws OrganizationAdminException {
        if (licenseAgreement != null) {
            getCptyLicenseAgreements().remove(licenseAgreement);
        }
    }

    @Override
    public void addCptyLicenseAgreement(LegalAgreement licenseAgreement) {
        if (licenseAgreement != null) {
            getCptyLicenseAgreements().remove(licenseAgreement);
            // Same sequence as addLicenseAgreement, but the back-reference is set with
            // setCptyOrganization.
            licenseAgreement.setCptyOrganization(this);
            getCptyLicenseAgreements().add(licenseAgreement);
        }
    }

    @Override
    public void clearCptyLicenseAgreements() {
        getCptyLicenseAgreements().clear();
    }

    @Override
    public LegalAgreement getDefaultLicenseAgreement() {
        return this.defaultLicenseAgreement != null ?
               (LegalAgreement)this.defaultLicenseAgreement.getValue() : null;
    }

    @Override
    public void setDefaultLicenseAgreement(LegalAgreement defaultLicenseAgreement) {
        if (null == this.defaultLicenseAgreement) {
            this.defaultLicenseAgreement = new ValueHolder();
        }
        this.defaultLicenseAgreement.setValue(defaultLicenseAgreement);
    }

    @Override
    public LegalAgreement getDefaultCptyLicenseAgreement() {
        return this.defaultCptyLicenseAgreement != null ?
               (LegalAgreement)this.defaultCptyLicenseAgreement.getValue() : null;
    }

    @Override
    public void setDefaultCptyLicenseAgreement(LegalAgreement defaultCptyLicenseAgreement) {
        if (null == this.defaultCptyLicenseAgreement) {
            this.defaultCptyLicenseAgreement = new ValueHolder();
        }
        this.defaultCptyLicenseAgreement.setValue(defaultCptyLicenseAgreement);
    }

    /**
     * @return the licenseAgreementStatus
     */
    @Override
    public String getLicenseAgreementStatus() {
        return licenseAgreementStatus;
    }
    /**
     * @param licenseAgreementStatus the licenseAgreementStatus to set
     */
    @Override
    public void setLicenseAgreementStatus(String licenseAgreementStatus) {
        this.licenseAgreementStatus = licenseAgreementStatus;
    }

    /**
     * @return the cptyLicenseAgreementStatus
     */
    @Override
    public String getCptyLicenseAgreementStatus() {
        return cptyLicenseAgreementStatus;
    }
    /**
     * @param cptyLicenseAgreementStatus the cptyLicenseAgreementStatus to set
     */
    @Override
    public void setCptyLicenseAgreementStatus(String cptyLicenseAgreementStatus) {
        this.cptyLicenseAgreementStatus = cptyLicenseAgreementStatus;
    }

    @Override
    public boolean isShowLimitAsMatchedPrice() {
        return showLimitAsMatchedPrice;
    }

    @Override
    public void setShowLimitAsMatchedPrice(boolean showLimitAsMatchedPrice) {
        this.showLimitAsMatchedPrice = showLimitAsMatchedPrice;
    }

    @Override
    public boolean isShowLimitAsMatchedPriceBroker() {
        return showLimitAsMatchedPriceBroker;
    }

    @Override
    public void setShowLimitAsMatchedPriceBroker(boolean showLimitAsMatchedPriceBroker) {
        this.showLimitAsMatchedPriceBroker = showLimitAsMatchedPriceBroker;
    }

    @Override
    public boolean isDailyTradeEmailEnabled() {
        return dailyTradeEmailEnabled;
    }

    @Override
    public void setDailyTradeEmailEnabled(boolean enabled) {
        dailyTradeEmailEnabled = enabled;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void aboutToInsert(DescriptorEvent event) {
        // The superclass handles the insert event first. The index is then taken from the "IDCORG"
        // sequence and applied to both the field and the event.
        super.aboutToInsert(event);
        try {
            BigDecimal seq = nextIndexSequence("IDCORG");
            this.index = seq.intValue();
            // assignIndex is given the same sequence value that was just stored in the field, so
            // the in-memory index and the value applied to the event agree.
            assignIndex(event, "IDCORG", seq);
        } catch (Exception e) {
            // Failures are only logged and the insert goes ahead. In that case index keeps its
            // earlier value, which is -1 for an object made with the no-argument constructor.
            log.error("OrganizationC.aboutToInsert.ERROR : error while setting the index on "+this,e);
        }
    }

    @Override
    public Collection<Organization> getCustomerOrganizations() {
        if (this.oCustomerOrganizations == null) {
            // Built with a false third argument, and cached until resetTransients clears it.
            this.oCustomerOrganizations = new OwnedEntityCollectionC(
                    this, (Collection) this.customerOrganizations
                            .getValue(), false);
        }
        return this.oCustomerOrganizations;
    }

    @Override
    public void setCustomerOrganizations(Collection<Organization> orgs) {
        // Replaces the customer organizations through the wrapper. A null argument leaves them
        // empty.
        getCustomerOrganizations().clear();
        if (orgs != null) {
            getCustomerOrganizations().addAll(orgs);
        }
    }

    @Override
    public boolean isIntraFloorTradeSingleDownload() {
        return intraFloorTradeSingleDownload;
    }

    @Override
    public void setIntraFloorTradeSingleDownload(boolean singleDownload) {
        this.intraFloorTradeSingleDownload = singleDownload;
    }

    @Override
    public boolean isTradingAllowed() {
        return tradingAllowed;
    }

    @Override
    public void setTradingAllowed(boolean tradingAllowed) {
        this.tradingAllowed = tradingAllowed;
    }

    @Override
    public boolean isPriceStreamingEnabled() {
        return this.priceStreaming;
    }

    @Override
    public void setPriceStreamingEnabled(boolean _PriceStreaming ) {
        this.priceStreaming = _PriceStreaming;
    }

    @Override
    public boolean isOrderExecutionEnabled() {
        return this.orderExecution;
    }

    @Override
    public void setOrderExecutionEnabled(boolean _OrderExecution ) {
        this.orderExecution = _OrderExecution;
    }

    @Override
    public boolean isAllowCancelOfSettledTrades() {
        return allowCancelOfSettledTrades;
    }

    @Override
    public void setAllowCancelOfSettledTrades(boolean allowCancelOfSettledTrades) {
        this.allowCancelOfSettledTrades = allowCancelOfSettledTrades;
    }

    @Override
    public boolean isShowOrigCptyUserInSTP() {
        return showOrigCptyUserInSTP;
    }

    @Override
    public void setShowOrigCptyUserInSTP(boolean showOrigCptyUserInSTP) {
        this.showOrigCptyUserInSTP = showOrigCptyUserInSTP;
    }

    @Override
    public int getSTPOriginatingDetails() {
        return STPOriginatingDetails;
    }

    @Override
    public void setSTPOriginatingDetails(int STPOriginatingDetails) {
        this.STPOriginatingDetails = STPOriginatingDetails;
    }

    @Override
    public Collection getTODCutoffTimings() {
        // Wraps whatever set the holder currently holds. setTODCutoffTimings nulls this cache so
        // the wrapper is rebuilt around a replaced set.
        if (this.oTodCutoffTimings == null) {
            this.oTodCutoffTimings = new OwnedEntityCollectionC(this,
                    (Collection)
                    this.todTimings.getValue());
        }
        return this.oTodCutoffTimings;
    }

    /**
     * Replaces the holder value directly instead of going through the owned collection. The cached
     * oTodCutoffTimings is dropped so that it is rebuilt around the new set.
     */
    @Override
    public void setTODCutoffTimings(Set<TODCutoffTiming> todTimings) {
        this.todTimings.setValue(todTimings);
        this.oTodCutoffTimings = null;
    }

    @Override
    public boolean isTODCutoffTimingEnabled() {
        // Cutoff timing counts as enabled as soon as at least one timing is stored.
        return getTODCutoffTimings().size() > 0 ;
    }

    /**
     * @return Returns the todTimeZone.
     */
    @Override
    public String getTodTimeZone() {
        return todTimeZone;
    }

    /**
     * @param todTimeZone The todTimeZone to set.
     */
    @Override
    public void setTodTimeZone(String todTimeZone) {
        this.todTimeZone = todTimeZone;
    }

    @Override
    public MulticastGroup getMulticastGroup() {
        // The holder is created in the constructor, so no null check is needed here.
        return (MulticastGroup) multicastGroup.getValue();
    }

    @Override
    public void setMulticastGroup(MulticastGroup multicastGroup) {
        this.multicastGroup.setValue(multicastGroup);
    }

    @Override
    public int getDcCode() {
        return dcCode;
    }

    @Override
    public void setDcCode(int dcCode) {
        this.dcCode = dcCode;
    }

    @Override
    public void initTransients() {
        // The superclass initialises first. The getters below then load the holders and build the
        // wrappers and maps ahead of first use.
        super.initTransients();
        getCustomFields();
        getExternalSystemIds();
        // An empty name matches no function here, but the call still walks the whole function list
        // and so builds its wrapper.
        getOrganizationFunction("");
        getBrokerOrganization();
        getRealLP();
        getDefaultDealingEntity();
        getDefaultSEFDealingEntity();
        getDefaultDealingUser();
        getLegalEntities();
        getPriceRegenerationParameters();
        // Calling with an empty classification builds the relationship wrapper, relatedOrgMap,
        // orgRelMap and the trading-party wrapper as a side effect.
        getTradingParties("");
        // The role-function caches are assigned directly, so a function that is missing leaves its
        // field null.
        this.brokerOrgFunction = (BrokerOrganizationFunction)
                getOrganizationFunction("BROKER");
        this.creditLimitOrgFunction = (CreditLimitOrgFunction)
                getOrganizationFunction("CREDIT");
        this.providerOrgFunction = (ProviderOrgFunction)
                getOrganizationFunction("PROVIDER");
        this.pbOrgFunction = (PrimeBrokerOrganizationFunction)
                getOrganizationFunction("PRIMEBROKER");
        this.takerOrgFunction = (TakerOrganizationFunction)
                getOrganizationFunction("TAKER");

        // The cache is filled from the holder or from the custom-field fallback, following the
        // same rules as getDefaultDealingUser.
        defaultUser = getDefaultUser();

        defaultLegalEntity = getDefaultLegalEntity();
        defaultSEFLegalEntity = getDefaultSEFLegalEntity();
        // Builds the liquidity provision wrapper.
        getLiquidityProvision();


    }

    @Override
    public String getGroupNumber() {
        return groupNumber;
    }
    @Override
    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    @Override
    public Organization getCutoffOrganization() {
        // The organization itself is returned as its own cutoff organization.
        return this;
    }

	@Override
	public String getSecondaryGroupNumber() {
		return secondaryGroupNumber;
	}

    @Override
    public void setSecondaryGroupNumber(String secondaryGroupNumber) {
		this.secondaryGroupNumber = secondaryGroupNumber;
	}

    @Override
    public VirtualServer getVirtualServer() {
        // The holder was created empty in the constructor, so this returns null until a server is
        // set.
        return (VirtualServer) virtualServer.getValue();
    }

    @Override
    public void setVirtualServer(VirtualServer vs) {
        virtualServer.setValue(vs);
    }

    /**
     * Returns the cached default legal entity when set. setDefaultDealingEntity drops the cache
     * so it is refilled on the next call.
     */
    @Override
    public LegalEntity getDefaultDealingEntity() {
        // The volatile field is read once into a local variable, so a concurrent reset cannot turn
        // it null between the check and the return.
        LegalEntity le = defaultLegalEntity;
        if (le==null) {
            le = getDefaultLegalEntity();
            defaultLegalEntity = le;
        }
        return le;
    }

    @Override
    public LegalEntity getDefaultSEFDealingEntity() {
        // There is no custom-field fallback for the SEF entity, so a null result is not cached and
        // is looked up again on each call.
        LegalEntity le = defaultSEFLegalEntity;
        if (le == null) {
            le = getDefaultSEFLegalEntity();
            defaultSEFLegalEntity = le;
        }
        return le;
    }

    @Override
    public void setDefaultDealingEntity(LegalEntity legalEntity) {
        if (this.defaultDealingEntity == null) {
            this.defaultDealingEntity = new ValueHolder();
        }
        this.defaultDealingEntity.setValue(legalEntity);
        // The cache is cleared after the new value is stored, so the next getter call reads the
        // new holder value.
        defaultLegalEntity = null;
    }

    /**
     * Drops the cached SEF entity so it is refilled on the next call.
     */
    @Override
    public void setDefaultSEFDealingEntity(LegalEntity legalEntity) {
        // The cache is cleared before the holder is written. The next getter call then reloads the
        // value from the holder.
        defaultSEFLegalEntity = null;
        if (this.defaultSEFDealingEntity == null) {
            this.defaultSEFDealingEntity = new ValueHolder();
        }
        this.defaultSEFDealingEntity.setValue(legalEntity);
    }

    @Override
    public User getDefaultDealingUser() {
        User usr = defaultUser;
        // Fills the cache from the holder, or failing that from the custom field, on the first
        // call after a reset or a set.
        if (usr == null) {
            usr = this.getDefaultUser();
            this.defaultUser = usr;
        }
        return usr;
    }

    @Override
    public void setDefaultDealingUser(User user) {
        if (this.defaultDealingUser == null) {
            this.defaultDealingUser = new ValueHolder();
        }
        this.defaultDealingUser.setValue(user);
        // The cache is dropped so the newly stored user is read on the next call.
        defaultUser = null;
    }

    private User getDefaultUser() {
        // The holder wins when it holds a user. Otherwise the value comes from the custom field
        // named in the code, which may itself be null.
        return this.defaultDealingUser != null
                && this.defaultDealingUser.getValue() != null ?
                (User) this.defaultDealingUser.getValue()
                : (User) this.getCustomFieldValue("DirectFX_DefaultDealingUser");
    }

    private LegalEntity getDefaultLegalEntity() {
        // The holder wins when it holds an entity. Otherwise the value is taken from the custom
        // field named in the code.
        return this.defaultDealingEntity != null
                && this.defaultDealingEntity.getValue() != null ?
                (LegalEntity) this.defaultDealingEntity.getValue()
                : (LegalEntity) this.getCustomFieldValue("DirectFX_DefaultDealingEntity");
    }

    private LegalEntity getDefaultSEFLegalEntity() {
        // Returns null whenever the holder is missing or empty; there is no custom-field fallback
        // for the SEF entity.
        return this.defaultSEFDealingEntity != null
                && this.defaultSEFDealingEntity.getValue() != null ?
                (LegalEntity) this.defaultSEFDealingEntity.getValue() : null;
    }


    @Override
    public boolean isSendSpreadsInSTP() {
        return sendSpreadsInSTP;
    }


    @Override
    public void setSendSpreadsInSTP(boolean sendSpreadsInSTP) {
        this.sendSpreadsInSTP = sendSpreadsInSTP;
    }


    @Override
    public boolean isIncludeOrderIdInSTP() {
        return includeOrderIdInSTP;
    }


    @Override
    public void setIncludeOrderIdInSTP(boolean includeOrderId) {
        this.includeOrderIdInSTP = includeOrderId;
    }

    @Override
    public int getExternalAuth(){
        return this.externalAuth;
    }

    @Override
    public void setExternalAuth(int _externalAuth){
        this.externalAuth=_externalAuth;
    }

    // Setting a non-null realLP marks the org as masked; setRealLP(null) unmasks it.
    @Override
    public void setRealLP(Organization realLP) {
        // The holder is created on first use, and passing null later keeps the holder but empties
        // it.
        if (null == this.realLP) {
            this.realLP = new ValueHolder();
        }
        this.realLP.setValue(realLP);

        // keep the persisted masked flag in sync with realLP
        if ( null != realLP ) {
            this.masked = true ;
        }else{
            this.masked = false;
        }
    }

    @Override
    public Organization getRealLP() {
        return this.realLP != null ?
                (Organization)this.realLP.getValue() : null;
    }

    @Override
    public Collection<Organization> getMaskedLP() {
        if (this.oMaskedLP == null) {
            // Built with a false third argument over the holder's list of masked organizations.
            this.oMaskedLP = new OwnedEntityCollectionC(this,
                    (Collection) this.maskedLP.getValue(), false);
        }
        return this.oMaskedLP;
    }

    @Override
    public void setMaskedLP(Collection<Organization> orgs) {
        // Replaces the masked LPs through the wrapper. A null argument leaves them empty.
        getMaskedLP().clear();
        if (orgs != null) {
            getMaskedLP().addAll(orgs);
        }
    }

    @Override
    public boolean isDisplayOrderProvider() {
        // True only when none of the six flags holds: not an external provider, ECN, broker,
        // masked organization, clearing house or prime broker.
        return !isExternalProvider() && !isECN() && !isBroker()
                && !isMasked() && !isClearingHouse() && !isPrimeBroker();
    }

    @Override
    public boolean isPersistentOrderEnabled() {
        return persistentOrderEnabled;
    }

    @Override
    public void setPersistentOrderEnabled(boolean persistentOrder) {
        this.persistentOrderEnabled = persistentOrder;
    }

    @Override
    public boolean isNettingGroupByLE() {
		return nettingGroupByLE;
	}

	@Override
	public void setNettingGroupByLE(boolean nettingGroupByLE) {
		this.nettingGroupByLE = nettingGroupByLE;
	}

	@Override
	public boolean isNettingGroupByTP() {
		return nettingGroupByTP;
	}

	@Override
	public void setNettingGroupByTP(boolean nettingGroupByTP) {
		this.nettingGroupByTP = nettingGroupByTP;
	}

	@Override
	public boolean isAutoNettingOrg() {
        return autoNettingOrg;
    }

    @Override
    public void setAutoNettingOrg(boolean autoNettingOrg) {
        this.autoNettingOrg = autoNettingOrg;
    }
    @Override
    public boolean isAutoNettingCptyOrg() {
        return autoNettingCptyOrg;
    }

    @Override
    public void setAutoNettingCptyOrg(boolean autoNettingCptyOrg) {
        this.autoNettingCptyOrg = autoNettingCptyOrg;
    }
    @Override
    public boolean isCancelOrdersOnUserInactivation() {
        return cancelOrdersOnUserInactivation;
    }

    @Override
    public void setCancelOrdersOnUserInactivation(boolean cancel) {
        this.cancelOrdersOnUserInactivation = cancel;
    }

    @Override
    public String getFIXSTPSession() {
        return FIXSTPSession;
    }

    @Override
    public void setFIXSTPSession(String session) {
        this.FIXSTPSession = session;
    }

    @Override
    public boolean isProvisioned() {
           // True only when a provider function named "PROVIDER" exists and reports that it is
           // dynamically provisioned.
           OrganizationFunction providerOrgFunction = getProviderOrgFunction();
           return providerOrgFunction != null
                  && providerOrgFunction.isDynamicProvisioned();
    }

    @Override
    public int getIntraFloorSTPFlag() {
        return intraFloorSTPFlag;
    }

    @Override
    public void setIntraFloorSTPFlag(int flag) {
        this.intraFloorSTPFlag = flag;
    }

    @Override
    public String getLEI() {
        return LEI;
    }

    @Override
    public void setLEI(String anLEI) {
        LEI = anLEI;
    }

    @Override
    public boolean isShowMaskLP() {
        return this.showMaskLP;
    }

    @Override
    public void setShowMaskLP(boolean show) {
        this.showMaskLP = show;
    }

    @Override
    public boolean isShowSEF() {
        return this.showSEF;
    }

    @Override
    public void setShowSEF(boolean show) {
        this.showSEF = show;
    }

    @Override
    public boolean isMaskLPProvisioning() {
        return this.maskLPProvisioning;
    }

    @Override
    public void setMaskLPProvisioning(boolean provisioning) {
        this.maskLPProvisioning = provisioning;
    }

    @Override
    public boolean isMaskLPCurrencyPairs() {
        return this.maskLPCurrencyPairs;
    }

    @Override
    public void setMaskLPCurrencyPairs(boolean currencyPairs) {
        this.maskLPCurrencyPairs = currencyPairs;
    }

    @Override
    public boolean isMatrixOrg() {
        return this.isMatrixOrg;
    }

    @Override
    public void setMatrixOrg(boolean matrixOrg) {
        this.isMatrixOrg = matrixOrg;
    }

    @Override
    public boolean isInterimLEI() {
        return this.interimLEI;
    }

    @Override
    public void setInterimLEI(boolean interimLEI) {
        this.interimLEI = interimLEI;
    }

    @Override
    public boolean isPreTradeAllocation() {
        return this.preTradeAllocation;
    }

    @Override
    public void setPreTradeAllocation(boolean preTradeAllocation) {
        this.preTradeAllocation = preTradeAllocation;
    }

    @Override
    public boolean isPostTradeAllocation() {
        return this.postTradeAllocation;
    }

    @Override
    public void setPostTradeAllocation(boolean postTradeAllocation) {
        this.postTradeAllocation = postTradeAllocation;
    }

    @Override
    public String getClientTag() {
        return this.clientTag;
    }

    @Override
    public void setClientTag(String clientTag) {
        this.clientTag = clientTag;
    }

    @Override
    public Collection<LiquidityProvision> getLiquidityProvision() {

        // Built with a false third argument and reused until resetTransients clears it.
        if (null == this.oLiquidityProvisionRules) {
            this.oLiquidityProvisionRules = new OwnedEntityCollectionC(this,
                    (Collection)this.liquidityProvisionRules.getValue(), false);

        }
        return this.oLiquidityProvisionRules;
    }

    @Override
    public void addLiquidityProvision(LiquidityProvision liquidityProvision) {
       if (null != liquidityProvision) {
          // replace any existing provision with the same object id
          Iterator<LiquidityProvision> itr = getLiquidityProvision().iterator ();
          while (itr.hasNext()) {
              // Provisions are matched by object id, not by equals, so a different instance with
              // the same id counts as a match.
              final long objectId = (itr.next()).getObjectId();
              if ( objectId == liquidityProvision.getObjectId()) {
                  // The iterator's own remove is used so the collection is not changed while a
                  // for-each loop is walking it. The loop stops after the first match.
                  itr.remove();
                  break;
              }
          }
          // The new provision is added whether or not an older one was removed above.
          getLiquidityProvision().add(liquidityProvision);
       }
    }

    @Override
    public void removeLiquidityProvision(LiquidityProvision liquidityProvision) {

        if (null != liquidityProvision) {
            // Removal here uses the collection's own matching, unlike the object-id match in
            // addLiquidityProvision.
            getLiquidityProvision().remove(liquidityProvision);
        }
    }

    @Override
    public void setLiquidityProvision(Collection<LiquidityProvision> liquidityProvision ) {

        // Clears and refills the provisions through the wrapper. A null argument leaves none.
        getLiquidityProvision().clear();
        if (null != liquidityProvision) {
            getLiquidityProvision().addAll(liquidityProvision);
        }
    }

    @Override
    public OrganizationRelationship getOrgRelationship(Organization org,String clsf) {
        OrganizationRelationship orgRel = null;
        // A null organization or classification returns null without touching the maps.
        if (org != null && clsf != null) {
            Map<String, OrganizationRelationship> relMap =
                this.orgRelMap.get(org.getShortName());
            // The cache is keyed by the organization's short name and then by classification. A
            // hit skips the scan.
            if (relMap != null) {
                orgRel = relMap.get(clsf);
            }
            if (orgRel == null) {
                for (Object item : getOrganizationRelationships()) {
                    OrganizationRelationship or =
                        (OrganizationRelationship) item;
                    // On a cache miss, the organization is matched with isSameAs and the
                    // classification by short name. A result found this way is not added to the
                    // cache.
                    if (org.isSameAs(or.getRelatedOrganization()) && clsf.equals(or.getClassification().getShortName())) {
                        orgRel = or;
                        break;
                    }
                }
            }
        }
        return orgRel;
    }

    @Override
    public User getUser(String userName) {
        User usr = null;
        if (userName != null) {
            // Checks userMap first. A null name returns null.
            usr = this.userMap.get(userName);
            if (usr == null) {
                // Falls back to scanning for users missing from the map, comparing short names
                // exactly.
                for (User user: getUsers()) {
                    if (user.getShortName().equals(userName)) {
                        usr = user;
                        break;
                    }
                }
            }
        }
        return usr;
    }

    @Override
    public boolean isIncludeSDInfo() {
        return this.includeSDInfo;
    }

    @Override
    public void setIncludeSDInfo(boolean includeSDInfo) {
        this.includeSDInfo = includeSDInfo;
    }

    /**
     * Orders provisions by ascending sort order.
     */
    private static final Comparator<LiquidityProvision>
    LIQUIDITY_PROVISIONING_SORTORDER_COMPARATOR =
        new Comparator<LiquidityProvision>() {
        @Override
        public int compare(LiquidityProvision object1,
                           LiquidityProvision object2) {
            // A negative result puts the first provision earlier. For example, sort orders 3 and 5
            // give -2, so 3 comes first.
            return object1.getSortOrder() - object2.getSortOrder();
        }
    };

    /**
     * Liquidity provisions kept ordered by their sort order.
     */
    public static class LiquidityProvisioningCollection extends
        TreeSet<LiquidityProvision>  {

        /**
         * Two provisions with equal sort order compare as 0, so this TreeSet treats them as
         * duplicates and keeps only the first one added.
         */
        public LiquidityProvisioningCollection() {
            super(LIQUIDITY_PROVISIONING_SORTORDER_COMPARATOR);
        }
    }
}
