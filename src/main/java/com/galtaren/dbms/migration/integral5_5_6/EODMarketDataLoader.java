package com.galtaren.dbms.migration.integral5_5_6;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

/**
 * Loads end-of-day market data sets for each day from a start date up to today,
 * extracting the market data from a URL into a newly created market data set.
 *
 **/
public class EODMarketDataLoader extends FileLoaderC implements DataLoader {

    private static IdcDateTime dateRangeStart;
    private static IdcDateTime dateRangeEnd;
    private static int numberOfDays;

    private static String eodMDSName;
    private static String businessCenterName;
    private static String rateConvention;
    private static StringBuilder url;

    public static final String EFFECTIVE_DATE_TIME = "effectiveDateTime";
    public static final String SHORT_NAME = "shortName";
    
    /**
     * Implementation of DataLoader interface. Loads the EOD market data set for the
     * current start date unless one already exists.
     *
     * @param     aFileName not used.
     * @return true if the market data was migrated, false if the set already existed.
     */
    @Override
    public boolean load(String aFileName) {

        boolean pass = false;

        // The existence check uses the static dateRangeStart, which main advances before each run,
        // so each call handles exactly one day.
        if (getCurrentEODMarketDataSet(dateRangeStart) == null) {

            pass = migrateMarketData();

        } else {

            System.out.println("EODMarketDataSet is already available for the date " + dateRangeStart);

        }


        return pass;
    }

    /**
     * Extracts the market data from the url into a new EOD market data set.
     *
     * @return true, or false when the extraction failed and was logged.
     */
    private boolean migrateMarketData() {

        try {
            long start = System.currentTimeMillis();
            System.out.println("*********************************");
            System.out.println(url.toString());
            (new OandaMarketDataExtractionCalculatorC()).extractMarketData(url.toString(), (createEODMarketDataSet(eodMDSName, dateRangeStart)));
            long end = System.currentTimeMillis();
            System.out.println("********************************* Time Taken " + (end - start));
        } catch (Exception exc) {
            log.error("Error loading the EOD mds for - " + dateRangeStart.toString() + exc);
            return false;
        }
        // This returns true only when extraction completes without throwing; the loop in main goes
        // on to the next day either way.
        return true;
    }
    
    /**
     * Main entry point into the EODMarketDataLoader from command line.
     *
     * @param     args  command line parameters.
     */
    public static void main(String[] args) {


        EODMarketDataLoader loader = new EODMarketDataLoader();
        loader.setVerboseMode(true);
        loader.setRunEmbedded(false);
        try {
            // Arguments 0 and 1 are not read here; they are presumably left for setOptions or
            // other loader handling, and indexes 2 to 6 must be present or the catch below stops
            // the whole run.
            eodMDSName = args[2];
            businessCenterName = args[3];
            rateConvention = args[4];
            url = new StringBuilder(args[5]);
            dateRangeStart = DateTimeFactory.newDateTime(args[6]);
            // The end of the range is the current time at startup, so the run covers every day
            // from the given start through today.
            dateRangeEnd = DateTimeFactory.newDateTime();
            url = new StringBuilder(getUSDBasedUrl(url.toString()));

            // Inclusive count: a start of yesterday gives daysTo of 1 and two runs, yesterday and
            // today.
            numberOfDays = dateRangeStart.daysTo(dateRangeEnd) + 1;
            for (int i = 0; i < numberOfDays; i++) {
                if (i != 0) {
                    dateRangeStart = dateRangeStart.nextDate();
                    // Replaces everything after "date=" with the new date, so the date parameter
                    // must stay last in the URL; the first pass appends it at the end.
                    url.replace(url.indexOf("date=") + 5, url.length(), loader.getDate(dateRangeStart));
                }else{
                    // Adds the date on the first day only; later days rewrite it in place rather
                    // than appending again.
                    url.append("&date=").append(loader.getDate(dateRangeStart));
                }

                
                // Static fields carry the current day into load, so the loop and the loader share
                // state and cannot run concurrently.
                loader.run();
            }
        } catch (Exception e) {
            System.out.println("Error migrating the eod mds for setting args." + e);
        }

    }

    private static String getUSDBasedUrl(String url) {

        try {
            // Splits the URL around the value of the expr parameter, for example "a?expr=EUR&b=1"
            // gives the expression "EUR" and the rest "&b=1".
            String preExprUrl = url.substring(0, url.indexOf("expr=") + 5);
            String postExprUrl = url.substring(url.indexOf("expr=") + 5);
            // The expression runs up to the next '&'; if expr is the last parameter, the
            // expression is the rest of the URL.
            String expression = postExprUrl.indexOf('&') == -1 ? postExprUrl : postExprUrl.substring(0, postExprUrl.indexOf('&'));
            postExprUrl = postExprUrl.substring(expression.length());

            // Prefixes USD only when the expression does not already contain it, so "EUR" becomes
            // "USD_EUR" while "USD_EUR" is left as it is.
            if (expression.indexOf("USD") == -1) {
                expression = "USD_" + expression;
            }
            url = preExprUrl + expression + postExprUrl;
        } catch (Exception e) {
            System.out.println("Error while appending the USD currency in the URL ." + url + e);
        }
        return url;
    }

    /**
     * Formats the date as month/day/year.
     * @param dateTime
     * @return month/day/year
     */
    private String getDate(IdcDateTime dateTime) {
        // Month and day are not zero-padded, so the third of March 2024 gives "3/3/2024".
        return new StringBuilder().append(dateTime.getMonth()).append('/').append(dateTime.getDayOfMonth()).append('/').append(dateTime.getYear()).toString();

    }

    /**
     * Creates the EOD FX market data set.
     * @param     name name of the market data set.
     * @param     dateTime effective date time of the market data set.
     * @return a newly created FXMarketDataSet.
     */
    private FXMarketDataSet createEODMarketDataSet(String name, IdcDateTime dateTime) {
        FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
        fxMds.setName(name);
        fxMds.setLongName(name);
        fxMds.setRealtime(false);
        fxMds.setActive(true);
        fxMds.setFXRateConvention(getFXRateConvention(rateConvention));
        fxMds.setBusinessCenter(getBusinessCenter(businessCenterName));
        fxMds.setEffectiveDateTime(dateTime);
        // The base date is the calendar day before the effective date.
        fxMds.setBaseDate(DateTimeFactory.newDate(dateTime.previousDate().asJdkDate()));
        return fxMds;
    }

    /**
     * Looks up a business center by short name.
     * @param     name short name of the business center.
     * @return the business center, or null if not found or on error.
     */
    private BusinessCenter getBusinessCenter(String name) {
        BusinessCenter businessCenter = null;
        try {
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get(SHORT_NAME).equal(name);
            Session dbSession = PersistenceFactory.newSession();
            businessCenter = (BusinessCenter) dbSession.readObject(BusinessCenter.class, expr);
        } catch (Exception e) {
        }
        return businessCenter;
    }

    /**
     * Looks up an FX rate convention by short name.
     * @param     name short name of the rate convention.
     * @return the rate convention, or null if not found or on error.
     */
    private FXRateConvention getFXRateConvention(String name) {
        FXRateConvention rateConvention = null;
        try {
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get(SHORT_NAME).equal(name);
            Session dbSession = PersistenceFactory.newSession();
            rateConvention = (FXRateConvention) dbSession.readObject(FXRateConvention.class, expr);
        } catch (Exception e) {
        }
        return rateConvention;
    }

    /**
     * Looks up the EOD market data set with the configured name and the given effective time.
     * @param     eodEffectiveTime effective date time of the market data set.
     * @return the existing MarketDataSet, or null if none.
     */
    public MarketDataSet getCurrentEODMarketDataSet(IdcDateTime eodEffectiveTime) {

        MarketDataSet eodMarketDataSet = null;
        try {
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression exp1 = eb.get(SHORT_NAME).equal(eodMDSName);
            // Matches on the exact effective date-time, so a set stored with a different time on
            // the same day is not found and a second set would be created.
            Expression exp2 = eb.get(EFFECTIVE_DATE_TIME).equal(eodEffectiveTime);

            Expression totalExp = exp1.and(exp2);
            Session dbSession = PersistenceFactory.newSession();
            eodMarketDataSet = (MarketDataSet) dbSession.readObject(MarketDataSet.class, totalExp);
        } catch (Exception exc) {
            log.error("EODMarketDataLoader : Exception has come " + exc);
        }

        return eodMarketDataSet;
    }
}
