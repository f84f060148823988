/*
 * Registers what must run when a trade is amended, cancelled, verified or manually created, all on
 * the current IdcSessionManager transaction. Each method builds a parameter map with the trade's
 * object ID, GUID, event name and the short names of both counterparty organizations. It may add
 * the trade itself as a nested map, then registers a commit handler that generates net positions
 * and remote functors. Amend, cancel and manual also look up a remote functor for their event in
 * TradeRemoteNotificationFunctorServerC, which needs that name or a default registered there. The
 * position service functor is added for every event. A transaction must be active, since its
 * methods are called directly on the result.
 */
package com.galtaren.finance.trade.functor;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.positions.GenerateNetPositionFromCptyTradeCommitHandlerC;
import com.galtaren.finance.positions.PositionServiceFunctorC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean;
import com.galtaren.finance.positions.handlers.SendRemoteNotificationsHandlerC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeWorkflowObjectC;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Put trades to position Service queue separately per trade operation.
 */
public class TradeServiceTransactionFunctor {

	/**
	 * Read only by createManualTrade to decide whether to publish the trade over JMS.
	 */
	static PositionServiceConfigurationMBean config=PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean();

	/**
	 * Read only by enableMultiAppPositionInfo.
	 */
	private static PositionServiceConfigurationMBean positionServiceMBean = PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean();

	/**
	 * Handle amend trades
	 * @param trade
	 */
	public static void amendTrade(Trade trade,WorkflowMessage sourceWfMsg) {
		HashMap<String, Object> functorMap = new HashMap<String, Object>(6);
		functorMap.put("objectId", trade.getObjectID() + "");
		functorMap.put("objectID", trade.getObjectID() + "");
		functorMap.put("EVENT", "AMEND");
		functorMap.put("GUID", trade.getGUID());
		functorMap.put("cptyAOrg", trade.getCounterpartyA().getOrganization().getShortName());
		functorMap.put("cptyBOrg", trade.getCounterpartyB().getOrganization().getShortName());
		// A missing isCounterpartyA parameter counts as true; a non-Boolean value throws
		// ClassCastException.
		Object p1 = sourceWfMsg.getParameterValue("isCounterpartyA");
		boolean isCptyAModified = true;
		if (p1 != null) {
			isCptyAModified = ((Boolean) p1).booleanValue();
		}
		functorMap.put("isCounterpartyA", isCptyAModified);
		// The message must carry this counterparty, since its object ID is read into the map
		// below.
		Counterparty oldCptyOnTrade = (Counterparty) sourceWfMsg.getParameterValue("OriginalCounterparty");
		enableMultiAppPositionInfo(trade, functorMap);
		functorMap.put("OriginalCounterparty", oldCptyOnTrade.getObjectID());		
		// The functor name comes from the registry's "AMEND" entry or its default; if the registry
		// is empty getName is called on null.
		IdcSessionManager.getInstance()
		.getTransaction()
		.addRemoteFunctor(
				TradeRemoteNotificationFunctorServerC.getInstance().getTradeRemoteTransactionFunctor("AMEND").getName(),
				functorMap);	
		// The commit handler gets the old counterparty and the side flag so the net positions can
		// be worked out for the side that changed.
		IdcSessionManager.getInstance().getTransaction()
		.addCommitHandler(new GenerateNetPositionFromCptyTradeCommitHandlerC(new TradeWorkflowObjectC(trade, "AMEND", oldCptyOnTrade,isCptyAModified),false));
		// The same map instance is handed to both remote functors.
		IdcSessionManager.getInstance().getTransaction()
		.addRemoteFunctor(PositionServiceFunctorC.class.getName(),functorMap);	
	}
	private static void enableMultiAppPositionInfo(Trade trade,HashMap<String, Object> functorMap) {
		// The trade is embedded only when multi-app position info is on and JMS notifications are
		// off: enabled with JMS on leaves TRADE_KEY out. Both flags are read on each call, so
		// configuration changes apply to later trades.
		if(positionServiceMBean.isMultiAppPositionInfoEnabled()&&!positionServiceMBean.isSendJMSNotifications()){
			@SuppressWarnings("unchecked")
			Map tradeAsmap=SendRemoteNotificationsHandlerC.getTradeAsMap(trade, "AMEND", null,false);
			functorMap.put(PositionServiceFunctorC.TRADE_KEY, tradeAsmap);
		}
	}
	/**
	 *  Handle cancel trades
	 * @param trade
	 */
	public static void cancelTrade(Trade trade) {
		HashMap<String, Object> functorMap = new HashMap<String, Object>(6);
		functorMap.put("objectId", trade.getObjectID() + "");
		functorMap.put("objectID", trade.getObjectID() + "");
		functorMap.put("EVENT", "CANCEL");
		functorMap.put("GUID", trade.getGUID());
		functorMap.put("cptyAOrg", trade.getCounterpartyA().getOrganization().getShortName());
		functorMap.put("cptyBOrg", trade.getCounterpartyB().getOrganization().getShortName());
		enableMultiAppPositionInfo(trade, functorMap);
		IdcSessionManager.getInstance()
		.getTransaction()
		.addRemoteFunctor(
				TradeRemoteNotificationFunctorServerC.getInstance().getTradeRemoteTransactionFunctor("CANCEL").getName(),
				functorMap);	
		IdcSessionManager.getInstance().getTransaction()
		.addCommitHandler(new GenerateNetPositionFromCptyTradeCommitHandlerC(new TradeWorkflowObjectC(trade, "CANCEL", null,true),false));
		IdcSessionManager.getInstance().getTransaction()
		.addRemoteFunctor(PositionServiceFunctorC.class.getName(),functorMap);	
	}

	/**
	 *  Handle verify trades
	 * @param trade
	 */
	public static void verifyTrade(Trade trade) {
		// Verify adds no registry functor, only the commit handler and the position service
		// functor, and its map has no "objectId" key.
		HashMap<String, Object> functorMap = new HashMap<String, Object>(2);
		functorMap.put("GUID", trade.getGUID());
		functorMap.put("objectID", trade.getObjectID() + "");
		functorMap.put("EVENT", "VERIFY");
		functorMap.put("cptyAOrg", trade.getCounterpartyA().getOrganization().getShortName());
		functorMap.put("cptyBOrg", trade.getCounterpartyB().getOrganization().getShortName());
		enableMultiAppPositionInfo(trade, functorMap);
		IdcSessionManager.getInstance().getTransaction()
		.addCommitHandler(new GenerateNetPositionFromCptyTradeCommitHandlerC(new TradeWorkflowObjectC(trade, "VERIFY", null,true),true));
		IdcSessionManager.getInstance().getTransaction()
		.addRemoteFunctor(PositionServiceFunctorC.class.getName(),functorMap);
	}

	/**
	 * Handles a manually done trades
	 * @param trd
	 */
	public static void createManualTrade(Trade trd) {
		// Calls the two-argument form with callLocalHandler true, so a registered local handler is
		// used.
		createManualTrade(trd, true);
	}
	/**
	 * Handles a manually done trades
	 * @param trd
	 * @param callLocalHandler Call the local (non-remote) handler if this flag is true
	 */
	public static void createManualTrade(Trade trd, boolean callLocalHandler) {
		HashMap<String, Object> functorMap = new HashMap<String, Object>(6);
		functorMap.put("objectId", trd.getObjectID() + "");
		functorMap.put("objectID", trd.getObjectID() + "");
		functorMap.put("EVENT", "MANUAL");
		functorMap.put("GUID", trd.getGUID());
		functorMap.put("cptyAOrg", trd.getCounterpartyA().getOrganization().getShortName());
		functorMap.put("cptyBOrg", trd.getCounterpartyB().getOrganization().getShortName());
		enableMultiAppPositionInfo(trd, functorMap);
		// Falls back to the default local handler when none is registered under "MANUAL"; null
		// only if no local handler was ever added.
		MessageHandler localCommitHandler = TradeRemoteNotificationFunctorServerC.getInstance().getTradeLocalTransactionFunctor("MANUAL");
		IdcTransaction tx=IdcSessionManager.getInstance().getTransaction();
		// The EVENT and GUID attributes are set on the transaction only together with the local
		// handler, for that handler to read at commit.
		if (localCommitHandler != null && callLocalHandler) {
			tx.addCommitHandler(localCommitHandler);
			tx.setAttribute("EVENT","MANUAL");
			tx.setAttribute("GUID",trd.getGUID());
		}
		// A failed lookup or registration of the MANUAL remote functor is logged and not rethrown.
		// The position service functor and commit handler below are still added.
		try{
			tx.addRemoteFunctor(TradeRemoteNotificationFunctorServerC.getInstance()
					.getTradeRemoteTransactionFunctor("MANUAL").getName(), functorMap);
		}catch(Exception ex){
			LogFactory.getLog(TradeServiceTransactionFunctor.class).error("TradeServiceTransactionFunctor.createManualTrade tx "+tx+", functorMap is  "+functorMap+", functor is  "+TradeRemoteNotificationFunctorServerC.getInstance()
					.getTradeRemoteTransactionFunctor("MANUAL"));
		}
		tx.addRemoteFunctor(PositionServiceFunctorC.class.getName(),functorMap);
		tx.addCommitHandler(new GenerateNetPositionFromCptyTradeCommitHandlerC(new TradeWorkflowObjectC(trd, "MANUAL", null,false),false));
		// publish trade created to remote systems.
		if(config.isSendJMSNotifications())
			SendRemoteNotificationsHandlerC.execute(trd, "MANUAL");
	}
}
