/*
 * Reads and changes a broker organization's function, its settings, the trade channel flags of a
 * provider organization, and the broker's execution rules and conditions. Nearly every setter
 * follows the same path: it logs at debug level, compares the new value with the current one and
 * stops if nothing changed, and starts a transaction from the AdminFactory TransactionService. It
 * then swaps the model object for its registered clone, changes the clone, sends a remote
 * notification, sometimes writes a PriceMakingChangeLogger audit entry, and commits. Three setters
 * retry optimistic lock failures up to three times. Many methods log and release on failure
 * instead of rethrowing.
 */
package com.galtaren.broker.admin;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.CurrencyPairMaxInverseSpread;
import com.galtaren.broker.model.ExecutionRule;
import com.galtaren.broker.model.ExecutionRuleCondition;
import com.galtaren.broker.model.ModelFactory;
import com.galtaren.broker.model.ProviderQuoteTier;
import com.galtaren.broker.model.Stream;
import com.galtaren.broker.notify.Action;
import com.galtaren.broker.notify.NotificationFactory;
import com.galtaren.broker.notify.NotificationObserver;
import com.galtaren.broker.util.ObjectToStringTranslator;
import com.galtaren.broker.util.PriceMakingChangeLogger;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNullArgumentException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.dealing.TradeChannelSupport;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.provider.ProviderOrgFunction;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationFunction;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The default implementation of OrganizationService
 * 
 */
public class OrganizationServiceC implements OrganizationService {

	//------------------------------------------------------------------------------

	/*
	 * logging
	 */
	protected Log log = LogFactory.getLog(getClass());

	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#getOrganizationFunction(Organization)
	 */
	public BrokerOrganizationFunction getOrganizationFunction(Organization org) {
		// The name is only ever written into the debug message. The lookup reads the
		// organization's broker function directly, so a null org throws a NullPointerException,
		// and an organization without one yields null.
		String name = "BROKER";
		BrokerOrganizationFunction function = org.getBrokerOrganizationFunction();
		if (log.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder(100);
			sb.append(this).append(".getOrganizationFunction ");
			sb.append("{ org = ").append(org);
			sb.append(", name = ").append(name);
			sb.append(", function = ").append(function);
			sb.append('}');
			log.debug(sb.toString());
		}
		// addOrganizationFunction treats a null result as the signal to create a new broker
		// function.
		return function;
	}

	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#addOrganizationFunction(Organization)
	 */
	public BrokerOrganizationFunction addOrganizationFunction(Organization org) {
		if (log.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder(100);
			sb.append(this).append(".addOrganizationFunction ");
			sb.append("{ org = ").append(org);
			sb.append('}');
			log.debug(sb.toString());
		}

		//  Check to see if the organization already has a broker function.
		BrokerOrganizationFunction cacheFunction = getOrganizationFunction(org);

		//  Create a new broker function if it doesn't have one.
		if (cacheFunction == null) {
			// A transaction starts only when no function exists yet, so a repeated call for the
			// same organization returns the existing function without touching the database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			IdcTransaction tx = txService.start();
			try {
				// Create new broker function and save it in database.
				BrokerOrganizationFunction cloneFunction;
				// The factory object itself stays outside the transaction. Its registered clone is
				// the one attached and persisted, and the organization is also swapped for its
				// clone, so the new link is tracked by the same transaction.
				cacheFunction = ModelFactory.getInstance().newBrokerOrganizationFunction();
				cloneFunction = (BrokerOrganizationFunction)cacheFunction.getRegisteredObject();
				org = (Organization)org.getRegisteredObject();
				Collection<OrganizationFunction> functions = org.getOrganizationFunctions();
				// Adding the clone to the registered organization's function collection is what
				// ties the new function to the organization. The value returned later is the
				// unregistered factory object, not this clone.
				functions.add(cloneFunction);
				
				// Notify all processes that a broker function was added.
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				// The add notification carries the registered clone and is sent before the commit.
				remote.notifyAdd(cloneFunction);
				txService.commit(tx);
			} catch (Exception e) {
				// The exception is logged and the transaction released, but nothing is rethrown.
				// The method falls through and returns the factory object even though the commit
				// did not complete.
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".addOrganizationFunction ");
				s.append("{ org = ").append(org);
				s.append('}');
				log.error(s.toString(), e);
				txService.release(tx);
			}
		}
		return cacheFunction;
	}

	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#getStreams(BrokerOrganizationFunction)
	 */
	public Collection<Stream> getStreams(BrokerOrganizationFunction function) {
		Collection<Stream> streams;
		if (function != null) {
			// Copying into a new ArrayList lets callers add or remove entries without touching the
			// function's own stream collection.
			streams = new ArrayList<Stream>(function.getStreams());
		} else {
			// A null function yields the shared immutable empty list. Callers must not try to
			// modify that list, and any membership test on it returns false.
			streams = Collections.emptyList();
		}

		if (log.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder(100);
			sb.append(this).append(".getStreams ");
			sb.append("{ function = ").append(function);
			sb.append(", streams = ").append(streams);
			sb.append('}');
			log.debug(sb.toString());
		}
		return streams;
	}

	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#setDefaultStream(BrokerOrganizationFunction, Stream)
	 */
	public void setDefaultStream(BrokerOrganizationFunction function, Stream stream) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setDefaultStream ");
			s.append("{ function = ").append(function);
			// This debug branch dereferences function before the validation below. With debug
			// enabled, a null function therefore fails with a NullPointerException rather than the
			// argument exception.
			s.append(", old stream = ").append(function.getDefaultStream());
			s.append(", new stream = ").append(stream);
			s.append('}');
			log.debug(s.toString());
		}

		// If stream does not belong to function then throw an exception.
		if (!getStreams(function).contains(stream)) {
			// Membership is checked through getStreams, so a null function (empty list) or a
			// stream that belongs to another function is rejected here. Unlike the failures inside
			// the transaction, this exception reaches the caller.
			throw new IdcIllegalArgumentException ("Invalid stream " + stream + " for function " + function);
		}

		// isSameAs against the current default decides whether any work is done. Choosing the
		// stream that is already the default starts no transaction, sends no notification and
		// writes no audit entry.
		if (!stream.isSameAs(function.getDefaultStream())) {
			// Log the change
            String oldValue;
            // With no previous default, the audit's old value is the literal text "Null".
            // Otherwise both audit values are short names, captured before the model is changed.
            if (function.getDefaultStream() == null){
                oldValue="Null";
            }else{
                oldValue=function.getDefaultStream().getShortName();
            }
			String newValue = stream.getShortName();
			// Update the model object and database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			IdcTransaction tx = txService.start();
			try {
				// Both the function and the stream are replaced by their registered clones, so the
				// new default points at an object managed by the same transaction.
				function = (BrokerOrganizationFunction)function.getRegisteredObject();
				stream = (Stream)stream.getRegisteredObject();
				function.setDefaultStream(stream);
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				// This update notification carries a specific action code, unlike the plain
				// notifyUpdate used by most other setters in this class.
				remote.notifyUpdate(function, Action.BROKER_ORGANIZATION_DEFAULT_STREAM_MODIFIED);
				// Audit changes.
				PriceMakingChangeLogger.logChange("U", 
                        function.getOrganization(), Action.BROKER_ORGANIZATION_STREAM, oldValue, newValue);
				// The commit comes last, after the notification and the audit entry, so a commit
				// failure still lands in the catch below.
				txService.commit(tx);
			} catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setDefaultStream ");
				s.append("{ function = ").append(function);
				s.append(", stream = ").append(stream);
				s.append('}');
				// By this point function and stream may already be the registered clones, so the
				// error message describes those. The exception is swallowed after the release.
				log.error(s.toString(), e);
				txService.release(tx);
			}
		}
	}

	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#setStatus(BrokerOrganizationFunction, char)
	 */
	public void setStatus(BrokerOrganizationFunction function, char status) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setStatus ");
			s.append("{ function = ").append(function);
			// Like setDefaultStream, the debug branch reads the status before any check, so a null
			// function fails here only when debug is on.
			s.append(", old status = ").append(function.getStatus());
			s.append(", new status = ").append(status);
			s.append('}');
			log.debug(s.toString());
		}
       
		// status is a char compared by value. Passing the status the function already has leaves
		// everything untouched.
		if (status != function.getStatus()) {
            // Log the change
			String oldValue = ObjectToStringTranslator.defaultTranslator(function.getStatus());
			String newValue = ObjectToStringTranslator.defaultTranslator(status);

			// Update the model object and database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			IdcTransaction tx = txService.start();
			try {
				function = (BrokerOrganizationFunction)function.getRegisteredObject();
				// The new status is set on the registered clone, not on the caller's object, so
				// the caller's reference does not show the change.
				function.setStatus(status);
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				// No action code is passed here, so listeners receive a generic update of the
				// whole function.
				remote.notifyUpdate(function);
				// Audit changes.
				PriceMakingChangeLogger.logChange("U", 
                        function.getOrganization(), Action.BROKER_ORGANIZATION_STATUS, oldValue, newValue);
				txService.commit(tx);
			} catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setStatus ");
				s.append("{ function = ").append(function);
				s.append(", status = ").append(status);
				s.append('}');
				log.error(s.toString(), e);
				// Failures are logged and the transaction released without rethrowing. The caller
				// cannot tell from this method whether the status was stored.
				txService.release(tx);
			}
		}
	}

	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#setPriceMakingActive(BrokerOrganizationFunction, boolean)
	 */
	public void setPriceMakingActive(BrokerOrganizationFunction function, boolean isActive) {
		// The one-element array is an out-parameter. setPriceMakingActiveRisky stores the
		// transaction it starts in txa[0], so this method's catch can release it. If the failure
		// happens before any transaction starts, txa[0] is still null when release is called.
		IdcTransaction[] txa = new IdcTransaction[1];
		try {
			// Optimistic lock failures are handled inside the risky method. Only other exceptions
			// reach the catch here, and they are logged, not rethrown.
			setPriceMakingActiveRisky(function, isActive, txa);
		}
		catch (Exception e) {
			// Log the exception.
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setPriceMakingActive ");
			s.append("{ function = ").append(function);
			s.append(", isActive = ").append(isActive);
			s.append('}');
			// The message uses the caller's function reference, which the risky method never
			// changes for this caller.
			log.error(s.toString(), e);
			// Release the transaction.
			AdminFactory.getInstance().getTransactionService().release(txa[0]);
		}
	}

	//------------------------------------------------------------------------------

	/**
	 * This is a 'risky' version of setPriceMakingActive() that retries on optimistic lock
	 * failures and throws any other exceptions.
	 * The started transaction is stored in txa so that the caller can release it.
	 * 
	 * @param function	the broker organization function
	 * @param isActive	whether price making is active
	 * @param txa		the transaction array
	 */
	public void setPriceMakingActiveRisky(BrokerOrganizationFunction function, boolean isActive, IdcTransaction[] txa) {
		// retryNum++ < 3 allows at most three attempts. Attempt 1 runs with retryNum 1, attempt 2
		// with 2 and attempt 3 with 3. A lock failure on attempt 3 takes the retryNum>=3 branch
		// and stops the loop.
		int retryNum = 0;
		while(retryNum++ < 3) {
			try {
				if (log.isDebugEnabled()) {
					StringBuilder s = new StringBuilder(200);
					s.append(this).append(".setPriceMakingActive ");
					s.append("{ function = ").append(function);
					// On a retry, function is the refreshed copy, so the logged old value reflects
					// what the database held at the time of the refresh.
					s.append(", old isActive = ").append(function.isPriceMakingActive());
					s.append(", new isActive = ").append(isActive);
					s.append('}');
					log.debug(s.toString());
				}
				
				// The comparison uses the possibly refreshed function. If a retry finds the value
				// already matches, the loop ends without opening a transaction.
				if (isActive != function.isPriceMakingActive()) {
					// Log the change
					String oldValue = ObjectToStringTranslator.translateButton(function.isPriceMakingActive());
					String newValue = ObjectToStringTranslator.translateButton(isActive);
					
					// Update the model object and database.
					TransactionService txService = AdminFactory.getInstance().getTransactionService();
					IdcTransaction tx = txService.start();
					// The transaction is stored before any step that can fail, so both the lock
					// handler below and the caller's catch can release it. Each new attempt
					// overwrites it with that attempt's transaction.
					txa[0] = tx;  // Store the transaction in case an exception occurs.
					// function itself is not reassigned. The change goes onto the registered clone
					// while function keeps the copy from before the change, which is what the
					// audit's organization lookup and any later refresh use.
					BrokerOrganizationFunction registeredFunction = (BrokerOrganizationFunction)function.getRegisteredObject();
					registeredFunction.setPriceMakingActive(isActive);
					NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
					remote.notifyUpdate(registeredFunction);
					// Audit changes.
					PriceMakingChangeLogger.logChange("U", 
		                    function.getOrganization(), Action.BROKER_ORGANIZATION_PRICE_MAKING, oldValue, newValue);
					txService.commit(tx);
				}
				// This break covers both a successful commit and the no-change case. Only the lock
				// handler continues the loop.
				break;
			} catch(IdcOptimisticLockException ole) {
				// The transaction that hit the lock failure is released before anything else, so
				// the next attempt starts a fresh one.
				AdminFactory.getInstance().getTransactionService().release(txa[0]);
				// After the third lock failure the error is logged and the loop ends without
				// throwing. The caller gets a normal return even though the value was not changed.
				if (retryNum>=3) {
					log.error("OrganizationServiceC.setPriceMakingActiveRisky.ERROR - " +
							"OptimisticLock exception occured and maximum retry is reached.", ole);
					break;
				}
				log.warn("OrganizationServiceC.setPriceMakingActiveRisky.WARN - "+
						"OptimisticLock exception occured and going to retry. The retry number: " + retryNum);
				// refreshObject reloads the function, so the next attempt compares and edits the
				// current database state instead of the stale version that lost the lock.
				function = (BrokerOrganizationFunction) IdcUtilC.refreshObject(function);
                continue;
			} 
		}
	}
	
	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#setOrderExecutionActive(BrokerOrganizationFunction, boolean)
	 */
	public void setOrderExecutionActive(BrokerOrganizationFunction function, boolean isActive) {
		IdcTransaction[] txa = new IdcTransaction[1];
		try {
			setOrderExecutionActiveRisky(function, isActive, txa);
		}
		catch (Exception e) {
			// Log the exception.
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOrderExecutionActive ");
			s.append("{ function = ").append(function);
			s.append(", isActive = ").append(isActive);
			s.append('}');
			log.error(s.toString(), e);
			// Release the transaction.
			AdminFactory.getInstance().getTransactionService().release(txa[0]);
		}
	}

	//------------------------------------------------------------------------------

	/**
	 * This is a 'risky' version of setOrderExecutionActive() that retries on optimistic lock
	 * failures and throws any other exceptions.
	 * The started transaction is stored in txa so that the caller can release it.
	 * 
	 * @param function	the broker organization function
	 * @param isActive	order matching is active
	 * @param txa		the transaction array
	 */
	public void setOrderExecutionActiveRisky(BrokerOrganizationFunction function, boolean isActive, IdcTransaction[] txa) {
		// This is the same three-attempt loop as setPriceMakingActiveRisky, applied to the order
		// execution flag. Optimistic lock failures are retried and all other exceptions propagate
		// with txa[0] set.
		int retryNum = 0;
		while(retryNum++ < 3) {
			try {
				if (log.isDebugEnabled()) {
					StringBuilder s = new StringBuilder(200);
					s.append(this).append(".setOrderExecutionActive ");
					s.append("{ function = ").append(function);
					s.append(", old isActive = ").append(function.isOrderExecutionActive());
					s.append(", new isActive = ").append(isActive);
					s.append('}');
					log.debug(s.toString());
				}
				
				// On a retry this reads the refreshed function, so a concurrent change that
				// already set the wanted value ends the loop without a transaction.
				if (isActive != function.isOrderExecutionActive()) {
					// Log the change
					String oldValue = ObjectToStringTranslator.translateButton(function.isOrderExecutionActive());
					String newValue = ObjectToStringTranslator.translateButton(isActive);
					
					// Update the model object and database.
					TransactionService txService = AdminFactory.getInstance().getTransactionService();
					IdcTransaction tx = txService.start();
					// txa[0] is set right after the start, so a failure in any later step,
					// including the commit, can be released by this loop's lock handler or by
					// setOrderExecutionActive.
					txa[0] = tx;  // Store the transaction in case an exception occurs.
					// The caller's function stays unchanged. Only this registered clone receives
					// the new flag and takes part in the commit.
					BrokerOrganizationFunction registeredFunction = (BrokerOrganizationFunction)function.getRegisteredObject();
					// As in the price-making variant, a remote notification is sent before the
					// audit entry and the commit.
					registeredFunction.setOrderExecutionActive(isActive);
					NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
					remote.notifyUpdate(registeredFunction);
					// Audit changes.
					PriceMakingChangeLogger.logChange("U", 
		                    registeredFunction.getOrganization(), Action.BROKER_ORGANIZATION_ORDER_MATCHING, oldValue, newValue);
					// Here the audit entry takes the organization from the registered clone,
					// whereas the price-making variant reads it from the caller's object.
					txService.commit(tx);
				}
				break;
			} catch(IdcOptimisticLockException ole) {
				// Releasing here covers only the lock failure. Other exceptions leave txa[0] for
				// the caller to release.
				AdminFactory.getInstance().getTransactionService().release(txa[0]);
				if (retryNum>=3) {
					log.error("OrganizationServiceC.setOrderExecutionActiveRisky.ERROR - " +
							"OptimisticLock exception occured and maximum retry is reached.", ole);
					break;
				}
				log.warn("OrganizationServiceC.setOrderExecutionActiveRisky.WARN - "+
						"OptimisticLock exception occured and going to retry. The retry number: " + retryNum);
				// The refreshed object replaces function for the next attempt, so the debug
				// output, the comparison and the clone all come from the reloaded state.
				function = (BrokerOrganizationFunction) IdcUtilC.refreshObject(function);
				continue;
			}
		}
	}
	
	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#setDisabledProviders(com.galtaren.broker.model.BrokerOrganizationFunction, java.util.List)
	 */
	public void setDisabledProviders(BrokerOrganizationFunction function,
			List<Organization> providers) {
        // Retries optimistic lock failures up to three times like the risky setters. Any other
        // exception releases the last transaction and propagates to the caller.
        int retryNum = 0;
        // txa holds the latest transaction so that either catch below can release it. A failure
        // before the first start leaves it null.
        IdcTransaction[] txa = new IdcTransaction[1];
        while(retryNum++ < 3) {
            try {
                if (log.isDebugEnabled()) {
                    StringBuilder s = new StringBuilder(200);
                    s.append(this).append(".setDisabledProviders ");
                    s.append("{ function = ").append(function);
                    s.append(", old providers = ").append(new ArrayList<Organization>(function.getDisabledProviders()));
                    s.append(", new providers = ").append(providers);
                    s.append('}');
                    log.debug(s.toString());
                }
                
                // List.equals is order-sensitive. If the disabled providers are currently [P1,
                // P2], passing [P2, P1] counts as a change and rewrites the same set. Copying the
                // function's collection into an ArrayList first makes the comparison work whatever
                // collection type it returns.
                if (!providers.equals(new ArrayList<Organization>(function.getDisabledProviders()))) {
                    // Set up the transaction.
                    TransactionService txService = AdminFactory.getInstance().getTransactionService();
                    IdcTransaction tx = txService.start();
                    txa[0] = tx;  // Store the transaction in case an exception occurs.
                    // Both audit strings are built from the caller's lists before anything is
                    // swapped for clones.
                    String oldv = ObjectToStringTranslator.translateOrganization(function.getDisabledProviders());
                    String newv = ObjectToStringTranslator.translateOrganization(providers);
                    // Update the database.
                    function = (BrokerOrganizationFunction)function.getRegisteredObject();
                    // Each provider is replaced by its registered clone, so the list stored on the
                    // function holds objects managed by this transaction. The providers variable
                    // keeps these clones for any later retry.
                    providers = register(providers);
                    function.setDisabledProviders(providers);  // Recache the list of disabled providers.  
                    // In this method the audit entry is written before the notification, the
                    // reverse of the order used by the flag setters above.
                    PriceMakingChangeLogger.logChange("U", function.getOrganization(), 
                            Action.ENABLING_DISABLING_PROVIDERS, oldv, newv);
                    NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                    // The action code tells listeners that the disabled-provider list, rather than
                    // some other field, changed.
                    remote.notifyUpdate(function, Action.BROKER_ORGANIZATION_PRICE_MAKING_DISABLE_PROVIDER);
                    txService.commit(tx);
                }
                // This break ends the loop after a commit or when the lists were already equal, so
                // at most one successful transaction runs per call.
                break;
            } catch(IdcOptimisticLockException ole) {
                AdminFactory.getInstance().getTransactionService().release(txa[0]);
                if (retryNum>=3) {
                    log.error("OrganizationServiceC.setDisabledProviders.ERROR - " +
                            "OptimisticLock exception occurred and maximum retry is reached.", ole);
                    break;
                }
                log.warn("OrganizationServiceC.setDisabledProviders.WARN - "+
                        "OptimisticLock exception occurred and going to retry. The retry number: " + retryNum);
                // The function is reloaded before the next attempt, so the equality test and the
                // audit's old value use the current database list.
                function = (BrokerOrganizationFunction) IdcUtilC.refreshObject(function);
                continue;
            } catch(RuntimeException e) {
                // Any other runtime failure releases the current transaction and is rethrown.
                // Unlike the single-attempt setters, callers of this method do see it.
                AdminFactory.getInstance().getTransactionService().release(txa[0]);
                throw e;
            }
        }
	}

	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#setOffMarketExcludeMinProviders(BrokerOrganizationFunction, int)
	 */
	public void setOffMarketExcludeMinProviders(BrokerOrganizationFunction function, int numberOfProviders) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOffMarketExcludeMinProviders ");
			s.append("{ function = ").append(function);
			s.append(", old number of providers = ").append(function.getConfiguration().getOffMarketExcludeMinProviders());
			s.append(", new number of providers = ").append(numberOfProviders);
			s.append('}');
			log.debug(s.toString());
		}

		// If the number of providers does not change then nothing to do.
		if (numberOfProviders != function.getConfiguration().getOffMarketExcludeMinProviders()) {
			// Update the model object and database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			// A transaction starts only when the number differs from the stored one. No audit
			// entry is written for this setting, only a notification.
			IdcTransaction tx = txService.start();
			try {
				// The configuration is reached through the registered clone, not through the
				// caller's function, so the changed field is read from the object this transaction
				// holds.
				function = (BrokerOrganizationFunction)function.getRegisteredObject();
				// Retrieve the off-market configuration and change the value
				function.getConfiguration().setOffMarketExcludeMinProviders(numberOfProviders);
				// Send out a notification.
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				// The notification carries the whole function, not just its configuration.
				remote.notifyUpdate(function);
				txService.commit(tx);
			} catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setOffMarketExcludeMinProviders ");
				s.append("{ function = ").append(function);
				s.append(", number of providers = ").append(numberOfProviders);
				s.append('}');
				log.error(s.toString(), e);
				// Any exception, including a commit failure, is logged and swallowed after the
				// release. There is no retry here.
				txService.release(tx);
			}
		}
	}

	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#setOffMarketExcludeMaxProviders(BrokerOrganizationFunction, int)
	 */
	public void setOffMarketExcludeMaxProviders(BrokerOrganizationFunction function, int numberOfProviders) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOffMarketExcludeMaxProviders ");
			s.append("{ function = ").append(function);
			s.append(", old number of providers = ").append(function.getConfiguration().getOffMarketExcludeMaxProviders());
			s.append(", new number of providers = ").append(numberOfProviders);
			s.append('}');
			log.debug(s.toString());
		}

		// If the number of providers does not change then nothing to do.
		if (numberOfProviders != function.getConfiguration().getOffMarketExcludeMaxProviders()) {
			// Update the model object and database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			// This follows the same single-attempt flow as the minimum setter, for the upper
			// provider bound. No check ties the two bounds together.
			IdcTransaction tx = txService.start();
			try {
				// The caller's reference is replaced by its clone, so the catch below logs the
				// clone once this line has run.
				function = (BrokerOrganizationFunction)function.getRegisteredObject();
				// Retrieve the off-market configuration and change the value
				function.getConfiguration().setOffMarketExcludeMaxProviders(numberOfProviders);
				// Send out a notification.
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				remote.notifyUpdate(function);
				txService.commit(tx);
			} catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setOffMarketExcludeMaxProviders ");
				s.append("{ function = ").append(function);
				s.append(", number of providers = ").append(numberOfProviders);
				s.append('}');
				log.error(s.toString(), e);
				// Failures never reach the caller.
				txService.release(tx);
			}
		}
	}

	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#setOffMarketExcludeMaxInverseSpread(com.galtaren.broker.model.BrokerOrganizationFunction, int)
	 */
	public void setOffMarketExcludeMaxInverseSpread(BrokerOrganizationFunction function, int spread) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setOffMarketExcludeMaxInverseSpread ");
			s.append("{ function = ").append(function);
			s.append(", old spread = ").append(function.getConfiguration().getOffMarketExcludeMaxInverseSpread());
			s.append(", new spread = ").append(spread);
			s.append('}');
			log.debug(s.toString());
		}

		// If the spread does not change then nothing to do.
		if (spread != function.getConfiguration().getOffMarketExcludeMaxInverseSpread()) {
			// Update the model object and database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			// This runs only when the int spread differs from the stored value. Equal values,
			// including passing the current value again, do nothing.
			IdcTransaction tx = txService.start();
			try {
				// As with the provider bounds, the configuration is edited through the registered
				// clone, and no audit entry is recorded.
				function = (BrokerOrganizationFunction)function.getRegisteredObject();
				// Retrieve the off-market configuration and change the value
				function.getConfiguration().setOffMarketExcludeMaxInverseSpread(spread);
				// Send out a notification.
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				remote.notifyUpdate(function);
				txService.commit(tx);
			} catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setOffMarketExcludeMaxInverseSpread ");
				s.append("{ function = ").append(function);
				s.append(", spread = ").append(spread);
				s.append('}');
				log.error(s.toString(), e);
				// Errors end here without a retry, so a lock conflict leaves the previous spread
				// in place.
				txService.release(tx);
			}
		}
	}

	//------------------------------------------------------------------------------

	/* 
	 * @see com.galtaren.broker.admin.OrganizationService#setCurrencyPairMaxInverseSpreadMap(BrokerOrganizationFunction, Map)
	 */
	public void setCurrencyPairMaxInverseSpreadMap(BrokerOrganizationFunction function, Map<String, CurrencyPairMaxInverseSpread> spreads) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setCurrencyPairMaxInverseSpreadMap ");
			s.append("{ function = ").append(function);
			s.append(", old spread Map = ").append(function.getConfiguration().getCurrencyPairMaxInverseSpreadMap());
			s.append(", new spread Map = ").append(spreads);
			s.append('}');
			log.debug(s.toString());
		}

		// Map.equals compares entries regardless of insertion order. A map with the same currency
		// pair keys and equal spread values counts as unchanged, which depends on
		// CurrencyPairMaxInverseSpread's own equals.
		if (!spreads.equals(function.getConfiguration().getCurrencyPairMaxInverseSpreadMap())) {
			// Update the model object and database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			IdcTransaction tx = txService.start();
			try {
				function = (BrokerOrganizationFunction)function.getRegisteredObject();
				// The caller's map instance is passed straight to the setter. Its values are not
				// registered one by one the way the provider list is in setDisabledProviders.
				function.getConfiguration().setCurrencyPairMaxInverseSpreadMap(spreads);
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				remote.notifyUpdate(function);
				txService.commit(tx);
			} catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setCurrencyPairMaxInverseSpreadMap ");
				s.append("{ function = ").append(function);
				s.append(", spread Map = ").append(spreads);
				s.append('}');
				log.error(s.toString(), e);
				// A failure is logged with the new map and swallowed, with no audit entry in
				// either case.
				txService.release(tx);
			}
		}
	}
	//------------------------------------------------------------------------------
	
	/**
	 * @see com.galtaren.broker.admin.OrganizationService#setQuoteTier(com.galtaren.broker.model.BrokerOrganizationFunction, int)
	 */
	public void setQuoteTier(BrokerOrganizationFunction function, int numberOfTiers) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setQuoteTier ");
			s.append("{ function = ").append(function);
			s.append(", old number of tiers= ").append(function.getConfiguration().getQuoteTier());
			s.append(", new number of tiers = ").append(numberOfTiers);
			s.append('}');
			log.debug(s.toString());
		}

		// If the number of tiers does not change then nothing to do.
		if (numberOfTiers != function.getConfiguration().getQuoteTier()) {
			// Update the model object and database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			// This runs only when the tier count differs. Like the other configuration setters it
			// notifies and commits without an audit entry.
			IdcTransaction tx = txService.start();
			try {
				// The change is made on the registered clone's configuration, so the caller's
				// object keeps the old count.
				function = (BrokerOrganizationFunction)function.getRegisteredObject();
				// Retrieve the configuration and change the value
				function.getConfiguration().setQuoteTier(numberOfTiers);
				// Send out a notification.
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				remote.notifyUpdate(function);
				txService.commit(tx);
			} catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setQuoteTier ");
				s.append("{ function = ").append(function);
				s.append(", number of providers = ").append(numberOfTiers);
				s.append('}');
				log.error(s.toString(), e);
				txService.release(tx);
			}
		}	
	}

	//------------------------------------------------------------------------------

	/** 
	 * @see com.galtaren.broker.admin.OrganizationService#setProviderQuoteTierMap(BrokerOrganizationFunction, Map)
	 */
	public void setProviderQuoteTierMap(BrokerOrganizationFunction function, Map<Organization, ProviderQuoteTier> tiers) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setCurrencyPairMaxInverseSpreadMap ");
			s.append("{ function = ").append(function);
			s.append(", old spread Map = ").append(function.getConfiguration().getProviderQuoteTierMap());
			s.append(", new spread Map = ").append(tiers);
			s.append('}');
			log.debug(s.toString());
		}
		
		// The keys are Organization objects from the caller, compared with equals. A map that
		// differs from the stored one only by holding other instances of equal organizations
		// counts as unchanged.
		if (!tiers.equals(function.getConfiguration().getProviderQuoteTierMap())) {
			// Update the model object and database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			IdcTransaction tx = txService.start();
			try {
				function = (BrokerOrganizationFunction)function.getRegisteredObject();
				// Neither the Organization keys nor the ProviderQuoteTier values are registered
				// before the map is stored on the clone's configuration.
				function.getConfiguration().setProviderQuoteTierMap(tiers);
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				remote.notifyUpdate(function);
				txService.commit(tx);
			} catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setProviderQuoteTierMap ");
				s.append("{ function = ").append(function);
				s.append(", tiers Map = ").append(tiers);
				s.append('}');
				log.error(s.toString(), e);
				// The exception is logged with the new map and swallowed after the release.
				txService.release(tx);
			}
		}
	}
	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#setRFSSpotEnabled(com.galtaren.provider.ProviderOrgFunction, boolean)
	 */
	public void setRFSSpotEnabled(ProviderOrgFunction function, boolean rfsSpotEnabled) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setRFSSpotEnabled ");
            s.append("{ function = ").append(function);
            // This works on a provider function: the flag lives on its TradeChannelSupport, not on
            // a broker configuration.
            s.append(", old TradeChannelSupport = ").append(function.getTradeChannelSupport().isRFSSpotSupported());
            s.append(", new TradeChannelSupport = ").append(rfsSpotEnabled);
            s.append('}');
            log.debug(s.toString());
        }
		
		// If the setting does not change then nothing to do.
		if (rfsSpotEnabled != function.getTradeChannelSupport().isRFSSpotSupported()) {
			// Log the change
            String oldValue = ObjectToStringTranslator.defaultTranslator(function.getTradeChannelSupport().isRFSSpotSupported());
            // The boolean flags go through defaultTranslator for the audit text, not
            // translateButton as in the price-making setter.
            String newValue = ObjectToStringTranslator.defaultTranslator(rfsSpotEnabled);
			// Update the model object and database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			IdcTransaction tx = txService.start();
			// The TradeChannelSupport is fetched from the caller's function before the swap to the
			// clone. Inside the try its flag is changed and it is then assigned to the registered
			// clone.
			TradeChannelSupport trdChnlSup =  function.getTradeChannelSupport();
			try {
				// Only the function is swapped for its clone. The support object from the line
				// above is used as it is.
				function = (ProviderOrgFunction)function.getRegisteredObject();
				// The flag is set on the support object obtained from the caller's function,
				// before the commit runs.
				trdChnlSup.setRFSSpotSupported(rfsSpotEnabled);
				// Setting the support object on the registered clone puts the changed support onto
				// the copy this transaction writes.
				function.setTradeChannelSupport(trdChnlSup);
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				// The notification is sent before the audit entry and the commit.
				remote.notifyUpdate(function);
				// Audit changes.
				PriceMakingChangeLogger.logChange("U", 
                        function.getOrganization(), 
						Action.BROKER_ORGANIZATION_RFS_SPOT_ENABLED,
						oldValue, newValue);
				txService.commit(tx);
			} catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setRFSEnabled ");
				s.append("{ function = ").append(function);
				s.append(", setRFSSpotEnabled = ").append(rfsSpotEnabled);
				s.append('}');
				log.error(s.toString(), e);
				// The catch swallows the failure, so the caller does not learn that the RFS spot
				// flag was left unchanged in the database.
				txService.release(tx);
			}
		}
	}

	//------------------------------------------------------------------------------
	
    /**
     * @see com.galtaren.broker.admin.OrganizationService#setRFSOutrightEnabled(com.galtaren.provider.ProviderOrgFunction, boolean)
     */
    public void setRFSOutrightEnabled(ProviderOrgFunction function, boolean rfsOutrightEnabled) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setRFSOutrightEnabled ");
            s.append("{ function = ").append(function);
            s.append(", old TradeChannelSupport = ").append(function.getTradeChannelSupport().isRFSOutrightSupported());
            s.append(", new TradeChannelSupport = ").append(rfsOutrightEnabled);
            s.append('}');
            log.debug(s.toString());
        }
        
        // If the setting does not change then nothing to do.
        if (rfsOutrightEnabled != function.getTradeChannelSupport().isRFSOutrightSupported()) {
            // Log the change
            String oldValue = ObjectToStringTranslator.defaultTranslator(function
                    .getTradeChannelSupport().isRFSOutrightSupported());
            String newValue = ObjectToStringTranslator.defaultTranslator(rfsOutrightEnabled);
            // Update the model object and database.
            TransactionService txService = AdminFactory.getInstance()
                    .getTransactionService();
            IdcTransaction tx = txService.start();
            // This mirrors setRFSSpotEnabled for the outright flag: the support object comes from
            // the caller's function before registration.
            TradeChannelSupport trdChnlSup = function.getTradeChannelSupport();
            try {
                function = (ProviderOrgFunction) function.getRegisteredObject();
                // Only the outright flag changes. Other flags on the same support object keep
                // their current values when it is assigned to the clone.
                trdChnlSup.setRFSOutrightSupported(rfsOutrightEnabled);
                // Setting the support object back on the registered clone is what carries the
                // change into this transaction.
                function.setTradeChannelSupport(trdChnlSup);
                NotificationObserver remote = NotificationFactory.getInstance()
                        .getRemoteNotification();
                remote.notifyUpdate(function);
                // Audit changes.
                PriceMakingChangeLogger.logChange("U", function.getOrganization(),
                        Action.BROKER_ORGANIZATION_RFS_OUTRIGHT_ENABLED,
                        oldValue, newValue);
                // The commit follows the notification and the RFS outright audit entry.
                txService.commit(tx);
            } catch (Exception e) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setRFSEnabled ");
                s.append("{ function = ").append(function);
                s.append(", rfsOutrightEnabled = ").append(rfsOutrightEnabled);
                s.append('}');
                log.error(s.toString(), e);
                // The error message uses the setRFSEnabled label shared with the spot setter.
                // Failures are swallowed after the release.
                txService.release(tx);
            }
        }
    }

    //------------------------------------------------------------------------------
    
    /**
     * @see com.galtaren.broker.admin.OrganizationService#setRFSSwapEnabled(com.galtaren.provider.ProviderOrgFunction, boolean)
     */
    public void setRFSSwapEnabled(ProviderOrgFunction function, boolean rfsSwapEnabled) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setRFSSwapEnabled ");
            s.append("{ function = ").append(function);
            s.append(", old TradeChannelSupport = ").append(function.getTradeChannelSupport().isRFSSwapSupported());
            s.append(", new TradeChannelSupport = ").append(rfsSwapEnabled);
            s.append('}');
            log.debug(s.toString());
        }
        
        // If the setting does not change then nothing to do.
        if (rfsSwapEnabled != function.getTradeChannelSupport().isRFSSwapSupported()) {
            // Log the change
            String oldValue = ObjectToStringTranslator.defaultTranslator(function
                    .getTradeChannelSupport().isRFSSwapSupported());
            // The old value for the audit is captured above, before the support object is touched.
            String newValue = ObjectToStringTranslator.defaultTranslator(rfsSwapEnabled);
            // Update the model object and database.
            TransactionService txService = AdminFactory.getInstance()
                    .getTransactionService();
            IdcTransaction tx = txService.start();
            // The support object is again read from the unregistered function and later placed on
            // the clone.
            TradeChannelSupport trdChnlSup = function.getTradeChannelSupport();
            try {
                function = (ProviderOrgFunction) function.getRegisteredObject();
                // Only the swap flag is set here.
                trdChnlSup.setRFSSwapSupported(rfsSwapEnabled);
                function.setTradeChannelSupport(trdChnlSup);
                NotificationObserver remote = NotificationFactory.getInstance()
                        .getRemoteNotification();
                remote.notifyUpdate(function);
                // Audit changes.
                PriceMakingChangeLogger.logChange("U", function.getOrganization(),
                        Action.BROKER_ORGANIZATION_RFS_SWAP_ENABLED,
                        oldValue, newValue);
                // The audit entry uses the RFS swap action code and is written before this commit.
                txService.commit(tx);
            } catch (Exception e) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setRFSSwapEnabled ");
                s.append("{ function = ").append(function);
                s.append(", setRFSSwapEnabled = ").append(rfsSwapEnabled);
                s.append('}');
                log.error(s.toString(), e);
                // The exception is logged and not rethrown.
                txService.release(tx);
            }
        }
    }

    //------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#setSSPEnabled(com.galtaren.provider.ProviderOrgFunction, boolean)
	 */
	public void setSSPEnabled(ProviderOrgFunction function, boolean sspEnabled) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setSSPEnabled ");
            s.append("{ function = ").append(function);
            s.append(", old TradeChannelSupport = ").append(function.getTradeChannelSupport().isSSPSupported());
            s.append(", new TradeChannelSupport = ").append(sspEnabled);
            s.append('}');
            log.debug(s.toString());
        }
		
		// If the setting does not change then nothing to do.
		if (sspEnabled != function.getTradeChannelSupport().isSSPSupported()) {
			// Log the change
            String oldValue = ObjectToStringTranslator.defaultTranslator(function.getTradeChannelSupport().isSSPSupported());
            // The SSP flag follows the same compare, translate and audit steps as the RFS flags.
            String newValue = ObjectToStringTranslator.defaultTranslator(sspEnabled);
			// Update the model object and database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			IdcTransaction tx = txService.start();
			// The support object is read from the caller's function before the swap to the
			// registered clone.
			TradeChannelSupport trdChnlSup =  function.getTradeChannelSupport();
			try {
				function = (ProviderOrgFunction)function.getRegisteredObject();
				// The SSP flag is changed on that support object, which is then assigned to the
				// clone on the next line.
				trdChnlSup.setSSPSupported(sspEnabled);
				function.setTradeChannelSupport(trdChnlSup);
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				remote.notifyUpdate(function);
				// Audit changes.
				PriceMakingChangeLogger.logChange("U", 
                        function.getOrganization(), 
						Action.BROKER_ORGANIZATION_RFS_SSP_ENABLED,
						oldValue, newValue);
				// The commit comes after the notification and the SSP audit entry.
				txService.commit(tx);
			} catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setSSPEnabled ");
				s.append("{ function = ").append(function);
				s.append(", setSSPEnabled = ").append(sspEnabled);
				s.append('}');
				log.error(s.toString(), e);
				txService.release(tx);
			}
		}
	}

	//------------------------------------------------------------------------------

	/**
	 * @see com.galtaren.broker.admin.OrganizationService#setFSREnabled(com.galtaren.provider.ProviderOrgFunction, boolean)
	 */
	public void setFSREnabled(ProviderOrgFunction function, boolean fsrEnabled) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setFSREnabled ");
            s.append("{ function = ").append(function);
            s.append(", old TradeChannelSupport = ").append(function.getTradeChannelSupport().isFSRSupported());
            s.append(", new TradeChannelSupport = ").append(fsrEnabled);
            s.append('}');
            log.debug(s.toString());
        }
		
		// If the setting does not change then nothing to do.
		if (fsrEnabled != function.getTradeChannelSupport().isFSRSupported()) {
			// Log the change
            String oldValue = ObjectToStringTranslator.defaultTranslator(function.getTradeChannelSupport().isFSRSupported());
            String newValue = ObjectToStringTranslator.defaultTranslator(fsrEnabled);
			// Update the model object and database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			IdcTransaction tx = txService.start();
			// The FSR flag follows the same flow. The support object is taken from the caller's
			// function before registration.
			TradeChannelSupport trdChnlSup =  function.getTradeChannelSupport();
			try {
				function = (ProviderOrgFunction)function.getRegisteredObject();
				// Only the FSR flag is written. The other channel flags on the object stay as they
				// were.
				trdChnlSup.setFSRSupported(fsrEnabled);
				function.setTradeChannelSupport(trdChnlSup);
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				remote.notifyUpdate(function);
				// Audit changes.
				PriceMakingChangeLogger.logChange("U", 
                        function.getOrganization(), 
						Action.BROKER_ORGANIZATION_RFS_FSR_ENABLED,
						oldValue, newValue);
				// The commit follows the FSR audit entry. Any failure is logged and swallowed
				// below.
				txService.commit(tx);
			} catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setFSREnabled ");
				s.append("{ function = ").append(function);
				s.append(", setFSREnabled = ").append(fsrEnabled);
				s.append('}');
				log.error(s.toString(), e);
				txService.release(tx);
			}
		}
	}
	
	/**
	 * Toggles the NDF flag on a provider function's TradeChannelSupport. It skips unchanged
	 * values, reads the support object from the caller's function, sets the flag, assigns the
	 * object to the registered clone, then notifies, writes an NDF audit entry and commits.
	 * Failures are logged and the transaction released without rethrowing.
	 */
	public void setNDFEnabled(ProviderOrgFunction function, boolean isNDF) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setNDFEnabled ");
            s.append("{ function = ").append(function);
            s.append(", old TradeChannelSupport = ").append(function.getTradeChannelSupport().isNDFSupported());
            s.append(", new TradeChannelSupport = ").append(isNDF);
            s.append('}');
            log.debug(s.toString());
        }
		
		// If the setting does not change then nothing to do.
		if (isNDF != function.getTradeChannelSupport().isNDFSupported()) {
			// Log the change
            String oldValue = ObjectToStringTranslator.defaultTranslator(function.getTradeChannelSupport().isNDFSupported());
            String newValue = ObjectToStringTranslator.defaultTranslator(isNDF);
			// Update the model object and database.
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			IdcTransaction tx = txService.start();
			// As in the other channel setters, the support object comes from the unregistered
			// function and is placed on the clone inside the try.
			TradeChannelSupport trdChnlSup =  function.getTradeChannelSupport();
			try {
				function = (ProviderOrgFunction)function.getRegisteredObject();
				// The NDF flag is set before the object is attached to the clone on the next line.
				trdChnlSup.setNDFSupported(isNDF);
				function.setTradeChannelSupport(trdChnlSup);
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				remote.notifyUpdate(function);
				// Audit changes.
				PriceMakingChangeLogger.logChange("U", 
                        function.getOrganization(), 
						Action.BROKER_ORGANIZATION_NDF_ENABLED,
						oldValue, newValue);
				// The commit comes last, so a failure in the notification or the audit also leaves
				// the database unchanged.
				txService.commit(tx);
			} catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".setNDFEnabled ");
				s.append("{ function = ").append(function);
				s.append(", NDFEnabled = ").append(isNDF);
				s.append('}');
				log.error(s.toString(), e);
				txService.release(tx);
			}
		}		
	}
	
    //------------------------------------------------------------------------------
    
    /**
     * @see com.galtaren.broker.admin.OrganizationService#addExecutionRule(com.galtaren.broker.model.BrokerOrganizationFunction, String)
     */
	public ExecutionRule addExecutionRule(BrokerOrganizationFunction orgFunction, String name) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addExecutionRule ");
			s.append("{ function = ").append(orgFunction);
			s.append(", name = ").append(name);
			s.append('}');
			log.debug(s.toString());
		}
		// Names made only of spaces are rejected too, because trim empties them. The check runs
		// before any transaction starts, so nothing has to be released.
		if (name == null || name.trim().length() == 0) {
			// The exception is built with String.class to name the type of the rejected argument.
			throw new IdcNullArgumentException(String.class);
		}
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// One transaction covers creating the rule and attaching it to the function.
		IdcTransaction tx = txService.start();
		ExecutionRule executionRule = null; 
		try {
			// The factory object is kept for the return value. All changes are made on its
			// registered clone.
			executionRule = ModelFactory.getInstance().newExecutionRule();
			// The short name is set on the clone, so it is the clone's name that gets persisted.
			ExecutionRule registeredExecutionRule = (ExecutionRule)executionRule.getRegisteredObject();
			// Set the short name of the newly created ExecutionRule object
			registeredExecutionRule.setShortName(name);
			// Add the execution rule to the Organization Function
			orgFunction = (BrokerOrganizationFunction)orgFunction.getRegisteredObject();
			// The function is swapped for its registered clone before the rule is added, so both
			// sides of the link belong to the same transaction.
			orgFunction.addExecutionRule(registeredExecutionRule);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();			
			// The add notification carries the owning function, not the new rule.
			remote.notifyAdd(orgFunction);
			txService.commit(tx);
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addExecutionRule ");
			s.append("{ function = ").append(orgFunction);
			s.append(", name = ").append(name);
			s.append('}');
			log.error(s.toString(), e);
			// The failure is logged and the transaction released without rethrowing.
			txService.release(tx);
		}
		// The return value is the factory object, not the registered clone. It is returned even
		// when creation failed, and is null only if the factory call itself threw.
		return executionRule;
	}
    
    //------------------------------------------------------------------------------
    
    /**
     * @see com.galtaren.broker.admin.OrganizationService#removeExecutionRule(com.galtaren.broker.model.BrokerOrganizationFunction, ExecutionRule)
     */
	public void removeExecutionRule(BrokerOrganizationFunction orgFunction, ExecutionRule executionRule) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeExecutionRule ");
			s.append(", BrokerOrganizationFunction = ").append(orgFunction);
			s.append("{ ExecutionRule = ").append(executionRule);
			s.append('}');
			log.debug(s.toString());
		}
		// Only the rule is checked for null. A null orgFunction fails at getRegisteredObject
		// inside the try, where it is logged and swallowed.
		if (executionRule == null ) {
			throw new IdcNullArgumentException(String.class);
		}
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		// The removal from the function and the delete of the rule share this one transaction.
		IdcTransaction tx = txService.start();
		
		try {
			// Both objects are swapped for their registered clones, so the collection change and
			// the delete apply to objects in the same unit of work.
			BrokerOrganizationFunction registeredOrgFunction = (BrokerOrganizationFunction)orgFunction.getRegisteredObject();
			ExecutionRule registeredRule = (ExecutionRule)executionRule.getRegisteredObject();
			// The rule is detached from the function first, so the function no longer holds the
			// object that is deleted on the next lines.
			registeredOrgFunction.removeExecutionRule(registeredRule);
			// The delete goes through the EclipseLink UnitOfWork of the transaction returned by
			// txService.get().
			UnitOfWork uow = txService.get().getUOW();
			// deleteObject receives the registered clone, not the caller's rule.
			uow.deleteObject(registeredRule);
			// Send out a notification.
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			// notifyAdd is used even though a rule was removed, and its payload is the caller's
			// unregistered function.
			remote.notifyAdd(orgFunction);
			txService.commit(tx);
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeExecutionRule ");
			s.append(", BrokerOrganizationFunction = ").append(orgFunction);
			s.append("{ ExecutionRule = ").append(executionRule);
			s.append('}');
			log.error(s.toString(), e);
			// Errors are logged with the caller's arguments and swallowed after the release.
			txService.release(tx);
		}
	}
	
    //------------------------------------------------------------------------------
    
    /**
     * @see com.galtaren.broker.admin.OrganizationService#addExecutionRuleCondition(com.galtaren.broker.model.ExecutionRule, ExecutionRuleCondition)
     */
	public void addExecutionRuleCondition(ExecutionRule executionRule, ExecutionRuleCondition ruleCondition) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addExecutionRuleCondition ");
			s.append("{ ExecutionRule = ").append(executionRule);
			s.append(", ExecutionRuleCondition = ").append(ruleCondition);
			s.append('}');
			log.debug(s.toString());
		}
		// Only the condition is null-checked. A null executionRule fails inside the try and is
		// logged rather than thrown.
		if (ruleCondition == null) {
			throw new IdcNullArgumentException(String.class);
		}
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		try {
			// Both the rule and the condition are swapped for clones so the new link is tracked by
			// this transaction.
			ExecutionRule registeredExecutionRule = (ExecutionRule)executionRule.getRegisteredObject();
			ExecutionRuleCondition registeredRuleCond = (ExecutionRuleCondition)ruleCondition.getRegisteredObject();
			// The condition is added to the registered rule.
			registeredExecutionRule.addExecutionRuleCondition(registeredRuleCond);
			// Send out a notification.
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();						
			// The owning function, read from the registered rule, is the notification payload, so
			// listeners refresh the function as a whole.
			remote.notifyAdd(registeredExecutionRule.getBrokerOrganizationFunction());
			txService.commit(tx);
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addExecutionRuleCondition ");
			s.append("{ ExecutionRule = ").append(executionRule);
			s.append(", ExecutionRuleCondition = ").append(ruleCondition);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}		
	}
	
    //------------------------------------------------------------------------------
    
    /** 
     * @see com.galtaren.broker.admin.OrganizationService#addExecutionRuleConditions(com.galtaren.broker.model.ExecutionRule, Collection)
     */
	public void addExecutionRuleConditions(ExecutionRule executionRule, Collection<ExecutionRuleCondition> ruleConditions) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addExecutionRuleConditions ");
			s.append("{ ExecutionRule = ").append(executionRule);
			s.append(", ExecutionRuleConditions = ").append(ruleConditions);
			s.append('}');
			log.debug(s.toString());
		}
		// A null collection is rejected. An empty collection passes and hands an empty list to the
		// setter.
		if (ruleConditions == null) {
			throw new IdcNullArgumentException(String.class);
		}
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		try {
			ExecutionRule registeredExecutionRule = (ExecutionRule)executionRule.getRegisteredObject();
			// register clones each condition in iteration order, so the rule receives the
			// transaction's copies in the caller's order.
			Collection<ExecutionRuleCondition> registeredRuleConds = register(ruleConditions);
			// The whole registered list is handed to setExecutionRuleConditions in one call, not
			// added one condition at a time.
			registeredExecutionRule.setExecutionRuleConditions(registeredRuleConds);
			// Send out a notification.
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();						
			// As with a single condition, listeners are told about the owning function.
			remote.notifyAdd(registeredExecutionRule.getBrokerOrganizationFunction());
			txService.commit(tx);
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addExecutionRuleCondition ");
			s.append("{ ExecutionRule = ").append(executionRule);
			s.append(", ExecutionRuleConditions = ").append(ruleConditions);
			s.append('}');
			log.error(s.toString(), e);
			// The failure is logged under the single-condition label and swallowed.
			txService.release(tx);
		}		
	}
	
    //------------------------------------------------------------------------------
    
    /**
     * @see com.galtaren.broker.admin.OrganizationService#removeExecutionRuleCondition(com.galtaren.broker.model.ExecutionRule, ExecutionRuleCondition)
     */
	public void removeExecutionRuleCondition(ExecutionRule executionRule, ExecutionRuleCondition ruleCondition) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeExecutionRuleCondition ");
			s.append("{ ExecutionRule = ").append(executionRule);
			s.append(", ExecutionRuleCondition = ").append(ruleCondition);
			s.append('}');
			log.debug(s.toString());
		}
		// The null check covers only the condition. The rule is dereferenced inside the try.
		if (ruleCondition == null) {
			throw new IdcNullArgumentException(String.class);
		}
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		try {
			ExecutionRule registeredExecutionRule = (ExecutionRule)executionRule.getRegisteredObject();
			ExecutionRuleCondition registeredRuleCond = (ExecutionRuleCondition)ruleCondition.getRegisteredObject();
			// The condition is detached from the registered rule before it is deleted, so the rule
			// no longer lists it when the delete runs.
			registeredExecutionRule.removeExecutionRuleCondition(registeredRuleCond);
			// The UnitOfWork comes from the current transaction, as in removeExecutionRule.
			UnitOfWork uow = txService.get().getUOW();
			// The registered clone of the condition is deleted.
			uow.deleteObject(registeredRuleCond);
			// Send out a notification.
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();						
			// notifyAdd with the owning function, even for a removal.
			remote.notifyAdd(registeredExecutionRule.getBrokerOrganizationFunction());
			txService.commit(tx);
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeExecutionRuleCondition ");
			s.append("{ ExecutionRule = ").append(executionRule);
			s.append(", ExecutionRuleCondition = ").append(ruleCondition);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}
	
	/**
	  * @see com.galtaren.broker.admin.OrganizationService#addDisplayOrderProvider(Organization, Organization)
	  */
	public void addDisplayOrderProvider(Organization brokerOrg, Organization displayOrderProvider) {
		// There is no debug log and no argument check. Every step, including the function lookup,
		// runs inside this transaction's try.
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		try {
			// An organization without a broker function yields null here, so the getStreams call
			// on the next line throws. That exception is caught below, logged at warn level, and
			// the transaction is released.
			BrokerOrganizationFunction organizationFunction = getOrganizationFunction(brokerOrg);
			
			// The function's stream collection is iterated directly rather than through the
			// copying getStreams method of this class.
			Collection<Stream> streams = organizationFunction.getStreams();
			
			ConfigurationService configurationService = AdminFactory.getInstance().getConfigurationService();
			
			for(Stream stream : streams) {
				// Only streams flagged to include display order providers are changed. All other
				// streams keep their provider lists.
				if(stream.isIncludeDOProviders()) {
					Collection<Configuration> configurations = stream.getConfigurations();
				
					for(Configuration configuration : configurations) {
						// The order and price lists are checked separately. With order providers
						// [A, B] and price providers [A], adding B leaves the order list as it is
						// and turns the price list into [A, B].
						if(!configuration.getOrderProviders().contains(displayOrderProvider)) {
							// A new list is built instead of changing the configuration's own
							// collection, and then handed to the configuration service.
							List<Organization> orderProviders = new ArrayList<Organization>();
							
							// The existing providers come first and the added one goes last, so
							// [A, B] plus D becomes [A, B, D].
							orderProviders.addAll(configuration.getOrderProviders());
							orderProviders.add(displayOrderProvider);
							
							// The configuration service stores the extended order list.
							configurationService.setOrderProvidersWithoutValidation(configuration, orderProviders);
						}
						
						// The price list check is independent of the result of the order list
						// check above.
						if(!configuration.getPriceProviders().contains(displayOrderProvider)) {
							List<Organization> priceProviders = new ArrayList<Organization>();
							
							priceProviders.addAll(configuration.getPriceProviders());
							priceProviders.add(displayOrderProvider);
							
							// The extended price list is stored the same way as the order list.
							configurationService.setPriceProvidersWithoutValidation(configuration, priceProviders);
						}
					}
				}
			}
			
			// One audit entry is written per call, however many configurations changed, including
			// when none did.
			PriceMakingChangeLogger.logChange("U", brokerOrg, 
            		Action.BROKER_ORGANIZATION_DISPLAY_ORDER_PROVIDER_ADD, "", displayOrderProvider.getShortName());
			
			 // The commit comes after every stream has been processed, so the changes to all
			 // configurations succeed or fail together in this transaction.
			 txService.commit(tx);
		} catch(Exception exception) {
			// A failure is logged at warn level, not error, and the transaction is released
			// without rethrowing.
			log.warn("OrganizationServiceC.addDisplayOrderProvider " + brokerOrg.getShortName() + " " + displayOrderProvider.getShortName(), exception);
			txService.release(tx);
		}
	}
    //------------------------------------------------------------------------------

    /**
     * Register the specified collection of objects in the current transaction.
     * Returns a collection of clone objects belonging to the current transaction.
     * @param originals
     * @return a collection of clone objects
     */
    private <E extends Entity> List<E> register(Collection<E> originals) {
        // A null input returns null rather than an empty list, so callers such as
        // setDisabledProviders pass null through to the model unchanged.
        if (originals == null) {
            return null;
        }
        // The list is sized to the input, and iteration order is kept, so the clone at index i
        // comes from the i-th original.
        List<E> clones = new ArrayList<E>(originals.size());
        for (Entity entity : originals) {
        	// The unchecked cast relies on getRegisteredObject returning an object of the
        	// original's own type.
        	E clone = (E) entity.getRegisteredObject();
            clones.add(clone);
        }
        return clones;
        }


}
//------------------------------------------------------------------------------
