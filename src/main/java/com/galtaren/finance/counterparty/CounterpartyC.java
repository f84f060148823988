/*
 * Counterparty entity that is also its own Address, holding its organization, classification,
 * contacts, relationships, instrument conventions and business center in EclipseLink value holders
 * that are mostly created on first use. Contacts and parent relationships are handed out through
 * OwnedEntityCollectionC wrappers cached in transient fields; resetTransients drops the wrappers
 * so the next access wraps the holder's current list. Parent and child relationship lists link
 * counterparties into a hierarchy that the ancestor and descendant checks walk recursively, and
 * the SEF parent is kept as one parent relationship whose classification short name is
 * "SEFParent". Address lines are trimmed and length-checked on set, while the STP, LEI and SEF
 * settings are plain fields.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.SEF.SEFUtilC;
import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.TradeChannelSupport;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.instrument.InstrumentConvention;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.user.Address;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementing Address lets getAddress return this object, so the address lines, postal code and
 * country are fields of the counterparty itself.
 */
public class CounterpartyC extends NamedEntityC implements Counterparty,
        Address {

    /**
     * Returned by getLongNameMaxLength; because it is static and not final, assigning it changes
     * the limit for every instance at once.
     */
    public static int COUNTERPARTY_LONG_NAME_LENGTH_LIMIT = 128;

    /**
     * Instances of this class represent objects that govern credit transactions with another party.
     * These objects are used in conjunction with specific transactions to establish credit limits,
     * credit counter parties, and riskparties.
     */

    private ValueHolderInterface classification;

    /**
     * Holds CounterpartyParentRelationship entries read by isParentOf and isAncestorOf through
     * their getChild side.
     */
    private ValueHolderInterface childRelationships;

    /**
     * Raw list behind the oParents wrapper; besides ordinary parent links it also holds the
     * "SEFParent" entry.
     */
    private ValueHolderInterface parentRelationships;

    private ValueHolderInterface contacts;

    /**
     * Created in the constructor, so getOrganization never dereferences a null holder, unlike
     * classification and businessCenter, which stay null until first set.
     */
    private ValueHolderInterface organization;

    /**
     * Holds one of the *_STP_DOWNLOAD_ENABLED codes from Counterparty; 0 means the default
     * setting.
     */
    private int STPEnabled = DEFAULT_STP_DOWNLOAD_ENABLED;

    private String stpDownloadFormat;

    private String stpDownloadQueue;

    private int showOrigCptyUserInSTP = DEFAULT_SHOW_ORIG;

    private int STPDownloadPerspective = DEFAULT_STP_DOWNLOAD_PERSPECTIVE;

    private int STPOriginatingDetails = DEFAULT_ORIGINATING_DETAILS;

    /**
     * The only boolean here that starts as true.
     */
    private boolean primeBrokerSTPEnabled = true;

    private boolean sendSpreadsInSTP;

    private boolean SEFEnabled;

    /**
     * Codes read by getSEFTypeStr: 0 none, 1 SEF member, 2 permissive SEF member, 3 clearing
     * member.
     */
    private int SEFType;
    
    //user editable tradeChannelSupport
    private TradeChannelSupport tradeChannelSupport;
    
    /**
     * A set of default instrument conventions used in trading with this counter party.
     */
    private ValueHolderInterface instrumentConventions;

    /**
     * Stays null until setBusinessCenter, and the getter then returns null rather than creating a
     * holder.
     */
    private ValueHolderInterface businessCenter;

    private String addressLine1;

    private String addressLine2;

    private String addressLine3;

    private String addressLine4;

    private String postalCode;

    private String country;

    /**
     * Wrapper over the contacts list, built on the first getContacts call and cleared by
     * resetTransients.
     */
    private transient OwnedEntityCollectionC oContacts;

    /**
     * Same caching rule as oContacts, applied to the parent relationships list.
     */
    private transient OwnedEntityCollectionC oParents;

    private String STPMappingExternalName;

    private String STPMappingExternalFullName;

    private String FIXSTPSession;
    
    private String LEI;
	private boolean interimLEI;

    /**
     * Only the organization holder is built here; the other holders are created lazily by their
     * accessors.
     */
    public CounterpartyC() {
        this.organization = new ValueHolder();
        addressLine1 = null;
        addressLine2 = null;
        addressLine3 = null;
        addressLine4 = null;
        postalCode = null;
        country = null;
        STPMappingExternalName = null;
        STPMappingExternalFullName = null;

    }

    /**
     * Clearing both wrappers makes the next getter wrap whatever list the holder then contains,
     * for example after the holder's value has been replaced.
     */
    @Override
    public void resetTransients() {
        super.resetTransients();
        this.oContacts = null;
        this.oParents = null;
    }

    /**
     * Obtain this counter party's business center.
     * 
     * @return business center.
     */
    public BusinessCenter getBusinessCenter() {
        return businessCenter != null ? (BusinessCenter) businessCenter
                .getValue() : null;
    }

    /**
     * Set this counter party's business center.
     * 
     * @param anOrg
     *            business center.
     */
    public void setBusinessCenter(BusinessCenter anOrg) {
        // The holder is created on the first set; later calls reuse it.
        if (businessCenter == null)
            businessCenter = new ValueHolder();
        businessCenter.setValue(anOrg);
    }

    /**
     * @return reference to the organization as a Side.
     */
    public Organization getOrganization() {
        return (Organization) organization.getValue();
    }

    /**
     * @param anOrg organization to set.
     */
    public void setOrganization(Organization anOrg) {
        organization.setValue(anOrg);
    }

    /**
     * @return reference to the collection with contacts.
     */
    public Collection getContacts() {
        // The first call creates the holder with an empty ArrayList if none exists and wraps its
        // value with this as owner; later calls return the same wrapper until resetTransients.
        if (oContacts == null) {
            if (contacts == null)
                contacts = new ValueHolder(new ArrayList());
            oContacts = new OwnedEntityCollectionC(this, (Collection) contacts
                    .getValue());
        }
        return oContacts;
    }

    /**
     * @param aContacts reference to the collection with contacts.
     */
    public void setContacts(Collection aContacts) {
        // Contents are copied into the existing wrapped list rather than replacing it, so the
        // holder keeps its list; passing null leaves it empty.
        getContacts().clear();
        if (aContacts != null) {
            getContacts().addAll(aContacts);
        }
    }

    public void addContact(CounterpartyContact contact) {
        getContacts().add(contact);
    }

    /**
     * @return reference to the counterparty classification.
     */
    public CounterpartyClassification getClassification() {
        // Null-safe: an unset holder yields null instead of creating one.
        return classification != null ? (CounterpartyClassification) classification
                .getValue()
                : null;
    }

    /**
     * @return    reference to the collection with parent relationships (elements of the class:
     *            CounterpartyParentRelationship)
     */
    public Collection getParentRelationships() {
        // Follows the same lazy holder-and-wrapper pattern as getContacts, with this as owner of
        // each relationship.
        if (oParents == null) {
            if (parentRelationships == null)
                parentRelationships = new ValueHolder(new ArrayList());
            oParents = new OwnedEntityCollectionC(this,
                    (Collection) parentRelationships.getValue());
        }
        return oParents;
    }

    /**
     * @param c    new collection of the parent relationships.
     */
    public void setParentRelationships(Collection c) {
        getParentRelationships().clear();
        if (c != null) {
            getParentRelationships().addAll(c);
        }
    }

    public void addParentRelationship(CounterpartyParentRelationship r) {
        getParentRelationships().add(r);
    }

    /**
     * @return reference to the collection with child relationships (elements of the class 
     * b: CounterpartyParentRelationship).
     */
    public Collection getChildRelationships() {
        // Returned as the holder's own list with no OwnedEntityCollectionC wrapper, unlike the
        // parent relationships.
        if (childRelationships == null)
            childRelationships = new ValueHolder(new ArrayList());
        return (Collection) childRelationships.getValue();
    }

    /**
     * @param aCounterpartyClassification new counterparty classification.
     */
    public void setClassification(CounterpartyClassification aCounterpartyClassification) {
        if (classification == null)
            classification = new ValueHolder();
        classification.setValue(aCounterpartyClassification);
    }

    /**
     * Turns on custom fields; newCustomField builds them through CounterpartyFactory.
     */
    protected boolean supportsCustomFieldFeature() {
        return true;
    }

    public CustomField newCustomField(String key, Object value) {
        return CounterpartyFactory.newCustomField(key, value);
    }

    /**
     * @param cpty counterparty.
     * @return true if it is directly connected to parent.
     */
    public boolean isParentOf(Counterparty cpty) {
        // Checks direct children only, comparing by reference (==) rather than equals.
        for (Iterator iter = getChildRelationships().iterator(); iter.hasNext();) {
            Counterparty kid = ((CounterpartyParentRelationship) iter
                    .next()).getChild();
            if (kid == cpty) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param cpty counterparty.
     * @return true if the parent or or grand parent.
     */
    public boolean isAncestorOf(Counterparty cpty) {
        // Depth-first walk down the child links. For A→B→C, A.isAncestorOf(C) sees that B is not
        // C, then B.isAncestorOf(C) finds C and returns true. There is no visited set, so the walk
        // relies on the hierarchy having no cycles.
        for (Iterator iter = getChildRelationships().iterator(); iter.hasNext();) {
            Counterparty kid = ((CounterpartyParentRelationship) iter
                    .next()).getChild();
            if ((kid == cpty) || kid.isAncestorOf(cpty)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param cpty counterparty.
     * @return true if it is directly connected to parent.
     */
    public boolean isChildOf(Counterparty cpty) {
        // Compares each parent by reference; the SEF parent relationship is in this list too, so
        // isChildOf is true for the SEF parent.
        for (Iterator iter = getParentRelationships().iterator(); iter
                .hasNext();) {
            Counterparty obj = ((CounterpartyParentRelationship) iter
                    .next()).getParent();
            if (obj == cpty) {
                // found
                return true;
            }
        }

        return false;
    }

    /**
     * @param cpty counterparty.
     * @return true if it is child or grand child.
     */
    public boolean isDescendantOf(Counterparty cpty) {
        // Mirror of isAncestorOf that climbs parent links recursively, including SEF parent links,
        // under the same no-cycle precondition.
        for (Iterator iter = getParentRelationships().iterator(); iter
                .hasNext();) {
            Counterparty obj = ((CounterpartyParentRelationship) iter
                    .next()).getParent();
            if ((obj == cpty) || obj.isDescendantOf(cpty)) {
                return true;
            }
        }

        return false;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getAddressLine3() {
        return addressLine3;
    }

    public String getAddressLine4() {
        return addressLine4;
    }

    /**
     * All four address setters go through validatedAddressLine, so a rejected line leaves the old
     * value in place.
     */
    public void setAddressLine1(String aString) {
        addressLine1 = validatedAddressLine(aString);
    }

    public void setAddressLine2(String aString) {
        addressLine2 = validatedAddressLine(aString);
    }

    public void setAddressLine3(String aString) {
        addressLine3 = validatedAddressLine(aString);
    }

    public void setAddressLine4(String aString) {
        addressLine4 = validatedAddressLine(aString);
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Postal code and country are stored as given, with no trimming or length check.
     */
    public void setPostalCode(String aString) {
        postalCode = aString;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String aCountry) {
        this.country = aCountry;
    }

    public Address getAddress() {
        return this;
    }

    /**
     * Null passes through unchanged. Any other value is trimmed first and then rejected if longer
     * than 45 characters, so surrounding spaces never count: "  10 Main St  " is stored as "10
     * Main St", while a 46-character line throws with the trimmed text.
     */
    private String validatedAddressLine(String aString) {
        if (aString != null) {
            aString = aString.trim();
            if (aString.length() > 45)
                throw new ContactAddressLengthException(aString);
        }
        return aString;
    }

    /**
     * The organization is updated only when the owner is an Organization; other owners reach just
     * super.setOwner, while getOwner keeps reporting the organization.
     */
    public void setOwner(Entity e) {
        super.setOwner(e);
        if (e instanceof Organization)
            setOrganization((Organization) e);
    }

    public Entity getOwner() {
        return getOrganization();
    }

    /**
     * @return  a collection with individual instrument conventions for this counter party. 
     */
    public Collection getInstrumentConventions() {
        // Both the holder and its value are checked because setInstrumentConventions can store
        // null; either gap is repaired with an empty list.
        if (instrumentConventions == null)
            instrumentConventions = new ValueHolder(new ArrayList());
        if (instrumentConventions.getValue() == null) {
            instrumentConventions.setValue(new ArrayList());
        }
        return (Collection) instrumentConventions.getValue();
    }

    /**
     * Set new set of instrument conventions.
     */
    public void setInstrumentConventions(Collection aConventions) {
        // Stores the given collection as the holder's value instead of copying into the current
        // list as setContacts does; a null value is replaced by an empty list on the next get.
        update();

        if (instrumentConventions == null)
            instrumentConventions = new ValueHolder(new ArrayList());
        instrumentConventions.setValue(aConventions);
    }

    /**
     * @param instr instrument to find
     * @return instrument convention within this counter party with given instrument.   
     */
    public InstrumentConvention getInstrumentConvention(Instrument instr) {
        // Returns the first convention whose instrument is the same reference or isSameAs the
        // argument, and null when none matches.
        for (Iterator iter = getInstrumentConventions().iterator(); iter
                .hasNext();) {
            InstrumentConvention ic = (InstrumentConvention) iter.next();
            if ((instr == ic.getInstrument())
                    || ic.getInstrument().isSameAs(instr))
                return ic;
        }
        return null;
    }

    /**
     * STP codes are stored without a range check against the constants in Counterparty.
     */
    public void setSTPEnabled(int STPEnabled) {
        this.STPEnabled = STPEnabled;
    }

    public int getSTPEnabled() {
        return STPEnabled;
    }

    public int getSTPDownloadPerspective() {
        return this.STPDownloadPerspective;
    }

    public void setSTPDownloadPerspective(int STPDownloadPerspective) {
        this.STPDownloadPerspective = STPDownloadPerspective;
    }

    public int getShowOrigCptyUserInSTP() {
        return this.showOrigCptyUserInSTP;
    }

    public void setShowOrigCptyUserInSTP(int showOrigCptyUserInSTP) {
        this.showOrigCptyUserInSTP = showOrigCptyUserInSTP;
    }

    public int getSTPOriginatingDetails() {
        return this.STPOriginatingDetails;
    }

    public void setSTPOriginatingDetails(int STPOriginatingDetails) {
        this.STPOriginatingDetails = STPOriginatingDetails;
    }

    public String getStpDownloadFormat() {
        return stpDownloadFormat;
    }

    public void setStpDownloadFormat(String stpDownloadFormat) {
        this.stpDownloadFormat = stpDownloadFormat;
    }

    public String getStpDownloadQueue() {
        return stpDownloadQueue;
    }

    public void setStpDownloadQueue(String stpDownloadQueue) {
        this.stpDownloadQueue = stpDownloadQueue;
    }

    public boolean isPrimeBrokerSTPEnabled() {
        return primeBrokerSTPEnabled;
    }

    public void setPrimeBrokerSTPEnabled(boolean enabled) {
        primeBrokerSTPEnabled = enabled;
    }

    public boolean isSendSpreadsInSTP() {
        return sendSpreadsInSTP;
    }

    public void setSendSpreadsInSTP(boolean sendSpreadsInSTP) {
        this.sendSpreadsInSTP = sendSpreadsInSTP;
    }

    public String getSTPMappingExternalName() {
        return STPMappingExternalName;
    }

    public void setSTPMappingExternalName(String externalName) {
        STPMappingExternalName = externalName;
    }

    public String getSTPMappingExternalFullName() {
        return STPMappingExternalFullName;
    }

    public void setSTPMappingExternalFullName(String externalFullName) {
        STPMappingExternalFullName = externalFullName;
    }

    public String getFIXSTPSession() {
        return FIXSTPSession;
    }

    /**
     * Set the FIX STP Session name.
     * @param session a sesion name
     */
    public void setFIXSTPSession(String session) {
        FIXSTPSession = session;
    }
	
	/**
     * @return Legal Identifier if counterparty has one, null otherwise
     */
    public String getLEI() {
		return LEI;
	}
	
    /**
     * Set the Legal Identifier for this counterparty
     * @param anLEI a Legal Identifier
     */
	public void setLEI(String anLEI) {
		LEI = anLEI;
	}

    /**
     * After the first read this never returns null; a null passed to the setter is replaced by a
     * new default from DealingFactory on the next get.
     */
    public TradeChannelSupport getTradeChannelSupport() {
    	// if not set for some reason, initialize!
    	if (tradeChannelSupport == null)
    		tradeChannelSupport = DealingFactory.newTradeChannelSupport();
		return tradeChannelSupport;
	}

	public void setTradeChannelSupport(TradeChannelSupport support) {
		this.tradeChannelSupport = support;
	}

	/**
	 * Overrides the inherited long-name limit with the shared static value, 128 unless reassigned.
	 */
	protected int getLongNameMaxLength() {
        return COUNTERPARTY_LONG_NAME_LENGTH_LIMIT;
    }
	
	public void setInterimLEI(boolean interimLEI){
		this.interimLEI = interimLEI; 
	}
	 
    public boolean isInterimLEI(){
		return interimLEI;
	}

	/**
	 * Always false for counterparties.
	 */
	public boolean isSDRDownload()
	{
		return false;
	}
	public void setSEFType(int SEFType)
	{
		this.SEFType=SEFType;
	}
	public int getSEFType() {
		return SEFType;
	}
	/**
	 * Maps the SEF code to its label; any code other than 0 to 3 yields null.
	 */
	public String getSEFTypeStr() {
		int sefType = 0;
		sefType = getSEFType();
		if(sefType==0) {
			return "NONE";
		}
		else if(sefType==2) {
			return "PERMISSIVESEFMEMBER";
		}
		else if(sefType==1) {
			return "SEFMEMBER";
		}
		else if(sefType==3) {
			return "CLEARINGMEMBER";
		}
		return null;
	}
	public boolean isSEFMember()
	{
		// Compares by code: 1 is a member and 2 is a permissive member; getSEFRelation gives "Y"
		// for either and "N" for 0, 3 or any other value.
		return SEFType == 1? true : false;
	}
	public boolean isPermissiveSEFMember()
	{
		return SEFType == 2? true : false;
	}
	public String getSEFRelation()
	{
		return isSEFMember() || isPermissiveSEFMember() ? "Y": "N";
	}
	public void setSEFParentCounterparty(Counterparty SEFParentCounterparty)
	{
		// Uses the SEF parent classification supplied by SEFUtilC.
		setSEFParentCounterparty(SEFParentCounterparty, SEFUtilC.getSEFParentRelationshipClassification());
	}
	public void setSEFParentCounterparty(Counterparty SEFParentCounterparty, ParentRelationshipClassification type)
	{
		// Drops the first existing entry whose classification short name is "SEFParent", whatever
		// type is passed, then adds the new link. getSEFParentCounterparty finds the new entry
		// only if the type's short name is also "SEFParent".
		Collection<CounterpartyParentRelationship> parentRelationships = getParentRelationships();
		for(CounterpartyParentRelationship parentRelationship : parentRelationships)
		{
			if("SEFParent".equals(parentRelationship.getClassification().getShortName()))
			{
				// Leaving the loop right after the remove means the iterator never advances past
				// the change, and at most one SEF entry is dropped.
				parentRelationships.remove(parentRelationship);
				break;
			}
		}
		// A null parent clears the SEF link without adding a new one.
		if(SEFParentCounterparty==null) return;
		CounterpartyParentRelationship SEFParentRelationship = new CounterpartyParentRelationshipC();
		// Only this counterparty's parent list gains the entry; the parent's child relationships
		// are not touched here, so its isParentOf does not see it.
		SEFParentRelationship.setChild(this);
		SEFParentRelationship.setParent(SEFParentCounterparty);
		SEFParentRelationship.setClassification(type);
		parentRelationships.add(SEFParentRelationship);
	}
	public Counterparty getSEFParentCounterparty()
	{
		// Returns the parent of the first "SEFParent" entry, or null when there is none.
		Collection<CounterpartyParentRelationship> parentRelationships = getParentRelationships();
		for(CounterpartyParentRelationship parentRelationship : parentRelationships)
		{
			if("SEFParent".equals(parentRelationship.getClassification().getShortName()))
			{
				return parentRelationship.getParent();
			}
		}
		return null;
	}
}
