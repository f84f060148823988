/*
 * Exercises trade allocation through TradeServiceC using in-memory fixtures: setUp builds
 * organizations, legal entities and trading parties, prepareTrade and prepareFXRate turn them into
 * a single-leg FX trade, and each test wraps one counterparty allocation in a
 * CounterpartyAllocationTable inside an AllocationTable before calling allocateTrade. The
 * constructor configures the shared service and registers a facade before any test runs. The two
 * filled-in tests allocate the full one million EUR of a trade whose legal entity is org1le1, one
 * to that same entity and one to org1le2 of the same organization.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.AllocationTable;
import com.galtaren.finance.trade.CounterpartyAllocationTable;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCounterpartyAllocation;
import com.galtaren.finance.trade.TradeFactory;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.finance.trade.TradeServiceC;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.test.PTestCaseC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import java.util.Iterator;

/**
 * Unit tests for trade allocation.
 */
public class TradeServiceAllocationTestC
    extends PTestCaseC
{
    /**
     * Fixture objects are null until setUp assigns them.
     */
    protected Organization org1 = null;
    protected Organization org2 = null;
    protected TradingParty org1tp1 = null;
    protected TradingParty org2tp1 = null;
    protected LegalEntity org1le1 = null;
    protected LegalEntity org1le2 = null;
    protected LegalEntity org2le1 = null;
    
    /**
     * Pair string in BASE/VARIABLE form, as prepareFXRate splits it at the slash.
     */
    static final String EURUSD = "EUR/USD"; 
    /**
     * Instrument for the allocation tables; it equals the base currency of EURUSD, so allocated
     * amounts are in the trade's currency1 terms.
     */
    static final Currency EUR = CurrencyFactory.getCurrency("EUR");
    
    /**
     * One service instance per test-case object, configured in the constructor before any test
     * method runs.
     */
    TradeServiceC tradeService = new TradeServiceC();
    
    /**
     * Creates the test case with credit disabled.
     * @param name the name of the test
     */
    public TradeServiceAllocationTestC(final String name)
    {
        super(name);
        // Turns credit off in this service's own config, so every allocateTrade call made by these
        // tests runs with credit disabled.
        tradeService.getConfig().setEnableCredit(false);
        // Binds the name "TradeStateFacade" to TradeStateFacadeC for Trade objects; doing it in
        // the constructor puts the binding in place before setUp and before any test.
        FacadeFactory.setFacade("TradeStateFacade", Trade.class, TradeStateFacadeC.class);
    }

    protected void setUp() throws Exception
    {
        // The base fixture is set up first so this class's objects are built on top of it.
        super.setUp();

        // org1 gets two legal entities, which lets tests allocate either to the trade's own entity
        // or to a different entity of the same organization.
        org1 = new OrganizationC();
        org1.setShortName("TestOrg1");

        org1le1 = new LegalEntityC();
        org1le1.setShortName("TestLe1");
        org1le1.setOrganization(org1);

        org1le2 = new LegalEntityC();
        org1le2.setShortName("TestLe2");
        org1le2.setOrganization(org1);

        // Trading party tied to org1 and its first legal entity org1le1.
        org1tp1 = new TradingPartyC();
        org1tp1.setShortName("TestTp1");
        org1tp1.setOrganization(org1);
        org1tp1.setLegalEntity(org1le1);

        // A second organization with one legal entity of its own.
        org2 = new OrganizationC();
        org2.setShortName("TestOrg2");
        
        org2le1 = new LegalEntityC();
        org2le1.setShortName("TestLe3");
        org2le1.setOrganization(org2);
        
        org1tp1 = new TradingPartyC();
        org1tp1.setShortName("TestTp2");
        org1tp1.setOrganization(org2);
        org1tp1.setLegalEntity(org2le1);
    }

    /**
     * Builds an unsaved single-leg FX trade: the organization goes on the leg, the legal entity
     * becomes counterparty B and the trading party counterparty A. For prepareTrade(1e6, true,
     * "EUR/USD", ...) the payment has currency1 EUR with amount 1,000,000, currency2 USD and
     * buyingCurrency1 false.
     */
    protected FXSingleLeg prepareTrade(double amt, boolean isBid, String ccyPair,
        Organization org, LegalEntity le, TradingParty tp)
    {
        FXSingleLeg singleLeg = FXFactory.newFXSingleLeg();
        singleLeg.setOrganization(org);
        singleLeg.setCounterpartyB(le);
        singleLeg.setCounterpartyA(tp);

        FXLeg fxLeg = singleLeg.getFXLeg();
        FXPaymentParameters fxPmt = FXFactory.newFXPaymentParameters();
        fxPmt.setCurrency1Amount(amt);
        // A bid sets buyingCurrency1 to false and an offer sets it to true.
        fxPmt.setBuyingCurrency1(!isBid);
        fxLeg.setFXPayment(fxPmt);
        
        // The rate must be attached before the two currency lines below, because they read the
        // base and variable currencies back from it.
        fxPmt.setFXRate(prepareFXRate(ccyPair));
        fxPmt.setCurrency1(fxPmt.getFXRate().getBaseCurrency());
        fxPmt.setCurrency2(fxPmt.getFXRate().getVariableCurrency());
        
        return singleLeg;
    }
    
    /**
     * Builds a rate that carries only a currency pair and no rate value. The string is split at
     * the first slash, so "EUR/USD" gives substring(0, 3) = "EUR" and substring(4) = "USD". A
     * string without a slash makes indexOf return -1, and substring(0, -1) then throws
     * StringIndexOutOfBoundsException.
     */
    protected FXRate prepareFXRate(String ccyPair)
    {
        FXRate fxRate = FXFactory.newFXRate();
        Currency baseCcy =  CurrencyFactory.getCurrency(ccyPair.substring(0, ccyPair.indexOf('/')));
        Currency varCcy = CurrencyFactory.getCurrency(ccyPair.substring(ccyPair.indexOf('/') + 1));
        CurrencyPair currencyPair = CurrencyFactory.newCurrenyPair(baseCcy, varCcy);
        fxRate.setCurrencyPair(currencyPair);
        
        return fxRate;
    }

    protected void printTrade(final Trade trade)
    {
        log("\t objectID = " + trade.getObjectID());
        log("\t txID = " + trade.getTransactionID());
        DatePeriod dp = trade.getSettlementDateTerm();
        log("\t settlement date term " + dp);
        IdcDate tradeDate = trade.getTradeDate();
        log("\t trade date " + tradeDate);
        int e = 0;
        for (Iterator events = trade.getFinancialEvents().iterator(); events.hasNext(); ++e)
        {
            FinancialEvent event = (FinancialEvent) events.next();
            log("\t trade event #" + e + ": " + event);
        }

        int l = 0;

        for (Iterator legs = trade.getTradeLegs().iterator(); legs.hasNext(); ++l)
        {
            TradeLeg leg = (TradeLeg) legs.next();
            log("\t trade leg #" + l + ": " + leg);
            int le = 0;
            
            for (Iterator leg_events = leg.getFinancialEvents().iterator(); leg_events.hasNext(); ++le)
            {
                FinancialEvent leg_event = (FinancialEvent) leg_events.next();
                log("\t\t trade leg event #" + le + ": " + leg_event);
            }
        }
    }
    
    /**
     * Test allocation of a trade above zero where the full amount is allocated against the same legal entity
     */
    public void testFullyAllocateBySingleAllocationForSameLE()
    {
        // A bid for 1e6 EUR/USD whose counterparty B is org1le1, the same entity the allocation
        // below targets.
        Trade trade = prepareTrade(1e6, true, EURUSD, org1, org1le1, org1tp1);
        AllocationTable allocTable = TradeFactory.newAllocationTable();
        CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
        // The single allocation's amount, 1e6, equals both the table total and the trade's
        // currency1 amount, so the whole trade is allocated.
        TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();            
        tradeCptyAlloc.setAmount(1e6);
        tradeCptyAlloc.setCounterparty(org1le1);
        // The allocation gets a link back to its table as well as being added to it, so the
        // relation is set from both sides.
        tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
        cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
        cptyAllocTable.setAmountType(0);
        // EUR matches the trade's currency1, so the 1e6 total is measured in the same currency as
        // the trade amount.
        cptyAllocTable.setInstrument(EUR);
        cptyAllocTable.setTotalAmount(1e6);
        allocTable.setCptyAllocationTable(cptyAllocTable);
        // The trade and the filled table go to the shared service, which runs with credit
        // disabled.
        tradeService.allocateTrade(trade, allocTable);
    }

    /**
     * Test allocation of a trade above zero where the full amount is allocated against a different legal entity
     * of the same organization
     */
    public void testFullyAllocateBySingleAllocationForDiffLE()
    {
        // Same trade and table as the previous test; the only difference is the allocation's
        // counterparty, org1le2, while the trade itself stays on org1le1.
        Trade trade = prepareTrade(1e6, true, EURUSD, org1, org1le1, org1tp1);
        AllocationTable allocTable = TradeFactory.newAllocationTable();
        CounterpartyAllocationTable cptyAllocTable = TradeFactory.newCounterpartyAllocationTable();
        TradeCounterpartyAllocation tradeCptyAlloc = TradeFactory.newTradeCounterpartyAllocation();            
        tradeCptyAlloc.setAmount(1e6);
        // org1le2 belongs to org1 like the trade's entity, so the allocation moves the amount to a
        // different entity within one organization.
        tradeCptyAlloc.setCounterparty(org1le2);
        tradeCptyAlloc.setCounterpartyAllocationTable(cptyAllocTable);
        cptyAllocTable.addCounterpartyAllocation(tradeCptyAlloc);
        cptyAllocTable.setAmountType(0);
        cptyAllocTable.setInstrument(EUR);
        cptyAllocTable.setTotalAmount(1e6);
        allocTable.setCptyAllocationTable(cptyAllocTable);
        tradeService.allocateTrade(trade, allocTable);
    }

    public void testFullyAllocateByMultipleAllocationsForDiffLE()
    {
    }
    
    public void testFullyAllocateByMultipleAllocationsForDiffLEMixedBidOffer()
    {
    }


    
    public void testPartiallyAllocateBySingleAllocationForSameLE()
    {
    }

    public void testPartiallyAllocateBySingleAllocationForDiffLE()
    {
    }

    public void testPartiallyAllocateByMultipleAllocationsForDiffLE()
    {
    }
    
    public void testPartiallyAllocateByMultipleAllocationsForDiffLEMixedBidOffer()
    {
    }

    
    
    public void testFullyAllocatePreviouslyPartialBySingleAllocationSameLE()
    {
    }

    public void testFullyAllocatePreviouslyPartialBySingleAllocationDiffLE()
    {
    }

    public void testFullyAllocatePreviouslyPartialByMultipleAllocationsDiffLE()
    {
    }
    
    public void testFullyAllocatePreviouslyPartialByMultipleAllocationsDiffLEMixedBidOffer()
    {
    }

    
    WorkflowMessage createErrorMessage(String errorCode)
    {
        WorkflowMessage out = MessageFactory.newWorkflowMessage();
        out.setStatus(MessageStatus.FAILURE);
        ErrorMessage errorMsg = MessageFactory.newErrorMessage();
        errorMsg.setCode(errorCode);
        errorMsg.setStatus(MessageStatus.FAILURE);
        out.addError(errorMsg);
        return out;
    }

}
