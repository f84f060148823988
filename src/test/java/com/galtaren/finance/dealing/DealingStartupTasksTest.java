package com.galtaren.finance.dealing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.dealing.audit.FXSingleLegAuditEventFacadeC;
import com.galtaren.finance.dealing.audit.FXSwapAuditEventFacadeC;
import com.galtaren.finance.dealing.audit.TradeAuditEventFacade;
import com.galtaren.finance.dealing.calculator.RequestExpiryCalculatorC;
import com.galtaren.finance.dealing.facade.DealStateFacadeC;
import com.galtaren.finance.dealing.facade.OrderStateFacadeC;
import com.galtaren.finance.dealing.facade.QuoteStateFacade;
import com.galtaren.finance.dealing.facade.QuoteStateFacadeC;
import com.galtaren.finance.dealing.facade.RequestStateFacade;
import com.galtaren.finance.dealing.facade.RequestStateFacadeC;
import com.galtaren.finance.dealing.fx.FXLegDealingPriceC;
import com.galtaren.finance.dealing.fx.facade.FXSingleLegRequestPriceFacadeC;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.FXSwapC;
import com.galtaren.persistence.Entity;
import com.galtaren.query.QueryFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.runtime.SystemStartupC;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dealing startup tasks, run by the start's driver after the starter package: each registers its
 * facades or calculator, found afterwards for the entity classes that the program creates and for
 * the requests and quotes read from the database.
 */
public class DealingStartupTasksTest {

    private static Request request;
    private static Quote quote;

    @BeforeClass
    public static void writeARequestAndAQuote() throws Exception {
        // The request and quote are written after the starter data, which they rely on.
        DealingTestData.beginWithStarterData();
        request = DealingFactory.newRequest();
        quote = DealingFactory.newQuote();
        DealingTestData.write(request, quote);
    }

    /**
     * The facades are checked against objects read back by their ids, so the lookups hold for what
     * the database returns and not only for the classes the factory creates.
     */
    private static Entity readBack(Class entityClass, Entity entity) throws Exception {
        return QueryFactory.getQueryService().find(entityClass, entity.getObjectID());
    }

    /** The configured SystemStartup tasks of the dealing package, run as the group DealingStartup. */
    @Test
    public void theDealingTasksRunThroughTheStart() throws Exception {
        ServerMBean server = ConfigurationFactory.getServerMBean();
        List<String> configured = server.getStartupClasses("SystemStartup");
        // Priorities go 100, 200, and so on, in the configured order, so the copied tasks keep
        // their order within the group.
        int priority = 0;
        for (String className : configured) {
            // Only the dealing package's tasks are copied into the DealingStartup group, so
            // running the group leaves the other startup tasks out.
            if (className.startsWith("com.galtaren.finance.dealing.")) {
                ((IdcMBeanC) server).setProperty("IDC.system.startupClass.DealingStartup." + (priority += 100), className, ConfigurationProperty.PROPERTY_FILE_SCOPE, null);
            }
        }

        // The group's result joins each task's return value, each followed by ", ". Four tasks
        // return null and the fifth reports the scheduled rolltime event, so adding, removing or
        // reordering dealing tasks changes this string.
        assertEquals("null, null, null, null, Scheduled rolltime event, ", new SystemStartupC().startup("DealingStartup", null));

        assertTrue(FacadeFactory.newEntityFacade(TradeAuditEventFacade.TRADE_FACADE, FXSingleLegC.class) instanceof FXSingleLegAuditEventFacadeC);
        assertTrue(FacadeFactory.newEntityFacade(TradeAuditEventFacade.TRADE_FACADE, FXSwapC.class) instanceof FXSwapAuditEventFacadeC);
        assertTrue(FacadeFactory.newEntityFacade("REQUEST_PRICE_FACADE", FXLegDealingPriceC.class) instanceof FXSingleLegRequestPriceFacadeC);
        assertTrue(FacadeFactory.newEntityFacade("DealStateFacade", DealC.class) instanceof DealStateFacadeC);
        assertTrue(FacadeFactory.newEntityFacade("OrderStateFacade", OrderC.class) instanceof OrderStateFacadeC);
        Entity requestBack = readBack(RequestC.class, request);
        // The request state facade is looked up on the instance read back, not on its class.
        assertTrue(FacadeFactory.newEntityFacade(RequestStateFacade.REQUEST_STATE_FACADE, requestBack) instanceof RequestStateFacadeC);
        assertTrue(FacadeFactory.newEntityFacade(QuoteStateFacade.QUOTE_STATE_FACADE, readBack(QuoteC.class, quote)) instanceof QuoteStateFacadeC);
        // The expiry calculator is looked up by the class of the request read back.
        assertTrue(CalculatorFactory.getCalculator("request_expiry_calculator", requestBack.getClass()) instanceof RequestExpiryCalculatorC);
    }
}
