/*
 * Load-tests a price regeneration service by building in-memory providers, legal entities and
 * trading parties, then driving the service from background threads. Each thread repeatedly either
 * applies regeneration rules to a fresh quote or starts regeneration for a fresh trade, and sums
 * the wall-clock milliseconds of the service calls only. A shared monitor counts the registered
 * threads and collects each thread's average time. The test thread waits on that monitor until
 * every registered thread has finished. It then asserts that each recorded average is below the
 * threshold.
 */
package com.galtaren.finance.dealing.priceRegeneration.test;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * Load test for the PriceRegenerationWorkflow class.
 * </p>
 */
public class PriceRegenerationWorkflowLoadPTestC extends PriceRegenerationServicePTestC {

    //~ Static fields/initializers ---------------------------------------------------------------------------------------

    static String name = "PriceRegeneration Workflow Load Test";

    //~ Instance fields --------------------------------------------------------------------------------------------------

    // test data
    private int testOrgCount = 50; // # of testers; this also determines the # of Providers
    /**
     * Each provider owns this many legal entities and trading parties, so the arrays below hold
     * testOrgCount * tpPerProvider entries, 50 * 4 = 200.
     */
    private int tpPerProvider = 4; // number of TradingParty per Provider
    /**
     * checkProcessingTimes passes an average only when it is strictly below this value, so 0.99 ms
     * passes and 1.0 ms fails.
     */
    private double processingTimeThreshold = 1; // threshold for average processing time in milliseconds.

    // These arrays are populated in the initTestData method.
    private Organization[] testProviders = new Organization[testOrgCount];
    /**
     * The arrays are sized when the instance is created, so these initializers must stay below the
     * count fields or they would see 0. Changing a count later does not resize them.
     */
    private TradingParty[] testTradingParties = new TradingParty[testOrgCount * tpPerProvider];
    private LegalEntity[] testLegalEntities = new LegalEntity[testOrgCount * tpPerProvider];

    /**
     * Averages are stored in the monitor under these names, so all threads of one kind write to
     * the same entry and the later write replaces the earlier one.
     */
    static String APPLY_PRICE_REGEN = "ApplyPriceRegen";
    static String START_PRICE_REGEN = "StartPriceRegen";

    //~ Constructors -----------------------------------------------------------------------------------------------------

    /**
     * Constructor
     *
     * @param name test case name
     */
    public PriceRegenerationWorkflowLoadPTestC(String name) {
        super(name);
    }

    //~ Methods ----------------------------------------------------------------------------------------------------------

    @Override
    protected void setUp() {
        // Only the log level is set here; each test calls init() and initTestData() itself, so
        // every test builds fresh data.
        LogFactory.getLog("com.galtaren.finance.dealing.priceRegeneration").setLevel(30000);
        log.setLevel(30000);
    }

    /**
     * The package logger gets a different level on the way out, while the test's own log keeps the
     * level set in setUp.
     */
    protected void tearDown() {
        LogFactory.getLog("com.galtaren.finance.dealing.priceRegeneration").setLevel(20000);
        log.setLevel(30000);
    }

    /**
     * execute applyPriceRegeneration using threads
     */
    public void testApplyPriceRegeneration() {
        try {
            log("Begin testApplyPriceRegeneration");
            init();
            initTestData();

            PriceRegenerationThreadMonitor monitor = new PriceRegenerationThreadMonitor();
            // The thread waits 100 ms before each of 1000 calls, so the run lasts at least 100 s.
            // The sleep falls outside the timed section and does not raise the average.
            Thread t = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 50, 1000, 100, true, monitor));
            t.setDaemon(true);
            t.start();

            // The processor was registered in its constructor before start(), so the monitor's map
            // is non-empty here and notifyAll fires only after this worker calls finishProcessing.
            synchronized (monitor) {
                monitor.wait();
            }

            checkProcessingTimes(monitor);
            log("Finished testApplyPriceRegeneration");
        } catch (Exception exc) {
            exc.printStackTrace();
            fail("Failed testApplyPriceRegeneration");
        }
    }

    /**
     * execute startPriceRegeneration using threads at the end of call to applyPriceRegeneration.
     */
    public void testStartPriceRegeneration() {
        try {
            log("Begin testStartPriceRegeneration");
            init();
            initTestData();

            PriceRegenerationThreadMonitor monitor = new PriceRegenerationThreadMonitor();
            // The apply run goes first so that each of the 50 providers has regeneration
            // parameters set before the start threads read them back.
            Thread apply = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 50, 1000, 0, true, monitor));
            apply.setDaemon(true);
            apply.start();
            synchronized (monitor) {
                monitor.wait();
            }

            // The same monitor is reused; its map emptied after the first wait, and this
            // constructor registers the new thread before it starts.
            Thread startPrice = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 50, 1000, 0, true, monitor));
            startPrice.setDaemon(true);
            startPrice.start();

            synchronized (monitor) {
                monitor.wait();
            }
            // Two averages are reported here, one under each workflow name.
            checkProcessingTimes(monitor);
            log("Finished testStartPriceRegeneration");

        } catch (Exception exc) {
            exc.printStackTrace();
            fail("Failed testStartPriceRegeneration");
        }
    }

    /**
     * execute applyPriceRegeneration and startPriceRegeneration with multiple organization/provider and ccy pairs.
     */
    public void testApplyAndStartPriceRegenerationMultipleOrgAndCurrencyPairs() {
        try {
            log("Begin testApplyAndStartPriceRegenerationMultipleOrgAndCurrencyPairs");
            init();
            initTestData();

            PriceRegenerationThreadMonitor monitor = new PriceRegenerationThreadMonitor();
            // Five apply threads rotate over the same 50 providers and set parameters on shared
            // Organization objects at the same time.
            Thread apply1 = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 50, 1000, 0, true, monitor));
            apply1.setDaemon(true);
            apply1.start();
            Thread apply2 = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 50, 1000, 0, true, monitor));
            apply2.setDaemon(true);
            apply2.start();
            Thread apply3 = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 50, 1000, 0, true, monitor));
            apply3.setDaemon(true);
            apply3.start();
            Thread apply4 = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 50, 1000, 0, true, monitor));
            apply4.setDaemon(true);
            apply4.start();
            Thread apply5 = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 50, 1000, 0, true, monitor));
            apply5.setDaemon(true);
            apply5.start();

            // give applyPR a head start
            sleepFor(2000);

            // Start threads register only when constructed, after the head start, so the final
            // wait covers whatever apply threads are still running plus these six.
            Thread startPrice1 = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 50, 1000, 0, true, monitor));
            startPrice1.setDaemon(true);
            startPrice1.start();
            Thread startPrice2 = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 50, 1000, 0, true, monitor));
            startPrice2.setDaemon(true);
            startPrice2.start();
            Thread startPrice3 = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 50, 1000, 0, true, monitor));
            startPrice3.setDaemon(true);
            startPrice3.start();
            Thread startPrice4 = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 50, 1000, 0, true, monitor));
            startPrice4.setDaemon(true);
            startPrice4.start();
            Thread startPrice5 = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 50, 1000, 0, true, monitor));
            startPrice5.setDaemon(true);
            startPrice5.start();
            Thread startPrice6 = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 50, 1000, 0, true, monitor));
            startPrice6.setDaemon(true);
            startPrice6.start();

            synchronized (monitor) {
                monitor.wait();
            }
            checkProcessingTimes(monitor);
            log("Finished testApplyAndStartPriceRegenerationMultipleOrgAndCurrencyPairs");

        } catch (Exception exc) {
            exc.printStackTrace();
            fail("Failed testApplyAndStartPriceRegenerationMultipleOrgAndCurrencyPairs");
        }
    }

    /**
     * execute applyPriceRegeneration and startPriceRegeneration using threads with a single organization and ccy pair.
     */
    public void testApplyAndStartPriceRegenerationSingleOrgAndCurrencyPair() {
        try {
            log("Begin testApplyAndStartPriceRegenerationSingleOrgAndCurrencyPair");
            init();
            initTestData();

            // single org for applying price regen
            PriceRegenerationThreadMonitor monitor = new PriceRegenerationThreadMonitor();
            // With an org count of 1 and no rotation, every call uses TestOrg0, its trading party
            // TestTP1 and the first currency pair. This concentrates all twelve threads on one
            // provider and one pair.
            Thread apply1 = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 1, 1000, 0, false, monitor));
            apply1.setDaemon(true);
            apply1.start();

            Thread apply2 = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 1, 1000, 0, false, monitor));
            apply2.setDaemon(true);
            apply2.start();
            Thread apply3 = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 1, 1000, 0, false, monitor));
            apply3.setDaemon(true);
            apply3.start();
            Thread apply4 = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 1, 1000, 0, false, monitor));
            apply4.setDaemon(true);
            apply4.start();
            Thread apply5 = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 1, 1000, 0, false, monitor));
            apply5.setDaemon(true);
            apply5.start();
            Thread apply6 = new Thread(new ApplyPriceRegenerationThread(APPLY_PRICE_REGEN, 1, 1000, 0, false, monitor));
            apply6.setDaemon(true);
            apply6.start();

            // give applyPR a head start
            sleepFor(2000);
            Thread startPrice1 = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 1, 1000, 0, false, monitor));
            startPrice1.setDaemon(true);
            startPrice1.start();
            Thread startPrice2 = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 1, 1000, 0, false, monitor));
            startPrice2.setDaemon(true);
            startPrice2.start();
            Thread startPrice3 = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 1, 1000, 0, false, monitor));
            startPrice3.setDaemon(true);
            startPrice3.start();
            Thread startPrice4 = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 1, 1000, 0, false, monitor));
            startPrice4.setDaemon(true);
            startPrice4.start();
            Thread startPrice5 = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 1, 1000, 0, false, monitor));
            startPrice5.setDaemon(true);
            startPrice5.start();
            Thread startPrice6 = new Thread(new StartPriceRegenerationThread(START_PRICE_REGEN, 1, 1000, 0, false, monitor));
            startPrice6.setDaemon(true);
            startPrice6.start();

            synchronized (monitor) {
                monitor.wait();
            }
            checkProcessingTimes(monitor);
            log("Finished testApplyAndStartPriceRegenerationSingleOrgAndCurrencyPair");

        } catch (Exception exc) {
            exc.printStackTrace();
            fail("Failed testApplyAndStartPriceRegenerationSingleOrgAndCurrencyPair");
        }
    }

    /**
     * Create test data...
     * <ol>
     * <li>Create testProviders
     * <li>Create legal entities
     * <li>Create trading parties
     * </ol>
     */
    private void initTestData() {

        // Create the specified number of providers
       
        for (int orgIndex = 0; orgIndex < testOrgCount; orgIndex++) {
        	// A new set of objects replaces the array entries on each call, so data from a
        	// previous test is not carried over.
        	Organization org = new OrganizationC();
        	org.setShortName("TestOrg" + orgIndex);
            testProviders[orgIndex] = org;

            
             for (int tpIndex = 0; tpIndex < tpPerProvider; tpIndex++) {

                // The flat index groups each provider's trading parties together. For example,
                // provider 2 with tpIndex 3 gives 2 * 4 + 3 = 11.
                int tpNum = (orgIndex * tpPerProvider + tpIndex);

                LegalEntity le = new LegalEntityC();
                le.setShortName("TestLE" + tpNum);
               
                le.setOrganization(org);
                testLegalEntities[tpNum] = le;

                TradingParty tp = new TradingPartyC();
                tp.setShortName("TestTP" + tpNum);
                // Each trading party is tied to the legal entity with the same index and to that
                // entity's organization.
                tp.setLegalEntity(le);
                tp.setOrganization(org);
                testTradingParties[tpNum] = tp;
             }

        }
    }

    /**
     * Asserts every recorded average; if the map is empty, no assertion runs.
     */
    private void checkProcessingTimes(PriceRegenerationThreadMonitor monitor) {

        Map results = monitor.getAverageProcessingTimes();
        Iterator iter = results.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry result = (Map.Entry) iter.next();
            log(result.getKey() + " took : " + result.getValue());
            // The boolean comparison must equal true, so a NaN average fails as well as one at or
            // above the threshold.
            assertEquals("AverageProcessingTime : " + result.getValue(), ((Double) result.getValue()).doubleValue() < processingTimeThreshold, true);
        }

    }

    @Override
    protected void sleepFor(long interval) {
        try {
            // Intervals of zero or less return at once. An interrupted sleep is swallowed so the
            // calling loop keeps going.
            if (interval > 0) {
                Thread.sleep(interval);
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Monitors the completion of the applied and start price regeneration operations
     */
    private class PriceRegenerationThreadMonitor {

        /**
         * Written only from the worker threads inside synchronized(monitor), and read by the test
         * thread after its wait returns.
         */
        private Map averageProcessTimes = new HashMap();
        /**
         * Processors are keyed by the processor object, so each thread takes its own entry even
         * when threads share a name, and removes only that entry.
         */
        private Map processors = Collections.synchronizedMap(new HashMap());

        public PriceRegenerationThreadMonitor() {
            super();
        }

        /**
         * Returns the live map, not a copy.
         */
        public Map getAverageProcessingTimes() {
            return averageProcessTimes;
        }

        /**
         * A second put under the same name overwrites the first average.
         */
        public void addAverageProcessingTime(String name, double processTime) {
            averageProcessTimes.put(name, new Double(processTime));
        }

        public void addProcessors(Object processor, String name) {
            processors.put(processor, name);
        }

        /**
         * The name argument is not used for removal; the processor object alone identifies the
         * entry.
         */
        public void finishProcessing(String name, Object processor) {
            processors.remove(processor);
            // The notification fires when the last registered processor leaves, waking the test
            // thread waiting on this monitor.
            if (processors.isEmpty()) {
                synchronized (this) {
                    notifyAll();
                }
            }
        }
    }

    /**
     * Drives applyPriceRegenerationRules over a rotating provider, currency pair and parameter
     * set, then reports its average time to the monitor.
     */
    private class ApplyPriceRegenerationThread implements Runnable {

        private String workflowName = null;
        private int orgCount = 0;
        private int applyCount = 0;
        private long sleepInterval = 0;
        private boolean rotateCcyPair = true;
        private PriceRegenerationThreadMonitor monitor;

        /**
         * Registration happens here on the constructing thread rather than in run(), so the
         * monitor counts the thread before it starts.
         */
        public ApplyPriceRegenerationThread(String name, int orgsCount, int apply, long sleep, boolean rotate, PriceRegenerationThreadMonitor threadMonitor) {
            workflowName = name;
            orgCount = orgsCount;
            applyCount = apply;
            sleepInterval = sleep;
            rotateCcyPair = rotate;
            monitor = threadMonitor;
            monitor.addProcessors(this, name);
        }

        @Override
        public void run() {
            // Holds the sum of call durations in milliseconds; the sleep and quote preparation are
            // not included.
            int processingTime = 0;
            int ccyPairIndex = 0;
            int orgIndex = 0;
            int prcRegenIndex = 0;
            for (int i = 0; i < applyCount; i++) {

                if (sleepInterval > 0) {
                    sleepFor(sleepInterval);
                }
                Organization org = testProviders[orgIndex];
                // The parameter set is chosen by position in regenParams' array form and written
                // onto the shared Organization before each call, so it stays set for later readers
                // such as the start threads.
                org.setPriceRegenerationParameters((PriceRegenerationParameters) regenParams.toArray()[prcRegenIndex]);

                // prepareQuote is called with the amounts 5000 and 5000.
                Quote newQuote = prepareQuote(testProviders[orgIndex], currencyPairs[ccyPairIndex], 5000, 5000);
                long t0 = System.currentTimeMillis();
                // Always uses the provider's second trading party. For example, orgIndex 3 gives 3
                // * 4 + 1 = 13.
                svc.applyPriceRegenerationRules(newQuote, testTradingParties[(orgIndex * tpPerProvider) + 1], isMultiTier());
                processingTime += (System.currentTimeMillis() - t0);

                if (rotateCcyPair) {
                    // The index wraps from the last currency pair back to 0. Without rotation it
                    // stays at 0.
                    ccyPairIndex = (ccyPairIndex == (currencyPairs.length - 1) ? 0 : ccyPairIndex + 1);
                }
                // Cycles 0..orgCount-1. With orgCount 1, the test 0 == 0 keeps it at 0.
                orgIndex = (orgIndex == (orgCount - 1) ? 0 : orgIndex + 1);
                // The index wraps at regenParams.size(), so with 3 parameter sets the sequence is
                // 0, 1, 2, 0, and so on.
                prcRegenIndex = (prcRegenIndex == (regenParams.size() - 1) ? 0 : prcRegenIndex + 1);

            }
            // For example, 600 ms over 1000 calls gives 0.6 ms. An applyCount of 0 gives 0.0/0.0 =
            // NaN, which then fails the threshold check.
            double avgTime = (double) processingTime / (double) applyCount;
            log("ApplyPriceRegenerationThread took : " + processingTime + " for apply count : " + applyCount + " average time for processing : " + avgTime);
            if (monitor != null) {
                // Holding the monitor lock makes the map write and the notifyAll inside
                // finishProcessing run as one step relative to the waiting test thread.
                synchronized (monitor) {
                    monitor.addAverageProcessingTime(workflowName, avgTime);
                    monitor.finishProcessing(workflowName, this);
                }
            }
        }
    }

    /**
     * Builds a trade per iteration and times startPriceRegeneration, walking providers and
     * currency pairs the same way as the apply runnable.
     */
    private class StartPriceRegenerationThread implements Runnable {

        private String workflowName = null;
        private int orgCount = 0;
        private int applyCount = 0;
        private long sleepInterval = 0;
        private boolean rotateCcyPair = true;
        private PriceRegenerationThreadMonitor monitor;

        public StartPriceRegenerationThread(String name, int orgsCount, int apply, long sleep, boolean rotate, PriceRegenerationThreadMonitor threadMonitor) {
            workflowName = name;
            orgCount = orgsCount;
            applyCount = apply;
            sleepInterval = sleep;
            rotateCcyPair = rotate;
            monitor = threadMonitor;
            monitor.addProcessors(this, name);
        }

        @Override
        public void run() {

            int processingTime = 0;
            int ccyPairIndex = 0;
            int orgIndex = 0;
            int prcRegenIndex = 0;
            for (int i = 0; i < applyCount; i++) {

                if (sleepInterval > 0) {
                    sleepFor(sleepInterval);
                }
                // The organization is only read here; its parameters come from whatever an apply
                // thread last set on it.
                Organization org = testProviders[orgIndex];

                TestRegenerationHandler testHandler = new TestRegenerationHandler();
                // Each call gets a new handler carrying the provider's current parameters, so no
                // handler state is shared between calls.
                testHandler.setPriceRegenerationParameters(org.getPriceRegenerationParameters());

                // Uses the same second trading party per provider as the apply runnable, with 1000
                // and true passed to prepareTrade.
                Trade trade = prepareTrade(1000, true, currencyPairs[ccyPairIndex], org, testTradingParties[(orgIndex * tpPerProvider) + 1]);
                long t0 = System.currentTimeMillis();
                svc.startPriceRegeneration(trade, testHandler);
                processingTime += (System.currentTimeMillis() - t0);

                if (rotateCcyPair) {
                    ccyPairIndex = (ccyPairIndex == (currencyPairs.length - 1) ? 0 : ccyPairIndex + 1);
                }
                orgIndex = (orgIndex == (orgCount - 1) ? 0 : orgIndex + 1);
                prcRegenIndex = (prcRegenIndex == (regenParams.size() - 1) ? 0 : prcRegenIndex + 1);
            }
            // The average, the NaN case for a zero count and the monitor report all work the same
            // as in the apply runnable.
            double avgTime = (double) processingTime / (double) applyCount;
            log("StartPriceRegenerationThread took : " + processingTime + " for apply count : " + applyCount + " average time for processing : " + avgTime);
            if (monitor != null) {
                synchronized (monitor) {
                    monitor.addAverageProcessingTime(workflowName, avgTime);
                    monitor.finishProcessing(workflowName, this);
                }
            }
        }
    }
}
