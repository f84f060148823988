/*
 * Validates the allocation of an FX single-leg trade across counterparties. It takes the trade
 * from the workflow message's object and the allocation table from its "allocationTable"
 * parameter. validate runs four private checks in a fixed order: trade state, allocation currency
 * against dealt currency, allocation amounts, and counterparty organisations. Each failing check
 * adds one FAILURE message built by createErrorMessage, and an empty result means every check
 * passed.
 */
package com.galtaren.finance.trade.validation;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.AllocationTable;
import com.galtaren.finance.trade.CounterpartyAllocationTable;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCounterpartyAllocation;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.validation.ValidationParameters;
import com.galtaren.validation.Validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

public class TradeAllocationValidatorC implements Validator {
	protected Log log = LogFactory.getLog(this.getClass());

	public static final String NAME = "TradeAllocationValidatorC";

	/**
	 * Builds a state facade of the kind named by the message's "tradeStateFacade" parameter and
	 * rejects the trade unless that facade reports it as created.
	 */
	private ErrorMessage validateState(WorkflowMessage msg) {
		Trade trade = (Trade) msg.getObject();

		// The facade is looked up through FacadeFactory by the name carried in the message, so
		// which state rule applies depends on that parameter value.
		TradeStateFacade tradeFacade = (TradeStateFacade) FacadeFactory
				.newEntityFacade(
						(String) msg
								.getParameterValue("tradeStateFacade"),
						trade);
		if (!tradeFacade.isCreated()) {
			if (log.isDebugEnabled())
				log.debug("TradeService.validateState.DEBUG Trade with Id "
						+ trade.getObjectID() + " is not in TSINIT State");
			return createErrorMessage("TRADESERVICE_TRADE_STATE_NOT_APPROPRIATE");
		}

		return null;
	}

	/**
	 * Passes only when the allocation table's instrument and the trade's dealt currency have equal
	 * short names; the trade must be an FXSingleLeg or the cast throws ClassCastException.
	 */
	private ErrorMessage validateCurrency(WorkflowMessage msg) {
		Trade trade = (Trade) msg.getObject();

		AllocationTable allocTable = (AllocationTable) msg
				.getParameterValue("allocationTable");

		CounterpartyAllocationTable cptyAllocs = allocTable
				.getCptyAllocationTable();
		Instrument cptyAllocInstrument = cptyAllocs.getInstrument();

		Instrument dealtCcy = null;

		FXPaymentParameters fxPayment = ((FXSingleLeg) trade).getFXLeg()
				.getFXPayment();
		// The dealt-currency flag picks which side of the FX payment the allocations are measured
		// in, for example currency 2 when isDealtCurrency1 returns false.
		if (fxPayment.isDealtCurrency1())
			dealtCcy = fxPayment.getCurrency1();
		else
			dealtCcy = fxPayment.getCurrency2();

		// Short names are compared rather than the Instrument objects themselves, so two distinct
		// instances with the same short name match.
		if (!cptyAllocInstrument.getShortName()
				.equals(dealtCcy.getShortName())) {
			if (log.isDebugEnabled()) {
				log.debug("TradeService.validateCurrency.DEBUG Trade with Id "
						+ trade.getObjectID() + ". cptyAllocInstrument is "
						+ cptyAllocInstrument + " and dealtCcy is " + dealtCcy);
			}
			return createErrorMessage("TRADESERVICE_TOTAL_AMOUNT_DISCREPANCY");
		}

		return null;
	}

	/**
	 * Checks three things in order: the listed allocations sum exactly to the table's total, a
	 * percent total lies in 0..100, and the total lies between 0 and the trade's dealt-currency
	 * amount.
	 */
	private ErrorMessage validateAllocationAmount(WorkflowMessage msg) {

		Trade trd = (Trade) msg.getObject();
		// containing the cpty allocations and the total amount
		AllocationTable allocTable = (AllocationTable) msg
				.getParameterValue("allocationTable");

		CounterpartyAllocationTable cptyAllocs = allocTable
				.getCptyAllocationTable();

		// compare the total amount to the notional amount.
		// Total amount should be equalled to the notional amt or less than
		// that.
		FXPaymentParameters fxPayment = ((FXSingleLeg) trd).getFXLeg()
				.getFXPayment();
		// Uses the same dealt-side choice as validateCurrency, so the upper bound below is in the
		// currency the allocations were matched against.
		double trdNotionalAmount = fxPayment.isDealtCurrency1() ? fxPayment
				.getCurrency1Amount() : fxPayment.getCurrency2Amount();
		double allocTotalAmount = cptyAllocs.getTotalAmount();
		double totalAmount = 0.0;
		BigDecimal decimalTotalAmount = BigDecimal.ZERO;
		for (TradeCounterpartyAllocation trdCptyAlloc : cptyAllocs
				.getCounterpartyAllocations()) {
			totalAmount += trdCptyAlloc.getAmount();
			// BigDecimal.valueOf goes through the double's shortest decimal string, so an amount
			// of 0.1 adds exactly 0.1 rather than its binary expansion.
			decimalTotalAmount = decimalTotalAmount.add(BigDecimal.valueOf(trdCptyAlloc.getAmount()));
		}

		// Amounts are summed as doubles and as decimal values, and either sum may match: 0.1 + 0.2
		// matches a total of 0.3 as well as one of 0.30000000000000004. An empty allocation list
		// passes only when the total is 0.0.
		if (totalAmount != allocTotalAmount
				&& decimalTotalAmount.compareTo(BigDecimal.valueOf(allocTotalAmount)) != 0) {
			if (log.isDebugEnabled()) {
				log.debug("TradeService.validateAllocationAmount.DEBUG "
						+ "Trade with Id " + trd.getObjectID()
						+ ". Total Amount is not same as sum of amounts of "
						+ "individual TradeCptyAllocs. Total Amount is  "
						+ allocTotalAmount + "; Sum of individuals is "
						+ totalAmount);
			}
			return createErrorMessage(" Total Amount is not same as sum of amounts of "
					+ "individual TradeCptyAllocs.");

		}

		// amount type 1 is percent
		if (cptyAllocs.getAmountType() == 1) {
			// Percent totals must lie in 0 to 100 inclusive, so 100.0 passes and 100.5 fails.
			if ((allocTotalAmount < 0.0) || (allocTotalAmount > 100.0)) {
				if (log.isDebugEnabled())
					log
							.debug("TradeService.validateAllocationAmount.DEBUG Trade with Id "
									+ trd.getObjectID()
									+ ". Amount Type is PERCENT . allocTotalAmount is "
									+ allocTotalAmount);
				return createErrorMessage("Amount type is percent; Total amount is "
						+ allocTotalAmount);
			}
		}
		// This bound applies to percent tables too, so a percent total of 80 also fails when the
		// dealt-currency amount is below 80.
		if ((allocTotalAmount < 0.0)
				|| (allocTotalAmount > trdNotionalAmount)) {
			if (log.isDebugEnabled())
				log
						.debug("TradeService.validateAllocationAmount.DEBUG Trade with Id "
								+ trd.getObjectID()
								+ " . allocTotalAmount "
								+ allocTotalAmount
								+ " is greater than trd notional amt "
								+ trdNotionalAmount);
			return createErrorMessage("Amount type is Absolute; Total amount is "
					+ allocTotalAmount);
		}
		return null;
	}

	/**
	 * Requires every allocated counterparty to belong to the same organisation, by short name, as
	 * the trade's counterparty A; the first mismatch returns an error at once, and an empty
	 * allocation list passes.
	 */
	private ErrorMessage validateAllocationCounterparties(WorkflowMessage msg) {
		Trade trade = (Trade) msg.getObject();
		AllocationTable allocTable = (AllocationTable) msg
				.getParameterValue("allocationTable");
		String tradeOrg = trade.getCounterpartyA().getOrganization()
				.getShortName();
		CounterpartyAllocationTable cptyAllocs = allocTable
				.getCptyAllocationTable();

		for (TradeCounterpartyAllocation trdCptyAlloc : cptyAllocs
				.getCounterpartyAllocations()) {
			Counterparty cptyAllocCpty = trdCptyAlloc.getCounterparty();
			// String.equals is case-sensitive, so short names that differ only in letter case
			// count as a mismatch.
			if (!cptyAllocCpty.getOrganization().getShortName().equals(tradeOrg)) {
				if (log.isDebugEnabled()) {
					log
							.debug("TradeService.allocateTrade.DEBUG Trade with Id "
									+ trade.getObjectID()
									+ ". One of cpty's org in cptyAllocs is "
									+ cptyAllocCpty.getOrganization()
											.getShortName());
				}
				return createErrorMessage("TRADESERVICE_ALLOCATE_TRADE_CPTYORG_NOT_SAME");
			}
		}
		return null;
	}

	/**
	 * Each check runs whatever the earlier ones returned, so a trade failing both the state and
	 * the amount checks yields two messages. An exception thrown inside a check is not caught here
	 * and ends the whole call. The params argument is not read.
	 */
	public Collection<ErrorMessage> validate(Object mesg,
			ValidationParameters params) {
		WorkflowMessage msg = (WorkflowMessage) mesg;
		Collection<ErrorMessage> out = new ArrayList<ErrorMessage>();

		ErrorMessage errorMesg = validateState(msg);
		if (errorMesg != null)
			out.add(errorMesg);

		errorMesg = validateCurrency(msg);
		if (errorMesg != null)
			out.add(errorMesg);

		errorMesg = validateAllocationAmount(msg);
		if (errorMesg != null)
			out.add(errorMesg);

		errorMesg = validateAllocationCounterparties(msg);
		if (errorMesg != null)
			out.add(errorMesg);

		return out;
	}

	/**
	 * The given text becomes the message code, whether the caller passes a key-like code or a
	 * readable sentence, and the status is always FAILURE.
	 */
	private ErrorMessage createErrorMessage(String errorCode) {
		ErrorMessage errorMsg = MessageFactory.newErrorMessage();
		errorMsg.setCode(errorCode);
		errorMsg.setStatus(MessageStatus.FAILURE);
		return errorMsg;
	}
}
