/*
 * Reads trade channel records from a file and creates or updates the matching TradeChannelC rows
 * inside one transaction, writing an audit event for each record. load opens the transaction,
 * loadTradeChannels hands the file to loadNewObjects together with the name of the per-record
 * method, and endTransaction receives the combined result. Each record map is validated, then
 * matched against the database by its Channel value, registered with the transaction, filled from
 * the map and audited.
 */
package com.galtaren.dbms.loader;

import com.galtaren.admin.tradechannel.TradeChannelService;
import com.galtaren.audit.AuditEventC;
import com.galtaren.finance.trade.TradeChannel;
import com.galtaren.finance.trade.TradeChannelC;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.util.StringUtilC;

import java.util.HashMap;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * The TradeChanelLoader loads the integral5 TradeChannel objects
 */
public class TradeChannelLoaderC extends FileLoaderC {
	

	/** Property keys */
	private static final String CHANNEL			= "Channel";
	private static final String CLIENT_APP		= "ClientApp";
	private static final String APP_SERVER_TYPE	= "AppServerType";
	private static final String WORKFLOW_TYPE	= "WorkflowType";
	private static final String UI_COMPONENT	= "UIComponent";
	private static final String DISPLAY			= "Display";
	private static final String PRODUCT			= "Product";
	
	/**
	 * Every key listed here must be present in a record for validateFields to accept it, so a new
	 * property key has to be added here to be checked.
	 */
	private static final String[] TRADE_CHANNEL_FIELDS = {CHANNEL, CLIENT_APP, APP_SERVER_TYPE, WORKFLOW_TYPE, UI_COMPONENT, DISPLAY, PRODUCT};
	

	/**
	 * This method will audit the TradeChannel objects
	 * @param tradeChannel TradeChannel
	 * @param oldValue String
	 * @param action Action
	 */
	private void audit(TradeChannel tradeChannel, String oldValue, TradeChannelService.Action action) {

		// The event is registered with the same transaction as the channel, and the values are set
		// on the copy returned by registerObject rather than on the new instance.
		AuditEventC audit = new AuditEventC();
		audit = (AuditEventC)getTransaction().registerObject(audit);
		audit.setComponent("TRADECHANNEL");
		audit.setAction(action.name());
		audit.setEntity1(tradeChannel);
		// stringArg9 keeps the state before the change (empty on CREATE) and stringArg4 the state
		// after the setters ran, since audit is called only after they finish.
		audit.setStringArg9(oldValue);
		audit.setStringArg4(tradeChannel.toString());
	}
	
	
	/**
	 * Gets the corresponding TradeChannelC from DB
	 * @param channel String
	 * @return TradeChannel
	 */
	private TradeChannel getTradeChannelFromDB(String channel) {

		// Reads at most one channel whose "channel" attribute equals the given value; a read error
		// is logged and also yields null, so the caller treats it like "not found" and goes on to
		// create a new channel.
		TradeChannel tradeChannel = null;
		ExpressionBuilder expressionBuilder = new ExpressionBuilder();
		Expression expr = expressionBuilder.get("channel").equal(channel);
		try {
			tradeChannel = (TradeChannelC) getTransaction().readObject(TradeChannelC.class, expr);
		} catch (Exception ex) {
			log.error("TCL : error in reading DB ", ex);
			return null;
		}
		return tradeChannel;
	}
	
	
	/**
	 * @see DataLoader#load(java.lang.String)
	 */
	@Override
	public boolean load(String aFileName) {
		
		// The whole file runs in one transaction, and its outcome is passed to endTransaction.
		startTransaction();
		boolean passed = loadTradeChannels(aFileName);
		endTransaction(passed);
		return passed;
	}
	
	
	/**
	 * Loads the new trade channels
	 * @param aFileName String
	 * @return boolean
	 */
	private boolean loadTradeChannels(String aFileName) {
		
		// The third argument names the public per-record method loadTradeChannel below as a
		// string.
		return loadNewObjects("Type", aFileName, "loadTradeChannel");
	}
	
	
	/**
	 * The method which hydrates the TradeChannelC objects from the File
	 * @param props HashMap
	 * @return Object
	 */
	public Object loadTradeChannel(HashMap props) {

		// An invalid record returns null before any database read or registration.
		if (!validateFields(props))
			return null;
		
		String channel = (String) props.get(CHANNEL);
		TradeChannel tradeChannel = getTradeChannelFromDB(channel);
		// Example: an existing channel gives oldValue = its toString() and action SET, while a
		// missing one gives oldValue "" and action CREATE with a fresh TradeChannelC.
		String oldValue = (tradeChannel == null ? "" : tradeChannel.toString());
		TradeChannelService.Action action = (tradeChannel == null ? TradeChannelService.Action.CREATE : TradeChannelService.Action.SET);
		tradeChannel = (tradeChannel == null ? new TradeChannelC() : tradeChannel);
		// The registered copy replaces the local reference so the setters below act on the object
		// the transaction tracks.
		tradeChannel = (TradeChannel) getTransaction().registerObject(tradeChannel);
		tradeChannel.setChannel(channel);
		tradeChannel.setClientApp((String) props.get(CLIENT_APP));
		tradeChannel.setAppServerType((String) props.get(APP_SERVER_TYPE));
		tradeChannel.setWorkflowType((String) props.get(WORKFLOW_TYPE));
		tradeChannel.setUiComponent((String) props.get(UI_COMPONENT));
		tradeChannel.setDisplay((String) props.get(DISPLAY));
		tradeChannel.setProduct((String) props.get(PRODUCT));	
		// Auditing comes after all setters so the event records the new values.
		audit(tradeChannel, oldValue, action);
		log.info("TCL : migrated trade channel : " + tradeChannel);
		return tradeChannel;
	}


	/**
	 * Validates the fields of a trade channel record
	 * @param props HashMap
	 * @return boolean
	 */
	private boolean validateFields(HashMap props) {
		
		// All checks run before returning, so every bad field in a record is logged in one pass;
		// Channel must also be non-empty, while the other fields only have to pass the isNull
		// check.
		boolean passed = true;
		String channel = (String) props.get(CHANNEL);
		if (StringUtilC.isNullOrEmpty(channel)) {
			log.error("TCL : invalid value " + CHANNEL + ", [ " + channel + " ] ");
			passed = false;
		}
		for (String field : TRADE_CHANNEL_FIELDS) {
			String value = (String) props.get(field);
			if (StringUtilC.isNull(value)) {
				log.error("TCL : invalid value " + field + ", [ " + value + " ] ");
				passed = false;
			}
		}
		return passed;
	}


	/**
	 * Loads the trade channels
	 * @param args String[]
	 */
	public static void main(String[] args) {

		TradeChannelLoaderC loader = new TradeChannelLoaderC();
		try {
			// Options must be set before run; any exception is logged here and not rethrown.
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading types", e);
		}
	}

}
