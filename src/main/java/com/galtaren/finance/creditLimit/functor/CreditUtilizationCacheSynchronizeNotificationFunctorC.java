/*
 * Applies credit utilization events from a remote notification to the currency positions of credit
 * utilizations already cached in this server's persistence session, then recomputes each
 * utilization's used amount. Processing is gated by two configuration switches, by the server's
 * spaces setting when the message is flagged for spaces, and by the sender's virtual server name.
 * For each utilization id in the "CreditUtilization" array, the event at the same index in the
 * "CreditUtilizationEvent" array is looked up, from spaces or through an entity reference.
 * Positions change while the parent counterparty rule's lock is held, and the used amount is
 * recomputed after the lock is released.
 */
package com.galtaren.finance.creditLimit.functor;

import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.spaces.CreditUtilizationEventQueryService;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.ConfigurationFactory;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.persistence.sessions.Session;

public class CreditUtilizationCacheSynchronizeNotificationFunctorC extends CreditRemoteNotificationFunctorC {

    /**
     * Reads the provider organization, counterparty, event name, spaces flag, namespace, peer
     * virtual server and the two parallel arrays from props; returns nothing, and every stop is an
     * early return or a log entry.
     */
    public void onCommit(HashMap props) {
        if (!creditAdminConfig.isCreditRemoteNotificationProcessingEnabled()) {
            return;
        }

        if (!CreditConfigurationFactory.getCreditConfigurationMBean().isCreditCurrencyPositionSyncRemoteFunctorEnabled()) {
            return;
        }

        String creditProviderOrg = (String) props.get("CreditProviderOrganization");
        String creditCpty = (String) props.get("CreditCounterparty");
        String eventName = (String) props.get("event");
        // An absent SPACES_ENABLED means false; a present value is parsed as a String, so only a
        // case-insensitive "true" turns it on.
        boolean spacesEnabled = (props.get("SPACES_ENABLED")== null) ? false :Boolean.parseBoolean( (String) props.get("SPACES_ENABLED"));
        String namespace = (String) props.get("Namespace");
        
        // Messages flagged for spaces are handled only when this server also has spaces enabled.
        if(spacesEnabled && !ConfigurationFactory.getServerMBean().isIntegralSpacesEnabled()) {
            if (log.isDebugEnabled()) {
                log.debug("CUSF.onCommit : Ingoring credit message since spaces is disabled on this server. props=" + props);
            }
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("CUSF.onCommit : Resetting credit utilizations cache. props=" + props);
        }

        // One reference is reused for every id in the loop and repointed before each lookup.
        EntityReference ef = MessageFactory.newEntityReference();
       
        String vsName = (String)props.get("PeerVirtualServer");
        // Drops messages whose peer virtual server equals this server's own name; the check runs
        // before any lookup, so such messages change nothing.
        if (vsName != null && vsName.equals(ConfigurationFactory.getServerMBean().getVirtualServerName())){
        	log.info("CUSF.onCommit : Dropping message coming from " + vsName + " for CreditUtilizationCacheSynchronizationNotification since its coming from TxnServer for this server ");
        	return;
        }
        
        try {
            // The arrays are parallel: cuObjectIds[i] pairs with cueGuids[i]; a value of the wrong
            // type raises a ClassCastException that the catch at the end logs.
            long[] cuObjectIds = (long[])props.get("CreditUtilization");
            String[] cueGuids = (String[])props.get("CreditUtilizationEvent");

            if (cuObjectIds != null) {
            	// Utilizations are read from the session's identity map, which returns only
            	// objects already cached, so ids not in the cache are skipped.
            	Session session=PersistenceFactory.newSession();
            	for (int i=0; i<cuObjectIds.length;i++) {
            		if (log.isDebugEnabled()) {
            			log.debug("Processing cuObjectIds  " +cuObjectIds[i]);
            		}
            		Vector pk = new Vector(1);
            		pk.add(Long.valueOf(cuObjectIds[i]));
            		CreditUtilization cu = (CreditUtilization)session.getIdentityMapAccessor().getFromIdentityMap(cuObjectIds[i], CreditUtilizationC.class);
            		if (log.isDebugEnabled()) {
            			log.debug ( new StringBuilder(200)
            					.append("CreditUtilizationCacheSynchronizeNotificationFunctorC.onCommit.DEBUG : cu from session cache=")
            					.append(cu)
            					.append(",creditProviderOrg=").append(creditProviderOrg)
            					.append(",creditCpty=").append(creditCpty)
            					.append(",cuId=").append(cuObjectIds[i])   
            					.append(",cue=").append(cueGuids[i])   
            					.append(",event=").append(eventName)    					
            					.toString());
            		}

            		if (cu!=null) {
            			// A utilization without currency positions has nothing to synchronize and
            			// is skipped.
            			CurrencyPositionCollection ccyPos = cu.getCurrencyPositions(false);
            			if (ccyPos != null) {
            				CreditUtilizationEvent cue = null;
            				if(spacesEnabled)
            					cue = CreditUtilizationEventQueryService.getSpacesCreditUtilizationEvent(cueGuids[i], namespace);
            				else {
            					// Clears any entity held from the previous iteration before the
            					// reference is set to the new class name and guid.
            					ef.setEntity(null);
            					ef.setClassName(CreditUtilizationEvent.class.getName());
            					ef.setGuid(cueGuids[i]);
            					cue = (CreditUtilizationEvent)ef.getEntity();
            				}


            				// If no event is found, the positions are left as they are and only a
            				// warning is logged.
            				if (cue != null) {
            					//Currency positions are updated while holding the counterparty rule lock.
            					CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)cu.getCreditLimitRule().getParentRule();
            					// All four branches below set this flag, so the used amount is
            					// recomputed whenever the update finishes without an exception.
            					boolean setRealtimeUsedAmt = false;
            					try {
            						cclr.getLock().lock();
            						long t0 = System.currentTimeMillis();
            						if (log.isDebugEnabled()) {
            							log.debug(new StringBuilder(200)
            									.append("CUSF.onCommit.INFO : Before updating the ccyPos=")
            									.append(ccyPos)
            									.append(",creditProviderOrg=").append(creditProviderOrg)
            									.append(",creditCpty=").append(creditCpty)
            									.append(",cu=").append(cuObjectIds[i])   
            									.append(",cue=").append(cueGuids[i])   
            									.append(",event=").append(eventName)    					
            									.toString());
            						}
                					// Dispatch on the event name: USE adds the event, UNDO and
                					// REMOVE remove it, UPDATEAMOUNT updates it, and any other
                					// name rebuilds all positions.
                					if (CreditMessageEvent.USE.getName().equals(eventName)) {
                						//Use events carrying original price and principal amounts are applied as updates.
                						boolean updateEvent = (cue.getOriginalPriceAmount() > 0.0) && (cue.getOriginalPrincipalAmount() > 0.0);
                						if (updateEvent) {
                							log.info(new StringBuilder(200)
                									.append("CUSF.onCommit : Use event received with update event data for cue=")
                									.append(cue)
                									.append(",cu=").append(cu)
                									.append(",creditProviderOrg=").append(creditProviderOrg)
                									.append(",creditCpty=").append(creditCpty)
                									.toString());
                						}
                						ccyPos.addCreditUtilizationEvent(cue, updateEvent);
                						setRealtimeUsedAmt = true;
                					} else if (CreditMessageEvent.UNDO.getName().equals(eventName)
                							|| CreditMessageEvent.REMOVE.getName().equals(eventName)) {
                						ccyPos.removeCreditUtilizationEvent(cue);
                						setRealtimeUsedAmt = true;
                					}
                					else if (CreditMessageEvent.UPDATEAMOUNT.getName().equals(eventName)) {
                						ccyPos.updateCreditUtilizationEvent(cue);
                						setRealtimeUsedAmt = true;
                                	} else {
                						// A null or unknown event name reaches this branch,
                						// because each equals check above is false for it.
                						log.warn("CUSF.onCommit : Unsupported event. Resetting currency positions. props=" + props + ",ccyPos=" + ccyPos);
                						cu.rebuildCurrencyPositions("CacheSyncMiscReset", true);
                						setRealtimeUsedAmt = true;
                					}
            						if (log.isDebugEnabled()) {
            							log.debug(new StringBuilder(200)
            									.append("CUSF.onCommit.INFO : After updating the ccyPos=")
            									.append(ccyPos)
            									.append(",creditProviderOrg=").append(creditProviderOrg)
            									.append(",creditCpty=").append(creditCpty)
            									.append(",cue=").append(cueGuids[i])   
            									.append(",event=").append(eventName)
            									.toString());
            						}
            						long elapsed = System.currentTimeMillis() - t0;
            						// Work under the lock taking over one second is logged; for
            						// example, 1500 ms elapsed gives a warning, 1000 ms does not.
            						if (elapsed > 1000){
            							log.warn(new StringBuilder(200)
            									.append("CUSF.onCommit.INFO : Time taken=")
            									.append(elapsed)
            									.append(",cclr=").append(cclr)
            									.toString());
            						}            						
            					} finally {
            						// Unlocking in finally keeps the counterparty rule from
            						// staying locked when a position update throws.
            						cclr.getLock().unlock();
            					}

            					if (setRealtimeUsedAmt) {
            						// Computed outside the lock by the calculator of the
            						// utilization's own rule; skipped if the update threw, since
            						// that exception leaves the loop.
            						cu.setUsedAmount(cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeUtilizationAmount(cu));          
            					}
            				} else 	{
            					log.warn("CUSF.onCommit : Null credit utilization event. props=" + props);
            				}


            			}
            		}
            	}
            } else {
                // Without the id array there is nothing to process, so only a warning is logged.
                log.warn("CUSF.onCommit : Null credit utilization property. props=" + props);
            }
        }
        catch (Exception e) {
            // Any exception ends processing of the remaining ids in this message and is not
            // rethrown.
            log.warn("CUSF.onCommit : Error synchronizing the currency position for org=" + creditProviderOrg, e);
        }
    }

}
