/*
 * Administers the rate filter definitions of a broker organization function: attaching and
 * detaching them, choosing the active one, and editing the single-provider and multi-provider
 * parameter objects a definition holds. Each public method runs the same sequence: optional debug
 * log of its inputs, fetch the TransactionService from AdminFactory, capture a string form of the
 * old value, start a transaction, replace each argument with its getRegisteredObject() result,
 * apply the change, record it through PriceMakingChangeLogger, sometimes send a remote
 * notification, then commit. An exception inside the try block is logged and the transaction
 * released instead of committed, and nothing is rethrown. removeRateFilterDefinition calls private
 * helpers, each of which that does work opens and commits its own transaction, before detaching
 * the definition in a final one. The only state shared across calls is the logger and the
 * readOnlyClasses list handed to start() on the currency-pair and removal paths.
 */
package com.galtaren.broker.admin;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams;
import com.galtaren.broker.model.MultiProviderRateFilterParams;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams;
import com.galtaren.broker.model.SingleProviderRateFilterParams;
import com.galtaren.broker.notify.Action;
import com.galtaren.broker.notify.NotificationFactory;
import com.galtaren.broker.notify.NotificationObserver;
import com.galtaren.broker.util.ObjectToStringTranslator;
import com.galtaren.broker.util.PriceMakingChangeLogger;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyGroupC;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.OrganizationRelationshipC;

import java.util.Collection;
import java.util.Vector;

public class RateFilterServiceC implements RateFilterService {

	/**
	 * Built with getClass(), so a subclass logs under its own class name rather than this one.
	 */
	protected Log log = LogFactory.getLog(getClass());
	
	/**
	 * Passed to txService.start(...) only by the two currency-pair setters and the four private
	 * removal helpers; every other method calls start() with no arguments. Filled once per
	 * instance by the field initializer and never changed afterwards.
	 */
	private final Vector<Class> readOnlyClasses = getReadOnlyClasses();
	
	/**
	 * Protected, so instances come from this package or from subclasses; the log and
	 * readOnlyClasses fields are already set by their initializers before this body runs.
	 */
	protected RateFilterServiceC() {
	}
	
	/**
	 * Runs during field initialization, before the constructor body, which works because it reads
	 * no instance fields. Returns a fresh Vector with eight class entries; the capacity of 16
	 * leaves room for more entries without growth.
	 */
	private Vector<Class> getReadOnlyClasses() {
		Vector<Class> v = new Vector<Class>(16);
		v.add(OrganizationC.class);
		v.add(CalculatorC.class);
		v.add(FXRateBasisC.class);
		v.add(OrganizationRelationshipC.class);
		v.add(NamespaceGroupC.class);
		v.add(CurrencyC.class);
		v.add(CurrencyGroupC.class);
		v.add(FXRateConventionC.class);

		
		return v;
	}

	/**
	 * Attaches a definition to a function and records the addition against the function's
	 * organization. No remote notification is sent, and the function is not made to use the new
	 * definition as its active one; setActiveRateFiltetDefinition does that.
	 */
	public void addRateFilterDefinition (
		RateFilterDefinition rateFilterDefinition,
		BrokerOrganizationFunction function
		) {

		// The guard skips building the message, and the toString calls on both arguments, when
		// debug output is off.
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addRateFilterDefinition ");
			s.append("{ function = ").append(function);
			s.append(", rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.debug(s.toString());
		}

		// The service is looked up on every call rather than held in a field, so whatever
		// AdminFactory returns at call time is used.
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// The transaction must exist before getRegisteredObject() is called below, since the
		// registered objects are what the change is applied to.
		IdcTransaction tx = txService.start();
		
		
		try {
			
			// From here on the parameters refer to the registered objects, not the caller's
			// references; if a later step fails, the catch block logs these replaced references.
			function = (BrokerOrganizationFunction)function.getRegisteredObject();
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			
			function.addRateFilterDefinition(rateFilterDefinition);
			
			// The change log gets no old value and the definition's short name as the new value,
			// keyed to the function's organization rather than to the definition.
			PriceMakingChangeLogger.logChange("A", function.getOrganization(), Action.RATE_FILTER, null, rateFilterDefinition.getShortName());
			
			// Commit comes last, so a failure in addRateFilterDefinition or in logChange lands in
			// the catch block and the transaction is released without being committed.
			txService.commit(tx);
			
		} catch (Exception e) {
			// Unlike the debug message, this one is built unconditionally and logged at error
			// level together with the exception.
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addRateFilterDefinition ");
			s.append("{ function = ").append(function);
			s.append(", rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.error(s.toString(), e);
			
			// The exception ends here: the caller returns normally and cannot tell from the call
			// itself whether the change was committed.
			txService.release(tx);

		}
		
		
		
	
	}


	/**
	 * Replaces the definition's single-provider parameter object with sprfp in one transaction. No
	 * change-log entry and no remote notification are produced, so the setter calls below are the
	 * ones that leave an audit trail.
	 */
	public void addSingleProviderRateFilterParams (
		RateFilterDefinition rateFilterDefinition,
		SingleProviderRateFilterParams sprfp
		){
		
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addSingleProviderRateFilterParams ");
			s.append("{ SingleProviderRateFilterParams = ").append(sprfp);
			s.append(", rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.debug(s.toString());
		}

		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		
		
		try {
			
			
			// Both the definition and the new parameter object are swapped for their registered
			// forms before being linked, so the link is made between objects obtained inside the
			// open transaction.
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			sprfp = (SingleProviderRateFilterParams)sprfp.getRegisteredObject();
			
			// Whatever parameter object the definition held before is simply replaced; nothing
			// here clears its currency-pair list first, unlike the removal path.
			rateFilterDefinition.setSingleProviderRateFilterParams(sprfp);
			
			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addSingleProviderRateFilterParams ");
			s.append("{ SingleProviderRateFilterParams = ").append(sprfp);
			s.append(", rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
	}

	/**
	 * Multi-provider counterpart of addSingleProviderRateFilterParams, with the same steps and the
	 * same absence of change log and notification.
	 */
	public void addMultiProviderRateFilterParams (
		RateFilterDefinition rateFilterDefinition,
		MultiProviderRateFilterParams mprfp	
		){
		
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addMultiProviderRateFilterParams ");
			s.append("{ MultiProviderRateFilterParams = ").append(mprfp);
			s.append(", rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		try {
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			mprfp = (MultiProviderRateFilterParams)mprfp.getRegisteredObject();
			
			// The prior multi-provider parameter object, if any, is replaced without being cleared
			// first.
			rateFilterDefinition.setMultiProviderRateFilterParams(mprfp);
			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addMultiProviderRateFilterParams ");
			s.append("{ MultiProviderRateFilterParams = ").append(mprfp);
			s.append(", rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
		
	}

	/**
	 * Detaches a definition from a function in up to five transactions: each private helper that
	 * does work commits its own, and the detachment itself is the last. There is no single
	 * transaction around the whole operation.
	 */
	public void removeRateFilterDefinition (
		RateFilterDefinition rateFilterDefinition,
		BrokerOrganizationFunction function
		) {

		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeRateFilterDefinition ");
			s.append("{ function = ").append(function);
			s.append(", rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.debug(s.toString());
		}
		
		/**
		 * makesure all params are removed before remove DEF.
		 * */

		removeSingleProviderRateFilterCcyPairParams(rateFilterDefinition);
		
		
		// The currency-pair lists are cleared before their parent parameter objects. The
		// single-provider steps read through getSingleProviderRateFilterParams(), outside their try
		// blocks; if it were null, that read would throw out of this method before the definition
		// is detached. The multi-provider steps do nothing when there are no multi-provider
		// parameters.
		removeMultiProviderRateFilterCcyPairParams(rateFilterDefinition);
		
		// Reads the current single-provider parameters for the change-log text, then sets them to
		// null on the definition.
		removeSingleProviderRateFilterParams(rateFilterDefinition);
		
		
		// Returns at once when the definition has no multi-provider parameters, so no transaction
		// is opened in that case.
		removeMultiProviderRateFilterParams(rateFilterDefinition);
			
		
		// A new transaction for the detachment itself. The helpers above have already committed,
		// so if this step fails the definition keeps its place on the function but has lost its
		// parameters.
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		
		
		try {
			
			// Both objects are re-registered here because the helper transactions above were
			// separate and their registered copies are not carried over.
			function = (BrokerOrganizationFunction)function.getRegisteredObject();
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			
			function.removeRateFilterDefinition(rateFilterDefinition);

			// The removal is logged with the short name as the old value and no new value, keyed
			// to the function's organization.
			PriceMakingChangeLogger.logChange("R", function.getOrganization(), Action.RATE_FILTER, rateFilterDefinition.getShortName(), null);

			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeRateFilterDefinition ");
			s.append("{ function = ").append(function);
			s.append(", rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
		
	}


	/**
	 * Makes the given definition the function's active one, or clears the active definition when
	 * null is passed. In both cases the change is logged and a remote update is sent before
	 * commit.
	 */
	public void setActiveRateFiltetDefinition (
		RateFilterDefinition rateFilterDefinition,
		BrokerOrganizationFunction function
		) {

		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setActiveRateFiltetDefinition ");
			s.append("{ function = ").append(function);
			s.append(", rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.debug(s.toString());
		}

		// The old short name is read from the caller's function before the transaction starts.
		// When no definition is active the literal "Null" is logged as the old value, so the
		// change log never receives a null old value from this method.
		String oldValue = "";
		if (function.getActiveRateFilterDefinition() != null)
		{
			oldValue = function.getActiveRateFilterDefinition().getShortName();
		}
		else
		{
			oldValue = "Null";
		}

		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		
		
		try {
			
			// The function is registered in both branches; the definition is registered only when
			// one was passed, since null has nothing to register.
			function = (BrokerOrganizationFunction)function.getRegisteredObject();

			// Example: passing definition D while C is active logs old "C", new "D"; passing null
			// while C is active takes the else branch and logs old "C" with no new value.
			if (null != rateFilterDefinition)
			{
				// Only the non-null path re-registers the argument; in the else branch the
				// variable is reassigned to the function's current active definition.
				rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();

				function.setActiveRateFilterDefinition(rateFilterDefinition);
				PriceMakingChangeLogger.logChange("U", function.getOrganization(), Action.RATE_FILTER_ACTIVE, oldValue, rateFilterDefinition.getShortName());
				
			}
			else
			{
				// remove active rate filter
				rateFilterDefinition = function.getActiveRateFilterDefinition();
				// Clearing is done by setting null on the registered function, not by removing the
				// definition from the function, so it remains attached.
				function.setActiveRateFilterDefinition(null);
				PriceMakingChangeLogger.logChange("R", function.getOrganization(), Action.RATE_FILTER_ACTIVE, oldValue, null);
				
				
			}
			

			// notification
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			// The update carries the newly active definition, or the one just cleared in the null
			// case. It is sent before commit, so a failure here causes the transaction to be
			// released.
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setActiveRateFiltetDefinition ");
			s.append("{ function = ").append(function);
			s.append(", rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		

	}


	/**
	 * Replaces the definition's description, logs old and new text, and sends a remote update. No
	 * trimming or validation is applied to description.
	 */
	public void setDescription(RateFilterDefinition rateFilterDefinition,
			String description) {

		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setDescription ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", description = ").append(description);
			s.append('}');
			log.debug(s.toString());
		}
	
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// Here the transaction is started before the old description is read, the reverse of most
		// setters further down.
		IdcTransaction tx = txService.start();
		
		// Read from the caller's reference before it is replaced by the registered object below.
		String oldValue = rateFilterDefinition.getDescription();
		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();

			rateFilterDefinition.setDescription(description);
			
			// This logChange overload takes the definition itself instead of an organization;
			// every parameter setter from here on uses it.
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.RATE_FILTER_DESCRIPTION, oldValue, description);
			
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			// The notification goes out inside the transaction, so the commit below happens only
			// if it returns without throwing.
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setDescription ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", description = ").append(description);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}

	}


	/**
	 * Stores the int mode through setRateFileringMode and logs both values as strings produced by
	 * ObjectToStringTranslator.defaultTranslator. Any int is accepted; no range check is made
	 * here.
	 */
	public void setRateRecoveryMode(RateFilterDefinition rateFilterDefinition,
			int rateRecoveryMode) {

		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setRateRecoveryMode ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", rateRecoveryMode = ").append(rateRecoveryMode);
			s.append('}');
			log.debug(s.toString());
		}
	
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		
		// Both strings are built before the try block, from the caller's reference for the old
		// value and from the argument for the new one.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getRateFileringMode());
		String newValue = ObjectToStringTranslator.defaultTranslator(rateRecoveryMode);

		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();

			// The recovery-mode argument and the value written through setRateFileringMode are the
			// same field in this code path; the getter read above is its counterpart.
			rateFilterDefinition.setRateFileringMode(rateRecoveryMode);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.RATE_FILTER_RECOVERY_MODE, oldValue, newValue);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setRateRecoveryMode ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", rateRecoveryMode = ").append(rateRecoveryMode);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
	}

	/**
	 * Turns the max-percent-deviation check of the single-provider parameters on or off, logs the
	 * change, and sends a remote update.
	 */
	public void setMaxPercentDeviationFilterEnabled(RateFilterDefinition rateFilterDefinition, boolean isEnabled) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaxPercentDeviationFilterEnabled ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.debug(s.toString());
		}
		
			
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// The transaction is started before the old value is read here, whereas the sibling
		// setters read it first.
		IdcTransaction tx = txService.start();
		
		if (rateFilterDefinition.getSingleProviderRateFilterParams() != null)
		{
			// nothing to do here
		}
		
		// The old value stays the literal "XXXX" when the definition has no single-provider
		// parameters; otherwise it is the translated current flag.
		String oldValue = "XXXX";
		if (rateFilterDefinition.getSingleProviderRateFilterParams() != null)
			oldValue = ObjectToStringTranslator.defaultTranslator(Boolean.valueOf(rateFilterDefinition.getSingleProviderRateFilterParams().isMaxPercentDeviationCheckEnabled()));

		String newValue = ObjectToStringTranslator.defaultTranslator(isEnabled);
		
		try {
			
			// The definition is registered first, and its parameter object is then registered on
			// its own, because the setter below changes the parameter object rather than the
			// definition.
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();

			// Only the flag changes; the percent threshold itself is set separately through
			// setMaxPercentDeviation.
			singleProviderRateFilterParams.setMaxPercentDeviationCheckEnabled(isEnabled);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_MAX_PERCENT_FILTER_ENABLED, oldValue, newValue);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaxPercentDeviationFilterEnabled ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
			
	
	}
	/**
	 * Turns the max-pips-deviation check on or off. The definition must already hold
	 * single-provider parameters: the old-value read sits outside the try, so without them the
	 * call throws before any transaction is started.
	 */
	public void setMaxPipsDeviationFilterEnabled(RateFilterDefinition rateFilterDefinition, boolean isEnabled) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaxPipsDeviationFilterEnabled ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		
		// Because this read comes before start(), an exception here leaves no transaction to
		// release.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getSingleProviderRateFilterParams().isMaxPipsDeviationCheckEnabled());
		String newValue = ObjectToStringTranslator.defaultTranslator(isEnabled);
		IdcTransaction tx = txService.start();
		
		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			// Same two-step registration as the other single-provider setters: definition first,
			// then the parameter object it refers to.
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
			
			singleProviderRateFilterParams.setMaxPipsDeviationCheckEnabled(isEnabled);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_MAX_PIPS_FILTER_ENABLED, oldValue, newValue);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaxPipsDeviationFilterEnabled ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
	}
	/**
	 * Turns the max-spread check on or off, with the same precondition on single-provider
	 * parameters and the same log, notify and commit order as the other flag setters.
	 */
	public void setMaxSpreadFilterEnabled(RateFilterDefinition rateFilterDefinition, boolean isEnabled) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaxSpreadFilterEnabled ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.debug(s.toString());
		}
		
			
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		
		// The old flag is read from the caller's reference before the transaction opens.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getSingleProviderRateFilterParams().isMaxSpreadCheckEnabled());
		String newValue = ObjectToStringTranslator.defaultTranslator(isEnabled);
		IdcTransaction tx = txService.start();
		
		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
			
			// The spread limit itself is changed through setMaxSpreadDeviation; this toggles only
			// whether the check is enabled.
			singleProviderRateFilterParams.setMaxSpreadCheckEnabled(isEnabled);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_MAX_SPREAD_FILTER_ENABLED, oldValue, newValue);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaxSpreadFilterEnabled ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
	
	}

	/**
	 * Sets the max-percent-deviation threshold. Unlike the flag setter above, it sends no remote
	 * notification; the change is only logged and committed.
	 */
	public void setMaxPercentDeviation(RateFilterDefinition rateFilterDefinition, double percentDeviation) {
	
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".MaxPercentDeviation ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", percentDeviation = ").append(percentDeviation);
			s.append('}');
			log.debug(s.toString());
		}
		
			
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		
		// The double is turned into a string for the change log by defaultTranslator both for the
		// stored value and for the argument.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getSingleProviderRateFilterParams().getMaxPercentDeviation());
		String newValue = ObjectToStringTranslator.defaultTranslator(percentDeviation);
		IdcTransaction tx = txService.start();
		
		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
			
			// The value is stored as given; no sign or range check is made here, so zero or
			// negative values reach the parameter object unchanged.
			singleProviderRateFilterParams.setMaxPercentDeviation(percentDeviation);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_MAX_PERCENT_DEVIATION, oldValue, newValue);
			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaxPercentDeviation ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", percentDeviation = ").append(percentDeviation);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
		
	
	}
	/**
	 * Sets the max-pips-deviation threshold; logged and committed without a remote notification.
	 */
	public void setMaxPipsDeviation(RateFilterDefinition rateFilterDefinition, double pipsDeviation) {
	
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaxPipsDeviation ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", MaxPipsDeviation = ").append(pipsDeviation);
			s.append('}');
			log.debug(s.toString());
		}
		
			
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		
		// Requires single-provider parameters on the caller's definition; this read is outside the
		// try block.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getSingleProviderRateFilterParams().getMaxPipsDeviation());
		String newValue = ObjectToStringTranslator.defaultTranslator(pipsDeviation);
		IdcTransaction tx = txService.start();
		
		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
			
			// Stored without validation, in the same units the caller supplies.
			singleProviderRateFilterParams.setMaxPipsDeviation(pipsDeviation);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_MAX_PIPS_DEVIATION, oldValue, newValue);
			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaxPipsDeviation ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", pipsDeviation = ").append(pipsDeviation);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
	}
	/**
	 * Sets the spread limit, stored through setMaxSpread and read back through getMaxSpread for
	 * the old value. No remote notification is sent.
	 */
	public void setMaxSpreadDeviation(RateFilterDefinition rateFilterDefinition, double maxSpreadDeviation) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaxSpreadFilter ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", MaxSpreadDeviation = ").append(maxSpreadDeviation);
			s.append('}');
			log.debug(s.toString());
		}
		
			
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		
		// Old value taken from getMaxSpread, which this method treats as the counterpart of the
		// maxSpreadDeviation argument.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getSingleProviderRateFilterParams().getMaxSpread());
		String newValue = ObjectToStringTranslator.defaultTranslator(maxSpreadDeviation);
		IdcTransaction tx = txService.start();
		
		
		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
			
			singleProviderRateFilterParams.setMaxSpread(maxSpreadDeviation);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_MAX_SPREAD_DEVIATION, oldValue, newValue);
			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMaxSpreadDeviation ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", maxSpreadDeviation = ").append(maxSpreadDeviation);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
	}
	
	/**
	 * Replaces the whole currency-pair collection of the single-provider parameters with the given
	 * one; it does not merge. Both the old and the new collections are rendered as text by
	 * translateSingleProviderRateFilterCcyPairParams for the change log.
	 */
	public void setSingleProviderRateFilterCcyPairParams (
		RateFilterDefinition rateFilterDefinition,
		Collection<SingleProviderRateFilterCcyPairParams> singleProviderRateFilterCcyPairParams
		) {

		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setSingleProviderRateFilterCcyPairParams ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", SingleProviderRateFilterCcyPairParams = ").append(singleProviderRateFilterCcyPairParams);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// The old collection is translated before the transaction starts, from the caller's
		// reference, so the log shows what the caller's view held.
		String oldValue = ObjectToStringTranslator.translateSingleProviderRateFilterCcyPairParams(
								rateFilterDefinition.getSingleProviderRateFilterParams().getSingleProviderRateFilterCcyPairParams()
							);
		
		String newValue = ObjectToStringTranslator.translateSingleProviderRateFilterCcyPairParams(singleProviderRateFilterCcyPairParams);
		// Starts with readOnlyClasses, like the other currency-pair and removal paths, rather than
		// the no-argument start().
		IdcTransaction tx = txService.start(readOnlyClasses);
		try {
				
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
			
			// The caller's collection is passed straight to the setter; the elements themselves
			// are not registered one by one here.
			singleProviderRateFilterParams.setSingleiProviderRateFilterCcyPairParams(singleProviderRateFilterCcyPairParams);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_CURRENCY_PAIR, oldValue, newValue);
			// No remote notification follows this change, only the change-log entry.
			txService.commit(tx);
				
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setSingleProviderRateFilterCcyPairParams ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", singleProviderRateFilterCcyPairParams = ").append(singleProviderRateFilterCcyPairParams);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
	}


	/**
	 * Turns the staleness check of the multi-provider parameters on or off. The definition must
	 * hold multi-provider parameters, since their old flag is read outside the try block.
	 */
	public void setStalenessFilterEnabled(RateFilterDefinition rateFilterDefinition, boolean isEnabled) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setStalenessFilterEnabled ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(" isStalenessCheckEnabled = ").append(isEnabled);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();

		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getMultiProviderRateFilterParams().isStalenessCheckEnabled());
		String newValue = ObjectToStringTranslator.defaultTranslator(isEnabled);
		IdcTransaction tx = txService.start();

		try {
			// Registration mirrors the single-provider setters: definition first, then the
			// multi-provider parameter object it holds.
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			MultiProviderRateFilterParams multiProviderRateFilterParams = rateFilterDefinition.getMultiProviderRateFilterParams();
			multiProviderRateFilterParams = (MultiProviderRateFilterParams) multiProviderRateFilterParams.getRegisteredObject();

			multiProviderRateFilterParams.setStalenessCheckEnabled(isEnabled);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.MULTI_QUOTE_FILTER_PARAM_STALENESS_FILTER_ENABLED, oldValue, newValue);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			// Sent before commit, so a failing notification prevents the flag change from being
			// committed.
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);

		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setStalenessFilterEnabled ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
			
	
	}


	/**
	 * Sets the staleness check interval as a long, stored unchanged; no remote notification is
	 * sent.
	 */
	public void setStalenessCheckInterval(RateFilterDefinition rateFilterDefinition, long interval) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setStalenessFilterEnabled ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", StalenessCheck Interval= ").append(interval);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();

		// Both old and new intervals are turned into strings by defaultTranslator for the change
		// log.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getMultiProviderRateFilterParams().getStalenessCheckInterval());
		String newValue = ObjectToStringTranslator.defaultTranslator(interval);
		IdcTransaction tx = txService.start();

		try {
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			MultiProviderRateFilterParams multiProviderRateFilterParams = rateFilterDefinition.getMultiProviderRateFilterParams();
			multiProviderRateFilterParams = (MultiProviderRateFilterParams) multiProviderRateFilterParams.getRegisteredObject();

			// Any long, including zero or negative, is stored as given.
			multiProviderRateFilterParams.setStalenessCheckInterval(interval);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.MULTI_QUOTE_FILTER_PARAM_STALENESS_FILTER_INTERVAL, oldValue, newValue);

			txService.commit(tx);

		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setStalenessFilterEnabled ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(interval);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
			
	
	}

	/**
	 * Turns the off-market check of the multi-provider parameters on or off, logs it and sends a
	 * remote update before commit.
	 */
	public void setOffMarketFilterEnabled(RateFilterDefinition rateFilterDefinition, boolean isEnabled) {

		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOffMarketFilterEnabled ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", OffmarketCheckEnabled = ").append(isEnabled);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();

		// Read before the transaction; throws out of the method if the definition has no
		// multi-provider parameters.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getMultiProviderRateFilterParams().isOffmarketCheckEnabled());
		String newValue = ObjectToStringTranslator.defaultTranslator(isEnabled);
		IdcTransaction tx = txService.start();

		try {
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			MultiProviderRateFilterParams multiProviderRateFilterParams = rateFilterDefinition.getMultiProviderRateFilterParams();
			multiProviderRateFilterParams = (MultiProviderRateFilterParams) multiProviderRateFilterParams.getRegisteredObject();

			// Only the flag changes; the provider bounds and inverse spread are set by their own
			// methods below.
			multiProviderRateFilterParams.setOffmarketCheckEnabled(isEnabled);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.MULTI_QUOTE_FILTER_PARAM_OFF_MARKET_FILTER_ENABLED, oldValue, newValue);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);

		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOffMarketFilterEnabled ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
		
	
	}

	/**
	 * Turns the inverted-rate check of the single-provider parameters on or off. Its log messages
	 * start with the class name from getClass().getName() rather than this object's toString.
	 */
	public void setSingleProviderInvertedRateCheck(RateFilterDefinition rateFilterDefinition, boolean isEnabled) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(getClass().getName()).append(".setSingleProviderInvertedRateCheck ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", SingleProviderInvertedRateCheckEnabled = ").append(isEnabled);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
	
		// Requires single-provider parameters; this read is outside the try and happens before
		// start().
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getSingleProviderRateFilterParams().isInvertedRateFilterCheckEnabled());
		String newValue = ObjectToStringTranslator.defaultTranslator(isEnabled);
		IdcTransaction tx = txService.start();
	
		try {
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
	
			// The change log and notification that follow both name the definition, not the
			// parameter object that was changed.
			singleProviderRateFilterParams.setInvertedRateFilterCheckEnabled(isEnabled);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_INVERTED_RATE_CHECK_ENABLED, oldValue, newValue);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);
	
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(getClass().getName()).append(".setSingleProviderInvertedRateCheck ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
	
	}

	/**
	 * Sets the inverted-rate tolerance of the single-provider parameters, stored through
	 * setInvertedRateTolerance, then logs and notifies before commit.
	 */
	public void setSingleProviderInvertedRateTolerancePips(RateFilterDefinition rateFilterDefinition, double invertedRateTolerancePips) {
	
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(getClass().getName()).append(".setSingleProviderInvertedRateTolerancePips ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", SingleProviderInvertedRateTolerance = ").append(invertedRateTolerancePips);
			s.append('}');
			log.debug(s.toString());
		}
		
			
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		
		// The old tolerance is read through getInvertedRateTolerance on the caller's reference.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getSingleProviderRateFilterParams().getInvertedRateTolerance());
		String newValue = ObjectToStringTranslator.defaultTranslator(invertedRateTolerancePips);
		IdcTransaction tx = txService.start();
		
		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
			
			// The double is stored as given; no sign or range check happens here.
			singleProviderRateFilterParams.setInvertedRateTolerance(invertedRateTolerancePips);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_INVERTED_RATE_TOLERANCE, oldValue, newValue);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(getClass().getName()).append(".setSingleProviderInvertedRateTolerancePips ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", SingleProviderInvertedRateTolerance = ").append(invertedRateTolerancePips);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
	
	}

	/**
	 * Turns the one-sided rate check of the single-provider parameters on or off, following the
	 * same log, notify and commit order as the other flag setters.
	 */
	public void setSingleProviderOneSidedRateCheck(RateFilterDefinition rateFilterDefinition, boolean isEnabled) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(getClass().getName()).append(".setSingleProviderOneSidedRateCheck ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", SingleProviderOneSidedRateCheckEnabled = ").append(isEnabled);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
	
		// Requires single-provider parameters, read outside the try block before the transaction
		// starts.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getSingleProviderRateFilterParams().isOneSidedRateFilterCheckEnabled());
		String newValue = ObjectToStringTranslator.defaultTranslator(isEnabled);
		IdcTransaction tx = txService.start();
	
		try {
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
	
			singleProviderRateFilterParams.setOneSidedRateFilterCheckEnabled(isEnabled);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_ONESIDED_RATE_CHECK_ENABLED, oldValue, newValue);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);
	
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(getClass().getName()).append(".setSingleProviderOneSidedRateCheck ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
	
	}

	/**
	 * Multi-provider counterpart of setSingleProviderInvertedRateCheck; it changes the
	 * multi-provider parameters and logs under the multi-provider action.
	 */
	public void setMultiProviderInvertedRateCheck(RateFilterDefinition rateFilterDefinition, boolean isEnabled) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(getClass().getName()).append(".setMultiProviderInvertedRateCheck ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", MultiProviderInvertedRateCheckEnabled = ").append(isEnabled);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
	
		// Requires multi-provider parameters on the caller's definition, since this read precedes
		// the try block.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getMultiProviderRateFilterParams().isInvertedRateFilterCheckEnabled());
		String newValue = ObjectToStringTranslator.defaultTranslator(isEnabled);
		IdcTransaction tx = txService.start();
	
		try {
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			MultiProviderRateFilterParams multiProviderRateFilterParams = rateFilterDefinition.getMultiProviderRateFilterParams();
			multiProviderRateFilterParams = (MultiProviderRateFilterParams) multiProviderRateFilterParams.getRegisteredObject();
	
			multiProviderRateFilterParams.setInvertedRateFilterCheckEnabled(isEnabled);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.MULTI_QUOTE_FILTER_PARAM_INVERTED_RATE_CHECK_ENABLED, oldValue, newValue);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);
	
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(getClass().getName()).append(".setMultiProviderInvertedRateCheck ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
	
	}

	/**
	 * Sets the inverted-rate tolerance on the multi-provider parameters and sends a remote update,
	 * as the single-provider version does.
	 */
	public void setMultiProviderInvertedRateTolerancePips(RateFilterDefinition rateFilterDefinition, double invertedRateTolerancePips) {

		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(getClass().getName()).append(".setMultiProviderInvertedRateTolerancePips ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", MultiProviderInvertedRateTolerance = ").append(invertedRateTolerancePips);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		
		// Read through the multi-provider getter; a definition without multi-provider parameters
		// throws here, outside the try.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getMultiProviderRateFilterParams().getInvertedRateTolerance());
		String newValue = ObjectToStringTranslator.defaultTranslator(invertedRateTolerancePips);
		IdcTransaction tx = txService.start();
		
		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			MultiProviderRateFilterParams multiProviderRateFilterParams = rateFilterDefinition.getMultiProviderRateFilterParams();
			multiProviderRateFilterParams = (MultiProviderRateFilterParams) multiProviderRateFilterParams.getRegisteredObject();
			
			// Stored through setInvertedRateTolerance, the same setter name as on the
			// single-provider parameters but on a different object.
			multiProviderRateFilterParams.setInvertedRateTolerance(invertedRateTolerancePips);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.MULTI_QUOTE_FILTER_PARAM_INVERTED_RATE_TOLERANCE, oldValue, newValue);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(getClass().getName()).append(".setMultiProviderInvertedRateTolerancePips ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", MultiProviderInvertedRateTolerance = ").append(invertedRateTolerancePips);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
	
	}

	/**
	 * Turns the time-limit-for-average check of the single-provider parameters on or off, with a
	 * remote update before commit.
	 */
	public void setTimeLimitForAverageCheck(RateFilterDefinition rateFilterDefinition, boolean isEnabled)
	{
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setTimeLimitForAverageCheck ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		
		// Requires single-provider parameters; read before the transaction opens.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getSingleProviderRateFilterParams().isTimeLimitForAverageCheckEnabled());
		String newValue = ObjectToStringTranslator.defaultTranslator(isEnabled);
		IdcTransaction tx = txService.start();

		try {
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
			
			// Only the enable flag changes; the limit and the rate count are set by the two
			// methods below.
			singleProviderRateFilterParams.setTimeLimitForAverageCheckEnabled(isEnabled);
				
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_TIME_LIMIT_FOR_AVERAGE_CHECK_ENABLED, oldValue, newValue);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(rateFilterDefinition);

			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setTimeLimitForAverageCheck ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", isEnabled = ").append(isEnabled);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		 
	}
	
	/**
	 * Sets the int time limit for the average on the single-provider parameters; logged and
	 * committed without a remote notification.
	 */
	public void setTimeLimitForAverage(RateFilterDefinition rateFilterDefinition, int timeLimitForAverage)
	{
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".TimeLimitForAverage ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", timeLimitForAverage = ").append(timeLimitForAverage);
			s.append('}');
			log.debug(s.toString());
		}
		
			
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		
		// Old value comes from the caller's reference before the transaction starts, so it
		// reflects that object's state at call time.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getSingleProviderRateFilterParams().getTimeLimitForAverage());
		String newValue = ObjectToStringTranslator.defaultTranslator(timeLimitForAverage);
		IdcTransaction tx = txService.start();

		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
			
			// Any int is stored as given; zero and negative values are not rejected here.
			singleProviderRateFilterParams.setTimeLimitForAverage(timeLimitForAverage);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_TIME_LIMIT_FOR_AVERAGE, oldValue, newValue);
			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setTimeLimitForAverage ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", timeLimitForAverage = ").append(timeLimitForAverage);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
		
		
	}

	/**
	 * Sets how many rates make up the average on the single-provider parameters; logged and
	 * committed without a remote notification.
	 */
	public void setNumberOfRatesForAverage(RateFilterDefinition rateFilterDefinition, int numberOfRatesForAverage)
	{
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".NumberOfRatesForAverage ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", numberOfRatesForAverage = ").append(numberOfRatesForAverage);
			s.append('}');
			log.debug(s.toString());
		}
		
			
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		
		// Requires single-provider parameters; this read is outside the try block.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getSingleProviderRateFilterParams().getNumberOfRatesForAverage());
		String newValue = ObjectToStringTranslator.defaultTranslator(numberOfRatesForAverage);
		IdcTransaction tx = txService.start();
		
		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
			
			// No lower bound is checked, so zero or a negative count is stored unchanged.
			singleProviderRateFilterParams.setNumberOfRatesForAverage(numberOfRatesForAverage);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.SINGLE_QUOTE_FILTER_PARAM_NUMBER_OF_RATES_FOR_AVERAGE, oldValue, newValue);
			txService.commit(tx);
			
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setNumberOfRatesForAverage ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", numberOfRatesForAverage = ").append(numberOfRatesForAverage);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);

		}
		
		
		
	}

	/**
	 * Sets the minimum provider count for the off-market check on the multi-provider parameters.
	 * No check relates it to the maximum set by setOffMarketMaxProviders.
	 */
	public void setOffMarketMinProviders(RateFilterDefinition rateFilterDefinition, int minProviders)
	{
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOffMarketMinProviders ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", OffMarketMinProviders = ").append(minProviders);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// Requires multi-provider parameters on the caller's definition; without them this read
		// throws before any transaction exists.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getMultiProviderRateFilterParams().getOffMarketMinProviders());
		String newValue = ObjectToStringTranslator.defaultTranslator(minProviders);
		IdcTransaction tx = txService.start();

		try {

			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			MultiProviderRateFilterParams multiProviderRateFilterParams = rateFilterDefinition.getMultiProviderRateFilterParams();
			multiProviderRateFilterParams = (MultiProviderRateFilterParams) multiProviderRateFilterParams.getRegisteredObject();
	
			// The int is stored as given, with no remote notification afterwards.
			multiProviderRateFilterParams.setOffMarketMinProviders(minProviders);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.MULTI_QUOTE_FILTER_PARAM_OFF_MARKET_FILTER_MIN_PROVIDERS, oldValue, newValue);
			txService.commit(tx);
	
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOffMarketMinProviders ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", minProviders = ").append(minProviders);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
		
	}

	/**
	 * Sets the maximum provider count for the off-market check; it is not compared with the
	 * minimum, so the two can be set in either order.
	 */
	public void setOffMarketMaxProviders(RateFilterDefinition rateFilterDefinition, int maxProviders)
	{
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOffMarketMaxProviders ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", OffMarketMaxProviders = ").append(maxProviders);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// Read before the transaction starts, from the caller's reference.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getMultiProviderRateFilterParams().getOffMarketMaxProviders());
		String newValue = ObjectToStringTranslator.defaultTranslator(maxProviders);
		IdcTransaction tx = txService.start();

		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			MultiProviderRateFilterParams multiProviderRateFilterParams = rateFilterDefinition.getMultiProviderRateFilterParams();
			multiProviderRateFilterParams = (MultiProviderRateFilterParams) multiProviderRateFilterParams.getRegisteredObject();
	
			// Stored unchanged, with no remote notification afterwards.
			multiProviderRateFilterParams.setOffMarketMaxProviders(maxProviders);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.MULTI_QUOTE_FILTER_PARAM_OFF_MARKET_FILTER_MAX_PROVIDERS, oldValue, newValue);
			txService.commit(tx);
	
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOffMarketMaxProviders ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", maxProviders = ").append(maxProviders);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
		
	}

	/**
	 * Sets the off-market max inverse spread, stored through setOffMarketMaxInverseSpread; logged
	 * and committed without a remote notification.
	 */
	public void setOffMarketInverseSpread(RateFilterDefinition rateFilterDefinition, double maxSpread)
	{
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOffMarketInverseSpread ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", OffMarketMaxInverseSpread = ").append(maxSpread);
			s.append('}');
			log.debug(s.toString());
		}
		
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// The old value is read through getOffMarketMaxInverseSpread, the counterpart of the
		// setter called below.
		String oldValue = ObjectToStringTranslator.defaultTranslator(rateFilterDefinition.getMultiProviderRateFilterParams().getOffMarketMaxInverseSpread());
		String newValue = ObjectToStringTranslator.defaultTranslator(maxSpread);
		IdcTransaction tx = txService.start();

		try {
			
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			MultiProviderRateFilterParams multiProviderRateFilterParams = rateFilterDefinition.getMultiProviderRateFilterParams();
			multiProviderRateFilterParams = (MultiProviderRateFilterParams) multiProviderRateFilterParams.getRegisteredObject();
	
			// The double is stored as given; no range check happens here.
			multiProviderRateFilterParams.setOffMarketMaxInverseSpread(maxSpread);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.MULTI_QUOTE_FILTER_PARAM_OFF_MARKET_FILTER_MAX_INVERSE_SPREAD, oldValue, newValue);
			txService.commit(tx);
	
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOffMarketInverseSpread ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", maxSpread = ").append(maxSpread);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
		
		
	
	}

	/**
	 * Multi-provider counterpart of setSingleProviderRateFilterCcyPairParams: replaces the whole
	 * currency-pair collection and logs old and new collections as text, without a remote
	 * notification.
	 */
	public void setMultiProviderRateFilterCcyPairParams (
		RateFilterDefinition rateFilterDefinition,
		Collection<MultiProviderRateFilterCcyPairParams> multiProviderRateFilterCcyPairParams
		) {

		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMultiProviderRateFilterCcyPairParams ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", MultiProviderRateFilterCcyPairParams = ").append(multiProviderRateFilterCcyPairParams);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// Requires multi-provider parameters; this read is outside the try and before the
		// transaction starts.
		String oldValue = ObjectToStringTranslator.translateMultiProviderRateFilterCcyPairParams(
								rateFilterDefinition.getMultiProviderRateFilterParams().getMultiProviderRateFilterCcyPairParams()
							);
		
		String newValue = ObjectToStringTranslator.translateMultiProviderRateFilterCcyPairParams(multiProviderRateFilterCcyPairParams);
		// Uses the readOnlyClasses list when starting, like the other currency-pair paths.
		IdcTransaction tx = txService.start(readOnlyClasses);
		
		try {
				
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			MultiProviderRateFilterParams multiProviderRateFilterParams = rateFilterDefinition.getMultiProviderRateFilterParams();
			multiProviderRateFilterParams = (MultiProviderRateFilterParams) multiProviderRateFilterParams.getRegisteredObject();
			
			// The caller's collection object is passed to the setter as is; its elements are not
			// registered individually.
			multiProviderRateFilterParams.setMultiProviderRateFilterCcyPairParams(multiProviderRateFilterCcyPairParams);
			
			PriceMakingChangeLogger.logChange("U", rateFilterDefinition, Action.MULTI_QUOTE_FILTER_PARAM_CURRENCY_PAIR, oldValue, newValue);

			txService.commit(tx);
				
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setMultiProviderRateFilterCcyPairParams ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append(", multiProviderRateFilterCcyPairParams = ").append(multiProviderRateFilterCcyPairParams);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
		
	}	

	
	/**
	 * First step of removeRateFilterDefinition: sets the single-provider currency-pair list to
	 * null in its own transaction and logs the removed list as the old value.
	 */
	private void removeSingleProviderRateFilterCcyPairParams (
			RateFilterDefinition rateFilterDefinition
			) {

		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeSingleProviderRateFilterCcyPairParams ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// The transaction is opened before the old list is read, unlike the multi-provider helper,
		// which checks for parameters first.
		IdcTransaction tx = txService.start(readOnlyClasses);
		
		// Read through the caller's reference, before the definition is replaced by its registered
		// form.
		String oldValue = ObjectToStringTranslator.translateSingleProviderRateFilterCcyPairParams(
								rateFilterDefinition.getSingleProviderRateFilterParams().getSingleProviderRateFilterCcyPairParams()
						);
		
		
		try {
				
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			SingleProviderRateFilterParams singleProviderRateFilterParams = rateFilterDefinition.getSingleProviderRateFilterParams();
			singleProviderRateFilterParams = (SingleProviderRateFilterParams) singleProviderRateFilterParams.getRegisteredObject();
			
			// Null, not an empty collection, is what the remove path stores; the parameter object
			// itself is dropped later by removeSingleProviderRateFilterParams.
			singleProviderRateFilterParams.setSingleiProviderRateFilterCcyPairParams(null);
			
			PriceMakingChangeLogger.logChange("R", rateFilterDefinition,Action.SINGLE_QUOTE_FILTER_PARAM_CURRENCY_PAIR, oldValue, null);

			// Committed on its own, so the cleared list is persisted even if a later step of the
			// removal fails.
			txService.commit(tx);
				
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeSingleProviderRateFilterCcyPairParams ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
		
	}

	/**
	 * Second step of removeRateFilterDefinition: sets the multi-provider currency-pair list to
	 * null, or does nothing when the definition has no multi-provider parameters.
	 */
	private void removeMultiProviderRateFilterCcyPairParams (
			RateFilterDefinition rateFilterDefinition
			) {

		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeMultiProviderRateFilterCcyPairParams ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// Checked before start(), so a definition without multi-provider parameters opens no
		// transaction and writes no change-log entry.
		if (rateFilterDefinition.getMultiProviderRateFilterParams() == null) {
			return;
		}
		// Uses the readOnlyClasses list, like the single-provider helper.
		IdcTransaction tx = txService.start(readOnlyClasses);
		
		String oldValue = ObjectToStringTranslator.translateMultiProviderRateFilterCcyPairParams(
								rateFilterDefinition.getMultiProviderRateFilterParams().getMultiProviderRateFilterCcyPairParams()
						);
		
		try {
				
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			MultiProviderRateFilterParams multiProviderRateFilterParams = rateFilterDefinition.getMultiProviderRateFilterParams();
			multiProviderRateFilterParams = (MultiProviderRateFilterParams) multiProviderRateFilterParams.getRegisteredObject();
			
			// Only the list is cleared; the multi-provider parameter object itself is removed by
			// removeMultiProviderRateFilterParams.
			multiProviderRateFilterParams.setMultiProviderRateFilterCcyPairParams(null);
			
			PriceMakingChangeLogger.logChange("R", rateFilterDefinition,Action.MULTI_QUOTE_FILTER_PARAM_CURRENCY_PAIR, oldValue, null);

			txService.commit(tx);
				
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeSingleProviderRateFilterCcyPairParams ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
		
	}
	

	/**
	 * Third step of removeRateFilterDefinition: sets the definition's single-provider parameters
	 * to null and logs their text form as the old value.
	 */
	private void removeSingleProviderRateFilterParams (
			RateFilterDefinition rateFilterDefinition
			) {

		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeSingleProviderRateFilterParams ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start(readOnlyClasses);
		// The whole parameter object is translated, not only its currency pairs, and this happens
		// after the transaction is started.
		String oldValue = ObjectToStringTranslator.translateSingleProviderRateFilterParams(rateFilterDefinition.getSingleProviderRateFilterParams());

		
		try {
				
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			
			// Runs after the currency-pair list was already cleared and committed by the first
			// step, so the log text from that step and this one differ.
			rateFilterDefinition.setSingleProviderRateFilterParams(null);
			
			PriceMakingChangeLogger.logChange("R", rateFilterDefinition,Action.SINGLE_QUOTE_FILTER_PARAM, oldValue, null);
			txService.commit(tx);
				
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeSingleProviderRateFilterCcyPairParams ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
		
	}	

	/**
	 * Fourth step of removeRateFilterDefinition: sets the definition's multi-provider parameters
	 * to null, returning without a transaction when there are none.
	 */
	private void removeMultiProviderRateFilterParams (
			RateFilterDefinition rateFilterDefinition
			) {

		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeSingleProviderRateFilterParams ");
			s.append("{ RateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.debug(s.toString());
		}
		
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// Same early return as the multi-provider currency-pair helper, so both multi-provider
		// steps are skipped together for a definition without multi-provider parameters.
		if (rateFilterDefinition.getMultiProviderRateFilterParams() == null) {
			return;
		}
		IdcTransaction tx = txService.start(readOnlyClasses);
		
		// Translated as a whole parameter object for the change-log entry, after its currency-pair
		// list was already set to null by the second step.
		String oldValue = ObjectToStringTranslator.translateMultiProviderRateFilterParams(rateFilterDefinition.getMultiProviderRateFilterParams());
		
		try {
				
			rateFilterDefinition = (RateFilterDefinition)rateFilterDefinition.getRegisteredObject();
			
			// After this commit the definition holds neither parameter object, and
			// removeRateFilterDefinition goes on to detach it from the function.
			rateFilterDefinition.setMultiProviderRateFilterParams(null);
			
			PriceMakingChangeLogger.logChange("R", rateFilterDefinition,Action.MULTI_QUOTE_FILTER_PARAM, oldValue, null);
			
			txService.commit(tx);
				
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeSingleProviderRateFilterCcyPairParams ");
			s.append("{ rateFilterDefinition = ").append(rateFilterDefinition);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
	
		}
		
	}

}
