package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationMBean;
import com.galtaren.finance.dealing.priceRegeneration.fx.PriceRegenerationEventCacheC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Collection;
import java.util.Date;

/**
 * Background sweep over every cached regeneration event. It lifts stale rapid-fire periods and
 * re-runs bid or offer regenerations that were left pending.
 */
public class PriceRegenerationEventMonitorTaskC implements Runnable {
	
	private static Log log = LogFactory.getLog(PriceRegenerationEventMonitorTaskC.class);
	/**
	 * Not volatile and never notified, so stop() can take effect only after the current wait times
	 * out, and its visibility to the loop thread is not guaranteed by the Java memory model.
	 */
	private boolean stopped = false;
	private final Object lock = new Object();
	
	private PriceRegenerationConfigurationMBean configMBean = PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean();
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		while (!stopped) {
			// The interval is re-read each cycle, so a config change applies to the next sleep. A
			// value of 0 makes Object.wait block until notified.
			long period = configMBean.getPriceRegenerationEventMonitoringInterval();
			try {
				synchronized (lock) {
					if (configMBean.isPriceRegenerationEventMonitoringEnabled()) {
						long start = System.currentTimeMillis();
						inspectPriceRegenerationEvents(start, System.nanoTime(), period);
						log.info("PRMT.run : Regen events sanity check took " + (System.currentTimeMillis() - start));
					}
					// Waiting on a private lock that nothing notifies acts as an interruptible
					// sleep of one period. The loop still sleeps when monitoring is disabled, so
					// it does not spin.
					lock.wait(period);
				}
			} catch (Exception e) {
				log.warn("PRMT.run : Exception.", e);
			}
		}
	}
	
	private void inspectPriceRegenerationEvents(long currentTime, long currentTimeInNanos, long period) {
		//Collect all available PriceRegenerationEvents from cache
		try {
			Collection<PriceRegenerationEvent> events = PriceRegenerationEventCacheC.getInstance().getAllPriceRegenerationEvents();
			
			//Loop through the events one by one and delegate the rapid fire handling to its calculator 
			for (PriceRegenerationEvent prcRegenEvent : events) {
				PriceRegenerationCalculator calc = PriceRegenerationCalculatorFactory.getPriceRegenerationCalculator(prcRegenEvent.getPriceRegenerationParameters(), prcRegenEvent.getTradeType());
				if (calc == null) {
					log.warn("PRMT.inspectPriceRegenerationEvents : calc is null for event=" + prcRegenEvent);
					// This skips only this event, so events later in the
					// collection are still inspected in this cycle.
					continue;
				} else {
					if (prcRegenEvent.isRapidFirePeriod()) {
						PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade) prcRegenEvent.getPriceRegenerationParameters().getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
						Date triggeredTime = prcRegenEvent.getRapidFireTriggeredTime();
						//If too much time has passed since rapid fire period started lift the rapid fire period off
						if (triggeredTime != null && currentTime - triggeredTime.getTime() > facade.getRapidFirePeriod() * 5) {
							log.info(new StringBuilder(200).append("PRMT.inspectPriceRegenerationEvents : Lifting the rapid fire period for event=").
									 append(prcRegenEvent).toString());
							calc.endRapidFirePeriod(prcRegenEvent, true);
						}
					}

					//Check if any srfq regeneration is delayed for this event
					long checkPointTime = currentTimeInNanos - period * 1000000;
					
					//Find out if we need to run bid regeneration for this event because of possible previous interruption of regeneration
					PriceRegenerationEventParameters bidEvtParam = prcRegenEvent.getBidPriceRegenerationEventParameters();
					boolean isBidRegenerationDelayed = bidEvtParam.isActive() && bidEvtParam.getTime() < checkPointTime &&
																			bidEvtParam.getPendingRegenerations() > 0;	
					if (isBidRegenerationDelayed) {
						log.info(new StringBuilder(200).append("PRMT.inspectPriceRegenerationEvents : Delayed bid regeneration for event=")
								.append(prcRegenEvent).append(",currentTime=").append(currentTime)
								.append(",event=").append(prcRegenEvent).toString());
						// The key combines the side with the parameters object's identity hash.
						// Its meaning is up to regenerateLimit.
						calc.regenerateLimit(prcRegenEvent, "BID" + bidEvtParam.hashCode());								
					}
					
					//Find out if we need to run offer regeneration for this event because of possible previous interruption of regeneration	
					PriceRegenerationEventParameters offerEvtParam = prcRegenEvent.getOfferPriceRegenerationEventParameters();
					boolean isOfferRegenerationDelayed = offerEvtParam.isActive() && offerEvtParam.getTime() < checkPointTime &&
																					offerEvtParam.getPendingRegenerations() > 0;
					if (isOfferRegenerationDelayed) {
						log.info(new StringBuilder(200).append("PRMT.inspectPriceRegenerationEvents : Delayed offer regeneration for event=")
						.append(prcRegenEvent).append(",currentTime=").append(currentTime)
						.append(",event=").append(prcRegenEvent).toString());
						calc.regenerateLimit(prcRegenEvent, "OFFER" + offerEvtParam.hashCode());							
					}
				}
			}
		} catch (Exception e) {
			log.warn("PRMT.monitorPriceRegenerationEvents : Exception.", e);
		}
	}
	
	public void stop() {
		stopped = true;
	}
}
