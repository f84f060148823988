package com.galtaren.finance.dealing;

import static org.junit.Assert.assertTrue;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.dealing.audit.FXSingleLegAuditEventFacadeC;
import com.galtaren.finance.dealing.audit.FXSwapAuditEventFacadeC;
import com.galtaren.finance.dealing.audit.TradeAuditEventFacade;
import com.galtaren.finance.dealing.audit.TradeAuditEventFacadeRegistrationC;
import com.galtaren.finance.dealing.calculator.RequestExpiryCalculatorC;
import com.galtaren.finance.dealing.calculator.RequestExpiryRegistrationC;
import com.galtaren.finance.dealing.facade.DealStateFacadeC;
import com.galtaren.finance.dealing.facade.DealingFacadeRegistrationC;
import com.galtaren.finance.dealing.facade.OrderStateFacadeC;
import com.galtaren.finance.dealing.facade.QuoteStateFacade;
import com.galtaren.finance.dealing.facade.QuoteStateFacadeC;
import com.galtaren.finance.dealing.facade.RequestStateFacade;
import com.galtaren.finance.dealing.facade.RequestStateFacadeC;
import com.galtaren.finance.dealing.facade.StateFacadeRegistrationC;
import com.galtaren.finance.dealing.fx.FXLegDealingPriceC;
import com.galtaren.finance.dealing.fx.facade.FXSingleLegRequestPriceFacadeC;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.FXSwapC;

import org.junit.Test;

/**
 * The dealing startup tasks: each registers its facades or calculator, found afterwards for the
 * entity classes that the program creates.
 */
public class DealingStartupTasksTest {

    @Test
    public void testTradeAuditEventFacadeRegistration() {
        new TradeAuditEventFacadeRegistrationC().startup("SystemStartup", null);
        assertTrue(FacadeFactory.newEntityFacade(TradeAuditEventFacade.TRADE_FACADE, FXSingleLegC.class) instanceof FXSingleLegAuditEventFacadeC);
        assertTrue(FacadeFactory.newEntityFacade(TradeAuditEventFacade.TRADE_FACADE, FXSwapC.class) instanceof FXSwapAuditEventFacadeC);
    }

    @Test
    public void testRequestExpiryRegistration() {
        new RequestExpiryRegistrationC().startup("SystemStartup", null);
        assertTrue(CalculatorFactory.getCalculator("request_expiry_calculator", RequestC.class) instanceof RequestExpiryCalculatorC);
    }

    @Test
    public void testDealingFacadeRegistration() {
        new DealingFacadeRegistrationC().startup("SystemStartup", null);
        assertTrue(FacadeFactory.newEntityFacade("REQUEST_PRICE_FACADE", FXLegDealingPriceC.class) instanceof FXSingleLegRequestPriceFacadeC);
    }

    @Test
    public void testStateFacadeRegistration() {
        new StateFacadeRegistrationC().startup("SystemStartup", null);
        assertTrue(FacadeFactory.newEntityFacade(RequestStateFacade.REQUEST_STATE_FACADE, RequestC.class) instanceof RequestStateFacadeC);
        assertTrue(FacadeFactory.newEntityFacade(QuoteStateFacade.QUOTE_STATE_FACADE, QuoteC.class) instanceof QuoteStateFacadeC);
        assertTrue(FacadeFactory.newEntityFacade("DealStateFacade", DealC.class) instanceof DealStateFacadeC);
        assertTrue(FacadeFactory.newEntityFacade("OrderStateFacade", OrderC.class) instanceof OrderStateFacadeC);
    }
}
