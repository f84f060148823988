/*
 * Static helpers record price-making changes for several entity types. Each overload builds one
 * space-separated info line when info logging is on, naming the event, the entity and its owners,
 * the action, then the old and new values. All but logChangeTOD and the Product overload then pass
 * the change to BrokerAdminAuditManagerC. Audit calls take the new value before the old one, the
 * reverse of the order in these signatures. Only the Organization overload catches failures. The
 * others let exceptions from a null entity, owner or action reach the caller.
 */
package com.galtaren.broker.util;

import com.galtaren.broker.admin.audit.BrokerAdminAuditManagerC;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.model.Stream;
import com.galtaren.broker.notify.Action;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;

/**
 * Log price making changes
 */
public class PriceMakingChangeLogger {
	
	protected static Log log =  LogFactory.getLog(PriceMakingChangeLogger.class);
	
	public static final String Updated = "U";
	public static final String Added = "A";
	public static final String Removed = "R";
	public static final String Space = " ";
	public static final String ESP = "ESP";
	public static final String RFS = "RFS";
	
	public static void logChange(String event, Configuration config, Action action, String oldValue, String newValue) {	
		// The guard only skips building the text. The audit call below runs whether or not info
		// logging is enabled.
		if(log.isInfoEnabled()){
			StringBuilder sb = new StringBuilder();
			sb.append(event).append(Space);
			// Example line: "U cfgA streamB orgC action old new". The configuration's stream and
			// its broker organization function must be non-null here, unlike the Stream overload.
			sb.append(config.getShortName()).append(Space);
			sb.append(config.getStream().getShortName()).append(Space);
			sb.append(config.getStream().getBrokerOrganizationFunction().getOrganization().getShortName()).append(Space);
			sb.append(action).append(Space);
			sb.append(oldValue).append(Space);
			sb.append(newValue);
			log.info(sb.toString());			
		}
		// The action is turned into a string with toString(), so a null action fails here even
		// when info logging is off.
		BrokerAdminAuditManagerC.getInstance().auditPriceMakingChange(config, action.toString(), newValue, oldValue);
	}

	/**
	 * Same line format as the Organization overload, but only logs and never audits.
	 */
	public static void logChangeTOD(String event, Organization org, Action action, String oldValue, String newValue) {
		if(log.isInfoEnabled()){
			StringBuilder sb = new StringBuilder();
			sb.append(event).append(Space);
			sb.append(org.getShortName()).append(Space);
			sb.append(action).append(Space);
			sb.append(oldValue).append(Space);
			sb.append(newValue);
			log.info(sb.toString());
		}
	}
	
	/**
	 * Any exception from building the line or from the audit call is caught and written as an
	 * error, so callers never see it. The error text repeats the action's string, so a null action
	 * still fails inside the catch.
	 */
	public static void logChange(String event, Organization org, Action action, String oldValue, String newValue) {
		try {
			
			if(log.isInfoEnabled()){
				StringBuilder sb = new StringBuilder();
				sb.append(event).append(Space);
				sb.append(org.getShortName()).append(Space);
				sb.append(action).append(Space);
				sb.append(oldValue).append(Space);
				sb.append(newValue);
				log.info(sb.toString());			
			}
			BrokerAdminAuditManagerC.getInstance().auditPriceMakingChange(org, action.toString(), newValue, oldValue);
		} catch ( Exception exc ) {
			log.error ( "Exception while auditing the change for " + event + Space + action.toString() + Space + newValue + Space + oldValue );
		}
	}
	
	
	public static void logChange(String event, Stream stream, Action action, String oldValue, String newValue) {	
		if(log.isInfoEnabled()){
			StringBuilder sb = new StringBuilder();
			sb.append(event).append(Space);
			sb.append(stream.getShortName()).append(Space);
			// A stream without a broker organization function is still logged, with the
			// organization name left out.
			if (stream.getBrokerOrganizationFunction() != null) {
				sb.append(stream.getBrokerOrganizationFunction().getOrganization().getShortName()).append(Space);
			}
			sb.append(action).append(Space);
			sb.append(oldValue).append(Space);
			sb.append(newValue);
			log.info(sb.toString());
		}
		BrokerAdminAuditManagerC.getInstance().auditPriceMakingChange(stream, action.toString(), newValue, oldValue);
	}

	public static void logChange(String event, TradingParty tradingParty, Action action, String user, String oldValue, String newValue) {	
		if(log.isInfoEnabled()){
			StringBuilder sb = new StringBuilder();
			// The user comes first in brackets, e.g. "[user] event tp tpOrg leOrg action old new".
			sb.append( '[').append(user).append(']').append(Space);
			sb.append(event).append(Space);
			sb.append(tradingParty.getShortName()).append(Space);
			sb.append(tradingParty.getOrganization().getShortName()).append(Space);
			// Logs both the trading party's own organization and the organization of its legal
			// entity.
			sb.append(tradingParty.getLegalEntity().getOrganization().getShortName()).append(Space);
			sb.append(action).append(Space);
			sb.append(oldValue).append(Space);
			sb.append(newValue);
			log.info(sb.toString());
		}
		BrokerAdminAuditManagerC.getInstance().auditPriceMakingChange(tradingParty, action.toString(), newValue, oldValue);
	}

	public static void logChange(String event, Product product, Action action, String oldValue, String newValue) {
		if(log.isInfoEnabled()){
			StringBuilder sb = new StringBuilder();
			sb.append(event).append(Space);
			sb.append(product.getCurrencyPair().toString()).append(Space);
			// Marks the product "ESP" when isESP() is true and "RFS" otherwise, after the currency
			// pair.
			if (product.isESP()) {
				sb.append(ESP).append(Space);
			} else {
				sb.append(RFS).append(Space);
			}
			sb.append(product.getConfiguration().getShortName()).append(Space);
			sb.append(product.getConfiguration().getStream().getShortName()).append(Space);
			sb.append(action).append(Space);
			sb.append(oldValue).append(Space);
			sb.append(newValue);
			// No audit call follows for product changes, so these are only logged.
			log.info(sb.toString());
		}
		
	}
	
	public static void logChange(String event, RateFilterDefinition rateFilterDefinition, Action action, String oldValue, String newValue) {
		if(log.isInfoEnabled()){
			StringBuilder sb = new StringBuilder();
			sb.append(event).append(Space);
			// The owning organization comes before the definition's name, the reverse of the
			// Configuration overload's order.
			sb.append(rateFilterDefinition.getBrokerOrganizationFunction().getOrganization().getShortName()).append(Space);
			sb.append(rateFilterDefinition.getShortName()).append(Space);
			sb.append(action).append(Space);
			sb.append(oldValue).append(Space);
			sb.append(newValue);
			log.info(sb.toString());
		}
		BrokerAdminAuditManagerC.getInstance().auditPriceMakingChange(rateFilterDefinition, action.toString(), newValue, oldValue);
	}
}
