/*
 * Receives remote commit notifications for trades and forwards the ones that qualify to the
 * position service provider. onCommit filters on virtual server type, service flags and whether
 * either counterparty org is enabled. It then loads the trade from the map in the properties or by
 * object id or GUID, skips net requests and, for amendments, reads the original counterparty
 * before calling process. Any failure in onCommit is logged together with the properties and not
 * rethrown.
 */
package com.galtaren.finance.positions;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean;
import com.galtaren.finance.positions.service.PositionServiceProviderC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.session.RemoteTransactionNotification;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.test.functor.ReadEntityC;
import com.galtaren.time.IdcDate;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a functor which listens for transactions being committed. If it has Transactions which fulfill its
 * criteria it process these Transactions and calculates the successive net positions for them.
 */
public class PositionServiceFunctorC implements RemoteTransactionNotification {
	private Log log = LogFactory.getLog(PositionServiceFunctorC.class);
	private static PositionServiceConfigurationMBean positionServiceMBean = PositionServiceConfigurationFactory
			.getPositionServiceConfigurationMBean();
	private static ReadEntityC entityReader = new ReadEntityC();
	private static PositionServiceFunctorC instance = new PositionServiceFunctorC();
	/**
	 * Properties key that may carry the trade as a map; when it is present, the trade is built
	 * from that map instead of being read by id.
	 */
	public static String TRADE_KEY = "TRADE_OBJECT";

	public void onCommit(HashMap props) {
		try {

			String serverType = ConfigurationFactory.getServerMBean()
					.getVirtualServerType();
			// Only the three listed virtual server types go on; a null server type also returns.
			if (serverType == null
					|| ((!serverType.equals("BrokerAdaptor"))
							&& (!serverType.equals("OrderAdaptor")) && (!serverType
							.equals("FXIServer")))) {
				return;
			}

			// Skipped when the service is disabled or when JMS notifications are enabled.
			if (!positionServiceMBean.isPosServiceEnabled() || positionServiceMBean.isSendJMSNotifications())
				return;

			String cptyAOrg = (String) props.get("cptyAOrg");
			String cptyBOrg = (String) props.get("cptyBOrg");
			String objectId = (String) props.get("objectID");
			Map tradeAsmap;
			tradeAsmap = (Map) props.get(TRADE_KEY);
			// Goes on if at least one side's org is enabled for positions; if both are disabled,
			// the message is dropped.
			if (!positionServiceMBean.isOrgEnabledForPos(cptyAOrg)
					&& !positionServiceMBean.isOrgEnabledForPos(cptyBOrg)) {
				if (log.isDebugEnabled())
					log.debug("PositionServiceFunctorC.onCommit. Dropping the message for trade "+objectId+" with orgs"+cptyAOrg+", "+cptyBOrg+" as position service is not enabled for them on this server");
				return;
			}

			String guid = (String) props.get("GUID");
			// Get the trade
			Trade trd = null;
			// An object id that is null or "0" falls back to the GUID lookup. Otherwise the id is
			// parsed as a long, so a non-numeric id throws and is logged by the catch below.
			if (tradeAsmap != null)
				trd = PositionsDBHandlerC.getTrade(tradeAsmap);
			else
				trd = (objectId != null && !objectId.trim().equals("0") ? (Trade) entityReader
						.execute(TradeC.class, Long.parseLong(objectId))
						: (Trade) entityReader.execute(TradeC.class, guid));

			// Skip net requests
			if (trd.getRequest()!=null && trd.getRequest().isNetRequest()) {
				log.info("PositionServiceProviderC:Trade ID: " + trd.getTransactionID() + " ignored as it is ssp net request");
				return;
			}

			String event = (String) props.get("EVENT");
			boolean isCptyAAmended = false;
			Counterparty origCpty = null;

			// Amendments need the original counterparty from the reference data cache and which
			// side changed. A missing isCounterpartyA value fails the unboxing, and the
			// notification is then only logged.
			if ("AMEND".equals(event)) {
				origCpty = (Counterparty) ReferenceDataCacheC.getInstance()
						.getEntityByObjectId(
								(Long) props.get("OriginalCounterparty"),
								CounterpartyC.class);
				isCptyAAmended =   ((Boolean) props.get("isCounterpartyA")).booleanValue();
			}

			process(trd, event, isCptyAAmended, origCpty);

		} catch (Exception e) {
			log.error(new StringBuilder(200).append(
					"PositionServiceFunctorC.onCommit.ERROR : Exception. Props=")
					.append(props).toString(), e);
		}
	}

	public static PositionServiceFunctorC getInstance() {
		return instance;
	}

	/**
	 * Does nothing unless the service is enabled, and ignores unknown or null events. origCpty and
	 * isCptyAAmended are used only for AMEND.
	 */
	public void process(Trade trd, String event, boolean isCptyAAmended,
			Counterparty origCpty) {
		if(positionServiceMBean.isPosServiceEnabled()){
			
			if (log.isDebugEnabled())
				log.debug(new StringBuilder(200).append(
						"PositionServiceFunctorC.onCommit.DEBUG :  TID=")
						.append(trd.getTransactionID())
						.append("Event = ").append(event)
						.append(",cptyA is " + trd.getCounterpartyA())
						.append(",cptyB is " + trd.getCounterpartyB())
						.append(",le on A is " + trd.getCptyTrade('A').getLegalEntity())
						.append(",le on b is " + trd.getCptyTrade('B').getLegalEntity()).
						append(",tp on A is " + trd.getCptyTrade('A').getTradingParty())
						.append(",tp on b is " + trd.getCptyTrade('B').getTradingParty()).
						toString());

			// Trade verification or manual trade
			if ("VERIFY".equals(event) || "MANUAL".equals(event)) {				
				PositionServiceProviderC.getInstance().registerTradeEvent(
						trd);

			}

			// Trade amended
			else if ("AMEND".equals(event))
				PositionServiceProviderC.getInstance().rebookTrade(
						origCpty, trd, isCptyAAmended);

			// Trade Cancelled
			else if ("CANCEL".equals(event))
				PositionServiceProviderC.getInstance().cancelTrade(
						trd);
		}
	}

	/**
	 * A single-leg trade counts as settled when its value date is on or before the current trade
	 * date and it was traded before that date; for a swap, either leg's value date is enough. For
	 * example, with a current date of Wednesday, a trade done Monday with a Wednesday value date
	 * is settled, but one traded Wednesday is not.
	 */
	private static boolean alreadySettled(Trade trd) {

		IdcDate currentTradeDate = EndOfDayServiceFactory
				.getEndOfDayService().getCurrentTradeDate();

		if (trd instanceof FXSingleLeg)
			return ((FXSingleLeg) trd).getFXLeg().getFXPayment()
					.getValueDate().isEarlierThanOrEqualTo(currentTradeDate)
					&& trd.getTradeDate().isEarlierThan(currentTradeDate);
		else
			return (((FXSwap) trd).getNearLeg().getFXPayment().getValueDate()
					.isEarlierThanOrEqualTo(currentTradeDate) || ((FXSwap) trd)
					.getFarLeg().getFXPayment().getValueDate().isEarlierThanOrEqualTo(
							currentTradeDate))
					&& trd.getTradeDate().isEarlierThan(currentTradeDate);
	}

}
