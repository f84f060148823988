package com.galtaren.finance.creditLimit.admin;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunctionC;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheResetNotificationFunctorC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationRecalculationHandlerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * Admin service for the P&L-related credit settings of a credit provider: the org-level defaults
 * for update-balance-with-P&L and daily P&L, the same flag per counterparty rule and
 * classification, and P&L balance updates. The setters log exceptions and release the transaction
 * instead of rethrowing; the getters return null on any failure.
 */
public class CreditLimitAdminServiceC implements CreditLimitAdminService {
	/**
	 * Shared by every instance and passed to each startTransaction call. Classes added through
	 * addReadOnlyClass land in the transaction, not in this vector, so the vector itself is never
	 * filled by the shown code.
	 */
	private static Vector<Class> readOnlyClasses = new Vector<Class>(16);

    private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

    /**
     * Sets the org-level update-balance-with-P&L default on the provider's rule set. Null is a
     * legal value, distinct from false. No transaction is opened when the value is unchanged, so
     * no audit entry is written then.
     */
    @Override
    public void setDefaultUpdateBalanceWithPL(Organization creditProviderOrg, Boolean updatePL) {    
    	long t0 = System.currentTimeMillis();
    	if( log.isDebugEnabled() ) 
    		log.debug(new StringBuilder(200).append("CLAS.setDefaultUpdateBalanceWithPL : Begin. creditProviderOrg=")
    			.append(creditProviderOrg).append(",updatePL=").append(updatePL).toString());
    	if( !validateCreditProvider(creditProviderOrg, "setDefaultUpdateBalanceWithPL") ) return;
    	
    	IdcTransaction tx = null;
    	try {
    		CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
    		Boolean existingUpdatePL = clrs.isUpdateBalanceWithPL();
    		// Null-safe equality: null matches only null, so changing null to false still counts
    		// as a change.
    		if( (updatePL == null && existingUpdatePL == null) 
    				|| (existingUpdatePL != null && updatePL != null && existingUpdatePL.equals(updatePL)) ) {
    			log.info(new StringBuilder(200).append("CLAS.setDefaultUpdateBalanceWithPL : Same as existing updatePL. ")
    				.append("updatePL=").append(updatePL)
    				.append(",creditProviderOrg=").append(creditProviderOrg.getShortName())
    				.append(",existingUpdatePL=").append(existingUpdatePL).toString());
    			return;
    		}
    		// The transaction must be opened before getRegisteredObject, so that the edit goes to
    		// the transactional copy and is committed by endTransaction.
    		tx = CreditUtilC.startTransaction(readOnlyClasses);
    		addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
    		CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet)clrs.getRegisteredObject();

    		if (log.isDebugEnabled())
    		log.debug(new StringBuilder(200).append("CLAS.setDefaultUpdateBalanceWithPL : org=")
    				.append(creditProviderOrg.getShortName()).append(",updatePL=").append(updatePL)
    				.append(",existingUpdatePL").append(existingUpdatePL)
    				.append(",newTx=").append(tx != null).toString()); 
    		registeredClrs.setUpdateBalanceWithPL(updatePL);
    		// The audit is recorded inside the same transaction, so it commits or rolls back with
    		// the flag change.
    		CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelSetUpdateBalanceWithPL(creditProviderOrg, updatePL);
    	 	CreditUtilC.endTransaction(tx);
    	 	
    		if( log.isDebugEnabled() )
    			log.debug(new StringBuilder(200).append("CLAS.setDefaultUpdateBalanceWithPL : End. creditProviderOrg=")
    				.append(creditProviderOrg.getShortName())
    				.append(" took ms=").append(System.currentTimeMillis()-t0).toString());
    	} catch (Exception e) {
    		log.warn("CLAS.setDefaultUpdateBalanceWithPL : org=" + creditProviderOrg.getShortName(), e);
    		// tx is still null when the failure happens before startTransaction;
    		// releaseTransaction receives that null in that case.
    		CreditUtilC.releaseTransaction(tx);
    	}
    }

    /**
     * @see CreditLimitAdminService#isUpdateBalanceWithPL(Organization, TradingParty, CreditLimitClassification)
     */
    @Override
    public Boolean isUpdateBalanceWithPL(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf) {
    	// Null is returned for a missing classification, a failed validation, a missing
    	// counterparty rule, no child rule with that classification, or any exception. Callers
    	// cannot tell "not set" apart from "not found".
    	if( clsf == null || !validateCreditCounterparty(creditProviderOrg, creditCpty, "isUpdateBalanceWithPL") ) return null;
    	try {
    		CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
	    	if( cptyRule == null ) {
	    		log.info("CLAS.isUpdateBalanceWithPL : No cpty rule for org=" + creditProviderOrg);
	    		return null;
	    	}
	    	// The loop iterates over a copy of the child rules, so the rule's own collection is
	    	// not walked directly.
	    	Collection<CreditLimitRule> rules = new ArrayList<CreditLimitRule>(cptyRule.getChildrenRules());
	    	for(CreditLimitRule clr: rules) {
	    		// The first child rule whose classification isSameAs clsf wins; any later matches
	    		// are ignored.
	    		if( clsf.isSameAs(clr.getClassification()) )
	    			return clr.isUpdateBalanceWithPL();
	    	}
	    	log.info("CLAS.isUpdateBalanceWithPL : No credit limit rule with the clsf="+clsf);
    	} catch (Exception e) {
        	log.warn(new StringBuilder(200).append("CLAS.isUpdateBalanceWithPL : Error getting update balance with P&L flag for creditProviderOrg=")
        		.append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString(), e);
    	}
    	return null;
    }

    /**
     * @see CreditLimitAdminService#setUpdateBalanceWithPL(Organization, TradingParty, CreditLimitClassification, Boolean)
     */
    @Override
    public void setUpdateBalanceWithPL(Organization creditProviderOrg, TradingParty creditCpty, 
    		CreditLimitClassification clsf, Boolean updateBalancePL) {    
    	long t0 = System.currentTimeMillis();
    	if( log.isDebugEnabled() ) 
    		log.debug(new StringBuilder(200).append("CLAS.setUpdateBalanceWithPL : Begin. creditProviderOrg=")
    			.append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString());
    	// A missing classification throws, while an invalid provider or counterparty only returns
    	// after validateCreditCounterparty.
    	if( clsf == null ) {
        	log.warn("CLAS.setUpdateBalanceWithPL : Parameters not specified.");
        	throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
    	}
    	if( !validateCreditCounterparty(creditProviderOrg, creditCpty, "setUpdateBalanceWithPL") ) return;

    	// The active rule is looked up with the resolved trading party of the provider org, not
    	// with the passed creditCpty.
    	TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
    	IdcTransaction tx = null;
    	try {
    		CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg,creditTp);
    		if( cptyRule == null ) {
    			log.warn(new StringBuilder(200).append("CLAS.setUpdateBalanceWithPL : No cpty rule. setUpdateBalanceWithPL=").append(updateBalancePL).append(",creditProviderOrg=")
    				.append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName())
    				.append(",clsf=").append(clsf.getShortName()).toString());
    			return;
    		}
    		CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cptyRule, clsf);
    		if( clr == null ) {
    			log.warn(new StringBuilder(200).append("CLAS.setUpdateBalanceWithPL : No credit limit rule found in cpty rule=").append(cptyRule)
    				.append(",creditProviderOrg=").append(creditProviderOrg).append(",clsf=").append(clsf).toString());
    			return;
    		}
    		Boolean existingUpdateBalanceWithPL = clr.isUpdateBalanceWithPL();
    		if( (updateBalancePL == null && existingUpdateBalanceWithPL == null) 
    				|| (updateBalancePL != null && existingUpdateBalanceWithPL != null && updateBalancePL.equals(existingUpdateBalanceWithPL)) ) {
    			log.info(new StringBuilder(200).append("CLAS.setUpdateBalanceWithPL : Same as existing updateBalancePL=")
    				.append(updateBalancePL).append(",creditProviderOrg=").append(creditProviderOrg.getShortName())
    				.append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=").append(clsf.getShortName()).toString());
    			return;
    		}
    		tx = CreditUtilC.startTransaction(readOnlyClasses);
        	addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
        	// The rule set is also held read-only here, because only the child rule is edited.
        	addReadOnlyClass(tx, CreditLimitRuleSetC.class);
    		CreditLimitRule registeredClr = (CreditLimitRule)clr.getRegisteredObject();
    		if (log.isDebugEnabled())
    		log.debug(new StringBuilder(200).append("CLAS.setUpdateBalanceWithPL : cptyRule=").append(cptyRule)
    				.append(",creditLimitRule=").append(clr).append(",rules=").append(cptyRule.getChildrenRules()).append(",new tx=").append(tx != null).toString()); 
    		registeredClr.setUpdateBalanceWithPL(updateBalancePL);
    		// A counterparty rule without a trading party is treated as an org-level rule for
    		// audit purposes.
    		boolean isCptyOrgLevel = cptyRule.getTradingParty() == null;
    		CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelSetUpdateBalanceWithPL(creditProviderOrg, isCptyOrgLevel, creditCpty, creditCpty.getLegalEntityOrganization(), updateBalancePL);
    	 	CreditUtilC.endTransaction(tx);
    	 	
    		if( log.isDebugEnabled() )
    			log.debug(new StringBuilder(200).append("CLAS.setUpdateBalanceWithPL : End. creditProviderOrg=")
    				.append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName())
    				.append(",clsf=").append(clsf.getShortName()).append(",updateBalancePL=").append(updateBalancePL)
    				.append(" took ms=").append(System.currentTimeMillis()-t0).toString());
    	} catch (Exception e) {
    		log.warn("CLAS.setUpdateBalanceWithPL : org=" + creditProviderOrg.getShortName(), e);
    		CreditUtilC.releaseTransaction(tx);
    	}
    }

    /**
     * @see CreditLimitAdminService#updateCreditBalanceWithProfitAndLoss(Organization, TradingParty, CreditLimitClassification, double, IdcDate)
     */
    @Override
	public void updateCreditBalanceWithProfitAndLoss(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf, double updateAmt, IdcDate settledPositionBaseDate) {
    	long t0 = System.currentTimeMillis();
    	if( log.isDebugEnabled() ) 
    		log.debug(new StringBuilder(200).append("CLAS.updateCreditBalanceWithProfitAndLoss : Begin. creditProviderOrg=")
    			.append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf)
    			.append(",updateLimitAmount=").append(updateAmt).toString());
    	// Unlike setUpdateBalanceWithPL, a null provider org throws here before validation is
    	// reached.
    	if( clsf == null || creditProviderOrg == null ) {
        	log.warn("CLAS.updateCreditBalanceWithProfitAndLoss : Parameters not specified.");
        	throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
    	}
    	if( !validateCreditCounterparty(creditProviderOrg, creditCpty, "updateCreditBalanceWithProfitAndLoss") ) return;

    	TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
    	IdcTransaction tx = null;
    	try {
    		CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
    		if( cclr == null ) {
    			log.warn("CLAS.updateCreditBalanceWithProfitAndLoss : No counterparty rule found for org=" + 
    				creditProviderOrg.getShortName() + ",creditCpty="+creditCpty.getShortName());
    			return;
    		}
    		CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cclr, clsf);
    		if( clr == null ) {
    			log.warn(new StringBuilder(200).append("CLAS.updateCreditBalanceWithProfitAndLoss : No credit limit rule for creditProviderOrg=")
    				.append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",cclr=").append(cclr)
    				.append(",creditRules=").append(cclr.getChildrenRules()).toString());
    			return;
    		}
    		double existingLimit = clr.getLimitAmount();
    		IdcDate currentBusinessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
    		IdcDate lastUpdatedDate = clr.getLastBalanceUpdateWithPLDate();
    		IdcDate lastPositionDate = clr.getPLPositionDate();
			// Guard against applying twice. It skips when the last update was on or after today's
			// trade date, or when the stored P&L position date is already on or after
			// settledPositionBaseDate. Example: with a last update on the current trade date, a
			// second call the same day adds nothing.
			boolean endOfDayAlreadyUpdated = lastUpdatedDate != null && lastUpdatedDate.isLaterThanOrEqualTo(currentBusinessDate);
			// A null settledPositionBaseDate is passed straight to isLaterThanOrEqualTo when a
			// position date is already stored.
			boolean positionDateAlreadyConsidered = lastPositionDate != null && lastPositionDate.isLaterThanOrEqualTo(settledPositionBaseDate);
			if( endOfDayAlreadyUpdated || positionDateAlreadyConsidered ) {
    			log.info(new StringBuilder(200).append("CLAS.updateCreditBalanceWithProfitAndLoss : End of day update already done or position date already considered. org=").append(creditProviderOrg)
    				.append(",tp=").append(creditCpty.getShortName()).append(",updateAmt=").append(updateAmt)
    				.append(",currentBusinessDate=").append(currentBusinessDate)
    				.append(",lastUpdatedDate=").append(lastUpdatedDate)
					.append(",existing=").append(clr.getCurrency()).append(",clsf=").append(clsf.getShortName())
    				.append(",new tx=").append(tx!=null).toString());
    			return;
			}
    		
    		tx = CreditUtilC.startTransaction(readOnlyClasses);
        	addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);

    		CreditLimitRule registeredClr = (CreditLimitRule)clr.getRegisteredObject();
    		if( log.isDebugEnabled() )
    			log.debug(new StringBuilder(200).append("CLAS.updateCreditBalanceWithProfitAndLoss : org=").append(creditProviderOrg)
    				.append(",tp=").append(creditCpty.getShortName()).append(",updateAmt=").append(updateAmt)
    				.append(",currentLimit=").append(existingLimit).append(",ccy=").append(clr.getCurrency())
    				.append(",clsf=").append(clsf.getShortName()).append(",lastUpdated=").append(lastUpdatedDate)
    				.append(",PLPosDate=").append(clr.getPLPositionDate())
    				.append(",new tx=").append(tx!=null).toString());
    		// Example: a limit of 1,000,000 with updateAmt -25,000 becomes 975,000. The two date
    		// stamps below are what make the guard above reject a repeat call.
    		registeredClr.setLimitAmount(existingLimit+updateAmt);
    		registeredClr.setPLPositionDate(settledPositionBaseDate);
    		registeredClr.setLastBalanceUpdateWithPLDate(currentBusinessDate);
    		boolean isCptyOrgLevel = cclr.getTradingParty() == null;
    		CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelCreditBalanceUpdate(creditProviderOrg, isCptyOrgLevel, 
    				creditCpty, creditCpty.getLegalEntityOrganization(), existingLimit, registeredClr.getLimitAmount(), registeredClr.getCreditUtilizationCalculator());
    		// The map is sized 1, but it holds two or three entries; it only grows.
    		HashMap<String,String> propertiesMap = new HashMap<String,String>(1);
    		propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
    		// Send remote notification of the balance update
    		propertiesMap.put("event", CreditMessageEvent.UPDATEBALANCEWITHPL.getName());
    		// The remote notification is optional. When no functor is registered for the event,
    		// the balance change still commits, only without remote notification.
    		Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(
    				CreditMessageEvent.UPDATEBALANCEWITHPL.getName());
    		if(remoteFunctor != null) {
    			// The counterparty GUID is added only when a functor exists, so receivers can
    			// locate the rule that changed.
    			propertiesMap.put("CreditCounterparty", creditCpty.getGUID());
        		// The functor is registered on the current transaction, so it is sent only once
        		// that transaction commits.
        		CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
    		} else {
        		log.info("CLAS.updateCreditBalanceWithProfitAndLoss : No remote notification functor registered. event=" + CreditMessageEvent.UPDATEBALANCEWITHPL.getName());
    		}
    		CreditUtilC.endTransaction(tx);
    		
    		if( log.isDebugEnabled() )
    			log.debug(new StringBuilder(200).append("CLAS.updateCreditBalanceWithProfitAndLoss : End. creditProviderOrg=")
    				.append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName())
    				.append(",clsf=").append(clsf.getShortName()).append(",updateAmt=").append(updateAmt)
    				.append(" took ms=").append(System.currentTimeMillis()-t0).toString());
    	} catch (Exception e) {
    		log.warn("CLAS.updateCreditBalanceWithProfitAndLoss : org=" + creditProviderOrg.getShortName(), e);
    		CreditUtilC.releaseTransaction(tx);
    	}
    }

    /**
     * @see CreditLimitAdminService#isDefaultDailyPL(Organization)
     */
    @Override
	public Boolean isDefaultDailyPL(Organization creditProviderOrg) {
		// Returns null when validation fails or the rule set lookup throws, not false.
		if( !validateCreditProvider(creditProviderOrg, "isDefaultDailyPL") ) return null;
	    try {
    		return CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).isDailyPL();
    	} catch (Exception e) {
    		log.warn("CLAS.isDefaultDailyPL : Error getting default dailyPL flag for creditProviderOrg=" + creditProviderOrg, e);
    	}
    	return null;
	}

    /**
     * @see CreditLimitAdminService#setDefaultDailyPL(Organization, Boolean)
     */
    @Override
    public void setDefaultDailyPL(Organization creditProviderOrg, Boolean dailyPL) {    
    	long t0 = System.currentTimeMillis();
    	if( log.isDebugEnabled() ) 
    		log.debug(new StringBuilder(200).append("CLAS.setDefaultDailyPL : Begin. creditProviderOrg=")
    			.append(creditProviderOrg).append(",dailyPL=").append(dailyPL).toString());
    	if( !validateCreditProvider(creditProviderOrg, "setDefaultDailyPL") ) return;
    	IdcTransaction tx = null;
    	try {
    		CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
    		Boolean existingDailyPL = clrs.isDailyPL();
    		if( (dailyPL == null && existingDailyPL == null) 
    				|| (existingDailyPL != null && dailyPL != null && existingDailyPL.equals(dailyPL)) ) {
    			log.info(new StringBuilder(200).append("CLAS.setDefaultDailyPL : Same as existing dailyPL. ")
    				.append("dailyPL=").append(dailyPL)
    				.append(",creditProviderOrg=").append(creditProviderOrg.getShortName())
    				.append(",existingDailyPL=").append(existingDailyPL).toString());
    			return;
    		}
    		tx = CreditUtilC.startTransaction(readOnlyClasses);
        	addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
    		CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet)clrs.getRegisteredObject();

    		if (log.isDebugEnabled())
    		log.debug(new StringBuilder(200).append("CLAS.setDefaultDailyPL : org=")
    				.append(creditProviderOrg.getShortName()).append(",dailyPL=").append(dailyPL)
    				.append(",existingDailyPL").append(existingDailyPL)
    				.append(",newTx=").append(tx != null).toString()); 

    		// A null dailyPL sends the DISABLEDAILYPL event, while the value stored on the rule
    		// set stays null.
    		String messageEvent = dailyPL != null && dailyPL ? CreditMessageEvent.ENABLEDAILYPL.getName() : CreditMessageEvent.DISABLEDAILYPL.getName(); 
    		registeredClrs.setDailyPL(dailyPL);
    		
    		// Recalculate credit utilization on commit
    		CreditUtilC.getTransaction().addCommitHandler(
    			new CreditUtilizationRecalculationHandlerC(clrs.getRules(), false));
    		
    		CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelSetDailyPL(creditProviderOrg, dailyPL);
    		
    		HashMap<String,String> propertiesMap = new HashMap<String,String>(3);
    		propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
    		// Send remote functor for resetting cache
    		propertiesMap.put("event", messageEvent);
    		// Other servers must drop their cached utilization, or they would keep values based on
    		// the old daily P&L setting.
    		CreditUtilC.getTransaction().addRemoteFunctor(
    			CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);
    		
    		// Send remote message notification
    		Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(messageEvent);
    		if(remoteFunctor != null) {
        		// The same properties map is reused for the second functor, so both functors
        		// receive the same provider GUID and event.
        		CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
    		} else {
        		log.info("CLAS.setDefaultDailyPL : No remote notification functor registered. event=" + messageEvent);
    		}
    		
    	 	// Commits the flag change together with the audit, the commit handler and the remote
    	 	// functors registered above.
    	 	CreditUtilC.endTransaction(tx);
    		if( log.isDebugEnabled() )
    			log.debug(new StringBuilder(200).append("CLAS.setDefaultDailyPL : End. creditProviderOrg=")
    				.append(creditProviderOrg.getShortName())
    				.append(" took ms=").append(System.currentTimeMillis()-t0).toString());
    	} catch (Exception e) {
    		log.warn("CLAS.setDefaultDailyPL : org=" + creditProviderOrg.getShortName(), e);
    		CreditUtilC.releaseTransaction(tx);
    	}
    }

}
