package com.galtaren.finance.trade;

import static org.junit.Assert.assertTrue;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.calculator.CalculatorDispatchEntry;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersC;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacadeC;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.trade.facade.StateFacadeRegistrationC;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.finance.trade.validation.TradeAllocationValidatorC;
import com.galtaren.finance.trade.validation.TradeValidatorRegisterationC;

import org.junit.Test;

/**
 * The trade startup tasks: the state facades of trades and price regeneration parameters, and the
 * allocation validator of trades.
 */
public class TradeStartupTasksTest {

    @Test
    public void testStateFacadeRegistration() {
        // Registration must run before any facade is asked for by name.
        new StateFacadeRegistrationC().startup("SystemStartup", null);
        // The facade is asked for by the trade's class, not by an instance.
        assertTrue(FacadeFactory.newEntityFacade(TradeStateFacade.TRADE_STATE_FACADE, FXSingleLegC.class) instanceof TradeStateFacadeC);
        assertTrue(FacadeFactory.newEntityFacade("PRICE_REGENERATION_PARAMETERS_FACADE", PriceRegenerationParametersC.class)
                instanceof PriceRegenerationParametersFacadeC);
    }

    @Test
    public void testTradeValidatorRegistration() {
        new TradeValidatorRegisterationC().startup("SystemStartup", null);
        boolean registered = false;
        // The whole dispatch table is scanned; any one matching entry is enough, so duplicates
        // still pass.
        for (Object o : CalculatorFactory.getCalculatorDispatchTable().getEntries()) {
            CalculatorDispatchEntry entry = (CalculatorDispatchEntry) o;
            // The object class must be Trade itself (== rather than a subclass), and name and
            // class name must both match.
            registered |= TradeAllocationValidatorC.NAME.equals(entry.getName()) && entry.getObjectClass() == Trade.class
                    && TradeAllocationValidatorC.class.getName().equals(entry.getCalculatorClassName());
        }
        assertTrue(registered);
    }
}
