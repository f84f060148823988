/*
 * Resolves counterparties across organizations: it maps legal entities and trading parties onto
 * each other, picks the provider-side legal entity a taker deals with, checks two-way
 * relationships, reads STP download settings from custom fields, and finds clearing houses and
 * prime brokers. The methods build on each other. getCounterpartyB takes its stream from
 * getStreamId and can take an entity from getCustomerTradingParty. getAllClearingHousesForLE runs
 * getCounterpartyB against each related provider and passes the pair to getClearingHouse, which
 * hands off to validateAndGetDirectClearingHouse or getClearingHouseInternal; the latter can call
 * itself again through getClearingHouseOfCMs. The only shared mutable state is a lazily fetched
 * trade configuration MBean held in a static field.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.SEF.SEFUtilC;
import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.Stream;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationRelationship;
import com.galtaren.user.User;
import com.galtaren.util.CollectionUtil;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.Triplet;
import com.galtaren.util.Tuple;
import com.galtaren.workgroup.WorkGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;

public class CounterpartyUtilC {
    private static Log log = LogFactory.getLog(CounterpartyUtilC.class);

    /**
     * Download mode value that isDownloadEnabled compares against with a case-sensitive equals;
     * any other mode string means download is off.
     */
    public static final String AUTO_DOWNLOAD = "Automatic";

    /**
     * Organization custom field holding the external system entity; DOWNLOAD_MODE and
     * DOWNLOAD_FORMAT below are read from that entity's own custom fields, not from the
     * organization.
     */
    public static final String DOWNLOAD_EXTERNAL_SYSTEM = "DirectFX_DownloadExtSys";
    public static final String DOWNLOAD_MODE = "DirectFX_TradeDownloadMode";
    public static final String DOWNLOAD_FORMAT = "DirectFX_TradeDownloadFormat";
    public static final String DEFAULT_DEALING_USER = "DirectFX_DefaultDealingUser";
    public static final String DEFAULT_DEALING_ENTITY = "DirectFX_DefaultDealingEntity";
    /**
     * User custom field expected to hold a CounterpartyGroup; getUsersOfLE and
     * getAssociatedLegalEntity cast its value to that type.
     */
    public static final String DEFAULT_ASSOCIATED_ENTITY = "DirectFX_AssociatedLegalEntities";
    /**
     * Trading party custom field expected to hold a LegalEntity; it is read by
     * getBrokerLegalEntity, getCounterpartyB, isValidRelation and getDefaultDealingEntity.
     */
    public static final String TRADING_PARTY_DEFAULT_DEALING_ENTITY = "DirectFX_TradingPartyDefaultDealingEntity";
    /**
     * Trading party custom field expected to hold a List of legal entity short names;
     * isValidRelation checks it with contains on a short name, so entries are compared as strings.
     */
    public static final String RELATED_LEGAL_ENTITY = "DirectFX_RelatedLegalEntity";
    public static final String ALLOWABLE_PERMISSION_GROUPS = "DirectFX_AllowablePermissionGroups";

    /**
     * Relationship classifications. getAllClearingHousesForLE and
     * getPrimeBrokerOrgsInLPRelationships use FI_to_LP to reach provider orgs;
     * getCustomerTradingParty, getTakerOrgGroup and getPrimeBrokerOrgsInFIRelationships use
     * LP_to_FI to reach customer orgs.
     */
    public static final String FI_LP_RELATIONSHIP = "FI_to_LP";
    public static final String LP_FI_RELATIONSHIP = "LP_to_FI";

    
    public static final String SEF_REGTYPE_MSP = "MSP";
    public static final String SEF_REGTYPE_SD = "SD";
    public static final String SEF_REGTYPE_CEU ="CEU";
    
    
    /**
     * Jurisdiction Enum Values
     */
    public static final String JURISDICTION_US = "US";
    public static final String JURISDICTION_EUROPE = "EUROPE";

    public static final int SEFTYPE_NONE = 0;
    public static final int SEFTYPE_SEFMEMBER = 1;
    public static final int SEFTYPE_PERMISSIVE = 2;
    public static final int SEFTYPE_CLEARINGMEMBER = 3;

    /**
     * Starts out null and is filled on first use by getTradeConfigurationMBean; later calls reuse
     * the same instance.
     */
    protected static TradeConfigurationMBean tradeConfigMBean = null;

    /**
     * A null user yields null instead of an exception.
     */
    public static LegalEntity getUserDefaultLegalEntity(User aUser) {
        return ((aUser != null) ? aUser.getDefaultDealingEntity() : null);
    }

    /**
     * Method to get the default dealing user of a org.
     */
    public static User getDefaultDealingUser(Organization org) {
        return ((org != null) ? org.getDefaultDealingUser() : null);
    }

    /**
     * Get the legal entity of the trading party from cpty trade.
     */
    public static LegalEntity getTradingParty(CptyTrade pos) {
        // When the CptyTrade carries no trading party of its own, the opposite side of the trade
        // is used: counterparty B for a taker, counterparty A otherwise. That side is reduced to a
        // legal entity through getLegalEntity, so a null or unexpected counterparty type throws
        // IllegalArgumentException there. pos itself must be non-null.
        return ((pos.getTradingParty() == null) ?
                (pos.isTaker() ? getLegalEntity(pos.getTrade().getCounterpartyB()) :
                getLegalEntity(pos.getTrade().getCounterpartyA()))
                : pos.getTradingParty().getLegalEntity());
    }

    /**
     * Gets the trading party of the trade in the downloading org. cptyA is used
     * when the owning cpty reference is B or C, otherwise cptyB.
     */
    public static TradingParty getTradingPartyForSTP(Trade trd, Organization downloadingToOrg) {
        // A trade without a CptyTrade yields null. The owning reference picks the side looked up
        // in downloadingToOrg: 'B' or 'C' selects counterparty A, and any other value, 'A'
        // included, selects counterparty B. For example, an owning reference of 'C' with
        // counterparty A a legal entity returns that entity's trading party in downloadingToOrg,
        // which may itself be null.
        CptyTrade cptyTrade = trd.getCptyTrade();
        TradingParty tradingParty = null;
        if (cptyTrade != null) {
            if ((cptyTrade.getOwningCptyRef() == 'B') ||
                    (cptyTrade.getOwningCptyRef() == 'C')) {
                tradingParty = getTradingParty(trd.getCounterpartyA(),
                        downloadingToOrg);
            } else {
                tradingParty = getTradingParty(trd.getCounterpartyB(),
                        downloadingToOrg);
            }
        }
        return tradingParty;
    }

    /**
     * Get whether display order flip is needed or not.
     */
    public static boolean isDisplayOrderFlipNeeded(Trade trd) {

        // The downloading organization is found in the reference data cache by the CptyTrade
        // namespace short name. If the cache has no such org, the lookups below get a null org and
        // return null.
        CptyTrade cptyTrade = trd.getCptyTrade();
        String orgSN = cptyTrade.getNamespace().getShortName();

        Organization downloadingToOrg =
                ReferenceDataCacheC.getInstance().getOrganization(orgSN);

        // Each side is first mapped to its trading party in the downloading org. When there is no
        // such trading party, the raw trade counterparty is used, so its own STP download
        // perspective decides.
        Counterparty cptyA = getTradingParty(trd.getCounterpartyA(),
                downloadingToOrg);
        if (cptyA == null) {
            cptyA = trd.getCounterpartyA();
        }

        Counterparty cptyB = getTradingParty(trd.getCounterpartyB(),
                downloadingToOrg);

        if (cptyB == null) {
            cptyB = trd.getCounterpartyB();
        }

        // A flip is needed when either side's perspective matches: A's equals 1, or B's equals 2.
        // Both counterparties must be non-null here, because the fallback does not guard against
        // null.
        return ((cptyA.getSTPDownloadPerspective() == 1) ||
                (cptyB.getSTPDownloadPerspective() == 2));
    }

    /**
     * Checks whether the display order flip is needed for the given owning
     * counterparty reference and the trading party's STP download perspective.
     */
    public static boolean isDisplayOrderFlipNeeded(char owningCptyRef, TradingParty tp) {

        // This groups 'C' with 'A', while getTradingPartyForSTP groups 'C' with 'B'. Any reference
        // other than 'A' or 'C', including 'B', takes the second branch and flips on perspective
        // 1.
        if ((owningCptyRef == 'A') || (owningCptyRef == 'C')) {
            return ((tp.getSTPDownloadPerspective() == 2));
        } else {
            return ((tp.getSTPDownloadPerspective() == 1));
        }

    }

    /***
     * Given an org and a related org, this method returns the active trading
     * parties in the first org whose legal entity belongs to the related org.
     *
     * @param org Organization which is the pov.
     * @param relatedOrg Organization related to the pov org.
     *
     */
    public static Collection<TradingParty> getRelatedOrgTradingParties(Organization org,
            Organization relatedOrg) {
        // Only active trading parties whose legal entity organization isSameAs relatedOrg are
        // kept, in the org's iteration order. relatedOrg must be non-null because isSameAs is
        // called on it.
        Collection<TradingParty> tps = org.getTradingParties();
        Collection<TradingParty> tpsForRelatedOrg = new ArrayList<TradingParty>(tps.size());
        for (TradingParty tp : tps) {
            if (tp.isActive()) {
                if (relatedOrg.isSameAs(tp.getLegalEntityOrganization())) {
                    tpsForRelatedOrg.add(tp);
                }
            }
        }
        
        if (log.isDebugEnabled()) {
        	log.debug("CU.getRelatedOrgTradingParties : trading parties for related org=" + tpsForRelatedOrg);
        }
        
        return tpsForRelatedOrg;
    }

    /**
     * Returns the TradingParty corresponding to a counter-party in another
     * organization.
     *
     * @param cpty Counterparty
     * @param tpOrg Organization
     *
     * @return <code>TradingParty</code>
     */
    public static TradingParty getTradingParty(Counterparty cpty, Organization tpOrg) {
        if(log.isDebugEnabled()) {
            log.debug("CounterpartyUtilC.getTradingParty: cpty = " + cpty + ", tpOrg = " + tpOrg);
        }
        
        // Null input is answered before the type checks, so a null counterparty never reaches the
        // IllegalArgumentException below.
        if(cpty == null || tpOrg == null) {
            return null;
        }
        // A legal entity is translated into its trading party inside tpOrg, which may be null. A
        // trading party is returned unchanged and is not checked against tpOrg.
        if(cpty instanceof LegalEntity) {
            return ((LegalEntity)cpty).getTradingParty(tpOrg);
        } else if(cpty instanceof TradingParty) {
            return (TradingParty) cpty;
        }
        throw new IllegalArgumentException("Counterparty not an instance of trading party.");
    }

    /**
     * Return legal entity .if it is trading party return the legal entity else if
     * it is a legal , return legal
     */
    public static LegalEntity getLegalEntity(Counterparty cpty) {
        // Unlike getTradingParty, there is no null check here: null fails both instanceof tests
        // and also throws IllegalArgumentException. A trading party whose legal entity is null
        // returns null.
        if (cpty instanceof LegalEntity) {
            return (LegalEntity) cpty;
        } else if (cpty instanceof TradingParty) {
            return ((TradingParty) cpty).getLegalEntity();
        } else {
            throw new IllegalArgumentException(
                "Counterparty not an instance of trading party.");
        }
    }

    /**
     * Get the active LP to FI trading party of the lp whose short name and
     * legal entity organization match the given legal entity.
     */
    private static TradingParty getCustomerTradingParty(LegalEntity fiLe, Organization lp) {
        // Returns the first active LP_to_FI trading party of lp whose short name equals fiLe's and
        // whose legal entity's organization has the same short name as fiLe's organization. A null
        // fiLe returns null without logging; lp must be non-null.
        TradingParty tp = null;
        
        if(null == fiLe) { 
        	return null;
        }
        
        Collection<TradingParty> tradingParties = lp.getTradingParties(LP_FI_RELATIONSHIP);

        for (TradingParty tradingParty : tradingParties) {
            // The short name test runs first. The organization test after it needs getOrganization
            // to be non-null on both legal entities, because only getLegalEntity is null-checked.
            if (tradingParty.isActive() && 
                    tradingParty.getShortName().equals(fiLe.getShortName())) {
                if((tradingParty.getLegalEntity() != null) && 
                        tradingParty.getLegalEntity().getOrganization().getShortName().equals(
                                fiLe.getOrganization().getShortName())) {
                    tp = tradingParty;
                    break;
                }
            }
        }
    
        // The warning fires for every miss. getCounterpartyB then falls back to the stream or org
        // default entity.
        if (tp == null) {
        	log.warn("CU.getCustomerTradingParty : Trading Party not found for " + fiLe.getFullyQualifiedName() + " in " + lp.getShortName() + " namespace");
        }
        
        return tp;
    }

    /**
     * Returns the active users that are associated with the specified LE.
     */
    public static Set<User> getUsersOfLE(LegalEntity legalentity){
        // Scans every user of the LE's organization. An active user is kept when the
        // CounterpartyGroup in their DEFAULT_ASSOCIATED_ENTITY field contains this LE; users
        // without that field are skipped. The result is a set, so each user appears once.
        Set<User> col = new HashSet<User>();

        Collection colUserOrg = legalentity.getOrganization().getUsers();
        for (Iterator iterator = colUserOrg.iterator();iterator.hasNext();) {
            User user = (User) iterator.next();

            if(user.isActive()){
                CounterpartyGroup counterpartyGroup = (CounterpartyGroup) user.getCustomFieldValue(DEFAULT_ASSOCIATED_ENTITY);
                if (counterpartyGroup == null) {
                    continue;
                }
                Collection colLE = counterpartyGroup.getCounterparties();
                if(CollectionUtil.contains(colLE,legalentity) == true){
                    col.add(user);
                }
          }
      }
      return col;
    }

    /**
     * The customer trading party's default dealing entity is used only when the organization MBean
     * flag is on and a trading party is given. Otherwise, or when that field is empty, the
     * stream's legal entity is returned, so stream must be non-null in that case.
     */
    public LegalEntity getBrokerLegalEntity(TradingParty customerTradingParty, Stream stream){

        LegalEntity userLe = null;
        if(ConfigurationFactory.getOrganizationMBean().isCustTradingPartyDefaultLegalEntity() && null != customerTradingParty){
            userLe = (LegalEntity)customerTradingParty.getCustomFieldValue(CounterpartyUtilC.TRADING_PARTY_DEFAULT_DEALING_ENTITY);
        }

        if (null == userLe) {
            userLe = stream.getLegalEntity();
        }
        return userLe;
    }

    public static LegalEntity getCounterpartyB(LegalEntity cptyA, Organization cptyBOrg) {
        // getStreamId returns null when cptyA has no trading party in cptyBOrg; the three-argument
        // overload then skips stream lookup and keeps the org default entity.
        String streamId = getStreamId(cptyA, cptyBOrg);
        return getCounterpartyB(cptyA, cptyBOrg, streamId);
    }

    public static boolean isSDRReportingEnabled(LegalEntity cptyA, LegalEntity cptyB){
    	// cptyB must have a trading party in cptyA's organization, because tp is dereferenced
    	// without a check. If that trading party is flagged as reporting party, cptyA's SDR
    	// download flag decides; otherwise cptyB's does.
    	TradingParty tp = cptyB.getTradingParty(cptyA.getOrganization());
    	
    	LegalEntity reportingParty = (tp.isReportingParty()?cptyA:cptyB);
    	return reportingParty.isSDRDownload();
    }

    public static LegalEntity getCounterpartyB(LegalEntity cptyA, Organization cptyBOrg,
            String streamId) {

    	// Order of resolution. First, if the MBean flag is set for cptyBOrg, the customer trading
    	// party's default dealing entity is returned at once and skips the SEF adjustment at the
    	// end. Otherwise the org default entity is the starting point, which a found stream
    	// overrides. Finally, a SEF taker that ended with a non-SEF entity is moved to the org's
    	// default SEF entity when one exists.
    	boolean isSEFCptyA = isSEFCpty(cptyA);

        BrokerOrganizationFunction bof = cptyBOrg.getBrokerOrganizationFunction();
        // This default stands when cptyBOrg has no broker function or streamId is null.
        LegalEntity le = cptyBOrg.getDefaultDealingEntity();
        if(ConfigurationFactory.getOrganizationMBean().isUseProviderTradingPartyDefaultLE(cptyBOrg)) {
        	//First search for Org level deafult le, if not found then stream default le will be used
        	TradingParty fiTp = getCustomerTradingParty(cptyA, cptyBOrg);
        	if (fiTp != null) {
        		// Get the trading party default le of org
        		LegalEntity tpLe = (LegalEntity)fiTp.getCustomFieldValue(TRADING_PARTY_DEFAULT_DEALING_ENTITY);
        		if (null != tpLe) {
                	if (log.isDebugEnabled()) {
                		log.debug("CU.getCounterpartyB CptyB " + tpLe + " for cptyA " + cptyA + " , lp " 
        	    				+ cptyBOrg + " and stream " + streamId);
                	}
        			return tpLe;
        		}
        	}
        }
        if (bof != null && streamId != null) {
            Stream stream = bof.getStream(streamId);
            if (stream != null) {
            	// For a SEF taker, a stream's SEF legal entity wins over its plain one. For
            	// example, a SEF member cptyA on a stream that has both returns the SEF entity,
            	// and a non-SEF cptyA gets the plain one. If the stream id does not resolve, le
            	// keeps the org default.
            	le = (isSEFCptyA && stream.getSEFLegalEntity() != null?stream.getSEFLegalEntity()
            			:stream.getLegalEntity());
            }
            // Reached when the stream exists but has no matching entity configured. The org's
            // default SEF entity is used for a SEF taker when present, otherwise the plain default
            // dealing entity.
            if (le == null) {
        		le = (isSEFCptyA && cptyBOrg.getDefaultSEFDealingEntity() != null? 
        				cptyBOrg.getDefaultSEFDealingEntity():cptyBOrg.getDefaultDealingEntity());
            }
        }
		// When the org has no default SEF entity, the non-SEF entity already chosen is kept and
		// only a warning is logged, so callers can still get a non-SEF counterparty for a SEF
		// taker.
		if (isSEFCptyA && le != null && !isSEFCpty(le)) { 
			if (cptyBOrg.getDefaultSEFDealingEntity() == null) {
				log.warn("CU.getCounterpartyB: No default SEF LE found for Org CptyB " + cptyBOrg + ", Using LE already found ->" + le);
			} else {
				le = cptyBOrg.getDefaultSEFDealingEntity();
			}
		}
        if (log.isDebugEnabled()) {
        	log.debug("CU.getCounterpartyB : CptyB " + le + " for cptyA " + cptyA + " , lp " 
    				+ cptyBOrg + " and stream " + streamId);
        }
        return le;
    }

    /** This will check if the given adaptor org knows this legal entity or not.
     */

    public static LegalEntity getLegalEntity(LegalEntity provLE,Organization adaptorOrg) {

        // Matches adaptorOrg's legal entities to provLE by short name. The loop does not stop at a
        // match, so with duplicate short names the last one iterated wins. A null org, a null
        // provLE or an org without legal entities yields null.
        LegalEntity adaptorLE=null;
        if(null !=adaptorOrg && adaptorOrg.getLegalEntities().size() !=0 && null != provLE){
        for (Iterator iterator = adaptorOrg.getLegalEntities().iterator();
              iterator.hasNext();) {
        	Object le = iterator.next();
            if (provLE.getShortName().equals(((LegalEntity)le).getShortName())) {
            	adaptorLE = (LegalEntity)le;
            }
        }
        }
        
        if (null != adaptorLE && log.isDebugEnabled()) {
        	log.debug("CU.getLegalEntity CptyB " + adaptorLE + " , lp " + adaptorOrg);
        }

        return adaptorLE;
    }

    public static String getStreamId(LegalEntity le, Organization toOrg) {
        // le must be non-null. The stream id is the trading party's own provider stream id, or
        // else the short name of the default stream in toOrg's broker function. It is null when le
        // has no trading party in toOrg, or when neither source has a value.
        TradingParty tp = le.getTradingParty(toOrg);
        if (tp != null) {
            String streamId = tp.getProviderStreamId();
            if (streamId == null) {
                BrokerOrganizationFunction bof = toOrg.getBrokerOrganizationFunction();
                if (bof != null && bof.getDefaultStream() != null) {
                    streamId = bof.getDefaultStream().getShortName();
                }
            }
            return streamId;
        }
        return null;
    }

    /**
     * This will return the related organizations of an existing organization.
     */
    public static Collection<Organization> getRelatedOrganizations(Organization org) {
        Collection orgRelations = org.getOrganizationRelationships();
        // All relationships are collected regardless of classification, and the HashSet keeps an
        // org that is related through several relationships only once.
        Collection<Organization> relatedOrgs = new HashSet<Organization>(orgRelations.size());
        for (Iterator iterator = orgRelations.iterator();
                iterator.hasNext();) {
            OrganizationRelationship orgRelation =
                (OrganizationRelationship) iterator.next();
            //A organization claims as a relationship with B
            //organization orgRelation.getRelatedOrganization().
            relatedOrgs.add(orgRelation.getRelatedOrganization());
        }
        return relatedOrgs;
    }

    public static boolean isValidRelationShip(LegalEntity le1, LegalEntity le2) {
    	// Both entities must be non-null and active, and isValidRelation must hold in both
    	// directions; one-sided configuration gives false.
    	if (le1 != null && le2 != null && le1.isActive() && le2.isActive()) {
    		boolean flag1 = isValidRelation(le1, le2.getOrganization());
            boolean flag2 = isValidRelation(le2, le1.getOrganization());
            
            if (log.isDebugEnabled()) {
            	log.debug("CU.isValidRelationShip : le1 = " + le1 + ", le2=" + le2 + ", flag1 is " + flag1 + ",flag2  is" + flag2);
            }
            
            return (flag1 && flag2);
    	} else {
    		return false;
    	}
    }

    /**
     * Follows a four-step chain, each step required to exist and, except the last, be active.
     * le1's trading party in org2 leads to its TRADING_PARTY_DEFAULT_DEALING_ENTITY; that entity's
     * trading party in le1's organization leads to its RELATED_LEGAL_ENTITY list, which must
     * contain le1's short name. For example, le1 "A1" is valid toward org2 only if that final list
     * includes "A1".
     */
    public static boolean isValidRelation(LegalEntity le1, Organization org2) {
        boolean isValid = false;

        TradingParty tp = le1.getTradingParty(org2);
        if (tp != null && tp.isActive()) {
            LegalEntity defaultLE = (LegalEntity)tp.getCustomFieldValue(TRADING_PARTY_DEFAULT_DEALING_ENTITY);
            if (defaultLE != null && defaultLE.isActive()) {
	            TradingParty tpLe1 = defaultLE.getTradingParty(le1.getOrganization());
	            if (tpLe1 != null && tpLe1.isActive()) {
	 	            List relatedLEs = (List)tpLe1.getCustomFieldValue(RELATED_LEGAL_ENTITY);
		            if (relatedLEs != null && relatedLEs.contains(le1.getShortName())) {
		                isValid = true;
		            }
	            }
            }
        }

        return isValid;
    }

    public static boolean isValidTradingParties(LegalEntity le1, LegalEntity le2) {
        if (le1 != null && le2 != null &&
        		le1.isActive() && le2.isActive()) {
            // A lighter mutual check than isValidRelationShip: each entity needs an active trading
            // party in the other's organization, and no default entity or related list is
            // consulted.
            TradingParty tp1 = le1.getTradingParty(le2.getOrganization());
            TradingParty tp2 = le2.getTradingParty(le1.getOrganization());
            if (tp1 != null && tp2 != null && tp1.isActive() && tp2.isActive()) {
            	return true;
            }
        }
        return false;
    }

    public static boolean isDownloadEnabled(Organization org) {
        // Either a missing external system or a missing mode gives false; only the exact value
        // "Automatic" enables download.
        Entity extSys = (Entity) org.getCustomFieldValue(DOWNLOAD_EXTERNAL_SYSTEM);
        String downloadMode = (extSys != null ?
                (String) extSys.getCustomFieldValue(DOWNLOAD_MODE) : null);
        return ((downloadMode != null) && (AUTO_DOWNLOAD.equals(downloadMode)));
    }

    public static String getDownloadFormat(Organization org) {
        String downloadFormat = null;
        try {
            // When the org has no external system, the chained call throws a NullPointerException,
            // which is caught and logged as an error. A null result therefore means the format is
            // unset or the lookup failed. A value found is trimmed of surrounding whitespace.
            downloadFormat = (String)((Entity)org.getCustomFieldValue(
                    CounterpartyUtilC.DOWNLOAD_EXTERNAL_SYSTEM))
                    .getCustomFieldValue(CounterpartyUtilC.DOWNLOAD_FORMAT);

            if (downloadFormat != null) {
                downloadFormat = downloadFormat.trim();
            }
        } catch (Exception e) {
            log.error(
                "CU.getDownloadFormat : Exception while getting the download format for org=" +
                org, e);
        }
        return downloadFormat;
    }
    
    /**
     * Returns the TradingParty STP Download Format.
     */
    public static String getTradingPartySTPDownloadFormat(TradingParty tp) {
		// Returns the trading party's own STP format trimmed, or null for a null trading party or
		// unset format.
		if (tp != null) {
            String format = tp.getStpDownloadFormat();
            if (format != null) {
            	return format.trim();
            }
		}
    	return null;
    }

    public static String getDownloadDestination(Organization org1) {
        String destination = null;
        try {
            // The external system's in-destination is preferred. Only when it is null is the
            // organization's "downloadDestination" bean property read by reflection through
            // PropertyUtils. If the external system custom field is missing, the chained call
            // throws into the outer catch, so the property fallback is not tried in that case.
            destination = ((ExternalSystem)org1.getCustomFieldValue(
                    CounterpartyUtilC.DOWNLOAD_EXTERNAL_SYSTEM))
                    .getInDestination();

            if (destination != null) {
                destination = destination.trim();
            }

            if (destination == null) {
                try {
                    destination = (String)PropertyUtils.getProperty(org1,
                            "downloadDestination");
                } catch (Exception e) {
                    log.error("CU.getDownloadDestination : " +
                        "Exception invoking PropertyUtils", e);
                }
            }
        } catch (Exception e) {
            log.error(
                "CU.getDownloadDestination : Exception while getting the download destination for org=" +
                org1, e);
        }
        return destination;
    }
    
    /**
     * Returns TradingParty STP's Download Destination.
     */
    public static String getTradingPartySTPDownloadDestination(TradingParty tp) {
    	if (tp != null) {
    		// Returns the trading party's STP download queue trimmed, or null.
    		String dest = tp.getStpDownloadQueue();
    		if (dest != null) {
    			return dest.trim();
    		}
    	}
    	return null;
    }

    public static boolean isDefaultDealingUser(User user) {
        try {
            // Any exception, for example a null user or organization, is logged as a warning and
            // treated as false.
            User defaultUser = user.getOrganization().getDefaultDealingUser();
            return ((defaultUser != null) && defaultUser.isSameAs(user));
        } catch (Exception e) {
            log.warn(
                "CU.isDefaultDealingUser : Exception while checking default dealing user for user's org=" +
                user, e);
            return false;
        }
    }

    public static boolean isStreamUser(User user) {
        try {
            Organization org = user.getOrganization();
            // True when the user is the configured user of any stream in its own organization's
            // broker function; an org without a broker function gives false.
            BrokerOrganizationFunction bof = org.getBrokerOrganizationFunction();
            if (bof != null) {
                Collection<Stream> streams = bof.getStreams();
                for (Stream stream : streams) {
                    User streamUser = stream.getUser();
                    if ((streamUser != null) && streamUser.isSameAs(user)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            log.warn("CU.isStreamUser : Exception while checking stream user for user's org=" +
                user, e);
            return false;
        }
    }

    /**
     *  Returns the Collection of Final Customers
     */

    public static Collection<LegalEntity> getAssociatedLegalEntities(User user) {
        CounterpartyGroup group =CounterpartyUtilC.getAssociatedLegalEntity(user);
        // Returns a fresh list, and an empty one rather than null when the user has no associated
        // group, so callers may modify the result.
        if (null != group) {
            return new ArrayList<LegalEntity>(group.getCounterparties());
        } else {
            return new ArrayList<LegalEntity>();
        }
    }

    /**
     *
     * Returns CounterpartyGroup having list of Final Customers of a user.
     *
     * */

    public static CounterpartyGroup getAssociatedLegalEntity(User user) {

        // Casts the user's DEFAULT_ASSOCIATED_ENTITY value, so a value of another type raises
        // ClassCastException; an unset field yields null.
        return (CounterpartyGroup) user.getCustomFieldValue(CounterpartyUtilC.
                DEFAULT_ASSOCIATED_ENTITY);

    }

    public static boolean isRelationshipExist(Organization firstOrg, Organization secondOrg){
        // Checks only firstOrg's relationships, so the answer is one-directional; swapping the
        // arguments can change it. Either argument null gives false.
        if(firstOrg != null && secondOrg != null) {
            Collection<OrganizationRelationship> relCol = firstOrg.getOrganizationRelationships();
            boolean exists = false;
            if (relCol != null){
                for(OrganizationRelationship rel : relCol) {
                    if (secondOrg.isSameAs(rel.getRelatedOrganization())) {
                        exists = true;
                        break;
                    }
                }
            }
            return exists;
        }
        return false;
    }

    /**
     * Returns the trading parties in the active <code>UserCounterpartyGroup</code>s
     * that the user belongs to.
     *
     * @param user <code>User</code>
     *
     * @return <code>TradingParty</code> collection
     */
    public static Collection<TradingParty> getCounterpartyLegalEntitiesForAssociatedSDG(User user) {
        Set<TradingParty> les = new HashSet<TradingParty>();
        Organization org = user.getOrganization();
        Collection<WorkGroup> userCpty = org.getWorkGroups();
        
        // Only active work groups of the user's organization that are UserCounterpartyGroupC
        // instances and list this user contribute. The set removes trading parties shared by
        // several groups.
        for (WorkGroup workgrp : userCpty) {
            if(workgrp.isActive()) {
                if(workgrp instanceof UserCounterpartyGroupC) {
                    UserCounterpartyGroup userCounterpartyGroup =
                        (UserCounterpartyGroup) workgrp;
                   
                    if (IdcUtilC.contains(userCounterpartyGroup.getUsers(), user)) {
                        les.addAll(getCounterparties(userCounterpartyGroup));
                    }
                }
            }
        }
        return les;
    }

    
    /**
     * Get the trading parties belonging to all active user counterparty groups of the given org.
     *  
     * @param org
     */
    public static Collection<TradingParty> getCounterpartyLegalEntitiesForAssociatedSDG(Organization org) {
        Set<TradingParty> custTps = new HashSet<TradingParty>();
        Collection<WorkGroup> userCpty = org.getWorkGroups();
        
        // Same collection as the user overload, but without a membership test: every active user
        // counterparty group of the org contributes.
        for (WorkGroup workgrp : userCpty) {
            if(workgrp.isActive()) {
                if(workgrp instanceof UserCounterpartyGroupC) {
                    UserCounterpartyGroup userCounterpartyGroup =
                        (UserCounterpartyGroup) workgrp;
                    
                    custTps.addAll(getCounterparties(userCounterpartyGroup));
                }
            }
        }
        return custTps;
    }

    /**
     * Returns all the counterparties in the specified counterparty group.
     * 
     * @param counterpartyGroup the counterparty group whose counterparties are to be retrieved.
     * @return list of counterparties of a group.
     */
    public static List<TradingParty> getCounterparties(UserCounterpartyGroup counterpartyGroup) {
        // Combines two sources into a list, which can hold the same trading party twice: the
        // members of the directly linked counterparty group, and those trading parties of the
        // group's owning organization whose legal entity's organization is in the linked
        // organization group. The initial capacity only sizes the list.
        List<TradingParty> cptys = new ArrayList<TradingParty>(15);
        
        // get the directly associated counterparties.
        if(counterpartyGroup.getCounterpartyGroup() != null) {
            cptys.addAll(counterpartyGroup.getCounterpartyGroup().getCounterparties());
        }
        
        // get the trading parties of the organizations in the organization group.
        if(counterpartyGroup.getOrganizationGroup() != null) {
            Collection<TradingParty> tps = counterpartyGroup.getOrganization().getTradingParties();
            Collection<Organization> orgs = counterpartyGroup.getOrganizationGroup().getOrganizations();
            
            for(TradingParty tp : tps) {
                // The guard tests the legal entity organization, then reads it again through
                // getLegalEntity().getOrganization().
                if(tp.getLegalEntityOrganization() != null && 
                        IdcUtilC.contains(orgs, tp.getLegalEntity().getOrganization())) {
                    cptys.add(tp);
                }
            }
        }
        return cptys;
    }

    /**
     * Gets the organizations of the final customers of a sales dealer.
     *
     * @param user <code>User</code> that is used to get the customers.
     *
     * @return <code>Collection</code> of <code>Organization</code>s.
     */
    public static Collection<Organization> getSalesDealerCustomerOrganizations(User user) {

        // Null is returned for a null user and for any exception, which is logged. Otherwise the
        // result is the set of non-null legal entity organizations of the user's
        // counterparty-group trading parties, so callers must tell null apart from an empty set.
        try {
            /*
             * Get the counterparty sdg associated with this user and then
             * get the legal entities of the sdg.
             */

            if (user == null) {
                return null;
            }

            Collection<TradingParty> sdTps =
                getCounterpartyLegalEntitiesForAssociatedSDG(user);

            if (sdTps == null) {
                return null;
            }

            Collection<Organization> fiOrgs = new HashSet<Organization>(sdTps.size());

            for (TradingParty tp : sdTps) {
                if (tp.getLegalEntityOrganization() != null) {
                    fiOrgs.add(tp.getLegalEntityOrganization());
                }
            }

            return fiOrgs;
        } catch (Exception e) {
            log.error(
                "CU.getSalesDealerCustomerOrganizations : Exception while getting customer orgs for user=" +
                user, e);
            return null;
        }
    }

    /**
     * Method to find out whether PrimeCoverTrade is enabled in TP level or trade configuration level
     */
    public static boolean isPrimeBrokerCoverTradeEnabled(Organization fiOrg, LegalEntity toOrgLe) {
    	try{
    		// The trading party of toOrgLe inside fiOrg enables cover trading directly only when
    		// its flag is on and both a prime broker organization and a prime broker trading party
    		// are set. Any exception yields false and is not logged.
    		TradingParty fiTp = toOrgLe.getTradingParty(fiOrg);
        	boolean pbTradingEnabled = ((fiTp != null) &&
    				fiTp.isPrimeBrokerCoverTradeEnabled() &&
    			    (fiTp.getPrimeBrokerOrganization() != null) &&
    	    		(fiTp.getPrimeBrokerTradingParty() != null));

        	if (!pbTradingEnabled) {
        		// Reached only when the trading-party check failed. The prime broker org comes
        		// from the same trading party, so a missing trading party gives no org and false;
        		// otherwise the trade configuration MBean decides for that prime broker, toOrgLe's
        		// organization and fiOrg.
        		Organization pbOrg = getPrimeBrokerOrg(fiOrg, toOrgLe);
                pbTradingEnabled = ((pbOrg != null) &&
                        getTradeConfigurationMBean().isPrimeBrokerCoverTradeEnabled(
                                pbOrg, toOrgLe.getOrganization(), fiOrg));
        	}
        	
        	return pbTradingEnabled;
    	} catch (Exception e){
    		return false;
    	}
    }
    
    public static Organization getPrimeBrokerOrg(Organization fiOrg, LegalEntity toOrgLe) {
    	// Returns the prime broker organization of toOrgLe's trading party in fiOrg; a missing
    	// trading party gives null, and any exception is logged as an error and gives null.
    	try {
    		TradingParty fiTp = toOrgLe.getTradingParty(fiOrg);
        	return ((fiTp != null) ? fiTp.getPrimeBrokerOrganization() : null);
    	} catch (Exception e) {
    		log.error("CU.getPrimeBrokerOrg : Exception. fiOrg=" + fiOrg + ",toOrgLe=" + toOrgLe, e);
    		return null;
    	}
    }
    
    private static TradeConfigurationMBean getTradeConfigurationMBean() {
        // Fetched from the factory on first use only; every later call returns the cached
        // instance.
        if (tradeConfigMBean == null) {
            tradeConfigMBean = TradeConfigurationFactory.getTradeConfigurationMBean();
        }
        return tradeConfigMBean;
    }

    public static Collection<TradingParty> getTradingParties(Organization ownerOrganization, Organization counterPartyOrganization) {
        Collection<TradingParty> tps = new ArrayList<TradingParty>();
        // Keeps every trading party, active or not, whose legal entity organization isSameAs
        // counterPartyOrganization, unlike getRelatedOrgTradingParties, which keeps only active
        // ones.
        Collection<TradingParty> colTP = ownerOrganization.getTradingParties();

        for ( TradingParty tradingParty : colTP) {
            if(null != tradingParty.getLegalEntityOrganization()&&
                tradingParty.getLegalEntityOrganization().isSameAs(counterPartyOrganization)){
                tps.add(tradingParty);
            }
        }
        return tps;
    }
    
    public static LegalEntity getDefaultDealingEntity(TradingParty tradingParty) {
    	// Reads the same custom field isValidRelation uses; an unset field gives null, and a value
    	// of another type raises ClassCastException.
    	return ((LegalEntity)tradingParty.getCustomFieldValue(TRADING_PARTY_DEFAULT_DEALING_ENTITY));
    }
    
    /**
     * Returns true if it is intra-floor trade
     * False if it is inter-floor trade
     * @param trade Deal
     * 
     */
    
    public static boolean isIntraFloorTrade(Trade trade){
    	if(trade != null){
	    	// Both counterparties are cast to TradingParty, so a trade carrying a legal entity on
	    	// either side raises ClassCastException rather than returning false.
	    	TradingParty tpA = (TradingParty)trade.getCounterpartyA();
	    	TradingParty tpB = (TradingParty)trade.getCounterpartyB();
	    	
	    	if( tpA == null || tpB == null ){
	    		return false; 
	    	}
	
	    	Organization orgA = tpA.getLegalEntityOrganization(); 
	    	Organization orgB = tpB.getLegalEntityOrganization(); 
	    	
	    	// Intra-floor means both trading parties' legal entities belong to the same
	    	// organization; a missing organization on either side counts as inter-floor.
	    	return (orgA != null && orgB != null &&
	    			orgA.isSameAs(orgB));
    	}
    	return false;
    }
    
    /**
     * Returns CounterParty LEI LegalEntityIdentifier.
     * @param cpty
     * 
     */
    
    public static String getLEI(Counterparty cpty){
    	// A legal entity without its own LEI falls back to its organization's LEI; any other
    	// counterparty type reports only its own, and null yields null.
    	if(cpty instanceof LegalEntity){
    		LegalEntity le = (LegalEntity)cpty; 
    		return le.getLEI() != null? le.getLEI():le.getOrganization().getLEI();
    	} else {
    		return cpty != null? cpty.getLEI():null;
    	}
    }
    
    /*
    * This method will return CLEARING HOUSE(CH) for the given pair of CLEARING MEMBERS(CM),
    * treating both legal entities as CMs, otherwise null.
    * 
    * */
    
    private static Organization getClearingHouseOfCMs(LegalEntity CMLE1,LegalEntity CMLE2) {
        // This is called only for CM, CM case where we are assuming the le is always a BLE ( legal entity as per context )
        return getClearingHouseInternal (CMLE1, CMLE2, true);
    }
    
    public static Organization getClearingHouse(LegalEntity le1, LegalEntity le2) {
        boolean isLE1ClearingHouse = le1.getOrganization().isClearingHouse();
        boolean isLE2ClearingHouse = le2.getOrganization().isClearingHouse();

        // logic for both CHs Isame/Idifferent, Not valid. This is covered further in next steps
        if( ! ( ( isLE1ClearingHouse && !isLE2ClearingHouse ) || ( !isLE1ClearingHouse && isLE2ClearingHouse ) ) ) {
            // Both sides clearing houses, or neither, goes to the relationship-based search;
            // exactly one clearing house side goes to the direct check.
            return getClearingHouseInternal( le1, le2, false );
        } else {
            return validateAndGetDirectClearingHouse( le1, le2 );
        }
    }

    public static Organization validateAndGetDirectClearingHouse( LegalEntity le1, LegalEntity le2 ) {
        boolean isLE1ClearingHouse = le1.getOrganization().isClearingHouse();
        boolean isLE2ClearingHouse = le2.getOrganization().isClearingHouse();

        /**
         * Case 1: If both are CHs i.e, Inter-CH trading, Not supported.
         * Case 2: If neither is a CH, there is no direct clearing house.
         * Case 3: If one of them is Clearing House, the other one's trading party for the CH needs a
         *         clearing member with LEI, otherwise it is Not valid.  
         */
        if( ( isLE1ClearingHouse && isLE2ClearingHouse ) || ( ! isLE1ClearingHouse && ! isLE2ClearingHouse ) ) {
            return null;
        } else {
            log.info( "CUC.validateAndGetDirectClearingHouse : One the FI or LP is clearing house, Check if there exists a CM between FI-CH. [" +
                    le1.getOrganization().getShortName() + ".isCH=" + isLE1ClearingHouse + " , " +
                    le2.getOrganization().getShortName() + ".isCH=" + isLE2ClearingHouse + "]"
            );
            // The clearing house's organization is returned when le1's org is a clearing house and
            // le2 passes the clearing member check; the mirrored test applies to le2. Otherwise
            // the result is null. For example, le1 in a clearing house org and le2 an FI whose org
            // holds a trading party for le1 with an LEI-bearing prime broker gives le1's
            // organization.
            Organization CH = isLE1ClearingHouse && ( getClearingMemberTPForClearingHouse( le2, le1 ) != null ) ?
                  le1.getOrganization() : ( isLE2ClearingHouse && ( getClearingMemberTPForClearingHouse( le1, le2 ) != null ) ) ?
                    le2.getOrganization() : null;
            log.info( "CUC.validateAndGetDirectClearingHouse : " + le1.getShortName() + ", " + le2.getShortName() + " : " + ( CH != null ? CH.getShortName( ) : null ) );
            return CH;
        }
    }

    public static TradingParty getClearingMemberTPForClearingHouse( LegalEntity le, LegalEntity chLe ) {
        // Looks up chLe's trading party in le's organization and returns its prime broker trading
        // party only when that broker has an LEI. A missing trading party gives null silently; a
        // missing broker or LEI gives null with a warning.
        TradingParty tp = getTradingParty( chLe, le.getOrganization() );
        if( tp != null ) {
            if( tp.getPrimeBrokerTradingParty() == null ) {
                log.warn( "CU.getDirectLPClearingHouse : Clearing Member not set in "  
                        + chLe.getOrganization().getShortName() + "'s Trading party in " + le.getOrganization() );
            } else {
                // CM should have LEI
                if ( hasLEI( tp.getPrimeBrokerTradingParty() ) ) {
                    return tp.getPrimeBrokerTradingParty();
                }
            }
        }
        return null;
    }

    public static HashMap<LegalEntity, Set<Organization> > getAllClearingHousesForFI( final Organization FI ) {

        HashMap<LegalEntity, Set<Organization> > le2CHMap = new HashMap<LegalEntity, Set<Organization> >();
        // LEs whose clearing house lookup returns null, because they are inactive or not SEF
        // members, and LEs with an empty set are left out of the map. An FI with no eligible LE
        // returns an empty map.
        for( Iterator<LegalEntity> legalEntities = FI.getLegalEntities().iterator(); legalEntities.hasNext(); ) {
            LegalEntity le = legalEntities.next();

            Set<Organization> chList = getAllClearingHousesForLE( le );
            if( chList != null && chList.size() != 0 ) {
                le2CHMap.put( le, chList );
            }
        }

        return le2CHMap;
    }

    public static Set<Organization> getAllClearingHousesForLE( final LegalEntity le) {

        // Only active SEF-member LEs are searched; others give null rather than an empty set. For
        // each FI_to_LP related org, the provider entity comes from getCounterpartyB and must also
        // be an active SEF member before its shared clearing house is added.
        if ( le != null && le.isActive() && le.isSEFMember() ) {
            Set<Organization> chList = new HashSet<Organization>();
            Collection<Organization> LPs = le.getOrganization().getRelatedOrganizations( FI_LP_RELATIONSHIP );

            for (Organization LP : LPs) {
                LegalEntity lpLE = getCounterpartyB( le, LP );
                if ( lpLE != null && lpLE.isActive() && lpLE.isSEFMember() ) {
                    Organization ch = getClearingHouse ( le, lpLE );
                    if( ch != null ) {
                        chList.add( ch );
                    }
                }
            }
            return chList;
        } else {
            return null;
        }
    }

    /*
     * This will return the CLEARINGHOUSE or null
     */
    private static Organization getClearingHouseInternal(LegalEntity le1, LegalEntity le2, boolean isFindCHOfCM) {
        // When isFindCHOfCM is true, both sides are treated as clearing members without calling
        // isCM, which sends the recursive call from the non-CM branch into the CM-CM branch.
        boolean isCM1 = isFindCHOfCM || isCM(le1);
        boolean isCM2 = isFindCHOfCM || isCM(le2);
        log.info("CU.getClearingHouse : isCM : " +
                        le1.getShortName() + " ( " + isCM1 + " ), " +
                        le2.getShortName() + " ( " + isCM2 + " ). ");

        // The same entity on both sides resolves through its own organization's relationships to
        // the first clearing house where it has an active trading party.
        if (le1.isSameAs(le2)) {
            return getClearingHouse(le1);
        } else {
            // Both cross trading parties must exist: le2 as seen in le1's organization and le1 as
            // seen in le2's; if either is missing there is no clearing house.
            TradingParty tp = getTradingParty(le2, le1.getOrganization());
            TradingParty tp2 = getTradingParty(le1, le2.getOrganization());
            if ( tp != null && tp2 != null) {
                if (isCM1 && isCM2) {
                    // With two clearing members, both trading parties must name the same prime
                    // broker organization, and that organization must itself be a clearing house.
                    Organization pb1 = tp.getPrimeBrokerOrganization();
                    Organization pb2 = tp2.getPrimeBrokerOrganization();
                    if (pb1 != null && pb1.isSameAs(pb2) && pb1.isClearingHouse()) {

                            log.info("CU.getClearingHouse : "
                                    + le1.getShortName() + ", "
                                    + le2.getShortName() + " : "
                                    + pb1.getShortName());

                        return pb1;

                    }
                } else if (!isCM1 && !isCM2) {
                    // With two non-members, each side's prime broker trading party must be a
                    // clearing member with an LEI. The two broker entities are then resolved
                    // recursively as members, so the result is their shared clearing house, if
                    // any.
                    Organization pb1 = tp.getPrimeBrokerOrganization();
                    Organization pb2 = tp2.getPrimeBrokerOrganization();
                    if (pb1 != null && pb2 != null) {
                        LegalEntity LEPB1 = tp.getPrimeBrokerTradingParty().getLegalEntity();
                        LegalEntity LEPB2 = tp2.getPrimeBrokerTradingParty().getLegalEntity();

                        if ( isCM(LEPB1) && hasLEI( tp.getPrimeBrokerTradingParty() ) ) {
                            if ( isCM(LEPB2) && hasLEI( tp2.getPrimeBrokerTradingParty() ) ) {
                                Organization CH = getClearingHouseOfCMs(LEPB1,LEPB2);
                                if ( CH != null ) {
                                    log.info("CU.getClearingHouse : "
                                            + le1.getShortName() + ", "
                                            + le2.getShortName() + " : "
                                            + CH.getShortName());
                                    return CH;
                                }
                            }
                        }

                    }
                } else {
                    // one side is a CM and the other is not
                    LegalEntity CMLE;
                    // Mixed case: tpNCM is the trading party of the non-member side as seen in the
                    // member's organization. Even when a shared clearing house is found here, a
                    // warning is logged and null is returned, so this branch yields null in every
                    // path.
                    TradingParty tpNCM;
                    if (isCM1) {
                        CMLE = le1;
                        tpNCM = tp2;
                    } else {
                        CMLE = le2;
                        tpNCM = tp;
                    }

                    Organization pb = tpNCM.getPrimeBrokerOrganization();
                    if ( pb != null && hasLEI( tpNCM ) ) {
                        LegalEntity PBLE = tpNCM.getPrimeBrokerTradingParty().getLegalEntity();
                        Organization CH = isCM(PBLE) && hasLEI( tpNCM.getPrimeBrokerTradingParty() ) ?
                                getClearingHouseOfCMs(PBLE,CMLE) : null;

                        if (CH!= null) {
                            log.warn("CU.getClearingHouse NCM,CM ( returning null clearing house ) : "
                                    + le1.getShortName() + ", "
                                    + le2.getShortName() + " : "
                                    + CH.getShortName());
                            return null;
                        }
                    }
                
                }

                // Reached whenever a branch finds no qualifying clearing house.
                log.info("CU.getClearingHouse : " + le1.getShortName() + ", " + le2.getShortName() + " : no valid clearing house" );
                return null;
            } else {
                return null;
            }
        }
    }
    
    /**
     * method to get the clearing house of the LE
     */
    private static Organization getClearingHouse(LegalEntity le){
        // Walks the organization's relationships in iteration order and returns the first related
        // clearing house in which le has an active trading party; null when none qualifies.
        Organization org = le.getOrganization();
        Collection<OrganizationRelationship> relationships = org.getOrganizationRelationships();
        for (Iterator iterator1 = relationships.iterator(); iterator1.hasNext();) {
            OrganizationRelationship relationship = (OrganizationRelationship)iterator1.next();
            Organization relatedOrg = relationship.getRelatedOrganization();
            TradingParty tp = le.getTradingParty(relatedOrg);
            if (tp != null && tp.isActive()) {
                if(relatedOrg.isClearingHouse()) {
                    log.info("CU.getClearingHouse : Clearing house of " + le.getShortName() + " : " + relatedOrg.getShortName());

                    return relatedOrg;
                }
            }
        }
        return null;
    }

    /* This will return true if legal entity is CM
    * 1 . Check if le SEF TYPE is clearing member
    * 2.Check if le Organization has related organizations Clearing house
    * 3. If both result true return true
    **/
    private static boolean isCM(LegalEntity le) {
        // Requires both the clearing member SEF type and an actual clearing house reached through
        // getClearingHouse(le); the type alone is not enough.
        return SEFUtilC.isSEFTypeClearingMember(le) && getClearingHouse(le) != null;
    }

    public static Collection<Organization> getPrimeBrokerOrgsInLPRelationships(Organization org) {
        // Restricts the search to prime brokers among the org's FI_to_LP related organizations.
        return getPrimeBrokerOrgs(org, FI_LP_RELATIONSHIP);
    }
    
    public static Collection<Organization> getPrimeBrokerOrgsInFIRelationships(Organization org) {
        // Restricts the search to prime brokers among the org's LP_to_FI related organizations.
        return getPrimeBrokerOrgs(org, LP_FI_RELATIONSHIP);
    }

    /**
     * Get all the prime broker organizations that are related to the given org.
     * 
     * @param org is of type Organization.
     * @return a collection of prime broker organizations of type Organization.
     */
    public static Collection<Organization> getPrimeBrokerOrgs(Organization org) {
            // A null classification makes the private overload consider all related organizations.
            return getPrimeBrokerOrgs(org, null);
    }
    
    private static Collection<Organization> getPrimeBrokerOrgs(Organization org, String relationClsf) {
        // Collects the prime broker organizations named on the org's trading parties, keeping only
        // those that are also among the related organizations picked by relationClsf. A null org,
        // or one with no related organizations, gives an empty set.
        final Collection<Organization> pbOrgs = new HashSet<Organization>();
        if (org != null) {
            Collection<Organization> relatedOrgs = ((relationClsf != null)?
            								org.getRelatedOrganizations(relationClsf):
            								getRelatedOrganizations(org));
            if (relatedOrgs != null && !relatedOrgs.isEmpty()) {
                Collection<TradingParty> tps = org.getTradingParties();
                for (TradingParty tp : tps) {
                    if (tp != null) {
                    	if (tp.getLegalEntityOrganization() != null) {
                    		Organization pbOrg = tp.getPrimeBrokerOrganization();
                    		if (pbOrg != null && relatedOrgs.contains(pbOrg)) { 
                    			pbOrgs.add(pbOrg);
                    		}
                    	}
                    }
                }
            }
        }
        return pbOrgs;
    }
    
    /**
     * It will return the legal entity of given User if user having the given prime Broker.
     */
    private static LegalEntity getUserLEForGivenPrimeBroker(User usr, Organization givenPB) {
    	// Returns the legal entity of the first trading party in the user's organization whose
    	// prime broker isSameAs givenPB and whose legal entity is one of the user's associated
    	// legal entities; null when nothing matches or the user is null.
    	if (usr != null) {
    		Collection<TradingParty> tps = usr.getOrganization().getTradingParties();
    		for (TradingParty tp : tps) {
    			if (tp != null) {
    				//Get related TradingParty and check it's Prime Broker
                    if (tp.getLegalEntityOrganization() != null) {
                		Organization pbOrg = tp.getPrimeBrokerOrganization();
                		if (pbOrg != null) {
                			if (pbOrg.isSameAs(givenPB)) {
                				//TradingParty LE and LE of User are same?
                				Collection<LegalEntity> leList = usr.getAssociatedLegalEntities();
                				for (LegalEntity le : leList) {
                					if (le != null && le.isSameAs(tp.getLegalEntity())) {
                						return tp.getLegalEntity();
                					}
                				}
                			}
                		}
                    }
    			}
    		}
    	}
    	return null;
    }
    
    public static boolean isUSLegalEntity ( LegalEntity legalEntity) {
    	// The cast requires the LegalEntityC implementation, so another implementation raises
    	// ClassCastException. The comparison is case-sensitive.
    	String jurisdiction=((LegalEntityC)legalEntity).getJurisdiction();
    	return JURISDICTION_US.equals(jurisdiction);
    }
    
    private static boolean hasLEI( TradingParty tp ) {
        // A missing LEI is logged with the trading party's legal entity short name, so the trading
        // party must have a legal entity.
        if( tp.getLEI() == null ) {
            log.warn( "CU.hasLEI : " + tp.getLegalEntity().getShortName() + " does not have LEI. " );
            return false;
        }
        return true;
    }
     
    /**
     * Checks if the Jurisdiction is Undefined
     * @param legalEntity
     * @return true if Jurisdiction not defined
     */
    public static boolean isJurisdictionUndefined (LegalEntity legalEntity) {
    	String jurisdiction=((LegalEntityC)legalEntity).getJurisdiction();
    	// Both a null and an empty jurisdiction count as undefined; the same LegalEntityC cast
    	// applies.
    	return (jurisdiction==null || "".equals(jurisdiction));
    }

    /**
     * Checks if at least one of the tradeA and tradeB has SDR Download setting enabled.
     * @param trade
     * @return true if SDR Download Enabled
     */
    public static boolean isCounterpartySDRDownload(Trade trade) {
    	Counterparty cpty_A=trade.getCounterpartyA();
    	Counterparty cpty_B=trade.getCounterpartyB();
    	// Either side enabling SDR download is enough, and a null side counts as disabled.
    	return ( isSDRDownload(cpty_A) || isSDRDownload(cpty_B));
    }

    /**
     * Is SDR Download setting enabled
     * @param counterparty
     * @return true if SDR Download Enabled for counterparty
     */
    private static boolean isSDRDownload(Counterparty counterparty) {
		if(counterparty==null) {
			return false;
		}
		// A LegalEntityC reports its own flag; a TradingPartyC delegates to its default dealing
		// entity, and a missing entity means false. Other counterparty types give false.
		if(counterparty instanceof LegalEntityC) {
			return ((LegalEntityC)counterparty).isSDRDownload();
		} else if(counterparty instanceof TradingPartyC) {
			TradingPartyC tradingParty =(TradingPartyC) counterparty;
			return (tradingParty.getDefaultDealingEntity()==null)?false: tradingParty.getDefaultDealingEntity().isSDRDownload();
		}
		return false;
	}

    /**
     * Collects the given active org and, recursively, its active customer orgs.
     */
    public static Collection<Organization> getTakerOrgGroup(Organization org, Set<Organization> orgSet) {
    	// orgSet acts both as the result and as the visited set, so cycles end. For example, with
    	// A and B listing each other as customers, A is added, B is visited and added, and A is
    	// skipped on the way back. An inactive org is neither added nor walked through.
    	if(orgSet == null) {
    		orgSet = new HashSet<Organization>();
    	}

    	if(org != null && org.isActive()) {
    		orgSet.add(org);

    		Collection<Organization> customerOrgs = org.getRelatedOrganizations(LP_FI_RELATIONSHIP);
    		if(customerOrgs != null && !customerOrgs.isEmpty()) {
    			for (Organization takerOrg : customerOrgs) {
    				if(! IdcUtilC.contains(orgSet, takerOrg)) {
    					getTakerOrgGroup(takerOrg, orgSet);
    				}
    			}
    		}
    	}
    	return orgSet;
    }
    
    /**
     * Retrieves the CHAccountId from the External System Id of both the counter party and the CM.
     * @param counterparty
     * @param contraParty
     */
    public static Tuple<ExternalSystemId, ExternalSystemId> getExtenralSystemPropertyForARelation(Counterparty counterparty,
    																					           Counterparty contraParty) {
    	ExternalSystemId externalSystemId = null;
    	ExternalSystemId cmExternalSystemId = null;
    	// counterparty must be non-null. The first tuple element is the counterparty's own
    	// clearing account id and the second is its clearing member's id. The path runs from
    	// contraParty's trading party in the counterparty's organization to that trading party's
    	// prime broker legal entity.
    	Organization counterOrg = counterparty.getOrganization();
    	TradingParty fi_lp_TradingParty = getTradingParty(contraParty, counterOrg);
    	if (fi_lp_TradingParty != null) {

    		// fi - cm relationship fi_cm_TradingParty
    		TradingParty fiPrimeBrokerTradingParty = fi_lp_TradingParty.getPrimeBrokerTradingParty();
    		if(fiPrimeBrokerTradingParty != null) {
        		LegalEntity fiPrimeBrokerLE = fiPrimeBrokerTradingParty.getLegalEntity();
        		if(fiPrimeBrokerLE != null) {
        			TradingParty fi_cm_TradingParty = getTradingParty(counterparty,
        																  fiPrimeBrokerLE.getOrganization());				
        			if (fi_cm_TradingParty != null) {
        				// Lookup order for the counterparty's id: its trading party in the prime
        				// broker's organization, then the counterparty itself, then its
        				// organization. It stays null when no such trading party exists, even if
        				// the broker's id below is found.
        				externalSystemId = fi_cm_TradingParty.getExternalSystemId("CME_CHAccountId");
        				if(externalSystemId == null) {
    						externalSystemId = counterparty.getExternalSystemId("CME_CHAccountId");
    						if(externalSystemId == null) {
    							externalSystemId = counterOrg.getExternalSystemId("CME_CHAccountId");
    						}
        				}
        			}

        			// get external system id from le or its organization
        			cmExternalSystemId = fiPrimeBrokerLE.getExternalSystemId("CME_CHAccountId");
        			if(cmExternalSystemId == null) {
    					Organization pbOrg = fiPrimeBrokerLE.getOrganization(); 
    					if(pbOrg != null) {
    						cmExternalSystemId = pbOrg.getExternalSystemId("CME_CHAccountId");
    					}
        			}
        		}
    		}
		}
        return new Tuple<ExternalSystemId, ExternalSystemId>(externalSystemId, cmExternalSystemId);
    }
    
    /**
     * Method to check if an LE is of either SEF Member or Permissive SEF member
     * @param le
     */
    public static boolean isSEFCpty(LegalEntity le) {
		// Either ordinary or permissive SEF membership counts; a null entity gives false.
		return ((le != null) && (le.isSEFMember() || le.isPermissiveSEFMember())); 
    	
    }
    
    /**
     * Retrieves the Clearing House Account Information from the external system id.
     * The system id will be of the form CME_CustomerAccount=cmeCustomerAccount,Source=primeBrokerMnemonic.
     * @param externalSystemId
     */
    public static Tuple<String, String> getClearingHouseAccountInfo(ExternalSystemId externalSystemId) {
    	// Parses comma-separated key=value pairs; only "CME_CustomerAccount" and "Source" are
    	// kept, and the tuple is (customerAccount, accountSource). For example,
    	// "CME_CustomerAccount=ACC1, Source=PB1" yields ("ACC1", "PB1"). A pair without a value
    	// leaves that field null, a repeated key overwrites the earlier value, and a value
    	// containing '=' keeps only the part before its next '='.
    	String customerAccount = null;
    	String accountSource = null;
    	if(externalSystemId != null) {
    		String cmeAccountInfo = externalSystemId.getSystemId();
        	if(cmeAccountInfo != null) {
        		String[] splitInfo = cmeAccountInfo.split(",");
        		for (String info : splitInfo) {
        			info = info.trim();
        			String[] infoSplit = info.split("=");
        			// Each token of the pair, value included, is compared against the keys, and
        			// the first recognized token stops the inner loop.
        			for (String str : infoSplit) {
        				str = str.trim();
        				if("Source".equals(str)) {
        					if(infoSplit.length >= 2) {
        						accountSource = infoSplit[1].trim();
        					}	
            				break;
        				} else if ("CME_CustomerAccount".equals(str)) {
        					if(infoSplit.length >= 2) {
        						customerAccount = infoSplit[1].trim();
        					}
        					break;
        				}
        			}
        		}    		
        	}
    	}
    	return new Tuple<String, String>(customerAccount, accountSource);
    }
    
    /**
     * Retrieves the Clearing Member Informatin from the external system id
     * The string will be of the form CMAccountId=CME account Id, TradingUser=Customer user mnemonic, BrokerUser=Prime Broker User mnemonic
     * @param cmExternalSystemId
     */
    public static Triplet<String, String, String> getClearingMemberInfo(ExternalSystemId cmExternalSystemId) {
    	// Same pair parsing as getClearingHouseAccountInfo, for the keys "CMAccountId",
    	// "TradingUser" and "BrokerUser". The triplet order is (tradingUser, brokerUser,
    	// cmAccountId), not the order in the string. For example, "CMAccountId=X, TradingUser=T,
    	// BrokerUser=B" yields ("T", "B", "X").
    	String tradingUser = null;
    	String brokerUser = null;
    	String cmAccountId = null;
    	if (cmExternalSystemId != null) {
    		String cmAccountInfo = cmExternalSystemId.getSystemId();
    		if (cmAccountInfo != null) {
    			String[] splits = cmAccountInfo.split(",");
    			for(String str : splits) {
    				String[] splitInfo = str.trim().split("=");
    				for (String split : splitInfo) {
    					split = split.trim();
        				if("CMAccountId".equals(split)) {
        					if(splitInfo.length >= 2) {
        						cmAccountId = splitInfo[1].trim();
        					}	
            				break;
        				} else if ("TradingUser".equals(split)) {
        					if(splitInfo.length >= 2) {
        						tradingUser = splitInfo[1].trim();
        					}
        					break;
        				} else if ("BrokerUser".equals(split)) {
        					if(splitInfo.length >= 2) {
        						brokerUser = splitInfo[1].trim();
        					}
        					break;
        				}
        			}
				}
    		}
    	}
        return new Triplet<String, String, String>(tradingUser, brokerUser, cmAccountId);
    }
}
