package com.galtaren.broker.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galtaren.broker.admin.audit.BrokerAuditEventC;
import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.ExecutionRuleCondition;
import com.galtaren.broker.model.ModelFactory;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.model.Stream;
import com.galtaren.broker.model.StreamSchedule;
import com.galtaren.broker.model.TODCutoffTiming;
import com.galtaren.broker.model.TODCutoffTimingC;
import com.galtaren.broker.model.Tier;
import com.galtaren.exception.IdcNullArgumentException;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.provider.ProviderOrgFunction;
import com.galtaren.provider.ProviderOrgFunctionC;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.persistence.sessions.server.ServerSession;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every administrative change (broker function, streams, configurations and their price providers,
 * tiers, spreads, rate filters, execution rules, cutoff timings, stream schedules) runs in a transaction of the transaction service and is
 * committed with its audit event; behind the licence check it is read back from the database, where the services'
 * look-ups find it.
 */
public class AdminTransactionTest {

    private static ServerSession session;

    private static final AdminFactory admin = AdminFactory.getInstance();

    @BeforeClass
    public static void beginAsAdministrator() throws Exception {
        session = PersistenceTestSupport.beginBehindLicenceCheck();
        PersistenceTestSupport.loadStarterPackage();
        User user = (User) QueryFactory.getQueryService().find(UserC.class, "Integral");
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(user));
    }

    /** The organization as the database holds it, not as the cache does. */
    private static Organization readBack() throws Exception {
        session.getIdentityMapAccessor().initializeAllIdentityMaps();
        return (Organization) QueryFactory.getQueryService().find(OrganizationC.class, "MAIN");
    }

    private static TODCutoffTiming timing(String base, String var, int sortOrder) {
        CurrencyPair pair = CurrencyFactory.newCurrencyPair();
        pair.setBaseCurrency(CurrencyFactory.newCurrency(base));
        pair.setVariableCurrency(CurrencyFactory.newCurrency(var));
        TODCutoffTimingC timing = new TODCutoffTimingC();
        timing.setCurrencyPair(pair);
        timing.setSortOrder(sortOrder);
        timing.setIsEnabled(true);
        return timing;
    }

    private static StreamSchedule schedule(ProviderOrgFunction function, int day, String start, String end) {
        StreamSchedule schedule = ModelFactory.getInstance().newStreamSchedule();
        schedule.setProviderOrgFunction(function);
        schedule.setDay(day);
        schedule.setStartTime(Time.valueOf(start));
        schedule.setStartTimeEnabled(true);
        schedule.setEndTime(Time.valueOf(end));
        return schedule;
    }

    @Test
    public void brokerSetUpIsCommittedAndReadBack() throws Exception {
        Organization org = (Organization) QueryFactory.getQueryService().find(OrganizationC.class, "MAIN");
        BrokerOrganizationFunction function = admin.getOrganizationService().addOrganizationFunction(org);
        Stream gold = admin.getStreamService().addStream(org, "GOLD");
        Stream silver = admin.getStreamService().addStream(org, "SILVER");
        admin.getOrganizationService().setDefaultStream(function, silver);
        Configuration majors = admin.getConfigurationService().addConfiguration(gold, "MAJORS");
        admin.getConfigurationService().addConfiguration(gold, "MINORS");
        admin.getConfigurationService().setPriceProviders(majors, Collections.singletonList(org));
        Tier first = admin.getTierService().addTier(majors);
        Tier second = admin.getTierService().addTier(majors);
        admin.getTierService().setBidLimit(first, 1000000.0);
        admin.getTierService().setSpreadMinimum(second, 2.5);
        admin.getConfigurationService().setSpotSpread(majors, ModelFactory.getInstance().newSpread());
        admin.getSpreadService().setBidSpread(majors.getSpotSpread(), 0.5);
        RateFilterDefinition filter = ModelFactory.getInstance().newRateFilterDefination();
        filter.setShortName("TIGHT");
        admin.getRateFiterService().addRateFilterDefinition(filter, function);
        admin.getRateFiterService().setActiveRateFiltetDefinition(filter, function);
        admin.getOrganizationService().addExecutionRule(function, "FILLS");
        ExecutionRuleCondition condition = ModelFactory.getInstance().newExecutionRuleCondition();
        admin.getConfigurationService().setESPExecutionRuleConditions(majors, Collections.singletonList(condition));
        admin.getStreamScheduleService().addCutoffTiming(timing("EUR", "USD", 1), org);
        admin.getStreamScheduleService().addCutoffTiming(timing("USD", "JPY", 2), org);
        IdcTransaction tx = admin.getTransactionService().start();
        Organization clone = (Organization) org.getRegisteredObject();
        clone.getOrganizationFunctions().add((ProviderOrgFunction) new ProviderOrgFunctionC().getRegisteredObject());
        admin.getTransactionService().commit(tx);
        ProviderOrgFunction provider = org.getProviderOrgFunction();
        StreamSchedule monday = schedule(provider, 2, "09:00:00", "17:30:00");
        admin.getStreamScheduleService().addStreamSchedule(schedule(provider, 6, "08:00:00", "12:00:00"), provider);
        admin.getStreamScheduleService().addStreamSchedule(monday, provider);
        // adding the same schedule again leaves one of it
        admin.getStreamScheduleService().addStreamSchedule(monday, provider);
        assertNull(admin.getTransactionService().get());

        Organization read = readBack();
        BrokerOrganizationFunction readFunction = admin.getOrganizationService().getOrganizationFunction(read);
        Map<String, Stream> streams = new TreeMap<String, Stream>();
        for (Stream stream : admin.getOrganizationService().getStreams(readFunction)) {
            streams.put(stream.getShortName(), stream);
        }
        assertEquals(Arrays.asList("GOLD", "SILVER"), new ArrayList<String>(streams.keySet()));
        assertEquals("SILVER", readFunction.getDefaultStream().getShortName());
        Map<String, Integer> configurations = new TreeMap<String, Integer>();
        Configuration readMajors = null;
        for (Configuration config : streams.get("GOLD").getConfigurations()) {
            configurations.put(config.getShortName(), config.getSortOrder());
            readMajors = "MAJORS".equals(config.getShortName()) ? config : readMajors;
        }
        assertEquals("{MAJORS=10, MINORS=20}", configurations.toString());
        List<String> tiers = new ArrayList<String>();
        for (Tier tier : readMajors.getTiers()) {
            tiers.add(tier.getSortOrder() + ":" + tier.getBidLimit() + ":" + tier.getSpreadMinimum());
        }
        Collections.sort(tiers);
        assertEquals(Arrays.asList("0:1000000.0:0.0", "1:null:2.5"), tiers);
        assertEquals("MAIN", readMajors.getPriceProviders().iterator().next().getShortName());
        assertEquals(0.5, readMajors.getSpotSpread().getBidSpread(), 0.0);
        assertEquals("TIGHT", readFunction.getActiveRateFilterDefinition().getShortName());
        assertEquals("FILLS", readFunction.getExecutionRules().iterator().next().getShortName());
        assertEquals("ESP_" + readMajors.getObjectID(), readMajors.getESPExecutionRule().getShortName());
        assertEquals(1, readMajors.getESPExecutionRule().getExecutionRuleConditions().size());
        List<Integer> timings = new ArrayList<Integer>();
        for (Object timing : read.getTODCutoffTimings()) {
            timings.add(((TODCutoffTiming) timing).getSortOrder());
        }
        assertEquals(Arrays.asList(1, 2), timings);
        assertEquals(2, admin.getStreamScheduleService().getCutoffTiming(Tenor.TODAY_TENOR, read, "USD/JPY").getSortOrder());
        List<String> schedules = new ArrayList<String>();
        for (StreamSchedule schedule : admin.getStreamScheduleService().getStreamScheduleForOrg(read.getProviderOrgFunction())) {
            schedules.add(schedule.getDay() + " " + schedule.getStartTime() + "-" + schedule.getEndTime() + " " + schedule.isStartTimeEnabled());
        }
        assertEquals(Arrays.asList("2 09:00:00-17:30:00 true", "6 08:00:00-12:00:00 true"), schedules);
        // The price making changes are audited in the same transactions.
        List<String> audited = new ArrayList<String>();
        for (Object event : QueryFactory.getQueryService().findAll(BrokerAuditEventC.class)) {
            audited.add(((BrokerAuditEventC) event).getStringArg3());
        }
        Collections.sort(audited);
        assertEquals(Arrays.asList("BROKER_ORGANIZATION_STREAM", "CONFIGURATION", "CONFIGURATION",
                "CONFIGURATION_PRICE_PROVIDERS_LIST", "CONFIGURATION_SPOT_SPREAD", "ESP_EXECUTION_RULE_CONDITIONS",
                "RATE_FILTER", "RATE_FILTER_ACTIVE"), audited);
    }

    @Test
    public void streamNotAddedIsNotReturned() {
        Stream stream = ModelFactory.getInstance().newStream();
        stream.setShortName("BRONZE");
        // a function not yet given to an organization cannot take the stream
        assertNull(admin.getStreamService().addStream(ModelFactory.getInstance().newBrokerOrganizationFunction(), stream));
    }

    @Test
    public void streamWithoutNameIsRefusedAndNothingWritten() throws Exception {
        Organization org = (Organization) QueryFactory.getQueryService().find(OrganizationC.class, "MAIN");
        int streams = org.getBrokerOrganizationFunction() == null ? 0 : org.getBrokerOrganizationFunction().getStreams().size();
        try {
            admin.getStreamService().addStream(org, " ");
            fail("a stream without a name");
        } catch (IdcNullArgumentException e) {
            BrokerOrganizationFunction function = readBack().getBrokerOrganizationFunction();
            assertEquals(streams, function == null ? 0 : function.getStreams().size());
        }
    }
}
