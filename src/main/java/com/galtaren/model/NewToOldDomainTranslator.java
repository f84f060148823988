/*
 * Builds a legacy FXSingleLeg trade from a new-model SingleLegTrade and its order match. It then
 * copies the new trade's credit utilization events into credit limit workflow states on the legacy
 * trade. translateToSingelLegTrade fills in counterparties, namespace, workflow state map, FX
 * payment and dates, and finishes by calling translateToCreditLimitWorkflowState. That method can
 * also be called on its own for an existing legacy trade.
 */
package com.galtaren.model;

import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.model.dealing.SingleLegOrderMatch;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.model.dealing.TradeLeg;
import com.galtaren.model.dealing.credit.CreditLimitWorkflowState;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;
import com.galtaren.workflow.WorkflowStateMap;
import com.galtaren.workflow.WorkflowStateMapC;

import java.util.Date;
import java.util.List;

public class NewToOldDomainTranslator {

    public static Trade translateToSingelLegTrade(SingleLegOrderMatch me, SingleLegTrade trade, FXRateConvention cnv) {

        FXSingleLeg oldTrade = new FXSingleLegC();

        // preserving warm-up state...
        if (trade.isWarmUpObject()) {
            IdcUtilC.setAsWarmUpObject(oldTrade);
        }

        com.galtaren.finance.counterparty.LegalEntity cptyA = trade.getLegalEntity();
        // Counterparty B is the credit trading party's legal entity when one is set; the plain
        // trading party is read only when the credit trading party is null.
        com.galtaren.finance.counterparty.LegalEntity cptyB = trade.getCreditTradingParty() == null ? trade.getTradingParty().getLegalEntity() :  trade.getCreditTradingParty().getLegalEntity();

        // The namespace is set before the workflow state map is built, because the map copies it
        // back from oldTrade.
        oldTrade.setNamespace(cptyA.getNamespace());
        oldTrade.setTransactionID(trade.get_id());
        oldTrade.setCounterpartyA(cptyA); 
        oldTrade.setCounterpartyB(cptyB);
        WorkflowStateMap wsm = new WorkflowStateMapC();
        wsm.setNamespace(oldTrade.getNamespace());
        oldTrade.setWorkflowStateMap(wsm);

        TradeLeg tl = trade.getTradeLeg();

        FXLeg fxLeg = oldTrade.getFXLeg();
        // Links the leg back to the new trade so that the leg and the trade refer to each other.
        fxLeg.setTrade(oldTrade);

        FXPaymentParameters fxPayment = fxLeg.getFXPayment();
        // The value date comes from the match event leg rather than the trade, converted from
        // epoch milliseconds to an IdcDate.
        IdcDate valueDate = DateTimeFactory.newDate(new java.util.Date(me.getMatchEventLeg().getValueDate()));        
        fxPayment.setValueDate(valueDate);
        fxPayment.setCurrency1(trade.getBaseCurrency());
        fxPayment.setCurrency2(trade.getTermCurrency());
        // Currencies are set before the rate because newFXRate reads them back from fxPayment, and
        // the rate must exist before spot rate and forward points are written into it.
        fxPayment.setFXRate(FXFactory.newFXRate(fxPayment.getCurrency1(), fxPayment.getCurrency2(), cnv));
        fxPayment.getFXRate().setSpotRate(tl.getSpotRate());
        fxPayment.getFXRate().setForwardPoints(tl.getForwardPoints());
        // Amounts follow the dealt side. With base EUR, term USD and dealt EUR, currency1 (EUR)
        // gets the dealt amount and currency2 (USD) the settled amount. If USD were dealt, the two
        // swap and dealtCurrency1 is false.
        if (trade.getBaseCurrency().equals(trade.getDealtCurrency())) {
            fxPayment.setCurrency1Amount(tl.getDealtAmount());
            fxPayment.setCurrency2Amount(tl.getSettledAmount());
            fxPayment.setDealtCurrency1(true);
        } else {
            fxPayment.setCurrency1Amount(tl.getSettledAmount());
            fxPayment.setCurrency2Amount(tl.getDealtAmount());
            fxPayment.setDealtCurrency1(false);
        }
        fxPayment.setBuyingCurrency1(tl.isBuyingBaseCurrency());
        IdcDate tradeDate = DateTimeFactory.newDate(new java.util.Date(trade.getTradeDate()));
        oldTrade.setTradeDate(tradeDate);

        // Credit state copying runs last, on the fully built trade.
        translateToCreditLimitWorkflowState(oldTrade, trade);

        return oldTrade;
    }

    public static void translateToCreditLimitWorkflowState(Trade oldTrade, SingleLegTrade newTrade) {
        List<CreditLimitWorkflowState> clwss = newTrade.getCreditWorkflowStates();
        if (clwss == null) {
            return;
        }

        for (CreditLimitWorkflowState clws : clwss) {
            // A state without events is skipped; later states are still copied.
            if (clws.getCreditUtilizationEvents() == null) {
                continue;
            }
            for (CreditUtilizationEvent cue : clws.getCreditUtilizationEvents()) {
                // For each event, fetches the legacy trade's state for the event's legal entity
                // and trading party through CreditLimitWorkflowStateUtilC. It appends the same
                // event object rather than a copy, then recalculates the credit used on that
                // state.
                com.galtaren.finance.creditLimit.CreditLimitWorkflowState oldClws =
                        com.galtaren.finance.creditLimit.CreditLimitWorkflowStateUtilC.getCreditLimitWorkflowState(oldTrade, cue.getLegalEntity(), cue.getTradingParty(), true, null);
                oldClws.getCreditUtilizationEvents().add(cue);
                com.galtaren.finance.creditLimit.CreditLimitWorkflowStateUtilC.setCreditUsed(oldClws);
            }
        }

    }
}
