/*
 * Nets the child trades of one request as a message-handling step. It groups verified or confirmed
 * child trades whose two organizations are set up for auto-netting, keyed by counterparty A's side
 * and counterparty B's side. It then sends each group of two or more transaction ids to the trade
 * netting service on behalf of the session user. Every outcome, failures included, is only logged,
 * and the incoming message is returned unchanged.
 */
package com.galtaren.finance.trade;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.positions.NettingSignature;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.WorkflowMessageC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message handler that nets the verified or confirmed child trades of a request.
 */
public class AutoTradeNettingHandlerC implements MessageHandler {
	
	protected static Log log = LogFactory.getLog(AutoTradeNettingHandlerC.class);
    Request obj = null;
    public AutoTradeNettingHandlerC(Request obj) {
        this.obj = obj;
    }

    public Message handle( Message message ) {
        try {
            // With no children there is nothing to net, so the message passes straight through.
            if(obj.getChildrenRequests() == null)
                return message;
            // The session user is taken once and used both to resolve B's trading party and as the
            // acting user for every netting call below.
            User sessionUser = (User) IdcSessionManager.getInstance().getSessionContext().getUser();
            // groups transaction ids by netting key
            Map<String, List<String>> cache = new HashMap<String, List<String>>(8);
            for(Request childRequest : obj.getChildrenRequests()) {
            	Trade trd = childRequest.getTrade();
            	
            	TradeStateFacade tradeFacade = (TradeStateFacade)
            			FacadeFactory.newEntityFacade(TradeStateFacade.class.getSimpleName(), trd);
            	
            	// A trade that is neither verified nor confirmed is left out of every group.
            	if (!tradeFacade.isVerified() && !tradeFacade.isConfirmed()) { // check status...
            		continue;
            	}
            	Organization cptyAOrg = trd.getCounterpartyA().getOrganization();
            	// Counterparty B is first resolved to its legal entity before its organization is
            	// read, whereas A's organization is read directly.
            	Organization cptyBOrg = CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()).getOrganization();
            	// && binds tighter than ||, so either organization may be the auto-netting one, as
            	// long as the other is an auto-netting counterparty organization.
            	if(cptyAOrg.isAutoNettingOrg() && cptyBOrg.isAutoNettingCptyOrg()
            			|| cptyBOrg.isAutoNettingOrg() && cptyAOrg.isAutoNettingCptyOrg()) {
            			// Example: if A's org groups by LE but not by TP, the key is A's
            			// counterparty id, a dash, then B's organization id, and trades sharing
            			// both land in one list.
            			String key = ""+
            						(cptyAOrg.isNettingGroupByLE() ?
            						trd.getCounterpartyA().getObjectID() : cptyAOrg.getObjectID())
            						+'-'+(cptyAOrg.isNettingGroupByTP() ? 
            							trd.getCounterpartyB().getObjectID() : cptyBOrg.getObjectID());
            			
            			List<String> values = cache.get(key);
            			if (values == null) {
            				values = new ArrayList<String>(8);
            				cache.put(key, values);
            			}
            			values.add(trd.getTransactionID());
            	}
            }
            log.info("AutoTradeNettingHandlerC.handle "+obj+", cache is "+cache);
            for(List<String> trades : cache.values()) {
            	// A single trade has nothing to net against, so one-element groups are skipped.
            	if (trades.size() > 1) {
            		// The try covers one group, so a failure in one group is logged and the loop
            		// moves on to the next group.
            		try {
	            		// A fresh message for each group; the netting service reports status,
	            		// errors and the DetailedStatus property on it, which the log below reads
	            		// back.
	            		WorkflowMessageC c = new WorkflowMessageC();
	            		String[] tradesArray = new String[trades.size()];
	            		trades.toArray(tradesArray);
	            		NettingSignature ns = new NettingSignature();
	            		// the netting signature is built from the first trade's counterparties
	            		Organization sessionOrg = sessionUser.getOrganization();
              	    	// All trades in a group share one key, so the first id, reloaded from the
              	    	// trade cache, stands for the group when building the signature.
              	    	Trade trd = TradeCacheC.getInstance().get(tradesArray[0], null);
              	    	// The grouping flags come from counterparty A's org, as for the key above.
              	    	Organization groupingOrg = trd.getCounterpartyA().getOrganization();
              	    	// Each side gets either its entity (le, tp) or its organization (org,
              	    	// tpOrg), never both, following the same flags as the key.
              	    	ns.setLe( (groupingOrg.isNettingGroupByLE() ? (LegalEntity)trd.getCounterpartyA() : null));
              	    	ns.setTp( (groupingOrg.isNettingGroupByTP() ? 
              	    			CounterpartyUtilC.getTradingParty(trd.getCounterpartyB(), sessionOrg) : null) );
              	    	ns.setOrg(groupingOrg.isNettingGroupByLE() ? null : trd.getCounterpartyA().getOrganization());
              	    	ns.setTpOrg(groupingOrg.isNettingGroupByTP() ? null : trd.getCounterpartyB().getOrganization());
	            		TradeServiceFactory.getTradeNettingService().
	            			netTrades((WorkflowMessage)c, ns,tradesArray, sessionUser);
	            		log.info("AutoTradeNettingHandlerC.handle. Result. DETAILED_STATUS = " +
	            				((WorkflowMessage)c).getProperty("DetailedStatus")+", status = "+(((WorkflowMessage)c).getStatus())+", " +
	            						"errors are "+((WorkflowMessage)c).getErrors());
            		} catch (Exception ex) {
            			log.error("AutoTradeNettingHandlerC.handle.Netting failed for trades : "+trades+", request  is "+obj,  ex);
            		}
            	}
            }
    	} catch (Exception e) {
            // Any other exception, including one from the grouping pass, is logged, and the
            // message is still returned.
            log.error("AutoTradeNettingHandlerC.handle.WARN :  request  is "+obj, e);
        }
        return message;
    }
}
