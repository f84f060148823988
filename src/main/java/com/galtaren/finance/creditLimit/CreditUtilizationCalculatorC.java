/*
 * Computes and enforces credit utilization for a credit line by keeping its currency positions in
 * step with trade events. Apply, update and remove calls change the utilization's position
 * collection, turn the net amounts into a used amount, write it back to the utilization, copy
 * totals and snapshots onto the event and, when a dealing limit collection is given, refresh those
 * limits. Reserve-only events skip the positions and move the reserved amount instead. An int
 * calcType picks net receivable (0), net amount (1) or aggregate net amount (2); the public
 * overloads always pass 0. Realtime views and full recalculation read the same positions, with the
 * market data set taken from the owning rule set.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;

import java.util.HashMap;
import java.util.Map;

/**
 * Base calculator whose public methods all use net receivable netting (calcType 0); the protected
 * calcType overloads let other code pick the other two netting methods.
 */
public class CreditUtilizationCalculatorC extends CalculatorC implements CreditUtilizationCalculator {

    /**
     * Action codes written onto the event via setLastAction: F for a rejected apply or earmark, A
     * for an applied amount, E for an earmarked reserve, R for a removal.
     */
    protected static final Character FAIL_ACTION = 'F';
    protected static final Character APPLY_ACTION = 'A';
    protected static final Character EARMARK_ACTION = 'E';
    protected static final Character REMOVE_ACTION = 'R';

    /**
     * Transient, so it is null again after deserialization; getCurrencyPositionCollectionBuilder
     * recreates it on the next call.
     */
    protected transient CurrencyPositionCollectionBuilder positionBuilder = null;

    /**
     * The used amount takes priority: if the event has one, only the available used amount is
     * checked, even when a reserved amount is also set. For example, available 100 and event used
     * 150 gives false. An event with both amounts zero always passes.
     */
    public boolean checkAmount(CreditUtilization cu, CreditUtilizationEvent ce) {
        if (ce.getUsedAmount() != 0) {
            return cu.getAvailableUsedAmount() >= ce.getUsedAmount();
        } else if ( ce.getReservedAmount() != 0 ) {
            return cu.getAvailableMarginReserveAmount() >= ce.getReservedAmount();
        } else {
            return true;
        }
    }

    /**
     * Applies with net receivable netting (calcType 0); see the protected overload for the accept
     * or reject logic.
     */
    public boolean applyAmount(CreditUtilization cu, CreditUtilizationEvent cue, DealingLimitCollection col, MarketDataSet mds, boolean excessUtilizationAllowed, Map rateMap, boolean isMaker) {
        return applyAmount(cu, cue, 0, col, mds, excessUtilizationAllowed, rateMap, isMaker);
    }

    /**
     * Removes with net receivable netting (calcType 0).
     */
    public boolean removeAmount(CreditUtilization cu, CreditUtilizationEvent cue, DealingLimitCollection col, MarketDataSet mds, Map rateMap, boolean isMaker) {
        return removeAmount(cu, cue, 0, col, mds, rateMap, isMaker);
    }

    /**
     * Moves the event's used amount to newAmount and shifts the utilization by the difference
     * only; the currency positions and the limit collection are left alone. Example: event used
     * 300, newAmount 500 gives a delta of 200 added to the utilization.
     */
    public boolean updateAmount(CreditUtilization cu, CreditUtilizationEvent ce, double newAmount, DealingLimitCollection col) {
        // Delta is read before setUsedAmount overwrites the old value.
        double deltaAmount = newAmount - ce.getUsedAmount();
        if (log.isDebugEnabled()) {
            log.debug("Change credit amount from " + ce.getUsedAmount() + " to " + newAmount);
        }
        ce.setUsedAmount(newAmount);
        cu.updateUsedAmount(deltaAmount);
        return true;
    }

    /**
     * Builds fresh positions as of the rule set's current base date, with the same flags as
     * getCurrencyPositions.
     */
    public CurrencyPositionCollection buildCurrencyPositions(CreditUtilization cu){
        return getCurrencyPositions(cu, getMarketDataSet(cu).getCurrentBaseDate() );
    }

    public CurrencyPositionCollection buildCurrencyPositionsFromSnapshot(CreditUtilization cu){
        // Same flags as buildCurrencyPositions, but the builder starts from the utilization's
        // saved snapshot instead of its events.
        return getCurrencyPositionCollectionBuilder().buildCurrencyPositionsFromSnapshot( cu,
                                                                                          getMarketDataSet(cu).getCurrentBaseDate(),
                                                                                          cu.getCreditLimitRule().isAllowNetting(),
                                                                                          false,false,
                                                                                          cu.ignoreCurrentDatePositions(),
                                                                                          cu.isApplyPandL(),
                                                                                          cu.isDailyPL());
    }

    public CurrencyPositionCollection getCurrencyPositions(CreditUtilization cu, IdcDate baseDate){
        // The two literal false flags are passed the same way in both build methods; netting,
        // current-date exclusion and P&L settings come from the utilization and its rule.
        return getCurrencyPositionCollectionBuilder().buildCurrencyPositions( cu, baseDate, cu.getCreditLimitRule().isAllowNetting(),
                                                                              false, false, cu.ignoreCurrentDatePositions(),
                                                                              cu.isApplyPandL(),
                                                                              cu.isDailyPL());
    }

    /**
     * Rebuilds utilization from scratch: the used amount is cleared, positions are rebuilt, the
     * net receivable amount is recomputed, and position and rate snapshots are stored on the
     * utilization.
     */
    public void recalculateUtilization(CreditUtilization cu) {
        // Cleared before the rebuild so nothing left from before feeds into the new figure.
        cu.setUsedAmount(0D);
        cu.rebuildCurrencyPositions("UtilizationRecalculationReset", true);
        // Filled during the utilization calculation and read again by getMarketRates, so the
        // stored market rates match the rates used for the new amount.
        Map rateMap = new HashMap();
        double newUsedAmt = getUtilizationAmount(cu,rateMap);
        cu.setUsedAmount(newUsedAmt);
        // Kept for the zero-utilization check below.
        String positions = cu.getCurrencyPositions().getPositions();

        cu.setPositions(cu.getCurrencyPositions().getPositions());
        cu.setMarketRates(cu.getCurrencyPositions().getMarketRates(rateMap));
        // Workaround to allow applyCredit when used amount is zero due to pos nettting effect
        // after a credit recalculation
        if( newUsedAmt == 0D && positions != null && !positions.equals("") ) {
            cu.updateUsedAmount(-1e-05);
        }
        if (CreditLimit.creditCalcLog.isDebugEnabled()) CreditLimit.creditCalcLog.debug(new StringBuilder(200)
                                                                .append("CUC.recalculateUtilization : new cu used amt=")
                                                                .append(cu.getUsedAmount())
                                                                .append(",cu=").append(cu)
                                                                .append(",this=").append(this)
                                                                .append(",ccyPos=").append(cu.getCurrencyPositions())
                                                                .toString());
    }

    /**
     * Computed live from positions with a new rate map; the stored used amount is not read.
     */
    public double getRealtimeUtilizationAmount(CreditUtilization cu) {
        return getUtilizationAmount(cu);
    }

    /**
     * Available is adjusted limit minus live utilization and reserve, minus the rule's minimum
     * reserve. Example: 1,000,000 - (400,000 + 100,000) - 50,000 = 450,000.
     */
    public double getRealtimeAvailableAmount(CreditUtilization cu) {
        return cu.getAdjustedLimit() - ( getUtilizationAmount(cu) + cu.getReservedAmount()) -
               cu.getCreditLimitRule().getMinimumReserveAmount();
    }

    /**
     * Net receivable (calcType 0) dealing limit for the currency pair on the given date.
     */
    public DealingLimit getDealingLimit(CreditUtilization cu, Currency baseCcy, Currency varCcy, IdcDate date, Map rateMap, boolean isMaker) {
        return getDealingLimit(cu, baseCcy, varCcy, date, 0, rateMap, isMaker);
    }

    /**
     * Refreshes the realtime view with net receivable netting (calcType 0).
     */
    public void updateRealtimeCreditUtilization(RealtimeCreditUtilization rcu) {
        updateRealtimeCreditUtilization(rcu,  0);
    }

    @Override
	public String toString(){
        // Gives text such as CreditCalc.<short name>.<object id>#<hash code>, used in the debug
        // logs.
        return  new StringBuilder(80).append("CreditCalc.").append(getShortName()).append('.').
        							append(getObjectID()).append('#').append(hashCode()).toString();
    }
    
    /**
     * Fills a realtime view from the utilization's current positions without changing the
     * utilization. Nothing happens when the view has no utilization. An unknown calcType leaves
     * used and utilized at zero, so the view shows the full adjusted limit less reserve.
     */
    protected void updateRealtimeCreditUtilization(RealtimeCreditUtilization rcu, int calcType) {
		CreditUtilization cu=rcu.getCreditUtilization();
		if (cu!=null) {
			// The cast requires the rule's parent to be a CounterpartyCreditLimitRule; its lock
			// guards the positions while they are read.
			CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)cu.getCreditLimitRule().getParentRule();
			double limitAmt=cu.getLimit();
			double usedAmt=0;
			double utilizedAmt = 0.0;
			double profitAndLoss = 0.0;				
			CurrencyPositionCollection positions=cu.getCurrencyPositions();
			double netReceivable = 0.0;
			double netPayable = 0.0;
			try{
				// Held only while net amounts, P&L and used amounts are read; the finally block
				// releases it even if a calculation throws.
				cclr.getLock().lock();
				// Index 0 and 1 hold net receivable and payable, 2 and 3 the P&L receivable and
				// payable that feed the P&L figure. A new map is passed, so rates are not shared
				// with other calls.
				double[] netAmounts=positions.getNetAmounts(cu.getCurrency(),(FXMarketDataSet)getMarketDataSet(cu), new HashMap());
				netReceivable=netAmounts[0];
				netPayable=netAmounts[1];
				double pandLNetReceivable =  netAmounts[2];
				double pandLNetPayable = netAmounts[3];
				// P&L is only reported when the utilization applies it; otherwise it stays 0.
				if( cu.isApplyPandL() ) {
					profitAndLoss=positions.getProfitAndLoss(pandLNetReceivable, pandLNetPayable, true);									
				}
				switch (calcType) {
					case 0:	
						// Each case computes two figures that differ only in the last flag:
						// usedAmt with it false is what the view shows as used, utilizedAmt with
						// it true drives available limit and percentage.
						usedAmt = positions.getNetReceivableAmount(netAmounts, true, false);
						utilizedAmt = positions.getNetReceivableAmount(netAmounts, true, true);
						break;
					case 1:
						usedAmt=positions.getNetAmount(netAmounts,true, false);
						utilizedAmt=positions.getNetAmount(netAmounts,true, true);
						break;
					case 2:
						usedAmt=positions.getAggregateNetAmount(netAmounts,true, false);
						utilizedAmt=positions.getAggregateNetAmount(netAmounts,true, true);
						break;			
				}
			} finally {
				cclr.getLock().unlock();
			}
			rcu.setLimitAmount(limitAmt);			
			rcu.setPandL(profitAndLoss);	
			rcu.setUsedAmount(usedAmt);
			// Available is adjusted limit minus utilized amount and reserve; the minimum reserve
			// is not subtracted here, unlike getRealtimeAvailableAmount.
			rcu.setAvailableLimit(cu.getAdjustedLimit() - utilizedAmt - cu.getReservedAmount());				
			// Example: limit 1,000,000, utilized 200,000 and reserved 50,000 give 25 percent. A
			// zero limit gives 0 and avoids dividing by zero.
			rcu.setUtilizedPercent(limitAmt !=0 ?((utilizedAmt+ cu.getReservedAmount())/limitAmt)*100:0);		
			if (CreditLimit.creditCalcLog.isDebugEnabled()) CreditLimit.creditCalcLog.debug(new StringBuilder(200)
					.append("CUC.updateRealtimeCreditUtilization : Updated real-time credit utilization. calc=")
					.append(getShortName()).append(",netReceivable=").append(netReceivable) 
					.append(",netPayable=").append(netPayable).append(",realtimeCu=").append(rcu) 				
					.toString());
			}
    }

    /**
     * Works out how much more can be dealt in the pair, starting from the limit left after reserve
     * and minimum reserve. Only the net receivable case gets precomputed net amounts; the other
     * two cases compute from the collection. Any calcType other than 0 to 2 returns null.
     */
    protected DealingLimit getDealingLimit(CreditUtilization cu, Currency baseCcy, Currency varCcy, IdcDate date, int calcType, Map<String, FXPrice> rateMap, boolean isMaker) {
        CurrencyPositionCollection ccyPos = cu.getCurrencyPositions();
        switch (calcType) {
            case 0:
                double[] netAmounts = ccyPos.getNetAmounts(cu.getCurrency(),(FXMarketDataSet)getMarketDataSet(cu),rateMap);
                return ccyPos.getNetReceivableDealingLimit(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(),(FXMarketDataSet)getMarketDataSet(cu), date, baseCcy, varCcy, rateMap, isMaker);
            case 1:
                return ccyPos.getNetAmountDealingLimit(getAvailableLimitExcludingUsedAmount(cu), cu.getCurrency(),(FXMarketDataSet)getMarketDataSet(cu), date, baseCcy, varCcy, rateMap, isMaker);

            case 2:
                return ccyPos.getAggregateNetAmountDealingLimit(getAvailableLimitExcludingUsedAmount(cu), cu.getCurrency(),(FXMarketDataSet)getMarketDataSet(cu), date, baseCcy, varCcy, rateMap, isMaker);
            default:
                return null;
        }
    }

    /**
     * Uses a new rate map, so rates looked up here are not kept.
     */
    protected double getUtilizationAmount(CreditUtilization cu) {
        return getUtilizationAmount(cu, new HashMap());
    }
    protected double getUtilizationAmount(CreditUtilization cu, Map<String, FXPrice> rateMap) {
        // Always uses net receivable netting, whatever calcType the caller uses elsewhere, and
        // includes P&L only if the utilization applies it.
        return cu.getCurrencyPositions().getNetReceivableAmount(cu.getCurrency(),(FXMarketDataSet)getMarketDataSet(cu), rateMap, true, cu.isApplyPandL());
    }

    /**
     * Tentatively adds the event to the positions and checks the new net used amount against the
     * limit. If the check fails, it is repeated without the event: a trade that lowers utilization
     * is still accepted, otherwise it is rejected and the event is left out of the positions.
     * Events with a reserved amount go to earmarkAmount and never touch the positions.
     */
    protected boolean applyAmount(CreditUtilization cu, CreditUtilizationEvent cue, int calcType, DealingLimitCollection col, MarketDataSet mds, boolean excessUtilizationAllowed, Map rateMap, boolean isMaker) {
        if ( cue.getReservedAmount() != 0 ) {
            return earmarkAmount(cu, cue, calcType, col, mds, rateMap, isMaker);
        }
        boolean result = true;
        FXMarketDataSet fxMds = (FXMarketDataSet)mds;
        CurrencyPositionCollection positions = cu.getCurrencyPositions();

        // Guarded by debug level but logged at info level.
        if (log.isDebugEnabled()) log.info(new StringBuilder(200)
                                              .append("CUC.applyAmount : Before applying amount, positions=")
                                              .append(positions)
                                              .append(",cuUsedAmt=").append(cu.getUsedAmount())
                                              .append(",cuePrincipal=").append(cue.getPrincipal())
                                              .append(",").append(cue.getPrincipalCurrency())
                                              .append(",cuePrice=").append(cue.getPrice())
                                              .append(",").append(cue.getPriceCurrency())
                                              .append(",tradeDate=").append(cue.getTradeDate())
                                              .append(",settlementDate=").append(cue.getSettlementDate())
                                              .append(",cuLimit=").append(cu.getLimit())
                                              .append(",cuAdjLimit=").append(cu.getAdjustedLimit())
                                              .append(",col").append(col)
                                              .toString());

        // Added before netting so the used amount reflects the positions as they would be after
        // the trade.
        positions.addCreditUtilizationEvent(cue);

        double[] netAmounts=positions.getNetAmounts(cu.getCurrency(), fxMds, rateMap);

        // An unknown calcType leaves this at 0, and that 0 is what gets checked against the limit.
        double netUsed = 0D;
        switch (calcType) {
            case 0:
                netUsed = positions.getNetReceivableAmount(netAmounts, true, cu.isApplyPandL());
                break;
            case 1:
                netUsed = positions.getNetAmount(netAmounts, true, cu.isApplyPandL());
                break;
            case 2:
                netUsed = positions.getAggregateNetAmount(netAmounts, true, cu.isApplyPandL());
                break;
        }
        if (CreditLimit.creditCalcLog.isDebugEnabled()) CreditLimit.creditCalcLog.info(new StringBuilder(200)
                                                                   .append("CUC.applyAmount : positions after applying amount. pos=")
                                                                   .append(positions)
                                                                   .append(",new usedAmt=").append(netUsed)
                                                                   .append(",cuLimit=").append(cu.getLimit())
                                                                   .append(",cuAdjLimit=").append(cu.getAdjustedLimit())
                                                                   .toString());

        // The true flag and the excess flag go to the utilization, which decides whether the new
        // amount fits; a false result starts the comparison below.
        result = cu.addUsedLimitAmount(netUsed, true, excessUtilizationAllowed);
        if (!result) {
            // Kept so it can be compared with utilization once the event is taken out again.
            double netUsedWithNewPositions = netUsed;

            // The event is removed so the used amount can be recomputed without it.
            positions.removeCreditUtilizationEvent(cue);
            netAmounts=positions.getNetAmounts( cu.getCurrency(), fxMds, rateMap);
            switch (calcType) {
                case 0:
                    netUsed = positions.getNetReceivableAmount(netAmounts,true,cu.isApplyPandL());
                    break;
                case 1:
                    netUsed = positions.getNetAmount(netAmounts,true,cu.isApplyPandL());
                    break;
                case 2:
                    netUsed = positions.getAggregateNetAmount(netAmounts,true,cu.isApplyPandL());
                    break;
            }

            // Example: 1,100 with the trade against 1,000 without is rejected; 900 with against
            // 1,000 without is let through because the trade lowers utilization. Equal values are
            // rejected.
            if (netUsedWithNewPositions >= netUsed ) {
                // On rejection the used amount goes back to the figure without the event, and the
                // event stays out of the positions.
                cu.setUsedAmount(netUsed);
                cue.setLastAction(FAIL_ACTION);
                cue.setErrorCode("INSUFFICIENT_CREDIT");
                log.info(new StringBuilder(200)
                             .append("CUC.applyAmount : Insufficient credit. calc=").append(getShortName())
                             .append(",pos=").append(positions)
                             .append(",cuePrincipal=").append(cue.getPrincipal())
                             .append(",").append(cue.getPrincipalCurrency())
                             .append(",cuePrice=").append(cue.getPrice())
                             .append(",").append(cue.getPriceCurrency())
                             .append(",netUsedAmt=").append(netUsed)
                             .append(",cu.usedAmt=").append(cu.getUsedAmount())
                             .append(",cu.reserveAmt=").append(cu.getReservedAmount())
                             .append(",cuLimit=").append(cu.getLimit())
                             .append(",cuAdjustedLimit=").append(cu.getAdjustedLimit())
                             .append(",marketRate=").append(positions.getMarketRates(rateMap))
                             .toString());
            } else {
                if (log.isDebugEnabled()) log.debug(new StringBuilder(200)
                        .append("CUC.applyAmount :  Allow credit operation due to improvement in utilization. calc=").append(getShortName())
                        .append(",pos=").append(positions)
                        .append(",cuePrincipal=").append(cue.getPrincipal())
                        .append(",").append(cue.getPrincipalCurrency())
                        .append(",cuePrice=").append(cue.getPrice())
                        .append(",").append(cue.getPriceCurrency())
                        .append(",netUsedWithNewPositions=").append(netUsedWithNewPositions)
                        .append(",netUsedWithoutNewPositions=").append(netUsed)
                        .append(",cu.usedAmt=").append(cu.getUsedAmount())
                        .append(",cu.reserveAmt=").append(cu.getReservedAmount())
                        .append(",cuLimit=").append(cu.getLimit())
                        .append(",cuAdjustedLimit=").append(cu.getAdjustedLimit())
                        .append(",marketRate=").append(positions.getMarketRates(rateMap))
                        .toString());

                // Event is put back and net amounts recomputed so the dealing limits below see the
                // positions that include it.
                positions.addCreditUtilizationEvent(cue);
                netAmounts=positions.getNetAmounts(cu.getCurrency(),fxMds, rateMap);

                // Excess is forced on here, so the lower used amount is recorded even when it is
                // still above the limit.
                result = cu.addUsedLimitAmount(netUsedWithNewPositions, true, true);
                cue.setLastAction(APPLY_ACTION);
            }
        } else {
            cue.setLastAction(APPLY_ACTION);
        }

        // Totals, calculator and snapshots are copied onto the event on every outcome, including a
        // rejection.
        cue.setLimitAmount(cu.getLimit());
        cue.setTotalReservedAmount(cu.getReservedAmount());
        cue.setTotalUsedAmount(cu.getUsedAmount());
        cue.setAvailableReserveAmount(cu.getAvailableMarginReserveAmount());
        cue.setCreditUtilizationCalculator(cu.getCreditLimitRule().getCreditUtilizationCalculator());

        // Snapshots are taken after the accept or reject decision, so a rejected event's snapshot
        // excludes its own amounts.
        cue.setPositionSnapshot(positions.getPositions());
        cue.setMarketSnapshot(positions.getMarketRates( rateMap ) ) ;

        // The utilization takes the same strings as the event, so both record the same state.
        cu.setPositions(cue.getPositionSnapshot());
        cu.setMarketRates(cue.getMarketSnapshot());

        // Limits are refreshed from the last computed net amounts: without the event on rejection,
        // with it otherwise.
        if (col != null){
            switch (calcType) {
                case 0:
                    positions.updateNetReceivableLimits(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(), fxMds, cue.getSettlementDate(), col, rateMap, isMaker);
                    break;
                case 1:
                    positions.updateNetAmountLimits(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(), fxMds, cue.getSettlementDate(), col, rateMap, isMaker);
                    break;
                case 2:
                    positions.updateAggregateNetAmountLimits(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(), fxMds, cue.getSettlementDate(), col, rateMap, isMaker);
                    break;
            }
        }

        if (CreditLimit.creditCalcLog.isDebugEnabled()) CreditLimit.creditCalcLog.debug(new StringBuilder(200)
                                                                    .append("CUC.applyAmount : After applying amount, positions=")
                                                                    .append(positions)
                                                                    .append(",cuUsedAmt=").append(cu.getUsedAmount())
                                                                    .append(",netUsed=").append(netUsed)
                                                                    .append(",col=").append(col).toString());
        return result;
    }

    /**
     * Amends an applied event with net receivable netting (calcType 0).
     */
    public boolean updateUtilizedAmount(CreditUtilization cu, CreditUtilizationEvent cue,
                                        AmountOfInstrument principalAoi, AmountOfInstrument priceAoi,
                                        DealingLimitCollection col, MarketDataSet mds, boolean excessUtilizationAllowed, Map rateMap, boolean isMaker) {
        return updateUtilizedAmount(cu, cue, 0, principalAoi, priceAoi, col, mds, excessUtilizationAllowed, rateMap, isMaker);
    }

    /**
     * Replaces the event's principal and price amounts and currencies, reruns netting and records
     * the new used amount. No improvement check is made here, and the positions keep the new
     * amounts whatever addUsedLimitAmount returns.
     */
    public boolean updateUtilizedAmount( CreditUtilization cu, CreditUtilizationEvent cue, int calcType,
                           AmountOfInstrument principalAoi, AmountOfInstrument priceAoi,
                           DealingLimitCollection col, MarketDataSet mds, boolean excessUtilizationAllowed, Map rateMap, boolean isMaker) {
        FXMarketDataSet fxMds =(FXMarketDataSet)mds;
        CurrencyPositionCollection positions = cu.getCurrencyPositions();

        if (log.isDebugEnabled()) log.debug(new StringBuilder(200)
                              .append("CUC.updateUtilizedAmount : Before updating utilized amount, positions=")
                              .append(positions)
                              .append(",cuUsedAmt=").append(cu.getUsedAmount())
                              .append(",cuePrincipal=").append(cue.getPrincipal())
                              .append(",").append(cue.getPrincipalCurrency())
                              .append(",cuePrice=").append(cue.getPrice())
                              .append(",").append(cue.getPriceCurrency())
                              .append(",cuLimit=").append(cu.getLimit())
                              .append(",cuAdjLimit=").append(cu.getAdjustedLimit())
                              .append(",col").append(col).toString());

        // Removed while the event still holds the amounts it was added with, before they are
        // overwritten below.
        positions.removeCreditUtilizationEvent(cue);

        // Old amounts are saved on the event before the new ones replace them.
        cue.setOriginalPrincipalAmount(cue.getPrincipal());
        cue.setOriginalPriceAmount(cue.getPrice());

        cue.setPrincipal(principalAoi.getAmount());
        // The casts require both instruments to be Currency objects.
        cue.setPrincipalCurrency((Currency)principalAoi.getInstrument());
        cue.setPrice(priceAoi.getAmount());
        cue.setPriceCurrency((Currency)priceAoi.getInstrument());

        // Re-added with the new amounts, so the positions now reflect the amended trade.
        positions.addCreditUtilizationEvent(cue);

        if (log.isDebugEnabled()) log.info(new StringBuilder(200)
                              .append("CUC.updateUtilizedAmount : After updating utilized amount. positions=")
                              .append(positions)
                              .append(",cuUsedAmt=").append(cu.getUsedAmount())
                              .append(",cuePrincipal=").append(cue.getPrincipal())
                              .append(",").append(cue.getPrincipalCurrency())
                              .append(",cuePrice=").append(cue.getPrice())
                              .append(",").append(cue.getPriceCurrency())
                              .append(",cuLimit=").append(cu.getLimit())
                              .append(",cuAdjLimit=").append(cu.getAdjustedLimit())
                              .append(",col").append(col).toString());

        double[] netAmounts=positions.getNetAmounts(cu.getCurrency(),fxMds, rateMap);

        double netUsed = 0D;
        switch (calcType) {
            case 0:
                netUsed = positions.getNetReceivableAmount(netAmounts,true,cu.isApplyPandL());
                break;
            case 1:
                netUsed = positions.getNetAmount(netAmounts,true,cu.isApplyPandL());
                break;
            case 2:
                netUsed = positions.getAggregateNetAmount(netAmounts,true,cu.isApplyPandL());
                break;
        }

        if (CreditLimit.creditCalcLog.isDebugEnabled()) CreditLimit.creditCalcLog.debug(new StringBuilder(200)
                                                                    .append("CUC.updateUtilizedAmount : positions after updating amount. pos=")
                                                                    .append(positions)
                                                                    .append(",new usedAmt=").append(netUsed)
                                                                    .append(",cuLimit=").append(cu.getLimit())
                                                                    .append(",cuAdjLimit=").append(cu.getAdjustedLimit())
                                                                    .toString());

        // The result is returned as is; the event's last action is not changed here.
        boolean result = cu.addUsedLimitAmount(netUsed, true, excessUtilizationAllowed);

        cue.setLimitAmount(cu.getLimit());
        cue.setTotalReservedAmount(cu.getReservedAmount());
        cue.setTotalUsedAmount(cu.getUsedAmount());
        cue.setAvailableReserveAmount(cu.getAvailableMarginReserveAmount());
        cue.setCreditUtilizationCalculator(cu.getCreditLimitRule().getCreditUtilizationCalculator());

        cue.setPositionSnapshot(positions.getPositions());
        cue.setMarketSnapshot(positions.getMarketRates( rateMap ) ) ;

        cu.setPositions(cue.getPositionSnapshot());
        cu.setMarketRates(cue.getMarketSnapshot());

        if (col != null){
            switch (calcType) {
                case 0:
                    positions.updateNetReceivableLimits(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(), fxMds, cue.getSettlementDate(), col, rateMap, isMaker);
                    break;
                case 1:
                    positions.updateNetAmountLimits(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(), fxMds, cue.getSettlementDate(), col, rateMap, isMaker);
                    break;
                case 2:
                    positions.updateAggregateNetAmountLimits(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(), fxMds, cue.getSettlementDate(), col, rateMap, isMaker);
                    break;
            }
        }

        if (CreditLimit.creditCalcLog.isDebugEnabled()) CreditLimit.creditCalcLog.debug(new StringBuilder(200)
                                                                    .append("CUC.updateUtilizedAmount : After updating amount, positions=")
                                                                    .append(positions)
                                                                    .append(",cuUsedAmt=").append(cu.getUsedAmount())
                                                                    .append(",netUsed=").append(netUsed)
                                                                    .append(",col=").append(col).toString());
        return result;
    }

    /**
     * Takes an event out of the utilization. A used-amount event is removed from the positions and
     * the used amount recomputed with no limit check; a reserve-only event just gives its
     * reservation back. An event with both amounts zero only has its last action set, and the
     * method always returns true.
     */
    protected boolean removeAmount(CreditUtilization cu, CreditUtilizationEvent cue, int calcType, DealingLimitCollection col, MarketDataSet mds, Map rateMap, boolean isMaker) {
        if ( cue.getUsedAmount() != 0 ) {
            FXMarketDataSet fxMds = (FXMarketDataSet)mds;
            CurrencyPositionCollection positions = cu.getCurrencyPositions();

            if (CreditLimit.creditCalcLog.isDebugEnabled()) CreditLimit.creditCalcLog.debug(new StringBuilder(200)
                                                                        .append("CUC.removeAmount : Before removing amount, positions=")
                                                                        .append(positions)
                                                                        .append(",cuUsedAmt=").append(cu.getUsedAmount())
                                                                        .append(",cueUsedAmt=").append(cue.getUsedAmount())
                                                                        .toString());

            positions.removeCreditUtilizationEvent(cue);
            double[] netAmounts=positions.getNetAmounts(cu.getCurrency(),fxMds, rateMap);
            double netUsedAmount = 0D;
            switch (calcType) {
                case 0:
                    netUsedAmount = positions.getNetReceivableAmount(netAmounts,true,cu.isApplyPandL());
                    break;
                case 1:
                    netUsedAmount = positions.getNetAmount(netAmounts,true,cu.isApplyPandL());
                    break;
                case 2:
                    netUsedAmount = positions.getAggregateNetAmount(netAmounts,true,cu.isApplyPandL());
                    break;
            }
            // Set directly from the recomputed figure; no limit check is needed since removal
            // reduces the positions.
            cu.setUsedAmount(netUsedAmount);

            if (col != null){
                switch (calcType) {
                    case 0:

                        positions.updateNetReceivableLimits(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(), fxMds, cue.getSettlementDate(), col, rateMap, isMaker);
                        break;
                    case 1:
                        positions.updateNetAmountLimits(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(), fxMds, cue.getSettlementDate(), col, rateMap, isMaker);
                        break;
                    case 2:
                        positions.updateAggregateNetAmountLimits(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(), fxMds, cue.getSettlementDate(), col, rateMap, isMaker);
                        break;
                }
            }
            if (CreditLimit.creditCalcLog.isDebugEnabled()) CreditLimit.creditCalcLog.debug(new StringBuilder(200)
                                                                        .append("CUC.removeAmount : After removing amount, positions=")
                                                                        .append(positions)
                                                                        .append(",cuUsedAmt=").append(cu.getUsedAmount())
                                                                        .append(",cueUsedAmt=").append(cue.getUsedAmount())
                                                                        .append(",netUsed").append(netUsedAmount)
                                                                        .append(",limits=").append(col).toString());
            // Snapshots are only refreshed on this branch; a reserve release leaves them as they
            // were.
            cu.setPositions(positions.getPositions());
            cu.setMarketRates(positions.getMarketRates(rateMap));

        } else if ( cue.getReservedAmount() != 0 ) {
            // Negated so the reservation goes back into the available reserve.
            cu.addUsedReserveAmount( - cue.getReservedAmount());
        }

        cue.setLastAction(REMOVE_ACTION);

        return true;
    }

    /**
     * Requires the parent rule's rule set to be a CreditLimitRuleSet; any other type causes a
     * ClassCastException.
     */
    protected MarketDataSet getMarketDataSet(CreditUtilization cu){
        return ((CreditLimitRuleSet)(cu.getCreditLimitRule().getParentRule().getRuleSet())).getMarketDataSet();
    }

    /**
     * Reserves margin for the event if enough reserve is left, without touching the positions.
     * Dealing limits and event totals are refreshed on both outcomes, so callers see current
     * figures even after a rejection.
     */
    protected boolean earmarkAmount(CreditUtilization cu, CreditUtilizationEvent cue, int calcType, DealingLimitCollection col, MarketDataSet mds, Map rateMap, boolean isMaker) {
        boolean result = false;

        // Cleared first so an error from an earlier attempt does not stay on a successful earmark.
        cue.setErrorCode(null);
        // Example: available reserve 500 and requested 600 give -100, so it fails with
        // INSUFFICIENT_RESERVE; requesting exactly 500 succeeds.
        if ( cu.getAvailableMarginReserveAmount() - cue.getReservedAmount() < 0 ) {
            cue.setLastAction(FAIL_ACTION);
            cue.setErrorCode("INSUFFICIENT_RESERVE");
        } else {
            cu.updateReservedAmount(cue.getReservedAmount() );
            cue.setLastAction(EARMARK_ACTION);
            result = true;
        }
        CurrencyPositionCollection positions = cu.getCurrencyPositions();
        // Net amounts are computed whether or not col is given, though they are only used to
        // refresh limits.
        double[] netAmounts=positions.getNetAmounts(cu.getCurrency(),(FXMarketDataSet)mds, rateMap);
        if (col != null){
            switch (calcType) {
                case 0:
                    positions.updateNetReceivableLimits(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(), (FXMarketDataSet)mds, cue.getSettlementDate(), col, rateMap, isMaker);
                    break;
                case 1:
                    positions.updateNetAmountLimits(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(), (FXMarketDataSet)mds, cue.getSettlementDate(), col, rateMap, isMaker);
                    break;
                case 2:
                    positions.updateAggregateNetAmountLimits(getAvailableLimitExcludingUsedAmount(cu), netAmounts, cu.getCurrency(), (FXMarketDataSet)mds, cue.getSettlementDate(), col, rateMap, isMaker);
                    break;
            }
        }
        cue.setLimitAmount(cu.getLimit());
        cue.setTotalReservedAmount(cu.getReservedAmount());
        cue.setTotalUsedAmount(cu.getUsedAmount());
        cue.setCreditUtilizationCalculator(cu.getCreditLimitRule().getCreditUtilizationCalculator());
        return result;
    }

    /**
     * Created on first use through the factory and reused afterwards.
     */
    protected CurrencyPositionCollectionBuilder getCurrencyPositionCollectionBuilder(){
        if (positionBuilder == null) positionBuilder = CreditLimitFactory.newCurrencyPositionCollectionBuilder();
        return positionBuilder;
    }

    /**
     * Headroom before positions are counted: adjusted limit less reserve and minimum reserve.
     * Example: 1,000,000 - 100,000 - 50,000 = 850,000, which the dealing-limit calculations then
     * reduce using the net amounts.
     */
    private double getAvailableLimitExcludingUsedAmount(CreditUtilization cu) {
        return cu.getAdjustedLimit() - cu.getReservedAmount() -
           cu.getCreditLimitRule().getMinimumReserveAmount();
    }

}
