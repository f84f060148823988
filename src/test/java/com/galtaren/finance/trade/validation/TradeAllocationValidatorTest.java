package com.galtaren.finance.trade.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.AllocationTable;
import com.galtaren.finance.trade.AllocationTableC;
import com.galtaren.finance.trade.CounterpartyAllocationTable;
import com.galtaren.finance.trade.CounterpartyAllocationTableC;
import com.galtaren.finance.trade.TradeCounterpartyAllocation;
import com.galtaren.finance.trade.TradeCounterpartyAllocationC;
import com.galtaren.finance.trade.facade.StateFacadeRegistrationC;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.workflow.WorkflowFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/**
 * The check of a trade allocation, as the trade service's allocation runs it: a created trade's
 * dealt amount may be split among legal entities of its own organization, in its dealt currency,
 * with parts that add up to the table's total, which lies within the trade (or within 100 percent).
 */
public class TradeAllocationValidatorTest {

    /**
     * JUnit makes a new instance for each test, so FI1 is a fresh organization every time.
     */
    private final Organization fi1 = org("FI1");

    @Test
    public void everyFaultOfAnAllocationIsReported() {
        // Every check fails at once: the state, a USD table on a EUR-dealt trade, a total of 1.5e6
        // over the trade's 1e6, parts adding to 1e6 rather than 1.5e6, and a legal entity of FI2.
        List<String> codes = codes(trade(), table("USD", 1.5e6, CounterpartyAllocationTable.ABSOLUTE_AMOUNT_TYPE, le("FI1-LE1", fi1), 6e5, le("FI2-LE1", org("FI2")), 4e5));
        // All faults are collected rather than stopping at the first, one code each, in this
        // order.
        assertEquals(4, codes.size());
        assertEquals("TRADESERVICE_TRADE_STATE_NOT_APPROPRIATE", codes.get(0));
        assertEquals("TRADESERVICE_TOTAL_AMOUNT_DISCREPANCY", codes.get(1));
        assertTrue(codes.get(2).contains("not same as sum"));
        assertEquals("TRADESERVICE_ALLOCATE_TRADE_CPTYORG_NOT_SAME", codes.get(3));
    }

    @Test
    public void totalMustLieWithinTheTradeAndAPercentWithinAHundred() {
        // 6e5 + 6e5 = 1.2e6, above the trade's dealt 1e6 EUR.
        List<String> codes = codes(trade(), table("EUR", 1.2e6, CounterpartyAllocationTable.ABSOLUTE_AMOUNT_TYPE, le("FI1-LE1", fi1), 6e5, le("FI1-LE2", fi1), 6e5));
        assertTrue(codes.contains("Amount type is Absolute; Total amount is 1200000.0"));
        // In percent, 60 + 60 = 120, above 100.
        codes = codes(trade(), table("EUR", 120, CounterpartyAllocationTable.PERCENT_AMOUNT_TYPE, le("FI1-LE1", fi1), 60, le("FI1-LE2", fi1), 60));
        assertTrue(codes.contains("Amount type is percent; Total amount is 120.0"));
        // 6e5 + 4e5 = 1e6, exactly the trade's amount.
        codes = codes(trade(), table("EUR", 1e6, CounterpartyAllocationTable.ABSOLUTE_AMOUNT_TYPE, le("FI1-LE1", fi1), 6e5, le("FI1-LE2", fi1), 4e5));
        // a sound table draws only the error of the trade's state (the created state is database data)
        assertEquals(Arrays.asList("TRADESERVICE_TRADE_STATE_NOT_APPROPRIATE"), codes);
    }

    @Test
    public void aTradeDealtInCurrency2AndDecimalPartsAreAllocated() {
        FXSingleLeg usdDealt = trade();
        // With currency 2 dealt, the allocation is checked against the USD amount: 6e5 + 5e5 =
        // 1.1e6.
        usdDealt.getFXLeg().getFXPayment().setDealtCurrency1(false);
        usdDealt.getFXLeg().getFXPayment().setCurrency2Amount(1.1e6);
        List<String> codes = codes(usdDealt, table("USD", 1.1e6, CounterpartyAllocationTable.ABSOLUTE_AMOUNT_TYPE, le("FI1-LE1", fi1), 6e5, le("FI1-LE2", fi1), 5e5));
        assertEquals(Arrays.asList("TRADESERVICE_TRADE_STATE_NOT_APPROPRIATE"), codes);
        // Decimal parts 100000.1 + 200000.2 must be accepted against a total of 300000.3.
        codes = codes(trade(), table("EUR", 300000.3, CounterpartyAllocationTable.ABSOLUTE_AMOUNT_TYPE, le("FI1-LE1", fi1), 100000.1, le("FI1-LE2", fi1), 200000.2));
        assertEquals(Arrays.asList("TRADESERVICE_TRADE_STATE_NOT_APPROPRIATE"), codes);
    }

    private List<String> codes(FXSingleLeg trade, AllocationTable table) {
        List<String> codes = new ArrayList<String>();
        for (ErrorMessage error : validate(trade, table)) {
            codes.add(error.getCode());
        }
        return codes;
    }

    /**
     * The table and the facade name are passed as message parameters, as the trade service's
     * allocation passes them.
     */
    private Collection<ErrorMessage> validate(FXSingleLeg trade, AllocationTable table) {
        WorkflowMessage msg = MessageFactory.newWorkflowMessage();
        msg.setObject(trade);
        msg.setParameterValue("allocationTable", table);
        msg.setParameterValue("tradeStateFacade", TradeStateFacade.TRADE_STATE_FACADE);
        return new TradeAllocationValidatorC().validate(msg, null);
    }

    private FXSingleLeg trade() {
        // The facade is registered before each trade, so the name passed in validate resolves.
        new StateFacadeRegistrationC().startup("SystemStartup", null);
        FXSingleLeg trade = FXFactory.newFXSingleLeg();
        // A new, empty workflow state map means the trade is never in the created state, so every
        // result includes TRADESERVICE_TRADE_STATE_NOT_APPROPRIATE.
        trade.setWorkflowStateMap(WorkflowFactory.newWorkflowStateMap());
        // Counterparty A belongs to FI1, so FI1's legal entities count as the trade's own
        // organization.
        trade.setCounterpartyA(le("FI1-LE1", fi1));
        FXPaymentParameters payment = FXFactory.newFXPaymentParameters();
        payment.setCurrency1(currency("EUR"));
        payment.setCurrency2(currency("USD"));
        payment.setDealtCurrency1(true);
        payment.setCurrency1Amount(1e6);
        trade.getFXLeg().setFXPayment(payment);
        return trade;
    }

    private AllocationTable table(String ccy, double total, int amountType, LegalEntity le1, double amount1, LegalEntity le2, double amount2) {
        CounterpartyAllocationTable allocations = new CounterpartyAllocationTableC();
        allocations.setAmountType(amountType);
        allocations.setInstrument(currency(ccy));
        allocations.setTotalAmount(total);
        allocations.addCounterpartyAllocation(allocation(le1, amount1));
        allocations.addCounterpartyAllocation(allocation(le2, amount2));
        AllocationTable table = new AllocationTableC();
        table.setCptyAllocationTable(allocations);
        return table;
    }

    private TradeCounterpartyAllocation allocation(LegalEntity le, double amount) {
        TradeCounterpartyAllocation allocation = new TradeCounterpartyAllocationC();
        allocation.setCounterparty(le);
        allocation.setAmount(amount);
        return allocation;
    }

    private static LegalEntity le(String name, Organization org) {
        LegalEntity le = new LegalEntityC();
        le.setShortName(name);
        le.setOrganization(org);
        return le;
    }

    private static Organization org(String name) {
        Organization org = new OrganizationC();
        org.setShortName(name);
        return org;
    }

    private static Currency currency(String name) {
        Currency ccy = CurrencyFactory.newCurrency(name);
        ccy.setShortName(name);
        return ccy;
    }
}
