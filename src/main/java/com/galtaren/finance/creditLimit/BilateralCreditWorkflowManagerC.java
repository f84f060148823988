/*
 * Takes, reverses and re-applies credit between two legal entities in different organizations for
 * one trade. Each side's credit toward the other is covered, and it is routed through prime
 * brokers when a side's trading party names one. Each public entry checks its arguments with
 * validateBilateralCredit, builds a dealing-limit map with initializeDealingLimits, and passes
 * both to a private worker. The worker is chosen by whether the maker organization is masked or a
 * prime-broker cover trade applies. Workers chain credit legs in a fixed order, reverse earlier
 * legs when a later one fails, merge the leg messages, refresh limits and publish once through
 * sendCreditUpdates.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.workflow.WorkflowState;
import com.galtaren.workflow.dealing.DealingLimitCollection;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class contains bilateral credit operations.
 */
public class BilateralCreditWorkflowManagerC extends CreditWorkflowManagerC {

    //Default constructor
    public BilateralCreditWorkflowManagerC() {
        super();
    }


    /**
     * A Bilateral credit take utilizes credit for both legal entities between organizations of both legal entities and vice versa
     */
    @Override
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        // Delegates with the manager-wide setting from isExcessCreditUtilizationAllowed and with
        // suspended-status checking on. Callers who need either flag changed must use the
        // five-argument overload.
        return takeBilateralCredit(le1, le2, trade, isExcessCreditUtilizationAllowed(), true);
    }


    /**@see #takeBilateralCredit(LegalEntity,LegalEntity,Trade)*/
    @Override
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade, boolean excessCreditUtilizationAllowed, boolean checkSuspendedStatus) {
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("BCWM.takeBilateralCredit : invoked for ").append(le1).append(",le2=").append(le2).toString());
        // An invalid request is a null argument, the same legal entity twice, or two entities of
        // one organization. It returns a fresh message whose status is set through
        // CreditUtilC.setCreditWorkflowMessageStatus(cwm, false), with no credit touched and
        // nothing published.
        if (!validateBilateralCredit(le1, le2, trade, "takeBilateralCredit")) {
            CreditWorkflowMessage cwm = CreditLimitFactory.newCreditWorkflowMessage();
            CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            return cwm;
        }
        // isLe1Maker orients every later leg. It is passed as the maker flag for le1's legs and
        // negated for le2's legs. Only the maker side's organization is checked for masking, so a
        // masked taker organization does not divert the take to the masked path.
        boolean isLe1Maker = CreditUtilC.isCreditProviderLeMaker(trade, le1);
        // for masked org, get the real lp org. for bilateral credit, masked org can be only a maker
        Organization realLPOrg = CreditUtilC.getMaskedOrganization((isLe1Maker ? le1.getOrganization() : le2.getOrganization()));
        // A non-null result means the maker organization is masked. That path charges the default
        // legal entity of the returned organization in place of the maker's own legal entity. Each
        // branch builds its own dealing-limit map for this trade.
        if (realLPOrg != null)
            return takeMaskedOrgBilateralCredit(le1, le2 , trade, initializeDealingLimits(le1, le2, trade), excessCreditUtilizationAllowed, isLe1Maker, realLPOrg, checkSuspendedStatus);
        return takeBilateralCredit(le1, le2, trade, initializeDealingLimits(le1, le2, trade), excessCreditUtilizationAllowed, isLe1Maker, checkSuspendedStatus);
    }

    /**
     * Routes the take for an unmasked pair through four cases, chosen by which of the two cross
     * trading parties has a prime-broker credit trading party. It stops at the first failed leg
     * and reverses the legs already taken. The fixed order of legs is what lets each failure
     * branch know exactly which earlier legs exist and must be undone. The merged message's status
     * combines every leg message through isSuccess.
     */
    private CreditWorkflowMessage takeBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade, Map<IdcDate, DealingLimitCollection> dealingLimits, boolean excessCreditUtilizationAllowed, boolean isLe1Maker, boolean checkSuspendedStatus) {
        CreditWorkflowMessage cwm;
        try {
            Organization org1 = le1.getOrganization();
            Organization org2 = le2.getOrganization();
            // Each organization must be known as a trading party of the other side's legal entity.
            // org1TpForLe2 is le2's view of org1, and org2TpForLe1 is le1's view of org2. If
            // either is missing, no leg is taken and nothing is published.
            TradingParty org1TpForLe2 = le2.getTradingParty(org1);
            TradingParty org2TpForLe1 = le1.getTradingParty(org2);

            if ((org1TpForLe2 == null) || (org2TpForLe1 == null))
            //creditLimit(le,tp) could not be obtained
                return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");

            // Prime-broker routing is read from each side's trading party on its own, so one side
            // can route through a broker while the other does not. The four branches below cover
            // each combination.
            TradingParty org1PbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(org1TpForLe2);
            TradingParty org2PbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(org2TpForLe1);
            boolean isLe1PrimeBrokerCreditEnabled = org1PbTp != null;
            boolean isLe2PrimeBrokerCreditEnabled = org2PbTp != null;
            boolean isBothPrimeBrokerCreditEnabled = isLe1PrimeBrokerCreditEnabled && isLe2PrimeBrokerCreditEnabled;
            // result starts true so that a path which takes no leg and records no error counts as
            // passed when deciding below whether limits must be refreshed.
            boolean result = true;
            String errorCode = null;
            String errorDescription = null;

            //1. No prime broker
            if (!isLe1PrimeBrokerCreditEnabled && !isLe2PrimeBrokerCreditEnabled) {
                // One bilateral call covers both organizations' credit toward each other. result
                // mirrors that call's status for the refresh decision below.
                cwm = takeBilateralCreditBetweenLegalEntities(le1, le2, trade, dealingLimits, isLe1Maker, excessCreditUtilizationAllowed, checkSuspendedStatus);
                result = isSuccess(cwm);
            } else {
                CreditWorkflowMessage cwm1 = null;
                CreditWorkflowMessage cwm2 = null;
                CreditWorkflowMessage cwm3 = null;
                //2. Both with Prime Broker
                if (isBothPrimeBrokerCreditEnabled) {
                    // Case 2 takes three bilateral legs in order: le1 with its broker, le2 with
                    // its broker, then broker with broker. For example, if the second leg fails,
                    // only the first is undone. If the third fails, the first two are undone. In
                    // both cases the error code and description come from the leg that failed.
                    cwm1 = takeBilateralCreditBetweenLegalEntities(le1, org1PbTp.getLegalEntity(), trade, dealingLimits, isLe1Maker, excessCreditUtilizationAllowed, checkSuspendedStatus);
                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                        CreditLimit.creditCalcLog.debug(CreditUtilC.getBilateralCreditWorkflowLogMessage("BCWM.takeBilateralCredit : Both PB enabled. Finished take bilateral credit for ", trade, le1, org1PbTp.getLegalEntity(), isLe1Maker, cwm1));
                    result = isSuccess(cwm1);
                    if (result) {
                        // The second leg negates the maker flag because le2 sits on the opposite
                        // side of the trade from le1.
                        cwm2 = takeBilateralCreditBetweenLegalEntities(le2, org2PbTp.getLegalEntity(), trade, dealingLimits, !isLe1Maker, excessCreditUtilizationAllowed, checkSuspendedStatus);
                        if (CreditLimit.creditCalcLog.isDebugEnabled())
                            CreditLimit.creditCalcLog.debug(CreditUtilC.getBilateralCreditWorkflowLogMessage("BCWM.takeBilateralCredit : Both PB enabled. Finished take bilateral credit for ", trade, le2, org2PbTp.getLegalEntity(), !isLe1Maker, cwm2));
                        result = isSuccess(cwm2);
                        if (result) {
                            // When both sides clear through the same broker organization, no
                            // inter-broker leg is taken and cwm3 stays null, so the take completes
                            // on the two client legs.
                            if (!org1PbTp.getLegalEntityOrganization().isSameAs(org2PbTp.getLegalEntityOrganization())) {
                                TradingParty org1PbTpForOrg2Pb = org2PbTp.getLegalEntity().getTradingParty(org1PbTp.getLegalEntityOrganization());
                                TradingParty org2PbTpForOrg1Pb = org1PbTp.getLegalEntity().getTradingParty(org2PbTp.getLegalEntityOrganization());
                                // The inter-broker leg needs each broker's legal entity to hold a
                                // trading party for the other broker's organization. Without that
                                // relationship, the leg is skipped with an info log and the result
                                // stands on the first two legs.
                                if ((org1PbTpForOrg2Pb != null) && ((org2PbTpForOrg1Pb != null))) {
                                    cwm3 = takeBilateralCreditBetweenLegalEntities(org1PbTp.getLegalEntity(), org2PbTp.getLegalEntity(), trade, dealingLimits, isLe1Maker, excessCreditUtilizationAllowed, checkSuspendedStatus);
                                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                                        CreditLimit.creditCalcLog.debug(CreditUtilC.getBilateralCreditWorkflowLogMessage("BCWM.takeBilateralCredit : Both PB enabled. Finished take bilateral credit for ", trade, org1PbTp.getLegalEntity(), org2PbTp.getLegalEntity(), isLe1Maker, cwm3));
                                    result = isSuccess(cwm3);
                                    if (!result) {
                                        errorCode = getErrorCode(cwm3);
                                        errorDescription = getErrorDescription(cwm3);
                                        //reverse the prime broker leg credits
                                        undoBilateralCreditBetweenLegalEntities(le1, org1PbTp.getLegalEntity(), trade, dealingLimits, isLe1Maker);
                                        undoBilateralCreditBetweenLegalEntities(le2, org2PbTp.getLegalEntity(), trade, dealingLimits, !isLe1Maker);
                                    }
                                } else
                                    log.info(new StringBuilder(200).append("BCWM.takeBilateralCredit : Both PB enabled. No trading relationship found between Le1PbTp=").append(org1PbTp).append(",le2PbTp=").append(org2PbTp).toString());
                            }
                        } else {
                            errorCode = getErrorCode(cwm2);
                            errorDescription = getErrorDescription(cwm2);
                            //reverse the prime broker leg1 credit
                            undoBilateralCreditBetweenLegalEntities(le1, org1PbTp.getLegalEntity(), trade, dealingLimits, isLe1Maker);
                        }
                    } else {
                        errorCode = getErrorCode(cwm1);
                        errorDescription = getErrorDescription(cwm1);
                    }
                }
                //                3. One of them (le1) has prime broker
                else if (isLe1PrimeBrokerCreditEnabled) {
                    // Case 3 uses one-sided takeCredit calls. First, le1 against its broker's
                    // organization through org1PbTp. Second, le2 against org1 through
                    // org2TpForLe1. Third, the broker's legal entity against org2 through le2's
                    // trading party for the broker's organization. Each call carries the maker
                    // flag of the client it acts for.
                    cwm1 = takeCredit(trade, le1, org1PbTp.getLegalEntityOrganization(), org1PbTp, excessCreditUtilizationAllowed, false, true, dealingLimits, isLe1Maker, checkSuspendedStatus);
                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                        CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takeBilateralCredit : Le1 PB enabled. Finished take credit for ", trade, le1, org1PbTp, isLe1Maker, cwm1));
                    result = isSuccess(cwm1);
                    if (result) {
                        cwm2 = takeCredit(trade, le2, org1, org2TpForLe1, excessCreditUtilizationAllowed, false, true, dealingLimits, !isLe1Maker, checkSuspendedStatus);
                        if (CreditLimit.creditCalcLog.isDebugEnabled())
                            CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takeBilateralCredit : Le1 PB enabled. Finished take credit for ", trade, le2, org2TpForLe1, !isLe1Maker, cwm2));
                        result = isSuccess(cwm2);
                        if (result) {
                            // le2 must hold a trading party for le1's broker organization. When it
                            // does not, the third take is skipped with a warning, cwm3 stays null
                            // and the first two takes are kept.
                            TradingParty pb1TpForLe2 = le2.getTradingParty(org1PbTp.getLegalEntityOrganization());
                            if (pb1TpForLe2 != null) {
                                cwm3 = takeCredit(trade, org1PbTp.getLegalEntity(), org2, pb1TpForLe2, excessCreditUtilizationAllowed, false, true, dealingLimits, isLe1Maker, checkSuspendedStatus);
                                if (CreditLimit.creditCalcLog.isDebugEnabled())
                                    CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takeBilateralCredit : Le1 PB enabled. Finished take credit for ", trade, org1PbTp.getLegalEntity(), pb1TpForLe2, isLe1Maker, cwm3));
                                result = isSuccess(cwm3);
                                if (!result) {
                                    errorCode = getErrorCode(cwm3);
                                    errorDescription = getErrorDescription(cwm3);
                                    // Each undo repeats the organization, trading party and maker
                                    // flag of the matching take, so the same utilization is
                                    // released that the take recorded.
                                    undoCredit(trade, le1, org1PbTp.getLegalEntityOrganization(), org1PbTp, false, true, dealingLimits, isLe1Maker, false);
                                    undoCredit(trade, le2, org1, org2TpForLe1, false, true, dealingLimits, !isLe1Maker, false);
                                }
                            } else
                                log.warn(new StringBuilder(200).append("BCWM.takeBilateralCredit : No trading party found for le2=").append(le2).append(" in org=").append(org1PbTp.getLegalEntityOrganization()).toString());
                        } else {
                            errorCode = getErrorCode(cwm2);
                            errorDescription = getErrorDescription(cwm2);
                            //reverse the prime broker leg1 credit
                            undoCredit(trade, le1, org1PbTp.getLegalEntityOrganization(), org1PbTp, false, true, dealingLimits, isLe1Maker, false);
                        }
                    } else {
                        errorCode = getErrorCode(cwm1);
                        errorDescription = getErrorDescription(cwm1);
                    }
                }
                //                4. One of them (le2) has prime broker
                else if (isLe2PrimeBrokerCreditEnabled) {
                    // Case 4 mirrors case 3 with the roles swapped. First, le2 against its broker.
                    // Second, le1 against org2 through org1TpForLe2. Third, le2's broker against
                    // org1 through le1's trading party for that broker's organization. Every maker
                    // flag is the inverse of the one used in case 3.
                    cwm1 = takeCredit(trade, le2, org2PbTp.getLegalEntityOrganization(), org2PbTp, excessCreditUtilizationAllowed, false, true, dealingLimits, !isLe1Maker, checkSuspendedStatus);
                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                        CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takeBilateralCredit : Le2 PB enabled. Finished take credit for ", trade, le2, org2PbTp, !isLe1Maker, cwm1));
                    result = isSuccess(cwm1);
                    if (result) {
                        cwm2 = takeCredit(trade, le1, org2, org1TpForLe2, excessCreditUtilizationAllowed, false, true, dealingLimits, isLe1Maker, checkSuspendedStatus);
                        if (CreditLimit.creditCalcLog.isDebugEnabled())
                            CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takeBilateralCredit : Le2 PB enabled. Finished take credit for ", trade, le1, org1TpForLe2, isLe1Maker, cwm2));
                        result = isSuccess(cwm2);
                        if (result) {
                            TradingParty pb2TpForLe1 = le1.getTradingParty(org2PbTp.getLegalEntityOrganization());
                            if (pb2TpForLe1 != null) {
                                cwm3 = takeCredit(trade, org2PbTp.getLegalEntity(), org1, pb2TpForLe1, excessCreditUtilizationAllowed, false, true, dealingLimits, !isLe1Maker, checkSuspendedStatus);
                                if (CreditLimit.creditCalcLog.isDebugEnabled())
                                    CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takeBilateralCredit : Le2 PB enabled. Finished take credit for ", trade, org2PbTp.getLegalEntity(), pb2TpForLe1, !isLe1Maker, cwm3));
                                result = isSuccess(cwm3);
                                if (!result) {
                                    errorCode = getErrorCode(cwm3);
                                    errorDescription = getErrorDescription(cwm3);
                                    undoCredit(trade, le2, org2PbTp.getLegalEntityOrganization(), org2PbTp, false, true, dealingLimits, !isLe1Maker, false);
                                    //reverse the prime broker leg
                                    undoCredit(trade, le1, org2, org1TpForLe2, false, true, dealingLimits, isLe1Maker, false);
                                }
                            } else
                                log.warn(new StringBuilder(200).append("BCWM.takeBilateralCredit : No trading party found for le1=").append(le1).append(" in org=").append(org2PbTp.getLegalEntityOrganization()).toString());
                        } else {
                            errorCode = getErrorCode(cwm2);
                            errorDescription = getErrorDescription(cwm2);
                            undoCredit(trade, le2, org2PbTp.getLegalEntityOrganization(), org2PbTp, false, true, dealingLimits, !isLe1Maker, false);
                        }
                    } else {
                        errorCode = getErrorCode(cwm1);
                        errorDescription = getErrorDescription(cwm1);
                    }
                }
                // Events from all leg messages are merged into sets, so an event carried by more
                // than one leg appears once. The capacity of 6 only sizes the sets for the few
                // legs involved.
                Set<CreditUtilizationEvent> cueList = new HashSet<CreditUtilizationEvent>(6);
                Set<CreditUtilizationEvent> notificationCueList = new HashSet<CreditUtilizationEvent>(6);
                if (cwm1 != null) {
                    cueList.addAll(cwm1.getCreditUtilizationEvents());
                    notificationCueList.addAll(cwm1.getCreditUtilizationEventsForNotification());
                }
                if (cwm2 != null) {
                    cueList.addAll(cwm2.getCreditUtilizationEvents());
                    notificationCueList.addAll(cwm2.getCreditUtilizationEventsForNotification());
                }
                if (cwm3 != null) {
                    cueList.addAll(cwm3.getCreditUtilizationEvents());
                    notificationCueList.addAll(cwm3.getCreditUtilizationEventsForNotification());
                }
                // The first non-null leg message carries the merged result. For example, if cwm1
                // failed, cwm2 and cwm3 are null, and cwm1 carries FAILURE with its own error. If
                // cwm2 failed after cwm1 passed, cwm1 carries FAILURE and the error copied from
                // cwm2. The status check also counts legs that never ran, so their effect depends
                // on how isSuccess treats a null message.
                cwm = (cwm1 != null) ? cwm1 : ((cwm2 != null) ? cwm2 : ((cwm3 != null) ? cwm3 : CreditLimitFactory.newCreditWorkflowMessage()));
                cwm.setStatus(isSuccess(cwm1) && isSuccess(cwm2) && isSuccess(cwm3) ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
                cwm.setCreditUtilizationEvents(cueList);
                // Notification events are appended to the carrier's existing notification
                // collection. The utilization events on the line above replace the carrier's
                // events outright.
                cwm.getCreditUtilizationEventsForNotification().addAll(notificationCueList);
                if (errorCode != null) {
                    cwm.setErrorCode(errorCode);
                    cwm.setErrorDescription(errorDescription);
                }
            }
            // cwm can still be null when case 1 returned no message, which
            // takeBilateralCreditBetweenLegalEntities does for entities of one organization. In
            // that case nothing is published, and a fresh SUCCESS message is returned at the end.
            if (cwm != null) {
                // Whatever the routing, the message is attributed to le1's side: org1, le1, le2's
                // trading party for org1, and org2 as the trading-party organization.
                // sendCreditUpdates below is addressed from these values.
                cwm.setOrganization(org1);
                cwm.setLegalEntity(le1);
                cwm.setTradingParty(org1TpForLe2);
                cwm.setTradingPartyOrganization(org2);
                cwm.setCreditLimitCollectionMap(dealingLimits);
                // Resets the last-updated time of the cached dealing-limit subscription for this
                // pair and maker orientation, when one exists, before the limits are published.
                CreditDealingLimitSubscriptionInfo subscriptionInfo = cuCache.getCreditDealingLimitSubInfo(le1, le2, isLe1Maker);
                if (subscriptionInfo != null) {
                    subscriptionInfo.resetLastUpdatedTime();
                }
                //on failure, refresh the credit limits in case of partial decrements
                if (!result && dealingLimits != null) {
                    // Each date already in the dealing-limit map is re-read from cuManager as the
                    // available bilateral limits for le1 and le2 in this orientation. The result
                    // is added to the message, so what is published reflects legs that were taken
                    // and then reversed. On success, only the map set above is carried.
                    for (Map.Entry<IdcDate, DealingLimitCollection> entry : dealingLimits.entrySet()) {
                        IdcDate date = entry.getKey();
                        DealingLimitCollection newDealingLimits = cuManager.getAvailableBilateralCreditLimitCollection(le1, le2, date, isLe1Maker);
                        cwm.addCreditLimitCollection(newDealingLimits, date);
                    }
                }
                // A leg message may already carry an event. Only a message with none is tagged
                // USE.
                if (cwm.getEvent() == null) {
                    cwm.setEvent(CreditMessageEvent.USE);
                }
                sendCreditUpdates(cwm, cwm.getTradingParty(), cwm.getTradingPartyOrganization());
            }
        }
        catch (Exception e) {
            // Any exception is logged with both legal entities and turned into an error message
            // holding the exception text. No leg taken before the exception is reversed here, and
            // nothing is published.
            log.warn(new StringBuilder(200).append("BCWM.takeBilateralCredit : le1=").append(le1).append(",le2=").append(le2).toString(), e);
            return CreditUtilC.getCreditWorkflowMessageWithError(null, e.getMessage());
        }
        // cwm is null here only when no leg produced a message and nothing was published. The
        // caller then receives a fresh SUCCESS message.
        if (cwm == null) {
            cwm = CreditLimitFactory.newCreditWorkflowMessage();
            cwm.setStatus(MessageStatus.SUCCESS);
        }
        return cwm;
    }

    /**
     * Takes credit for a trade whose maker organization is masked. Trading parties are read from
     * the masking organization's point of view, while the real organization's default legal entity
     * is charged for the maker-side legs. It has no plain case: every credit leg goes through a
     * broker, as a bilateral leg. Maker flags are fixed: true for the real-organization side and
     * false for the taker. Leg ordering and reversal follow the unmasked take.
     */
    private CreditWorkflowMessage takeMaskedOrgBilateralCredit(LegalEntity legalEntity1, LegalEntity legalEntity2, Trade trade, Map<IdcDate, DealingLimitCollection> dealingLimits, boolean excessCreditUtilizationAllowed, boolean isLe1Maker, Organization realLPOrg, boolean checkSuspendedStatus) {
        CreditWorkflowMessage cwm = null;
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("BCWM.takeMaskedOrgBilateralCredit : invoked for real lp=").append(realLPOrg).append(" for le1=").append(legalEntity1).append(" ,le2=").append(legalEntity2).toString());
        try {
            // Taker and masking maker are picked from isLe1Maker. For example, with isLe1Maker
            // true, legalEntity2 is the taker and legalEntity1 is the masking maker.
            LegalEntity takerLe = isLe1Maker ? legalEntity2 : legalEntity1;
            LegalEntity maskingMakerLe = isLe1Maker ? legalEntity1 : legalEntity2;
            Organization takerOrg = takerLe.getOrganization();
            Organization maskingMakerOrg = maskingMakerLe.getOrganization();
            // realLPLe stands in for the maker in every credit leg below. maskingMakerLe is used
            // only to find trading parties, to attribute the result message and to refresh limits.
            LegalEntity realLPLe = CreditUtilC.getDefaultlegalEntity(realLPOrg);
            //in case of masked org trades, counter-trade is not sent to the LP. So take the trading parties from masking org perspective.
            TradingParty takerTpForMaskingOrg = maskingMakerLe.getTradingParty(takerOrg);
            TradingParty maskingOrgTpForTaker = takerLe.getTradingParty(maskingMakerOrg);
            if ((takerTpForMaskingOrg == null) || (maskingOrgTpForTaker == null))
            //creditLimit(le,tp) could not be obtained
                return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");

            // maskingMakerPbTp is found from the taker's trading party for the masking
            // organization, and takerPbTp from the masking maker's trading party for the taker's
            // organization. This is the same pairing the unmasked take uses for org1PbTp and
            // org2PbTp.
            TradingParty maskingMakerPbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(maskingOrgTpForTaker);
            TradingParty takerPbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(takerTpForMaskingOrg);
            boolean isMaskingMakerPrimeBrokerCreditEnabled = maskingMakerPbTp != null;
            boolean isTakerPrimeBrokerCreditEnabled = takerPbTp != null;
            boolean isBothPrimeBrokerCreditEnabled = isMaskingMakerPrimeBrokerCreditEnabled && isTakerPrimeBrokerCreditEnabled;
            boolean result = true;
            String errorCode = null;
            String errorDescription = null;

            //1. Configuration problem
            if (!isMaskingMakerPrimeBrokerCreditEnabled && !isTakerPrimeBrokerCreditEnabled) {
                // With no broker on either side, no leg is taken and cwm stays null. The method
                // then publishes a fresh SUCCESS message attributed to the masking maker.
                log.warn(new StringBuilder(200).append("BCWM.takeMaskedOrgBilateralCredit : PB credit for both taker and masking org is disabled. takerLe=").append(takerLe).append(",maskingMakerOrg=").append(maskingMakerOrg).toString());
                //No credit check needed.
            } else {
                CreditWorkflowMessage cwm1 = null;
                CreditWorkflowMessage cwm2 = null;
                CreditWorkflowMessage cwm3 = null;
                //2. Both with Prime Broker
                if (isBothPrimeBrokerCreditEnabled) {
                    // The legs run in order: the real organization with the maker's broker, then
                    // the taker with its broker. Third, when the brokers are different
                    // organizations that know each other, the two brokers are paired. A failed
                    // later leg reverses the earlier bilateral legs with the same maker flags used
                    // to take them.
                    cwm1 = takeBilateralCreditBetweenLegalEntities(realLPLe, maskingMakerPbTp.getLegalEntity(), trade, dealingLimits, true, excessCreditUtilizationAllowed, checkSuspendedStatus);
                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                        CreditLimit.creditCalcLog.debug(CreditUtilC.getBilateralCreditWorkflowLogMessage("BCWM.takeMaskedOrgBilateralCredit : Both PB enabled. Finished take bilateral credit for ", trade, realLPLe, maskingMakerPbTp.getLegalEntity(), true, cwm1));
                    result = isSuccess(cwm1);
                    if (result) {
                        cwm2 = takeBilateralCreditBetweenLegalEntities(takerLe, takerPbTp.getLegalEntity(), trade, dealingLimits, false, excessCreditUtilizationAllowed, checkSuspendedStatus);
                        if (CreditLimit.creditCalcLog.isDebugEnabled())
                            CreditLimit.creditCalcLog.debug(CreditUtilC.getBilateralCreditWorkflowLogMessage("BCWM.takeMaskedOrgBilateralCredit : Both PB enabled. Finished take bilateral credit for ", trade, takerLe, takerPbTp.getLegalEntity(), false, cwm2));
                        result = isSuccess(cwm2);
                        if (result) {
                            if (!takerPbTp.getLegalEntityOrganization().isSameAs(maskingMakerPbTp.getLegalEntityOrganization())) {
                                TradingParty takerPbTpForMaskingMakerPb = maskingMakerPbTp.getLegalEntity().getTradingParty(takerPbTp.getLegalEntityOrganization());
                                TradingParty maskingMakerPbTpForTakerPb = takerPbTp.getLegalEntity().getTradingParty(maskingMakerPbTp.getLegalEntityOrganization());
                                if ((takerPbTpForMaskingMakerPb != null) && ((maskingMakerPbTpForTakerPb != null))) {
                                    // The inter-broker leg runs between the legal entities of the
                                    // two cross trading parties, with the maker flag true for the
                                    // masking maker's broker side.
                                    cwm3 = takeBilateralCreditBetweenLegalEntities(maskingMakerPbTpForTakerPb.getLegalEntity(), takerPbTpForMaskingMakerPb.getLegalEntity(), trade, dealingLimits, true, excessCreditUtilizationAllowed, checkSuspendedStatus);
                                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                                        CreditLimit.creditCalcLog.debug(CreditUtilC.getBilateralCreditWorkflowLogMessage("BCWM.takeMaskedOrgBilateralCredit : Both PB enabled. Finished take bilateral credit for ", trade, maskingMakerPbTpForTakerPb.getLegalEntity(), takerPbTpForMaskingMakerPb.getLegalEntity(), true, cwm3));
                                    result = isSuccess(cwm3);
                                    if (!result) {
                                        errorCode = getErrorCode(cwm3);
                                        errorDescription = getErrorDescription(cwm3);
                                        //reverse the prime broker leg credits
                                        undoBilateralCreditBetweenLegalEntities(realLPLe, maskingMakerPbTp.getLegalEntity(), trade, dealingLimits, true);
                                        undoBilateralCreditBetweenLegalEntities(takerLe, takerPbTp.getLegalEntity(), trade, dealingLimits, false);
                                    }
                                } else
                                    log.warn(new StringBuilder(200).append("BCWM.takeMaskedOrgBilateralCredit : Both PB enabled. No trading relationship found between takerPbTp=").append(takerPbTp).append(",maskingOrgTpForTaker=").append(maskingOrgTpForTaker).toString());
                            }
                        } else {
                            errorCode = getErrorCode(cwm2);
                            errorDescription = getErrorDescription(cwm2);
                            //reverse the prime broker leg1 credit
                            undoBilateralCreditBetweenLegalEntities(realLPLe, maskingMakerPbTp.getLegalEntity(), trade, dealingLimits, true);
                        }
                    } else {
                        errorCode = getErrorCode(cwm1);
                        errorDescription = getErrorDescription(cwm1);
                    }
                }
                //                3. One of them (masking maker) has prime broker
                else if (isMaskingMakerPrimeBrokerCreditEnabled) {
                    // Only the maker routed: both the real organization and the taker take
                    // bilateral credit with the maker's broker, so the taker's leg pairs it with
                    // that broker, not with the masking maker. A failed second leg reverses the
                    // first. No third leg exists here.
                    cwm1 = takeBilateralCreditBetweenLegalEntities(realLPLe, maskingMakerPbTp.getLegalEntity(), trade, dealingLimits, true, excessCreditUtilizationAllowed, checkSuspendedStatus);
                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                        CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takeMaskedOrgBilateralCredit : Masked org PB enabled. Finished take credit for ", trade, realLPLe, maskingMakerPbTp, true, cwm1));
                    result = isSuccess(cwm1);
                    if (result) {
                        cwm2 = takeBilateralCreditBetweenLegalEntities(takerLe, maskingMakerPbTp.getLegalEntity(), trade, dealingLimits, false, excessCreditUtilizationAllowed, checkSuspendedStatus);
                        if (CreditLimit.creditCalcLog.isDebugEnabled())
                            CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takeMaskedOrgBilateralCredit : Masked org PB enabled. Finished take credit for ", trade, takerLe, maskingMakerPbTp, false, cwm2));
                        result = isSuccess(cwm2);
                        if (!result) {
                            errorCode = getErrorCode(cwm2);
                            errorDescription = getErrorDescription(cwm2);
                            undoBilateralCreditBetweenLegalEntities(realLPLe, maskingMakerPbTp.getLegalEntity(), trade, dealingLimits, true);
                        }
                    } else {
                        errorCode = getErrorCode(cwm1);
                        errorDescription = getErrorDescription(cwm1);
                    }
                }
                //                4. One of them(taker) has prime broker
                else if (isTakerPrimeBrokerCreditEnabled) {
                    // Only the taker routed: both the real organization and the taker pair with
                    // the taker's broker, in the same order and with the same single reversal as
                    // the maker-only case. cwm3 stays null.
                    cwm1 = takeBilateralCreditBetweenLegalEntities(realLPLe, takerPbTp.getLegalEntity(), trade, dealingLimits, true, excessCreditUtilizationAllowed, checkSuspendedStatus);
                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                        CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takeMaskedOrgBilateralCredit : taker PB enabled. Finished take credit for ", trade, realLPLe, takerPbTp, true, cwm1));
                    result = isSuccess(cwm1);
                    if (result) {
                        cwm2 = takeBilateralCreditBetweenLegalEntities(takerLe, takerPbTp.getLegalEntity(), trade, dealingLimits, false, excessCreditUtilizationAllowed, checkSuspendedStatus);
                        if (CreditLimit.creditCalcLog.isDebugEnabled())
                            CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takeMaskedOrgBilateralCredit : taker PB enabled. Finished take credit for ", trade, takerLe, takerPbTp, false, cwm2));
                        result = isSuccess(cwm2);
                        if (!result) {
                            errorCode = getErrorCode(cwm2);
                            errorDescription = getErrorDescription(cwm2);
                            undoBilateralCreditBetweenLegalEntities(realLPLe, takerPbTp.getLegalEntity(), trade, dealingLimits, true);
                        }
                    } else {
                        errorCode = getErrorCode(cwm1);
                        errorDescription = getErrorDescription(cwm1);
                    }
                }
                Set<CreditUtilizationEvent> cueList = new HashSet<CreditUtilizationEvent>(6);
                Set<CreditUtilizationEvent> notificationCueList = new HashSet<CreditUtilizationEvent>(6);
                if (cwm1 != null) {
                    cueList.addAll(cwm1.getCreditUtilizationEvents());
                    notificationCueList.addAll(cwm1.getCreditUtilizationEventsForNotification());
                }
                if (cwm2 != null) {
                    cueList.addAll(cwm2.getCreditUtilizationEvents());
                    notificationCueList.addAll(cwm2.getCreditUtilizationEventsForNotification());
                }
                if (cwm3 != null) {
                    cueList.addAll(cwm3.getCreditUtilizationEvents());
                    notificationCueList.addAll(cwm3.getCreditUtilizationEventsForNotification());
                }
                // Merging matches the unmasked take: the first non-null leg carries the combined
                // status, the merged events and the error of the leg that failed.
                cwm = (cwm1 != null) ? cwm1 : ((cwm2 != null) ? cwm2 : ((cwm3 != null) ? cwm3 : CreditLimitFactory.newCreditWorkflowMessage()));
                cwm.setStatus(isSuccess(cwm1) && isSuccess(cwm2) && isSuccess(cwm3) ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
                cwm.setCreditUtilizationEvents(cueList);
                cwm.getCreditUtilizationEventsForNotification().addAll(notificationCueList);
                if (errorCode != null) {
                    cwm.setErrorCode(errorCode);
                    cwm.setErrorDescription(errorDescription);
                }
            }
            // Guarantees a message, so the attribution, subscription reset and publication below
            // also run when no leg ran. The unmasked take publishes nothing in that case.
            if (cwm == null) {
                cwm = CreditLimitFactory.newCreditWorkflowMessage();
                cwm.setStatus(MessageStatus.SUCCESS);
            }
            if (cwm != null) {
                // The result is attributed to the masking maker's organization and legal entity,
                // with the taker's trading party for that organization. It is not attributed to
                // the real organization whose legal entity was charged.
                cwm.setOrganization(maskingMakerOrg);
                cwm.setLegalEntity(maskingMakerLe);
                cwm.setTradingParty(maskingOrgTpForTaker);
                cwm.setTradingPartyOrganization(takerOrg);
                cwm.setCreditLimitCollectionMap(dealingLimits);
                CreditDealingLimitSubscriptionInfo subscriptionInfo = cuCache.getCreditDealingLimitSubInfo(legalEntity1, legalEntity2, isLe1Maker);
                if (subscriptionInfo != null)
                    subscriptionInfo.resetLastUpdatedTime();

                //on failure, refresh the credit limits in case of partial decrements
                if (!result && dealingLimits != null) {
                    for (Map.Entry<IdcDate, DealingLimitCollection> entry : dealingLimits.entrySet()) {
                        IdcDate date = entry.getKey();
                        // The refresh passes true rather than isLe1Maker because maskingMakerLe,
                        // given first, was already chosen as the maker side above.
                        DealingLimitCollection newDealingLimits = cuManager.getAvailableBilateralCreditLimitCollection(maskingMakerLe, takerLe, date, true);
                        cwm.addCreditLimitCollection(newDealingLimits, date);
                    }
                }
                if (cwm.getEvent() == null) {
                    cwm.setEvent(CreditMessageEvent.USE);
                }
                sendCreditUpdates(cwm, cwm.getTradingParty(), cwm.getTradingPartyOrganization());
            }
        }
        catch (Exception e) {
            // Failures are logged with both original legal entities and returned as an error
            // message. Legs already taken are left as they are and nothing is published.
            log.warn(new StringBuilder(200).append("BCWM.takeMaskedOrgBilateralCredit : le1=").append(legalEntity1).append(",le2=").append(legalEntity2).toString(), e);
            return CreditUtilC.getCreditWorkflowMessageWithError(null, e.getMessage());
        }
        if (cwm == null) {
            cwm = CreditLimitFactory.newCreditWorkflowMessage();
            cwm.setStatus(MessageStatus.SUCCESS);
        }
        return cwm;
    }

    /**
     * Takes one bilateral leg. First, le1's organization's credit toward org2; then le2's
     * organization's credit toward org1. Each side is taken only when cuCache reports credit
     * enabled for that organization and trading party. The second side runs only after the first
     * passed, and its failure reverses the first. For two entities of one organization, it returns
     * null with nothing taken.
     */
    private CreditWorkflowMessage takeBilateralCreditBetweenLegalEntities(LegalEntity le1, LegalEntity le2, Trade trade, Map<IdcDate, DealingLimitCollection> dealingLimits, boolean isLe1Maker, boolean excessCreditUtilizationAllowed, boolean checkSuspendedStatus) {
        CreditWorkflowMessage cwm = null;
        try {
            Organization org1 = le1.getOrganization();
            Organization org2 = le2.getOrganization();

            //allow same company trades
            if (org1.isSameAs(org2)) {
                return cwm;
            }

            TradingParty org1TpForLe2 = le2.getTradingParty(org1);
            TradingParty org2TpForLe1 = le1.getTradingParty(org2);
            if ((org1TpForLe2 == null) || (org2TpForLe1 == null)) {
                //creditLimit(le,tp) could not be obtained
                return CreditUtilC.getCreditWorkflowMessageWithError(cwm, "INVALID_TRADING_PARTY");
            }
            // A side with credit off gets no take and a null message. For example, with org1 off,
            // cwm1 stays null, and the gate on the second side is then decided by isSuccess on
            // that null.
            boolean isOrg1CreditOn = cuCache.isCreditEnabled(org1, org1TpForLe2);
            boolean isOrg2CreditOn = cuCache.isCreditEnabled(org2, org2TpForLe1);
            CreditWorkflowMessage cwm1 = null;
            CreditWorkflowMessage cwm2 = null;
            String errorCode = null;
            String errorDescription = null;
            Collection<CreditUtilizationEvent> allEvents = new HashSet<CreditUtilizationEvent>(4);
            if (isOrg1CreditOn) {
                cwm1 = takeCredit(trade, le1, org2, org1TpForLe2, excessCreditUtilizationAllowed, false, true, dealingLimits, isLe1Maker, checkSuspendedStatus);
                // Only successful sides contribute notification events, so a failed or reversed
                // take announces no utilization.
                if ((cwm1 != null) && isSuccess(cwm1))
                    allEvents.addAll(cwm1.getCreditUtilizationEventsForNotification());
            }
            if (isSuccess(cwm1) && isOrg2CreditOn) {
                cwm2 = takeCredit(trade, le2, org1, org2TpForLe1, excessCreditUtilizationAllowed, false, true, dealingLimits, !isLe1Maker, checkSuspendedStatus);
                // The reversal is guarded by cwm1 being non-null. When org1 had credit off there
                // is nothing to undo, and only the error is recorded.
                if (!isSuccess(cwm2) && (cwm1 != null)) {
                    errorCode = getErrorCode(cwm2);
                    errorDescription = getErrorDescription(cwm2);
                    //reverse the le1 credit
                    undoCredit(trade, le1, org2, org1TpForLe2, false, true, dealingLimits, isLe1Maker, false);
                }
                if (cwm2 != null && isSuccess(cwm2)) {
                    allEvents.addAll(cwm2.getCreditUtilizationEventsForNotification());
                }
            } else {
                // This branch also runs when the first side passed but org2 has credit off, and
                // error fields are copied from cwm1 then too. They are applied below only when the
                // copied code is non-null.
                errorCode = getErrorCode(cwm1);
                errorDescription = getErrorDescription(cwm1);
            }
            // Example: org1 on and failed gives cwm1 carrying FAILURE and its own error. org1
            // passed and org2 failed gives cwm1 carrying FAILURE with cwm2's error, after the le1
            // take has been undone.
            cwm = (cwm1 != null) ? cwm1 : ((cwm2 != null) ? cwm2 : CreditLimitFactory.newCreditWorkflowMessage());
            cwm.setStatus(isSuccess(cwm1) && isSuccess(cwm2) ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
            if (errorCode != null) {
                cwm.setErrorCode(errorCode);
                cwm.setErrorDescription(errorDescription);
            }
            // Notification events replace the carrier's collection only on success. A failed leg
            // keeps whatever notification events its own message held.
            if (cwm != null && isSuccess(cwm)) {
                cwm.setCreditUtilizationEventsForNotification(allEvents);
            }
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200).append("BCWM.takeBilateralCreditBetweenLegalEntities : le1=").append(le1).append(",le2=").append(le2).toString(), e);
            return CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
        }
        return cwm;
    }


    /**
     * A Bilateral credit undo releases credit for both legal entities between organizations of both legal entities and vice versa
     */
    public CreditWorkflowMessage undoBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade, boolean sendCreditUtilizationUpdates) {
        // With sendCreditUtilizationUpdates false, no dealing-limit map is built and nothing is
        // published. The prime-broker cover paths use this to clear old utilization before taking
        // it again.
        if (!validateBilateralCredit(le1, le2, trade, "undoBilateralCredit")) {
            CreditWorkflowMessage cwm = CreditLimitFactory.newCreditWorkflowMessage();
            CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            return cwm;
        }
        if (sendCreditUtilizationUpdates) {
            return undoBilateralCredit(le1, le2, trade, true, initializeDealingLimits(le1, le2, trade));
        }
        return undoBilateralCredit(le1, le2, trade, false, null);
    }

    /**
     * @see #undoBilateralCredit(LegalEntity,LegalEntity,Trade)
     */
    @Override
    public CreditWorkflowMessage undoBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        if (!validateBilateralCredit(le1, le2, trade, "undoBilateralCredit")) {
            CreditWorkflowMessage cwm = CreditLimitFactory.newCreditWorkflowMessage();
            CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            return cwm;
        }
        // This overload always publishes, using a fresh dealing-limit map for the trade.
        return undoBilateralCredit(le1, le2, trade, true, initializeDealingLimits(le1, le2, trade));
    }

    /**
     * Reverses credit by walking the trade's workflow states and undoing one leg per credit limit
     * workflow state. It releases the legs recorded on the trade rather than working out
     * prime-broker or masked routing again. Maker orientation is taken from the trade's cptyA. cwm
     * and result hold only the last leg's outcome, while notification events gather every
     * successful leg.
     */
    private CreditWorkflowMessage undoBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade, boolean sendUpdates, Map<IdcDate, DealingLimitCollection> dealingLimits) {
        CreditWorkflowMessage cwm = null;
        boolean result = false;
        boolean isCreditWorkflowstate = false;
        try {
            Organization org1 = le1.getOrganization();
            Organization org2 = le2.getOrganization();
            TradingParty org1TpForLe2 = le2.getTradingParty(org1);
            // A null taker means the trade's cptyA matches neither legal entity. The undo stops
            // before any credit is touched.
            LegalEntity takerLe = CreditUtilC.getCptyAFromTrade(le1, le2, trade);
            if (takerLe == null) {
                log.info(new StringBuilder(200).append("BCWM.undoBilateralCredit : cptyA of trade is modified. le1=").append(le1).append(" ,le2=").append(le2).toString());
                return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");
            }
            // Example: if cptyA is le2, takerLe is le2 and isLe1Maker is true. If cptyA is le1,
            // isLe1Maker is false.
            boolean isLe1Maker = !le1.isSameAs(takerLe);
            Collection workflowStates = trade.getWorkflowStateMap().getWorkflowStates();
            Collection<CreditUtilizationEvent> allEvents = new HashSet<CreditUtilizationEvent>();
            for (Object workflowState : workflowStates) {
                WorkflowState ws = (WorkflowState) workflowState;
                if (ws instanceof CreditLimitWorkflowState) {
                    isCreditWorkflowstate = true;
                    CreditLimitWorkflowState clws = (CreditLimitWorkflowState) ws;
                    TradingParty tp = clws.getTradingParty();
                    LegalEntity le = clws.getLegalEntity();
                    // The provider flag for each recorded leg is derived from the state against
                    // the taker and then the maker. With isLe1Maker true the call receives le2,
                    // then le1.
                    boolean isLeCreditProvider = CreditUtilC.isCreditProviderLeMaker(clws, (isLe1Maker ? le2 : le1), (isLe1Maker ? le1 : le2));
                    // The undo acts for the state's own legal entity against the organization of
                    // the state's trading party. Legs taken for brokers, or for a real
                    // organization's legal entity, are therefore reversed under those identities.
                    cwm = undoCredit(trade, le, tp.getLegalEntityOrganization(), tp, false, true, dealingLimits, isLeCreditProvider, false);
                    result = isSuccess(cwm);
                    if (cwm != null && result)
                        allEvents.addAll(cwm.getCreditUtilizationEventsForNotification());
                }
            }
            if (cwm != null) {
                cwm.setCreditUtilizationEventsForNotification(allEvents);
                // Only with sendUpdates true is the message attributed to le1's side, refreshed
                // and published, with REMOVE as the default event. The silent variant returns the
                // last leg's message carrying the gathered notification events.
                if (sendUpdates) {
                    cwm.setOrganization(org1);
                    cwm.setLegalEntity(le1);
                    cwm.setTradingParty(org1TpForLe2);
                    cwm.setTradingPartyOrganization(org2);
                    cwm.setCreditLimitCollectionMap(dealingLimits);
                    CreditDealingLimitSubscriptionInfo subscriptionInfo = cuCache.getCreditDealingLimitSubInfo(le1, le2, isLe1Maker);
                    if (subscriptionInfo != null)
                        subscriptionInfo.resetLastUpdatedTime();
                    if (dealingLimits != null) {
                        // Unlike the take, limits are re-read for every date after an undo,
                        // whether or not it succeeded, since released credit changes what is
                        // available.
                        for (Map.Entry<IdcDate, DealingLimitCollection> entry : dealingLimits.entrySet()) {
                            IdcDate date = entry.getKey();
                            DealingLimitCollection newDealingLimits = cuManager.getAvailableBilateralCreditLimitCollection(le1, le2, date, isLe1Maker);
                            cwm.addCreditLimitCollection(newDealingLimits, date);
                        }
                    }
                    if (cwm.getEvent() == null) {
                        cwm.setEvent(CreditMessageEvent.REMOVE);
                    }
                    sendCreditUpdates(cwm, cwm.getTradingParty(), cwm.getTradingPartyOrganization());
                }
            }
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200).append("BCWM.undoBilateralCredit : le1=").append(le1).append(",le2=").append(le2).toString(), e);
            return CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
        }
        // With no message at all, status follows result. A trade without any credit limit workflow
        // state gives FAILURE plus the CREDIT_LIMIT_WORKFLOW_STATE_UNAVAILABLE error, so undoing a
        // trade that never took credit reports failure.
        if (cwm == null) {
            cwm = CreditLimitFactory.newCreditWorkflowMessage();
            cwm.setStatus(result ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
            if (!isCreditWorkflowstate)
                cwm.addError("CREDIT_LIMIT_WORKFLOW_STATE_UNAVAILABLE");
        }
        return cwm;
    }

    /**
     * Reverses one bilateral leg taken by takeBilateralCreditBetweenLegalEntities, using the same
     * credit-enabled checks so that only sides that could have been taken are undone. Unlike the
     * take, the two sides are undone independently: the second runs even if the first fails.
     * isCreditProviderLeMaker is passed for le1 and negated for le2, matching the take's flags.
     */
    private CreditWorkflowMessage undoBilateralCreditBetweenLegalEntities(LegalEntity le1, LegalEntity le2, Trade trade, Map<IdcDate, DealingLimitCollection> dealingLimits, boolean isCreditProviderLeMaker) {
        CreditWorkflowMessage cwm = null;
        try {
            Organization org1 = le1.getOrganization();
            Organization org2 = le2.getOrganization();
            //allow same company trades
            if (org1.isSameAs(org2)) {
                return cwm;
            }
            TradingParty org1TpForLe2 = le2.getTradingParty(org1);
            TradingParty org2TpForLe1 = le1.getTradingParty(org2);

            boolean isOrg1CreditOn = cuCache.isCreditEnabled(org1, org1TpForLe2);
            boolean isOrg2CreditOn = cuCache.isCreditEnabled(org2, org2TpForLe1);

            CreditWorkflowMessage cwm1 = null;
            CreditWorkflowMessage cwm2 = null;
            if (isOrg1CreditOn) {
                cwm1 = undoCredit(trade, le1, org2, org1TpForLe2, false, true, dealingLimits, isCreditProviderLeMaker, false);
            }
            if (isOrg2CreditOn) {
                cwm2 = undoCredit(trade, le2, org1, org2TpForLe1, false, true, dealingLimits, !isCreditProviderLeMaker, false);
            }
            cwm = (cwm1 != null) ? cwm1 : ((cwm2 != null) ? cwm2 : CreditLimitFactory.newCreditWorkflowMessage());
            // Status is SUCCESS only when both side results pass isSuccess. Every caller in this
            // class ignores the returned message and relies on the undo's effect alone.
            cwm.setStatus(isSuccess(cwm1) && isSuccess(cwm2) ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200).append("BCWM.undoBilateralCreditBetweenLegalEntities : le1=").append(le1).append(",le2=").append(le2).toString(), e);
            return CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
        }
        return cwm;
    }

    /**
     * Re-applies credit for every credit limit workflow state on the trade, after validating the
     * pair, with a fresh dealing-limit map.
     */
    @Override
    public CreditWorkflowMessage updateBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        if (!validateBilateralCredit(le1, le2, trade, "updateBilateralCredit")) {
            CreditWorkflowMessage cwm = CreditLimitFactory.newCreditWorkflowMessage();
            CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            return cwm;
        }
        return updateBilateralCredit(le1, le2, trade, initializeDealingLimits(le1, le2, trade));
    }

    /**
     * Calls updateCredit for each credit limit workflow state on the trade and fails overall if
     * any call fails; the undo keeps only the last outcome instead. The returned message is the
     * last state's, attributed to le1's side. If workflow states exist but none is a credit state,
     * no call is made and a fresh SUCCESS message is returned.
     */
    private CreditWorkflowMessage updateBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade, Map<IdcDate, DealingLimitCollection> dealingLimits) {
        CreditWorkflowMessage cwm = null;
        boolean result;
        try {
            Organization org1 = le1.getOrganization();
            Organization org2 = le2.getOrganization();
            //allow same company trades
            if (org1.isSameAs(org2)) {
                return cwm;
            }
            TradingParty org1TpForLe2 = le2.getTradingParty(org1);
            TradingParty org2TpForLe1 = le1.getTradingParty(org2);
            if ((org1TpForLe2 == null) || (org2TpForLe1 == null)) {
                //creditLimit(le,tp) could not be obtained
                return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");
            }
            // As in the take, maker orientation comes from isCreditProviderLeMaker on the trade,
            // not from cptyA as in the undo.
            boolean isLe1Maker = CreditUtilC.isCreditProviderLeMaker(trade, le1);

            Collection workflowStates = trade.getWorkflowStateMap().getWorkflowStates();
            // result starts true only when the trade has at least one workflow state. An empty
            // collection leaves it false, so the fresh message returned is marked FAILURE.
            result = workflowStates != null && !workflowStates.isEmpty();
            Collection<CreditUtilizationEvent> allEvents = new HashSet<CreditUtilizationEvent>();
            for (Object workflowState : workflowStates) {
                WorkflowState ws = (WorkflowState) workflowState;
                if (ws instanceof CreditLimitWorkflowState) {
                    CreditLimitWorkflowState clws = (CreditLimitWorkflowState) ws;
                    TradingParty tp = clws.getTradingParty();
                    LegalEntity le = clws.getLegalEntity();
                    boolean isLeCreditProvider = CreditUtilC.isCreditProviderLeMaker(clws, isLe1Maker ? le2 : le1, isLe1Maker ? le1 : le2);
                    cwm = updateCredit(trade, le, tp, false, true, dealingLimits, isLeCreditProvider, false);
                    if (!isSuccess(cwm))
                        result = false;
                    else if (cwm != null) {
                        allEvents.addAll(cwm.getCreditUtilizationEventsForNotification());
                    }
                }
            }
            // Publishing needs both a message and a dealing-limit map. No event is set here, so
            // the message keeps whatever event the last updateCredit call left on it.
            if ((cwm != null) && (dealingLimits != null)) {
                cwm.setOrganization(org1);
                cwm.setLegalEntity(le1);
                cwm.setTradingParty(org1TpForLe2);
                cwm.setTradingPartyOrganization(org2);
                cwm.setCreditLimitCollectionMap(dealingLimits);
                CreditDealingLimitSubscriptionInfo subscriptionInfo = cuCache.getCreditDealingLimitSubInfo(le1, le2, isLe1Maker);
                if (subscriptionInfo != null)
                    subscriptionInfo.resetLastUpdatedTime();
                //no matter success state, always update the credit limits in case of amendments
                for (Map.Entry<IdcDate, DealingLimitCollection> entry : dealingLimits.entrySet()) {
                    IdcDate date = entry.getKey();
                    DealingLimitCollection newDealingLimits = cuManager.getAvailableBilateralCreditLimitCollection(le1, le2, date, isLe1Maker);
                    cwm.addCreditLimitCollection(newDealingLimits, date);
                }
                cwm.setCreditUtilizationEventsForNotification(allEvents);
                sendCreditUpdates(cwm, cwm.getTradingParty(), cwm.getTradingPartyOrganization());
            }
        } catch (Exception e) {
            log.warn(new StringBuilder(200).append("BCWM.updateBilateralCredit : le1=").append(le1).append(",le2=").append(le2).toString(), e);
            return CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
        }
        if (cwm == null) {
            cwm = CreditLimitFactory.newCreditWorkflowMessage();
        }
        // The aggregated result overrides whatever status the last state's message carried.
        cwm.setStatus(result ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
        return cwm;
    }

    /**
     * A trade with a prime-broker cover trade is taken again through the cover path, which first
     * undoes the old utilization silently. Any other trade has its amount updated on each recorded
     * credit state.
     */
    @Override
    public CreditWorkflowMessage updateBilateralCreditUtilizationAmount(LegalEntity le1, LegalEntity le2, Trade trade) {
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("BCWM.updateBilateralCreditUtilizationAmount : invoked for le1=").append(le1).append(" ,le2=").append(le2).toString());
        if (!validateBilateralCredit(le1, le2, trade, "updateBilateralCreditUtilizationAmount")) {
            CreditWorkflowMessage cwm = CreditLimitFactory.newCreditWorkflowMessage();
            CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            return cwm;
        }
        //prime broker cover trades are updated through the pb cover path. Otherwise, update all legs that have credit workflow states attached.
        Trade pbCoverTrade = CreditUtilC.getPrimeBrokerCoverTrade(trade);
        if (pbCoverTrade != null)
            return updateBilateralPBCoverCreditUtilizationAmount(le1, le2, trade, false, initializeDealingLimits(le1, le2, trade), pbCoverTrade, true);
        return updateBilateralCreditUtilizationAmount(le1, le2, trade, initializeDealingLimits(le1, le2, trade));
    }

    /**
     * Runs the same loop as updateBilateralCredit but calls updateCreditUtilizationAmount. It
     * publishes whenever a message exists, and refreshes limits only when the map is non-null.
     */
    private CreditWorkflowMessage updateBilateralCreditUtilizationAmount(LegalEntity le1, LegalEntity le2, Trade trade, Map<IdcDate, DealingLimitCollection> dealingLimits) {
        CreditWorkflowMessage cwm = null;
        boolean result;
        try {
            Organization org1 = le1.getOrganization();
            Organization org2 = le2.getOrganization();
            //allow same company trades
            if (org1.isSameAs(org2)) {
                return cwm;
            }
            TradingParty org1TpForLe2 = le2.getTradingParty(org1);
            TradingParty org2TpForLe1 = le1.getTradingParty(org2);
            if ((org1TpForLe2 == null) || (org2TpForLe1 == null)) {
                //creditLimit(le,tp) could not be obtained
                return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");
            }
            boolean isLe1Maker = CreditUtilC.isCreditProviderLeMaker(trade, le1);
            Collection workflowStates = trade.getWorkflowStateMap().getWorkflowStates();
            result = workflowStates != null && !workflowStates.isEmpty();
            Collection<CreditUtilizationEvent> allEvents = new HashSet<CreditUtilizationEvent>();
            for (Object workflowState : workflowStates) {
                WorkflowState ws = (WorkflowState) workflowState;
                if (ws instanceof CreditLimitWorkflowState) {
                    CreditLimitWorkflowState clws = (CreditLimitWorkflowState) ws;
                    TradingParty tp = clws.getTradingParty();
                    LegalEntity le = clws.getLegalEntity();
                    boolean isLeCreditProvider = CreditUtilC.isCreditProviderLeMaker(clws, isLe1Maker ? le2 : le1, isLe1Maker ? le1 : le2);
                    cwm = updateCreditUtilizationAmount(trade, le, tp, false, true, dealingLimits, isLeCreditProvider, false);
                    if (!isSuccess(cwm))
                        result = false;
                    else if (cwm != null) {
                        allEvents.addAll(cwm.getCreditUtilizationEventsForNotification());
                    }
                }
            }
            if (cwm != null) {
                cwm.setOrganization(org1);
                cwm.setLegalEntity(le1);
                cwm.setTradingParty(org1TpForLe2);
                cwm.setTradingPartyOrganization(org2);
                cwm.setCreditLimitCollectionMap(dealingLimits);
                CreditDealingLimitSubscriptionInfo subscriptionInfo = cuCache.getCreditDealingLimitSubInfo(le1, le2, isLe1Maker);
                if (subscriptionInfo != null)
                    subscriptionInfo.resetLastUpdatedTime();
                if (dealingLimits != null) {
                    for (Map.Entry<IdcDate, DealingLimitCollection> entry : dealingLimits.entrySet()) {
                        IdcDate date = entry.getKey();
                        DealingLimitCollection newDealingLimits = cuManager.getAvailableBilateralCreditLimitCollection(le1, le2, date, isLe1Maker);
                        cwm.addCreditLimitCollection(newDealingLimits, date);
                    }
                }
                cwm.setCreditUtilizationEventsForNotification(allEvents);
                sendCreditUpdates(cwm, cwm.getTradingParty(), cwm.getTradingPartyOrganization());
            }
        } catch (Exception e) {
            log.warn(new StringBuilder(200).append("BCWM.updateBilateralCreditUtilizationAmount : le1=").append(le1).append(",le2=").append(le2).toString(), e);
            return CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
        }
        if (cwm == null) {
            cwm = CreditLimitFactory.newCreditWorkflowMessage();
        }
        cwm.setStatus(result ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
        return cwm;
    }

    /**
     * Update available prime broker credit against notional amount of other leg of cover trade in other org
     */
    private CreditWorkflowMessage updateBilateralPBCoverCreditUtilizationAmount(LegalEntity le1, LegalEntity le2, Trade trade, boolean processMultiFill, Map<IdcDate, DealingLimitCollection> dealingLimits, Trade pbCoverTrade, boolean sendUpdate) {
        // Outside multi-fill processing, it first undoes the old credit silently and takes credit
        // again only if that undo succeeded. In multi-fill processing the caller has already
        // undone the original trade once. The new take passes true for
        // excessCreditUtilizationAllowed and false for checkSuspendedStatus, whatever the original
        // take used.
        CreditWorkflowMessage cwm = null;
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("BCWM.updateBilateralPBCoverCreditUtilizationAmount : invoked for le1=").append(le1).append(" ,le2=").append(le2).toString());
        try {
            LegalEntity takerLe = CreditUtilC.getCptyAFromTrade(le1, le2, trade);
            if (takerLe == null) {
                log.info(new StringBuilder(200).append("BCWM.updateBilateralPBCoverCreditUtilizationAmount : cptyA of trade is modified. le1=").append(le1).append(" ,le2=").append(le2).toString());
                return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");
            }
            // Maker orientation comes from cptyA: the entity that is not the taker is the maker.
            // Only the maker's organization is checked for masking.
            boolean isLe1Maker = !le1.isSameAs(takerLe);
            LegalEntity makerLe = isLe1Maker ? le1 : le2;
            Organization maskedMakerOrg = CreditUtilC.getMaskedOrganization((isLe1Maker ? le1.getOrganization() : le2.getOrganization()));
            Organization takerOrg = takerLe.getOrganization();
            Organization makerOrg = makerLe.getOrganization();

            Collection<CreditUtilizationEvent> allEvents = new HashSet<CreditUtilizationEvent>();
            CreditWorkflowMessage undoCwm = null;
            if (!processMultiFill) {
                //if this wasn't called from updateMultiFill, first undo the old credit utilization on both sides
                undoCwm = undoBilateralCredit(le1, le2, trade, false);      // no updates for the intermediate undo
                // Events released by the undo are kept, so the final publication reports both the
                // release and the new take.
                if (undoCwm != null && isSuccess(undoCwm))
                    allEvents.addAll(undoCwm.getCreditUtilizationEventsForNotification());
            }
            // With processMultiFill false and a failed undo, no new take is made and cwm stays
            // null.
            if (processMultiFill || isSuccess(undoCwm)) {
                if (maskedMakerOrg != null) {
                    //masked maker org
                    LegalEntity maskedOrgLe = CreditUtilC.getDefaultlegalEntity(maskedMakerOrg);
                    //in case of masked org trades, counter-trade is not sent to the LP. So take the trading parties from masking org perspective.
                    TradingParty takerTpForMaskingOrg = makerLe.getTradingParty(takerOrg);
                    TradingParty maskingOrgTpForTaker = takerLe.getTradingParty(makerOrg);
                    if ((takerTpForMaskingOrg == null) || (maskingOrgTpForTaker == null)) {
                        //creditLimit(le,tp) could not be obtained
                        return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");
                    }
                    TradingParty maskingMakerPbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(maskingOrgTpForTaker);
                    // takerPrimeBroker prefers the prime-broker credit trading party and falls
                    // back to the plain prime-broker trading party. It only gates the call:
                    // takerPbTp from CreditUtilC is what the take receives.
                    TradingParty takerPrimeBroker = takerTpForMaskingOrg.getPrimeBrokerCreditTradingParty() != null ? takerTpForMaskingOrg.getPrimeBrokerCreditTradingParty() : takerTpForMaskingOrg.getPrimeBrokerTradingParty();
                    TradingParty takerPbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(takerTpForMaskingOrg);

                    if (takerPrimeBroker == null) {
                        log.warn(new StringBuilder(200).append("BCWM.updateBilateralPBCoverCreditUtilizationAmount : Taker prime broker is null. le1=").append(le1).append(" ,le2=").append(le2).toString());
                        return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");
                    }
                    // Credit is taken against the trade's registered object when it has one,
                    // otherwise against the trade itself. The masked organization's default legal
                    // entity is passed as the maker, with isMakerOrg true.
                    cwm = takePBCoverBilateralCredit(takerLe, maskedOrgLe, true, takerTpForMaskingOrg, maskingOrgTpForTaker, takerPbTp, maskingMakerPbTp, (trade.getRegisteredObject() == null ? trade : (Trade) trade.getRegisteredObject()), pbCoverTrade, dealingLimits, true, false);
                }
                //maker org is not masked
                else {
                    // Unmasked maker: the same checks run with makerLe's own trading parties, and
                    // isMakerOrg is false. This lets takePBCoverBilateralCredit use its one-sided
                    // legs when at most one side has a broker.
                    TradingParty takerTpForMaker = makerLe.getTradingParty(takerOrg);
                    TradingParty makerTpForTaker = takerLe.getTradingParty(makerOrg);
                    if ((takerTpForMaker == null) || (makerTpForTaker == null)) {
                        //creditLimit(le,tp) could not be obtained
                        return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");
                    }

                    TradingParty takerPrimeBroker = takerTpForMaker.getPrimeBrokerCreditTradingParty() != null ? takerTpForMaker.getPrimeBrokerCreditTradingParty() : takerTpForMaker.getPrimeBrokerTradingParty();
                    TradingParty takerPbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(takerTpForMaker);
                    TradingParty makerPbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(makerTpForTaker);

                    if (takerPrimeBroker == null) {
                        log.warn(new StringBuilder(200).append("BCWM.updateBilateralPBCoverCreditUtilizationAmount: Taker prime broker is null. le1=").append(le1).append(" ,le2=").append(le2).toString());
                        return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");
                    }
                    cwm = takePBCoverBilateralCredit(takerLe, makerLe, false, takerTpForMaker, makerTpForTaker, takerPbTp, makerPbTp, (trade.getRegisteredObject() == null ? trade : (Trade) trade.getRegisteredObject()), pbCoverTrade, dealingLimits, true, false);
                }
            }
            if (cwm != null && isSuccess(cwm)) {
                allEvents.addAll(cwm.getCreditUtilizationEventsForNotification());
            }

            // Multi-fill callers pass sendUpdate false so that one publication covers every fill.
            // Otherwise the message is attributed to the maker side and tagged
            // UPDATE_PBCOVER_AMOUNT, overriding any event a leg set.
            if (sendUpdate && cwm != null) {
                cwm.setOrganization(makerOrg);
                cwm.setLegalEntity(makerLe);
                // The trading party is looked up again from the taker for the maker organization.
                // For a masked maker this is the masking organization's trading party.
                cwm.setTradingParty(takerLe.getTradingParty(makerOrg));
                cwm.setTradingPartyOrganization(takerOrg);
                cwm.setCreditLimitCollectionMap(dealingLimits);
                CreditDealingLimitSubscriptionInfo subscriptionInfo = cuCache.getCreditDealingLimitSubInfo(le1, le2, isLe1Maker);
                if (subscriptionInfo != null)
                    subscriptionInfo.resetLastUpdatedTime();
                if (dealingLimits != null) {
                    for (Map.Entry<IdcDate, DealingLimitCollection> entry : dealingLimits.entrySet()) {
                        IdcDate date = entry.getKey();
                        DealingLimitCollection newDealingLimits = cuManager.getAvailableBilateralCreditLimitCollection(le1, le2, date, isLe1Maker);
                        cwm.addCreditLimitCollection(newDealingLimits, date);
                    }
                }
                cwm.setCreditUtilizationEventsForNotification(allEvents);
                cwm.setEvent(CreditMessageEvent.UPDATE_PBCOVER_AMOUNT);
                sendCreditUpdates(cwm, cwm.getTradingParty(), cwm.getTradingPartyOrganization());
            }
        } catch (Exception e) {
            log.warn(new StringBuilder(200).append("BCWM.updateBilateralPBCoverCreditUtilizationAmount : le1=").append(le1).append(",le2=").append(le2).toString(), e);
            return CreditUtilC.getCreditWorkflowMessageWithError(null, e.getMessage());
        }
        if (cwm == null) {
            cwm = CreditLimitFactory.newCreditWorkflowMessage();
            cwm.setStatus(MessageStatus.SUCCESS);
        }
        return cwm;
    }

    private CreditWorkflowMessage takePBCoverBilateralCredit(LegalEntity takerLe, LegalEntity makerLe, boolean isMakerOrg, TradingParty takerTpForMaker, TradingParty makerTpForTaker, TradingParty takerPbTp, TradingParty makerPbTp, Trade trade, Trade pbCoverTrade, Map<IdcDate, DealingLimitCollection> dealingLimits, boolean excessCreditUtilizationAllowed, boolean checkSuspendedStatus) {
        // Takes credit for a trade split across two trades. The maker's own legs use pbCoverTrade
        // with maker flag true, the taker's own legs use trade with maker flag false, and broker
        // legs vary by case. Which legs run depends on isMakerOrg and on which of makerPbTp and
        // takerPbTp is present. Every case stops at the first failed leg and undoes the earlier
        // ones with the same trade, organization, trading party and flag.
        CreditWorkflowMessage cwm = null;
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("BCWM.takePBCoverBilateralCredit : invoked for takerLe=").append(takerLe).append(" ,makerLe=").append(makerLe).toString());
        try {
            boolean isMakerPrimeBrokerCreditEnabled = makerPbTp != null;
            boolean isTakerPrimeBrokerCreditEnabled = takerPbTp != null;
            boolean isBothPrimeBrokerCreditEnabled = isMakerPrimeBrokerCreditEnabled && isTakerPrimeBrokerCreditEnabled;

            //1. Non-masked maker where at most one side has prime broker credit
            if (!isMakerOrg && (makerPbTp == null || takerPbTp == null)) {
                // No broker on either side: the taker's credit toward the maker organization on
                // the trade, then the maker's credit toward the taker organization on the cover
                // trade. The taker leg is undone if the maker leg fails.
                if (!isTakerPrimeBrokerCreditEnabled && !isMakerPrimeBrokerCreditEnabled) {
                    CreditWorkflowMessage cwm2 = null;
                    Organization takerOrg = takerLe.getOrganization();
                    Organization makerOrg = makerLe.getOrganization();
                    CreditWorkflowMessage cwm1 = takeCredit(trade, takerLe, makerOrg, takerTpForMaker, excessCreditUtilizationAllowed, false, true, dealingLimits, false, checkSuspendedStatus);
                    if (isSuccess(cwm1)) {
                        cwm2 = takeCredit(pbCoverTrade, makerLe, takerOrg, makerTpForTaker, excessCreditUtilizationAllowed, false, true, dealingLimits, true, checkSuspendedStatus);
                        if (!isSuccess(cwm2) && (cwm1 != null)) {
                            //reverse the taker credit
                            undoCredit(trade, takerLe, makerOrg, takerTpForMaker, false, true, dealingLimits, false, false);
                        }
                    }
                    Set<CreditUtilizationEvent> cueList = new HashSet<CreditUtilizationEvent>(4);
                    Set<CreditUtilizationEvent> notificationCueList = new HashSet<CreditUtilizationEvent>(4);
                    if (cwm1 != null) {
                        cueList.addAll(cwm1.getCreditUtilizationEvents());
                        notificationCueList.addAll(cwm1.getCreditUtilizationEventsForNotification());
                    }
                    if (cwm2 != null) {
                        cueList.addAll(cwm2.getCreditUtilizationEvents());
                        notificationCueList.addAll(cwm2.getCreditUtilizationEventsForNotification());
                    }
                    // The first non-null message carries the combined status. Here notification
                    // events replace the carrier's collection rather than being appended, unlike
                    // the unmasked take.
                    cwm = (cwm1 != null) ? cwm1 : ((cwm2 != null) ? cwm2 : CreditLimitFactory.newCreditWorkflowMessage());
                    cwm.setStatus(isSuccess(cwm1) && isSuccess(cwm2) ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
                    cwm.setCreditUtilizationEvents(cueList);
                    cwm.setCreditUtilizationEventsForNotification(notificationCueList);
                } else {
                    CreditWorkflowMessage cwm1 = null;
                    CreditWorkflowMessage cwm2 = null;
                    CreditWorkflowMessage cwm3 = null;
                    Organization takerOrg = takerLe.getOrganization();
                    Organization makerOrg = makerLe.getOrganization();
                    // Taker routed, in order. First, the taker against its broker on the trade.
                    // Second, the maker against the taker organization on the cover trade. Third,
                    // the taker's broker against the maker organization on the cover trade,
                    // through the maker's trading party for that broker organization.
                    if (isTakerPrimeBrokerCreditEnabled) {
                        cwm1 = takeCredit(trade, takerLe, takerPbTp.getLegalEntityOrganization(), takerPbTp, false, true, dealingLimits, false);
                        if (CreditLimit.creditCalcLog.isDebugEnabled())
                            CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takePBCoverBilateralCredit : Le1 PB enabled. Finished take credit for ", trade, takerLe, takerPbTp, false, cwm1));
                        boolean result = isSuccess(cwm1);
                        if (result) {
                            cwm2 = takeCredit(pbCoverTrade, makerLe, takerOrg, makerTpForTaker, excessCreditUtilizationAllowed, false, true, dealingLimits, true, checkSuspendedStatus);
                            if (CreditLimit.creditCalcLog.isDebugEnabled())
                                CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takePBCoverBilateralCredit : Le1 PB enabled. Finished take credit for ", trade, makerLe, makerPbTp, true, cwm2));
                            result = isSuccess(cwm2);
                            if (result) {
                                TradingParty pb1TpForMaker = makerLe.getTradingParty(takerPbTp.getLegalEntityOrganization());
                                // Without the maker's trading party for the taker's broker
                                // organization, the third take is skipped with a warning and cwm3
                                // stays null.
                                if (pb1TpForMaker != null) {
                                    cwm3 = takeCredit(pbCoverTrade, takerPbTp.getLegalEntity(), makerOrg, pb1TpForMaker, excessCreditUtilizationAllowed, false, true, dealingLimits, false, checkSuspendedStatus);
                                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                                        CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takePBCoverBilateralCredit : Le1 PB enabled. Finished take credit for ", trade, takerPbTp.getLegalEntity(), pb1TpForMaker, false, cwm3));
                                    result = isSuccess(cwm3);
                                    if (!result) {
                                        //on unsuccessful take, undo prior takes
                                        undoCredit(trade, takerLe, takerPbTp.getLegalEntityOrganization(), takerPbTp, false, true, dealingLimits, false, false);
                                        undoCredit(pbCoverTrade, makerLe, takerOrg, makerTpForTaker, false, true, dealingLimits, true, false);
                                    }
                                } else
                                    log.warn(new StringBuilder(200).append("BCWM.takePBCoverBilateralCredit : No trading party found for makerLe=").append(makerLe).append(" in org=").append(takerPbTp.getLegalEntityOrganization()).toString());
                            } else {
                                //on unsuccessful take, undo prior take
                                undoCredit(trade, takerLe, takerPbTp.getLegalEntityOrganization(), takerPbTp, false, true, dealingLimits, false, false);
                            }
                        }
                    }
                    //else is needed because both can't be false as that case is already checked
                        else if (isMakerPrimeBrokerCreditEnabled) {
                            // the other way round
                            cwm1 = takeCredit(pbCoverTrade, makerLe, makerPbTp.getLegalEntityOrganization(), makerPbTp, excessCreditUtilizationAllowed, false, true, dealingLimits, true, checkSuspendedStatus);
                            // Maker routed, in order. First, the maker against its broker on the
                            // cover trade. Second, the taker against the maker organization on the
                            // trade. Third, the maker's broker against the taker organization on
                            // the trade, through the taker's trading party for that broker
                            // organization.
                            if (CreditLimit.creditCalcLog.isDebugEnabled())
                                CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takePBCoverBilateralCredit : Le2 PB enabled. Finished take credit for ", trade, makerLe, makerPbTp, true, cwm1));
                            boolean result = isSuccess(cwm1);
                            if (result) {
                                cwm2 = takeCredit(trade, takerLe, makerOrg, takerTpForMaker, excessCreditUtilizationAllowed, false, true, dealingLimits, false, checkSuspendedStatus);
                                if (CreditLimit.creditCalcLog.isDebugEnabled())
                                    CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takePBCoverBilateralCredit : Le2 PB enabled. Finished take credit for ", trade, takerLe, takerTpForMaker, false, cwm2));
                                result = isSuccess(cwm2);
                                if (result) {
                                    TradingParty pb2TpForTaker = takerLe.getTradingParty(makerPbTp.getLegalEntityOrganization());
                                    if (pb2TpForTaker != null) {
                                        cwm3 = takeCredit(trade, makerPbTp.getLegalEntity(), takerOrg, pb2TpForTaker, excessCreditUtilizationAllowed, false, true, dealingLimits, true, checkSuspendedStatus);
                                        if (CreditLimit.creditCalcLog.isDebugEnabled())
                                            CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takePBCoverBilateralCredit : Le2 PB enabled. Finished take credit for ", trade, makerPbTp.getLegalEntity(), pb2TpForTaker, true, cwm3));
                                        result = isSuccess(cwm3);
                                        if (!result) {
                                            //on unsuccessful take, undo prior takes
                                            undoCredit(pbCoverTrade, makerLe, makerPbTp.getLegalEntityOrganization(), makerPbTp, false, true, dealingLimits, true, false);
                                            undoCredit(trade, takerLe, makerOrg, takerTpForMaker, false, true, dealingLimits, false, false);
                                        }
                                    } else
                                        log.warn(new StringBuilder(200).append("BCWM.takePBCoverBilateralCredit : No trading party found for takerLe=").append(makerLe).append(" in org=").append(makerPbTp.getLegalEntityOrganization()).toString());
                                } else {
                                    //on unsuccessful take, undo prior take
                                    undoCredit(pbCoverTrade, makerLe, makerPbTp.getLegalEntityOrganization(), makerPbTp, false, true, dealingLimits, true, false);
                                }
                            }
                        }
                    // Merging matches case 1's plain branch: the first non-null leg carries the
                    // combined status, and notification events replace the carrier's collection.
                    Set<CreditUtilizationEvent> cueList = new HashSet<CreditUtilizationEvent>(6);
                    Set<CreditUtilizationEvent> notificationCueList = new HashSet<CreditUtilizationEvent>(6);
                    if (cwm1 != null) {
                        cueList.addAll(cwm1.getCreditUtilizationEvents());
                        notificationCueList.addAll(cwm1.getCreditUtilizationEventsForNotification());
                    }
                    if (cwm2 != null) {
                        cueList.addAll(cwm2.getCreditUtilizationEvents());
                        notificationCueList.addAll(cwm2.getCreditUtilizationEventsForNotification());
                    }
                    if (cwm3 != null) {
                        cueList.addAll(cwm3.getCreditUtilizationEvents());
                        notificationCueList.addAll(cwm3.getCreditUtilizationEventsForNotification());
                    }
                    cwm = (cwm1 != null) ? cwm1 : ((cwm2 != null) ? cwm2 : ((cwm3 != null) ? cwm3 : CreditLimitFactory.newCreditWorkflowMessage()));
                    cwm.setStatus(isSuccess(cwm1) && isSuccess(cwm2) && isSuccess(cwm3) ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
                    cwm.setCreditUtilizationEvents(cueList);
                    cwm.setCreditUtilizationEventsForNotification(notificationCueList);
                }
            } else if (!isMakerPrimeBrokerCreditEnabled && !isTakerPrimeBrokerCreditEnabled)
            //2. Configuration problem
            {
                //No credit check needed.
                log.warn(new StringBuilder(200).append("BCWM.takePBCoverBilateralCredit : PB credit for both taker and masking org is disabled. takerLe=").append(takerLe).append(",makerLe=").append(makerLe).toString());
            } else {
                //process in following order with early exit for both credit
                CreditWorkflowMessage cwm1 = null;
                // Reached when both brokers are present, masked or not, and when a masked maker
                // has exactly one broker. A masked maker with no broker ended in the logged branch
                // just above and returns a fresh SUCCESS message with no credit taken. These cases
                // take paired legs through takeBilateralCreditBetweenLegalEntities.
                CreditWorkflowMessage cwm2 = null;
                CreditWorkflowMessage cwm3 = null;
                //3. Both with Prime Broker
                if (isBothPrimeBrokerCreditEnabled) {
                    //take cover credit( counterparty PB associated with maker-org)-
                    cwm1 = takeBilateralCreditBetweenLegalEntities(makerLe, makerPbTp.getLegalEntity(), pbCoverTrade, dealingLimits, true, excessCreditUtilizationAllowed, checkSuspendedStatus);
                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                        CreditLimit.creditCalcLog.debug(CreditUtilC.getBilateralCreditWorkflowLogMessage("BCWM.takePBCoverBilateralCredit : Both PB enabled. Finished take bilateral credit for ", trade, makerLe, makerPbTp.getLegalEntity(), true, cwm1));
                    boolean result = isSuccess(cwm1);
                    if (result) {
                        //take actual trade credit
                        cwm2 = takeBilateralCreditBetweenLegalEntities(takerLe, takerPbTp.getLegalEntity(), trade, dealingLimits, false, excessCreditUtilizationAllowed, checkSuspendedStatus);
                        if (CreditLimit.creditCalcLog.isDebugEnabled())
                            CreditLimit.creditCalcLog.debug(CreditUtilC.getBilateralCreditWorkflowLogMessage("BCWM.takePBCoverBilateralCredit : Both PB enabled. Finished take bilateral credit for ", trade, takerLe, takerPbTp.getLegalEntity(), false, cwm2));
                        result = isSuccess(cwm2);
                        if (result) {
                            //check if intermediary exists.
                            if (!takerPbTp.getLegalEntityOrganization().isSameAs(makerPbTp.getLegalEntityOrganization())) {
                                // The intermediary uses each broker legal entity's trading party
                                // for the other broker organization. Without both, an info log is
                                // written and the take stands on the first two legs.
                                TradingParty takerPbTpForMaskingMakerPb = makerPbTp.getLegalEntity().getTradingParty(takerPbTp.getLegalEntityOrganization());
                                TradingParty maskingMakerPbTpForTakerPb = takerPbTp.getLegalEntity().getTradingParty(makerPbTp.getLegalEntityOrganization());
                                if ((takerPbTpForMaskingMakerPb != null) && ((maskingMakerPbTpForTakerPb != null))) {
                                    CreditWorkflowMessage cwm5 = null;
                                    // The first intermediary take is on the trade with maker flag
                                    // false, and the second is on the cover trade with true,
                                    // matching how the client legs are split. A failed second take
                                    // undoes the first.
                                    CreditWorkflowMessage cwm4 = takeCredit(trade, maskingMakerPbTpForTakerPb.getLegalEntity(), makerPbTp.getLegalEntityOrganization(), takerPbTpForMaskingMakerPb, excessCreditUtilizationAllowed, false, true, dealingLimits, false, checkSuspendedStatus);
                                    if (isSuccess(cwm4)) {
                                        cwm5 = takeCredit(pbCoverTrade, takerPbTpForMaskingMakerPb.getLegalEntity(), takerPbTp.getLegalEntityOrganization(), maskingMakerPbTpForTakerPb, excessCreditUtilizationAllowed, false, true, dealingLimits, true, checkSuspendedStatus);
                                        if (!isSuccess(cwm5) && (cwm4 != null)) {
                                            undoCredit(trade, maskingMakerPbTpForTakerPb.getLegalEntity(), makerPbTp.getLegalEntityOrganization(), takerPbTpForMaskingMakerPb, false, true, dealingLimits, false, false);
                                        }
                                    }
                                    // The intermediary's status covers both of its messages. The
                                    // cover-side message is used only when the first is null.
                                    cwm3 = (cwm4 != null) ? cwm4 : ((cwm5 != null) ? cwm5 : CreditLimitFactory.newCreditWorkflowMessage());
                                    cwm3.setStatus(isSuccess(cwm4) && isSuccess(cwm5) ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
                                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                                        CreditLimit.creditCalcLog.debug(CreditUtilC.getBilateralCreditWorkflowLogMessage("BCWM.takePBCoverBilateralCredit : Both PB enabled. Finished take bilateral credit for ", trade, maskingMakerPbTpForTakerPb.getLegalEntity(), takerPbTpForMaskingMakerPb.getLegalEntity(), true, cwm3));
                                    result = isSuccess(cwm3);
                                    if (!result) {
                                        //reverse the prior bilateral credits
                                        undoBilateralCreditBetweenLegalEntities(makerLe, makerPbTp.getLegalEntity(), pbCoverTrade, dealingLimits, true);
                                        undoBilateralCreditBetweenLegalEntities(takerLe, takerPbTp.getLegalEntity(), trade, dealingLimits, false);
                                    }
                                } else
                                    log.info(new StringBuilder(200).append("BCWM.takePBCoverBilateralCredit : Both PB enabled. No trading relationship found between takerPbTp=").append(takerPbTp).append(",maskingOrgTpForTaker=").append(makerPbTp).toString());
                            }
                        } else {
                            //reverse the prime broker leg1 credit
                            undoBilateralCreditBetweenLegalEntities(makerLe, makerPbTp.getLegalEntity(), pbCoverTrade, dealingLimits, true);
                        }
                    }
                }
                //                4. One of them (masking maker) has prime broker
                else if (isMakerPrimeBrokerCreditEnabled) {
                    // Maker routed, reached only for a masked maker. Both the maker and the taker
                    // pair with the maker's broker: the maker on the cover trade, the taker on the
                    // trade. A failed taker leg undoes the maker leg.
                    cwm1 = takeBilateralCreditBetweenLegalEntities(makerLe, makerPbTp.getLegalEntity(), pbCoverTrade, dealingLimits, true, excessCreditUtilizationAllowed, checkSuspendedStatus);
                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                        CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takePBCoverBilateralCredit : Masked org PB enabled. Finished take credit for ", trade, makerLe, makerPbTp, true, cwm1));
                    boolean result = isSuccess(cwm1);
                    if (result) {
                        cwm2 = takeBilateralCreditBetweenLegalEntities(takerLe, makerPbTp.getLegalEntity(), trade, dealingLimits, false, excessCreditUtilizationAllowed, checkSuspendedStatus);
                        if (CreditLimit.creditCalcLog.isDebugEnabled())
                            CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takePBCoverBilateralCredit : Masked org PB enabled. Finished take credit for ", trade, takerLe, makerPbTp, false, cwm2));
                        result = isSuccess(cwm2);
                        if (!result) {
                            undoBilateralCreditBetweenLegalEntities(makerLe, makerPbTp.getLegalEntity(), pbCoverTrade, dealingLimits, true);
                        }
                    }
                }
                //5. One of them(taker) has prime broker
                else if (isTakerPrimeBrokerCreditEnabled) {
                    // Taker routed, also reached only for a masked maker. Both pair with the
                    // taker's broker, in the same order and with the same single reversal.
                    cwm1 = takeBilateralCreditBetweenLegalEntities(makerLe, takerPbTp.getLegalEntity(), pbCoverTrade, dealingLimits, true, excessCreditUtilizationAllowed, checkSuspendedStatus);
                    if (CreditLimit.creditCalcLog.isDebugEnabled())
                        CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takePBCoverBilateralCredit : taker PB enabled. Finished take credit for ", trade, makerLe, takerPbTp, true, cwm1));
                    boolean result = isSuccess(cwm1);
                    if (result) {
                        cwm2 = takeBilateralCreditBetweenLegalEntities(takerLe, takerPbTp.getLegalEntity(), trade, dealingLimits, false, excessCreditUtilizationAllowed, checkSuspendedStatus);
                        if (CreditLimit.creditCalcLog.isDebugEnabled())
                            CreditLimit.creditCalcLog.debug(CreditUtilC.getCreditWorkflowResultLogMessage("BCWM.takePBCoverBilateralCredit : taker PB enabled. Finished take credit for ", trade, takerLe, takerPbTp, false, cwm2));
                        result = isSuccess(cwm2);
                        if (!result) {
                            undoBilateralCreditBetweenLegalEntities(makerLe, takerPbTp.getLegalEntity(), pbCoverTrade, dealingLimits, true);
                        }
                    }
                }
                Set<CreditUtilizationEvent> cueList = new HashSet<CreditUtilizationEvent>(6);
                Set<CreditUtilizationEvent> notificationCueList = new HashSet<CreditUtilizationEvent>(6);
                if (cwm1 != null) {
                    cueList.addAll(cwm1.getCreditUtilizationEvents());
                    notificationCueList.addAll(cwm1.getCreditUtilizationEventsForNotification());
                }
                if (cwm2 != null) {
                    cueList.addAll(cwm2.getCreditUtilizationEvents());
                    notificationCueList.addAll(cwm2.getCreditUtilizationEventsForNotification());
                }
                if (cwm3 != null) {
                    cueList.addAll(cwm3.getCreditUtilizationEvents());
                    notificationCueList.addAll(cwm3.getCreditUtilizationEventsForNotification());
                }
                // The status check includes cwm3, which stays null in the single-broker cases and
                // when the brokers share an organization. How isSuccess treats null decides those
                // outcomes.
                cwm = (cwm1 != null) ? cwm1 : ((cwm2 != null) ? cwm2 : ((cwm3 != null) ? cwm3 : CreditLimitFactory.newCreditWorkflowMessage()));
                cwm.setStatus(isSuccess(cwm1) && isSuccess(cwm2) && isSuccess(cwm3) ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
                cwm.setCreditUtilizationEvents(cueList);
                cwm.setCreditUtilizationEventsForNotification(notificationCueList);
            }
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200).append("BCWM.takePBCoverBilateralCredit : takerLe=").append(takerLe).append(",makerLe=").append(makerLe).toString(), e);
            return CreditUtilC.getCreditWorkflowMessageWithError(null, e.getMessage());
        }
        // A null cwm here comes from the masked maker with no broker on either side, and is
        // reported as SUCCESS with no credit taken.
        if (cwm == null) {
            cwm = CreditLimitFactory.newCreditWorkflowMessage();
            cwm.setStatus(MessageStatus.SUCCESS);
        }
        return cwm;
    }

    /**
     * After a trade is split into fills, this updates credit for the fill collection. When
     * prime-broker cover trades are enabled for the maker and taker, each fill is instead taken
     * again through its own cover trade.
     */
    @Override
    public CreditWorkflowMessage updateBilateralMultiFillCredit(LegalEntity le1, LegalEntity le2, Trade originalTrade, Collection<Trade> fillTradeColl) {
        if (!validateBilateralCredit(le1, le2, originalTrade, "updateBilateralMultiFillCredit")) {
            CreditWorkflowMessage cwm = CreditLimitFactory.newCreditWorkflowMessage();
            CreditUtilC.setCreditWorkflowMessageStatus(cwm, false);
            return cwm;
        }
        LegalEntity takerLe = CreditUtilC.getCptyAFromTrade(le1, le2, originalTrade);
        if (takerLe == null) {
            log.warn(new StringBuilder(200).append("BCWM.updateBilateralMultiFillCredit : cptyA of trade is modified. le1=").append(le1).append(" ,le2=").append(le2).toString());
            return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");
        }
        // Example: cptyA is le1, so takerLe is le1, isLe1Maker is false and makerLe is le2.
        boolean isLe1Maker = !le1.isSameAs(takerLe);
        LegalEntity makerLe = isLe1Maker ? le1 : le2;
        if (CreditUtilC.isPrimeBrokerCoverTradeEnabled(makerLe, takerLe))
            return updateBilateralPBCoverMultiFillCredit(le1, le2, originalTrade, fillTradeColl, isLe1Maker, initializeDealingLimits(le1, le2, originalTrade));
        return updateBilateralMultiFillCredit(le1, le2, originalTrade, fillTradeColl, isLe1Maker, initializeDealingLimits(le1, le2, originalTrade));
    }

    /**
     * Calls updateMultiFillCredit for each credit limit workflow state of the original trade,
     * passing the whole fill collection. It fails overall if any call fails. It publishes once
     * with UPDATE_MULTIFILL when a message and a dealing-limit map exist. isLe1Maker is the
     * cptyA-based orientation from the public method.
     */
    private CreditWorkflowMessage updateBilateralMultiFillCredit(LegalEntity le1, LegalEntity le2, Trade trade, Collection<Trade> fillTradeColl, boolean isLe1Maker, Map<IdcDate, DealingLimitCollection> dealingLimits) {
        CreditWorkflowMessage cwm = null;
        boolean result;
        try {
            Organization org1 = le1.getOrganization();
            Organization org2 = le2.getOrganization();
            //allow same company trades
            if (org1.isSameAs(org2)) {
                return cwm;
            }
            TradingParty org1TpForLe2 = le2.getTradingParty(org1);
            TradingParty org2TpForLe1 = le1.getTradingParty(org2);
            if ((org1TpForLe2 == null) || (org2TpForLe1 == null)) {
                //creditLimit(le,tp) could not be obtained
                return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");
            }

            Collection workflowStates = trade.getWorkflowStateMap().getWorkflowStates();
            // An original trade with no workflow states yields FAILURE. States without any credit
            // state yield SUCCESS, with nothing published.
            result = workflowStates != null && !workflowStates.isEmpty();
            Collection<CreditUtilizationEvent> allEvents = new HashSet<CreditUtilizationEvent>();
            for (Object workflowState : workflowStates) {
                WorkflowState ws = (WorkflowState) workflowState;
                if (ws instanceof CreditLimitWorkflowState) {
                    CreditLimitWorkflowState clws = (CreditLimitWorkflowState) ws;
                    TradingParty tp = clws.getTradingParty();
                    LegalEntity le = clws.getLegalEntity();
                    boolean isLeCreditProvider = CreditUtilC.isCreditProviderLeMaker(clws, isLe1Maker ? le2 : le1, isLe1Maker ? le1 : le2);
                    cwm = updateMultiFillCredit(trade, fillTradeColl, le, tp, false, true, dealingLimits, isLeCreditProvider, false);
                    if (!isSuccess(cwm))
                        result = false;
                    else if (cwm != null) {
                        allEvents.addAll(cwm.getCreditUtilizationEventsForNotification());
                    }
                }
            }
            if ((cwm != null) && (dealingLimits != null)) {
                cwm.setOrganization(org1);
                cwm.setLegalEntity(le1);
                cwm.setTradingParty(org1TpForLe2);
                cwm.setTradingPartyOrganization(org2);
                cwm.setCreditLimitCollectionMap(dealingLimits);
                CreditDealingLimitSubscriptionInfo subscriptionInfo = cuCache.getCreditDealingLimitSubInfo(le1, le2, isLe1Maker);
                if (subscriptionInfo != null)
                    subscriptionInfo.resetLastUpdatedTime();
                //no matter success state, always update the credit limits in case of amendments
                for (Map.Entry<IdcDate, DealingLimitCollection> entry : dealingLimits.entrySet()) {
                    IdcDate date = entry.getKey();
                    DealingLimitCollection newDealingLimits = cuManager.getAvailableBilateralCreditLimitCollection(le1, le2, date, isLe1Maker);
                    cwm.addCreditLimitCollection(newDealingLimits, date);
                }
                cwm.setCreditUtilizationEventsForNotification(allEvents);
                cwm.setEvent(CreditMessageEvent.UPDATE_MULTIFILL);
                sendCreditUpdates(cwm, cwm.getTradingParty(), cwm.getTradingPartyOrganization());
            }
        } catch (Exception e) {
            log.warn(new StringBuilder(200).append("BCWM.updateBilateralMultiFillCredit : le1=").append(le1).append(",le2=").append(le2).toString(), e);
            return CreditUtilC.getCreditWorkflowMessageWithError(cwm, e.getMessage());
        }
        if (cwm == null) {
            cwm = CreditLimitFactory.newCreditWorkflowMessage();
        }
        cwm.setStatus(result ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
        return cwm;
    }

    /**
     * Undoes the original trade once without publishing, then takes credit for each fill against
     * its own cover trade. Each fill goes through updateBilateralPBCoverCreditUtilizationAmount
     * with processMultiFill true and sendUpdate false, so the per-fill calls neither undo again
     * nor publish. One publication follows, attributed to le1's side, carrying the release, every
     * fill's events and a status that fails if any fill failed.
     */
    private CreditWorkflowMessage updateBilateralPBCoverMultiFillCredit(LegalEntity le1, LegalEntity le2, Trade trade, Collection<Trade> fillTradeColl, boolean isLe1Maker, Map<IdcDate, DealingLimitCollection> dealingLimits) {
        CreditWorkflowMessage cwm = null;
        boolean result = true;
        try {
            Organization org1 = le1.getOrganization();
            Organization org2 = le2.getOrganization();
            TradingParty org1TpForLe2 = le2.getTradingParty(org1);
            TradingParty org2TpForLe1 = le1.getTradingParty(org2);
            if ((org1TpForLe2 == null) || (org2TpForLe1 == null)) {
                return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");
            }
            // takerTpForMaker is the maker's trading party for the taker's organization: with
            // isLe1Maker true it is org2TpForLe1. Its prime-broker trading party must exist, or
            // the update stops before the undo.
            TradingParty takerTpForMaker = isLe1Maker ? org2TpForLe1 : org1TpForLe2;
            TradingParty takerPbTp = takerTpForMaker.getPrimeBrokerTradingParty();
            if (takerPbTp == null) {
                return CreditUtilC.getCreditWorkflowMessageWithError(null, "INVALID_TRADING_PARTY");
            }
            Collection<CreditUtilizationEvent> allEvents = new HashSet<CreditUtilizationEvent>();
            CreditWorkflowMessage undoCwm = undoBilateralCredit(le1, le2, trade, false); //no updates for the intermediate undo
            if (isSuccess(undoCwm)) {
                if (undoCwm != null)
                    allEvents.addAll(undoCwm.getCreditUtilizationEventsForNotification());
                for (Trade fillTrade : fillTradeColl) {
                    // Each fill supplies its own cover trade. cwm ends as the last fill's message,
                    // but result covers every fill.
                    Trade pbCoverTrade = CreditUtilC.getPrimeBrokerCoverTrade(fillTrade);
                    cwm = updateBilateralPBCoverCreditUtilizationAmount(le1, le2, fillTrade, true, dealingLimits, pbCoverTrade, false);
                    if (!isSuccess(cwm))
                        result = false;
                    else if (cwm != null)
                        allEvents.addAll(cwm.getCreditUtilizationEventsForNotification());
                }
            }
            if (cwm != null) {
                cwm.setOrganization(org1);
                cwm.setLegalEntity(le1);
                cwm.setTradingParty(org1TpForLe2);
                cwm.setTradingPartyOrganization(org2);
                // Status is set from the aggregated result before limits are refreshed, and no
                // later step here changes it.
                cwm.setStatus(result ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
                cwm.setCreditLimitCollectionMap(dealingLimits);
                CreditDealingLimitSubscriptionInfo subscriptionInfo = cuCache.getCreditDealingLimitSubInfo(le1, le2, isLe1Maker);
                if (subscriptionInfo != null)
                    subscriptionInfo.resetLastUpdatedTime();
                if (dealingLimits != null) {
                    for (Map.Entry<IdcDate, DealingLimitCollection> entry : dealingLimits.entrySet()) {
                        IdcDate date = entry.getKey();
                        DealingLimitCollection newDealingLimits = cuManager.getAvailableBilateralCreditLimitCollection(le1, le2, date, isLe1Maker);
                        cwm.addCreditLimitCollection(newDealingLimits, date);
                    }
                }
                cwm.setCreditUtilizationEventsForNotification(allEvents);
                cwm.setEvent(CreditMessageEvent.UPDATE_MULTIFILL);
                sendCreditUpdates(cwm, cwm.getTradingParty(), cwm.getTradingPartyOrganization());
            }
        } catch (Exception e) {
            log.warn(new StringBuilder(200).append("BCWM.updateBilateralPBCoverMultiFillCredit : le1=").append(le1).append(",le2=").append(le2).toString(), e);
            return CreditUtilC.getCreditWorkflowMessageWithError(null, e.getMessage());
        }
        // With an empty fill collection, cwm stays null and a fresh SUCCESS message is returned
        // with nothing published.
        if (cwm == null) {
            cwm = CreditLimitFactory.newCreditWorkflowMessage();
            cwm.setStatus(MessageStatus.SUCCESS);
        }
        return cwm;
    }

    /**
     * Rejects a request when le1, le2 or trade is null, or when both legal entities are the same
     * or belong to one organization. The reason is logged together with contextInfo naming the
     * calling operation. Every public entry point reaches this check before any credit work.
     */
    private boolean validateBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade, String contextInfo) {
        if ((le1 == null) || (le2 == null) || (trade == null)) {
            log.warn(new StringBuilder(200).append("BCWM.validateBilateralCredit : Insufficient parameters. le1=").append(le1).append(",le2=").append(le2).append(",trade=").append(trade).append(",contextInfo=").append(contextInfo).toString());
            return false;
        }
        // Same-organization pairs are refused here even though the private workers keep their own
        // same-organization guards, which return null.
        if (le1.isSameAs(le2) || le1.getOrganization().isSameAs(le2.getOrganization())) {
            log.warn(new StringBuilder(200).append("BCWM.validateBilateralCredit : Same organization legal entities. le1=").append(le1).append(",le2=").append(le2).append(",trade=").append(trade).append(",contextInfo=").append(contextInfo).toString());
            return false;
        }
        return true;
    }

}
