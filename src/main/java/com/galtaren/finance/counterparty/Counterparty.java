package com.galtaren.finance.counterparty;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.dealing.TradeChannelSupport;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.instrument.InstrumentConvention;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.user.Address;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * A named trading party owned by an organization, with contacts, parent and child links, address
 * and STP settings.
 */
public interface Counterparty extends NamedEntity {

    /**
     * STP setting codes: 0 means default, 1 means no, 2 means yes; the stored ints take these
     * values.
     */
    public final static int DEFAULT_STP_DOWNLOAD_ENABLED = 0;

    public final static int NO_STP_DOWNLOAD_ENABLED = 1;

    public final static int YES_STP_DOWNLOAD_ENABLED = 2;

    public final static int DEFAULT_SHOW_ORIG = 0;

    public final static int NO_SHOW_ORIG = 1;

    public final static int YES_SHOW_ORIG = 2;

    /**
     * STP download perspective codes: 0 default, 1 maker, 2 taker.
     */
    public final static int DEFAULT_STP_DOWNLOAD_PERSPECTIVE = 0;

    public final static int MAKER_STP_DOWNLOAD_PERSPECTIVE = 1;

    public final static int TAKER_STP_DOWNLOAD_PERSPECTIVE = 2;

    /**
     * Originating detail codes 0 to 3, used by getSTPOriginatingDetails.
     */
    public final static int DEFAULT_ORIGINATING_DETAILS = 0;

    public final static int ORGANIZATIION_ORIGINATING_DETAILS = 1;

    public final static int TRADING_PARTY_ORIGINATING_DETAILS = 2;

    public final static int COVERED_TRADE_COUNTERPARTY_DETAILS = 3;

    /**
     * Obtain this counter party's business center.
     * 
     * @return business center.
     */
    public BusinessCenter getBusinessCenter();

    /**
     * Set this counter party's business center.
     * 
     * @param aBusinessCenter
     *            business center.
     */
    public void setBusinessCenter(BusinessCenter aBusinessCenter);
    
    /**
     * @return reference to the collection with contacts.
     */
    public Collection getContacts();

    /**
     * @return reference to the counterparty classification.
     */
    public CounterpartyClassification getClassification();

    /**
     * @return reference to the collection with child relationships (elements of the class 
     * b: CounterpartyParentRelationship).
     */
    public Collection getChildRelationships();

    /**
     * @return    reference to the collection with parent relationships (elements of the class:
     *            CounterpartyParentRelationship)
     */
    public Collection getParentRelationships();

    /**
     * @param aContacts reference to the collection with contacts.
     */
    public void setContacts(Collection aContacts);

    /**
     * @param aCptyClassification new counterparty classification.
     */
    public void setClassification(CounterpartyClassification aCptyClassification);

    /**
     * @param aParentRelationships new collection of the parent relationships.
     */
    public void setParentRelationships(Collection aParentRelationships);

    /**
     * @param child counterparty.
     * @return true if it is directly connected to parent.
     */
    public boolean isParentOf(Counterparty child);

    /**
     * @param cpty counterparty.
     * @return true if the parent or or grand parent.
     */
    public boolean isAncestorOf(Counterparty cpty);

    /**
     * @param parent counterparty.
     * @return true if it is directly connected to parent.
     */
    public boolean isChildOf(Counterparty parent);

    /**
     * @param aCpty counterparty.
     * @return true if it is child or grand child.
     */
    public boolean isDescendantOf(Counterparty aCpty);

    /**
     * The counterparty itself implements Address, so this may return the same object.
     */
    public Address getAddress();

    /**
     * @return organization that defines this counterparty.
     */
    public Organization getOrganization();

    public void setOrganization(Organization anOrg);

    /**
     * @return  a collection with individual instrument conventions for this counter party. 
     */
    public Collection getInstrumentConventions();

    /**
     * Set new set of instrument conventions.
     */
    public void setInstrumentConventions(Collection aConventions);

    /**
     * @param anInstrument instrument to find
     * @return instrument convention within this counter party with given instrument.   
     */
    public InstrumentConvention getInstrumentConvention(Instrument anInstrument);

    public void setSTPEnabled(int STPEnabled);
    public int getSTPEnabled();
    public int getShowOrigCptyUserInSTP();
    public void setShowOrigCptyUserInSTP(int showOrigCptyUserInSTP);
    public int getSTPDownloadPerspective();
    public void setSTPDownloadPerspective(int STPDownloadPerspective);
    public int getSTPOriginatingDetails();
    public void setSTPOriginatingDetails(int STPOriginatingDetails);
    public void setStpDownloadFormat(String aFormat);
    public String getStpDownloadFormat();
    public void setStpDownloadQueue(String aStpDownloadQueue);
    public String getStpDownloadQueue();
    public boolean isPrimeBrokerSTPEnabled();
    public void setPrimeBrokerSTPEnabled(boolean prime);
    public boolean isSendSpreadsInSTP();

    public void setSendSpreadsInSTP(boolean sendSpreads);
    public String getSTPMappingExternalName();
    public void setSTPMappingExternalName(String externalName);
    public String getSTPMappingExternalFullName();
    public void setSTPMappingExternalFullName(String externalFullName);
    public String getFIXSTPSession();
    public void setFIXSTPSession(String session);

    /**
     * @return Legal Identifier if counterparty has one, null otherwise
     */
    public String getLEI();
    /**
     * Set the Legal Identifier for this counterparty
     * @param LEI a Legal Identifier
     */
    public void setLEI(String LEI);
    public TradeChannelSupport getTradeChannelSupport();
    public void setTradeChannelSupport(TradeChannelSupport support);
    // is LEI imported from other source and consistency with LEI is not guaranteed?
    public void setInterimLEI(boolean interimLEI);
    public boolean isInterimLEI();
    
    /**
     * SEF type codes: 0 none, 1 SEF member, 2 permissive SEF member, 3 clearing member.
     */
    public void setSEFType(int SEFType);
    public int getSEFType();
    public boolean isSEFMember();
    public boolean isPermissiveSEFMember();
    /**
     * "Y" for a SEF member or permissive SEF member, otherwise "N".
     */
    public String getSEFRelation();
    /**
     * Replaces any existing SEF parent relationship; passing null only removes it.
     */
    public void setSEFParentCounterparty(Counterparty SEFParentCounterparty);
    public Counterparty getSEFParentCounterparty();
    public String getSEFTypeStr();
}
