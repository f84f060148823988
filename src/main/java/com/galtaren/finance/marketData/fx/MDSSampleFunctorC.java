/*
 * Runs a scheduled sampling job over FX spot rates. Each wakeup copies the current spot elements
 * of the configured currency pairs from a source market data set into a sample set, then advances
 * a sample counter kept in the functor's properties. The first wakeup of a round switches the
 * schedule event from its long recurrence period to a short sampling interval, saving the long
 * period and the event time. When the counter reaches the target, the sample set is copied into
 * the sink set, the counter returns to zero and the long period is restored. All counter and
 * schedule changes are committed through one unit of work, with retries on optimistic lock
 * failures.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationFactory;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationMBean;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleEventParameters;
import com.galtaren.scheduler.Scheduler;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;

public class MDSSampleFunctorC extends MDSSampleFunctorParamsC {
    private static Log log = LogFactory.getLog(MDSSampleFunctorC.class);

    final String CURRENCY_PAIR_DELIMITER         = "/";

    /**
     * Supplies the end-of-day set name, business center and rate convention that isEODName and
     * getFXMarketDataSet use. It is fetched once per instance.
     */
    private MarketDataConfigurationMBean marketDataConfig   = MarketDataConfigurationFactory.getMarketDataConfigurationMBean();

    public String getDescription() {
        return "desc";
    }

    @Override
    public List<String> getFunctorProperties() {
        // Appends to the superclass list, so the inherited properties come first. The last two are
        // listed here even though getHiddenFunctorProperties hides them.
        List<String> properties = super.getFunctorProperties();
        properties.add("sourceMDSName");
        properties.add("sinkMDSName");
        properties.add("sampleMDSName");
        properties.add("currencyPairNames");
        properties.add("sampleCountTarget");
        properties.add("samplingIntervalSeconds");
        properties.add("samplingStartTime");

        // hidden as set automatically
        properties.add("sampleCount");
        properties.add("samplingRecurrencePeriod");

        return properties;
    }

    public Set<String> getHiddenFunctorProperties() {
        // Built fresh on each call and not merged with any superclass set. Of the properties this
        // class adds, only the currency pair names, sample target and sampling interval stay
        // visible.
        Set<String> properties = new HashSet<String>();
        properties.add("sourceMDSName");
        properties.add("sinkMDSName");
        properties.add("sampleMDSName");
        properties.add("samplingStartTime");

        //These properties are derived
        properties.add("sampleCount");
        properties.add("samplingRecurrencePeriod");
        return properties;
    }

    @Override
    public String validate() {
        // Any result from the superclass other than SUCCESS stops validation and is returned
        // unchanged.
        String v = super.validate();
        if (!"SUCCESS".equals(v)) {
            return v;
        }

        // The literal "save" in the sample count is a marker, not a number. It skips every check
        // below, including the data set and currency pair checks.
        if ("save".equals(getSampleCount())) {
            // a save from the property page resets the sample counter
            setSampleCount("0");
            return "SUCCESS";
        }
        // A non-null validateI result is the error message and is returned at once. Checks run in
        // this order, so only the first failure is reported.
        v = validateI(getSampleCount(), 0, "Sample Count");
        if (v != null) {
            return v;
        }
        v = validateI(getSampleCountTarget(), 1, "Number of samples");
        if (v != null) {
            return v;
        }

        v = validateI(getSamplingIntervalSeconds(), 5, "Sampling Interval (seconds)");
        if (v != null) {
            return v;
        }
        // 60*5 is 300 seconds, passed as the bound for the saved long period.
        v = validateI(getSamplingRecurrencePeriod(), 60*5, "Sampling Recurrence Period (seconds)");
        if (v != null) {
            return v;
        }

        if (getFXMarketDataSet(getSourceMDSName()) == null) {
            return "Bad Source MDS Name";
        }
        else if (isEODName(getSinkMDSName()) == false && getFXMarketDataSet(getSinkMDSName()) == null) {
            return "Bad Destination MDS Name";
        }
        // An empty string means every configured pair name was accepted.
        String badCPNames = getBadCurrencyPairNames();
        if (!"".equals(badCPNames)) {
            return "Bad Currency Pair Names: " + badCPNames;
        }

        return "SUCCESS";
    }


    public void execute(WorkflowMessage wfm) {
        /*
         * Copy the latest rates from the source into the sample MDS, then
         * bump the sample counter; once enough samples are taken the sample
         * MDS is copied into the sink and the counter is reset.
         */
        debugState(".execute(): ");
        // A negative counter turns sampling off, but the schedule update below still runs. Counter
        // 0 marks the first sample of a round and uses the first-sample blitter; later samples use
        // the regular sample blitter.
        if (getSampleCountI() >= 0) {
            srcXsnk(wfm, getSourceMDSName(), getSampleMDSName(), getSampleCountI() == 0 ? new FXMDEFirstSampleBlitter() : new FXMDESampleBlitter());
        } else {
            if (log.isDebugEnabled()) {
                log.debug(".execute() sampleCount < 0 => don't sample.");
            }
        }
        // Starts at retry number 0 with a refresh, so the counter and schedule are decided against
        // the stored event.
        updateScheduleEvent(wfm, getScheduleEvent(), 0, true);
    }

    /**
     * Copies spot elements for the configured pairs from srcMDSName into snkMDSName through a
     * transient transfer set, so only those pairs reach the blitter. A missing source or sink
     * marks the workflow message FAIL and copies nothing. Pairs absent from the source are skipped
     * and reported in one warning without marking the message FAIL.
     */
    public void srcXsnk(WorkflowMessage wfm, String srcMDSName, String snkMDSName, FXMDEBlitter blitter) {
        FXMarketDataSet srcfxmds = getFXMarketDataSet(srcMDSName);
        if (srcfxmds == null) {
            wfm.setStatusName("FAIL");
            log.warn(".srcXsnk(" + srcMDSName + ", " + snkMDSName + ", " + blitter + "): no source MDS for " + srcMDSName);
            return;
        }
        FXMarketDataSet snkfxmds = getFXMarketDataSet(snkMDSName);
        if (snkfxmds == null) {
            log.warn(".srcXsnk(" + srcMDSName + ", " + snkMDSName + ", " + blitter + "): no sink MDS for " + snkMDSName);
            wfm.setStatusName("FAIL");

            return;
        }
        // A new in-memory set, built from scratch on every call.
        FXMarketDataSetC xferfxmds = new FXMarketDataSetC();
        ArrayList<CurrencyPair> cpsAbsentInSRC = new ArrayList<CurrencyPair>();

        Set<CurrencyPair> cpSet = getCurrencyPairs();
        for (CurrencyPair ccyPair : cpSet) {
            FXMarketDataElement srcfxmde = MDSUtil.getFXRateMDESafely(ccyPair, Tenor.SPOT_TENOR, srcfxmds, true, log);
            if (srcfxmde != null) {
                // Reuses an element already in the transfer set for this pair; otherwise a new
                // element is created and added after the copy.
                FXMarketDataElement xferfxmdeExisting = MDSUtil.getFXRateMDESafely(ccyPair, Tenor.SPOT_TENOR, xferfxmds, false, log);
                FXMarketDataElement xferfxmde = xferfxmdeExisting == null ? FXMarketDataFactory.newFXMarketDataElement() : xferfxmdeExisting;
                if (xferfxmde != null) {
                    xferfxmde.copyFrom(srcfxmde);
                    if (log.isDebugEnabled()) {
                        log.debug(".srcXsnk() src " + ccyPair.getDisplayName() + ": " + srcfxmde.getFXRate().getSpotRate() + " -> xfer " + xferfxmde.getFXRate().getSpotRate());
                    }
                } else {
                    log.warn(".srcXsnk() FAIL partial: could not find of create sink (" + snkMDSName + ") MDE for " + ccyPair);
                }
                if (xferfxmdeExisting == null) {
                    xferfxmds.addMarketDataElement(xferfxmde);
                }

            } else {
                cpsAbsentInSRC.add(ccyPair);
            }
        }
        if (!cpsAbsentInSRC.isEmpty()) {
            log.warn(".srcXsnk() FAIL partial: source MDS (" + srcMDSName + ") missing " + cpsAbsentInSRC.size() + " MDEs; " + cpsAbsentInSRC);
        }


        if (log.isDebugEnabled()) {
            log.debug(".execute() blit >>>");
        }
        xferfxmds.resetTransients();
        // The blitter receives the same pair set that built the transfer set.
        blitter.blitSrcSnk(xferfxmds, snkfxmds, null, cpSet);
        if (log.isDebugEnabled()) {
            log.debug(".execute() blit <<<");

        }
    }

    /**
     * Retry numbers 0, 1 and 2 run; a call with 3 gives up with a warning, so at most three
     * attempts are made.
     */
    public int MAXIMUM_RETRY = 3;

    /**
     * Bumps the sample counter and updates the event time and period of the schedule event, if required.
     * Retries on optimistic lock failures up to MAXIMUM_RETRY times.
     * @param event Event which needs to be updated.
     */
    private void updateScheduleEvent(WorkflowMessage wfm, ScheduleEvent event, int retryNum, boolean doRefresh) {

        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append(".updateScheduleEvent : event=").append(event).append(",eventName=")
                    .append(event.getScheduleEventParameters().getEventName()).append(",retryNum=").append(retryNum).append(",refresh=").append(doRefresh)
                    .toString());
        }

        // Check for maximum number of retries.
        if (retryNum >= MAXIMUM_RETRY) {
            log.warn(new StringBuilder(200).append(".updateScheduleEvent : Maximum retries reached. Skipping event=").append(event).append(",eventName=")
                    .append(event.getScheduleEventParameters().getEventName()).append(",retryNum=").append(retryNum).append(",refresh=").append(doRefresh)
                    .toString());
            return;
        }

        // Captured before any change so the optimistic lock handler can restore it. The setters
        // below change the counter in memory before the commit.
        String sampleCountAtEntry = getSampleCount();
        try {
            // Each attempt gets a new session and unit of work, so a retry does not reuse the one
            // whose commit failed.
            UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();

            // Check to see if we need to refresh the schedule event.
            if (doRefresh) {
                event = (ScheduleEvent) uow.refreshObject(event);
            }

            // Skip if the event is already passive; we can't modify it
            if (event.isPassive()) {
                log.info(".updateScheduleEvent() : Event is already passive. Skipping the database commit. event="
                        + event.getScheduleEventParameters().getEventName());
                return;
            }

            // Register the event and update its next event time with the new event time. This is to ensure
            // that the object changes are correctly being tracked and any OptimisticLockExceptions are thrown.

            ScheduleEvent registeredSe = (ScheduleEvent) uow.registerObject(event);

            // now let's bump counters


            int sampleCountAtWakeup = getSampleCountI();
            // Worked example with a target of 5: wakeups read counters 0 to 4. At 0 the event
            // switches to the short period, and at 1, 2 and 3 only the counter is committed. At 4
            // the count reaches 5, so the sink is filled and the long period returns.
            int sampleCountNow = sampleCountAtWakeup + 1;

            boolean gotEnoughSamples = sampleCountNow >= getSampleCountTargetI();
            // A negative counter commits nothing and leaves the schedule untouched.
            if (sampleCountAtWakeup < 0) {
                debugState(".updateScheduleEvent():  sampleCountAtWakeup < 0: ");
            }
            else if (!gotEnoughSamples && sampleCountAtWakeup > 0) {
                if (log.isDebugEnabled()) {
                    log.debug(".updateScheduleEvent() short period auto schedule");
                }
                debugState(".updateScheduleEvent():  short period auto schedule; pre ");
                setSampleCount("" + (sampleCountAtWakeup + 1));
                registeredSe.getScheduleEventParameters().setScheduleFunctorDetails(serializeFuntorState());
                uow.commit();
                debugState(".updateScheduleEvent():  short period auto schedule; post ");
            }
            else {
                // Taken from the functor's own schedule event, not the refreshed copy; its period
                // and event time are what get saved below.
                ScheduleEventParameters sep = getScheduleEvent().getScheduleEventParameters();
                IdcDateTime restoreStartTime = null;
                int p = event.getScheduleEventParameters().getPeriod();
                int offset = 0;

                if (gotEnoughSamples) {
                    debugState(".updateScheduleEvent():  got enough samples going to long period; pre ");
                    restoreStartTime = getSamplingStartTimeD();
                    int srp = getSamplingRecurrencePeriodI();
                    if (restoreStartTime == null) {
                        // Subtracts the time already spent sampling since the first sample. With a
                        // 3600 second period, 5 samples and a 60 second interval, the first sample
                        // was 4 × 60 = 240 seconds earlier, giving an offset of 3360.
                        offset = srp - (getSampleCountTargetI()-1)  * getSamplingIntervalSecondsI();
                        if (log.isDebugEnabled()) {
                            log.debug(".updateScheduleEvent() going back to long period: " + srp + ", offset: " + offset);
                        }
                    }
                    else {
                        // A saved start time that has passed is moved forward by exactly one long
                        // period, e.g. 09:00 with 3600 seconds becomes 10:00. If it is still in
                        // the past after that, it is used as is.
                        if (restoreStartTime.isEarlierThan(DateTimeFactory.timeNowTime())) {
                                // tweak the seconds
                            IdcDateTime restoreInPast = restoreStartTime;
                            restoreStartTime = restoreStartTime.addSeconds(srp);
                            if (log.isDebugEnabled()) {
                                log.debug(".updateScheduleEvent() going back to long period:tweaked a past restoreStart time: " + restoreInPast +  " -> " + restoreStartTime);
                            }
                        }
                        if (log.isDebugEnabled()) {
                            log.debug(".updateScheduleEvent() going back to long period: " + srp + ", new eventTime: " + restoreStartTime);
                        }
                    }
                    p = srp;
                    // Reset before the state is serialized, so the next round's first wakeup uses
                    // the first-sample blitter and switches to the short period again.
                    setSampleCount("0");

                    // Copies the accumulated sample set into the sink with the plain blitter,
                    // before the commit below.
                    srcXsnk(wfm, getSampleMDSName(), getSinkMDSName(), new FXMDEBlitter());
                    debugState(".updateScheduleEvent(): got enough samples - going to long period; post ");
                }
                else {
                    debugState(".updateScheduleEvent(): not enough samples - going to short period; pre ");

                    // First wakeup of a round: saves the current long period and event time so
                    // that the gotEnoughSamples branch can restore them later.
                    setSampleCount("" + (sampleCountAtWakeup + 1) );
                    setSamplingRecurrencePeriod("" + sep.getPeriod());

                    // Stored as text in the current user's display format, the same format
                    // getSamplingStartTimeD parses it with.
                    String eventDateTimeToDisplay = getEventDateTimeFormat().format(sep.getEventTime().asJdkDate());
                    setSamplingStartTime(eventDateTimeToDisplay);

                    // Both the first offset and the repeat period become the sampling interval.
                    offset = getSamplingIntervalSecondsI();
                    p = getSamplingIntervalSecondsI();
                    debugState(".updateScheduleEvent():  not enough samples - going to short period; post ");
                }
                // Serialized after every counter and time setter has run, so the committed details
                // match this wakeup's decisions.
                registeredSe.getScheduleEventParameters().setScheduleFunctorDetails(serializeFuntorState());

                // With no saved start time, the next time is a period plus a relative offset;
                // otherwise it is the saved absolute start time with the period.
                if (restoreStartTime == null) {
                    registeredSe.getScheduleEventParameters().setPeriod(p);
                    registeredSe.getScheduleEventParameters().setEventTime(offset);
                }
                else {
                    registeredSe.getScheduleEventParameters().setEventTime(restoreStartTime, p);
                }
                uow.commit();
                // The scheduler receives the refreshed event, while the changes were made on the
                // registered copy.
                Scheduler.getInstance().schedule(event, true);
                debugState(".updateScheduleEvent(): re scheduled ");

            }

            log.info(new StringBuilder(200).append(".updateScheduleEvent : Committed successfully the new event time for event=").append(event).append(",name=")
                    .append(event.getScheduleEventParameters().getEventName()).append(",eventTime=").append(event.getScheduleEventParameters().getEventTime())
                    .append(", Virtual Server = ").append(ConfigurationFactory.getServerMBean().getVirtualServerName()).toString());

        }
        catch (IdcOptimisticLockException ole) {
            // Retry with a refreshed event
            log.info(".updateScheduleEvent : Refreshing the schedule event on OLE. Schedule event="
                    + event.getScheduleEventParameters().getEventName());
            // keep repeating until max reached
            retryNum++;
            // Each retry refreshes the event from the database and counts toward MAXIMUM_RETRY.
            // The sample counter was already set in memory before the failed commit, so it is
            // restored first and the retry reads the value seen at this wakeup.
            setSampleCount(sampleCountAtEntry);
            updateScheduleEvent(wfm, event, retryNum, true);

        }
        catch (Exception e) {
           // Other failures are only logged: there is no retry, and the counter keeps any value
           // set in memory before the failure.
           log.warn(".updateScheduleEvent : Exception while updating the schedule event="
                    + event.getScheduleEventParameters().getEventName(), e);
        }
    }

    /**
     * Does nothing unless debug logging is on.
     */
    void debugState (String prefix) {
        if (!log.isDebugEnabled()) {
            return;
        }
        getScheduleEvent().getScheduleEventParameters().getNextEventTime();

        Date samplingStartTime = null;
        Date samplingEndTime = null;
        try {
            samplingStartTime = getEventDateTimeFormat().parse(getSamplingStartTime());
            // End of the round is start plus target times interval: 5 samples at 60 seconds gives
            // 300000 ms. The 1000L makes the final product a long.
            samplingEndTime = new Date(samplingStartTime.getTime()+ getSampleCountTargetI() * getSamplingIntervalSecondsI() * 1000L);
        } catch (Exception e) {
            // An empty start time is expected and is not warned about.
            if (!"".equals(getSamplingStartTime())) {
                log.warn("" + prefix +  " cannot parse sampling start time: " + getSamplingStartTime(), e );
            }
        }
        String nl = "\n";
        // The separator becomes a space, so the whole state goes out on a single log line.
        nl=" ";
        log.debug(nl
                + nl
                + nl
                + nl
                + nl
                + prefix
                + nl + "sourceMDS: " + getSourceMDSName()
                + nl + "sinkMDS: " + getSinkMDSName()
                + nl + "sampleMDS: " + getSampleMDSName()
                + nl + "sampleCountTarget: " + getSampleCountTargetI()
                + nl + "getSamplingIntervalSeconds: " + getSamplingIntervalSeconds()
                + nl + "samplingStartTime: " + samplingStartTime
                + nl + "samplingEndTime: " + samplingEndTime
                + nl + "sampleCount: " + getSampleCount()
                + nl + "getSamplingRecurrencePeriodI: " + getSamplingRecurrencePeriodI()
                + nl + "now: " + DateTimeFactory.timeNowTime()
                + nl + "getPeriod: " + getScheduleEvent().getScheduleEventParameters().getPeriod()
                + nl + "getEventTime: " + getScheduleEvent().getScheduleEventParameters().getEventTime()
                + nl + "getNextEventTime: " + getScheduleEvent().getScheduleEventParameters().getNextEventTime()

                );
    }
    /**
     * Returns null when the saved start time is empty or cannot be parsed; only a non-empty value
     * that fails to parse is warned about.
     */
    IdcDateTime getSamplingStartTimeD() {
        IdcDateTime samplingStartTImeD  = null;
        try {
            Date st = getEventDateTimeFormat().parse(getSamplingStartTime());
            // The parsed instant is wrapped with the schedule event's time zone.
            samplingStartTImeD = DateTimeFactory.newDateTime(st, getTimeZone());
        } catch (Exception e) {
            if (!"".equals(getSamplingStartTime())) {
                log.warn(".getSamplingStartTimeD()", e);
            }
        }
        return samplingStartTImeD;
    }

    SimpleDateFormat getEventDateTimeFormat() {
        getScheduleEvent().getScheduleEventParameters();
        // The format comes from the current session's user, so parsing and formatting depend on
        // whose session runs the event.
        User user = (User) IdcSessionManager.getInstance().getSessionContext().getUser();
        SimpleDateFormat dtf = user.getDisplayPreference().getDateTimeFormat();

        // With persisted time zones enabled, the format uses the schedule event's zone; otherwise
        // it keeps the zone the display preference gave it.
        if (ConfigurationFactory.getTimerMBean().isPersistedTimeZoneEnabled()) {
            dtf.setTimeZone(getTimeZone());
        }

        return dtf;
    }
    TimeZone getTimeZone() {
        ScheduleEventParameters scheduleEventParameters = getScheduleEvent().getScheduleEventParameters();
        String tz = scheduleEventParameters.getTimeZone();

        // A null or empty zone falls back to Etc/Greenwich. TimeZone.getTimeZone returns GMT for
        // an unknown ID.
        return TimeZone.getTimeZone(tz == null || "".equals(tz) ? "Etc/Greenwich" : tz);
    }
    public boolean isEODName(String name) {
        String eodMdsName = marketDataConfig.getEndOfDayMarketDataSet();

        // True only when an end-of-day name is configured and equals name exactly; a null name
        // gives false.
        return eodMdsName != null && eodMdsName.equals(name);
    }

    /**
     * Reads the set by trimmed short name. For the end-of-day name, the query also matches a base
     * date one day before the current trade date. If no such set exists, one is persisted with the
     * configured business center and rate convention and read back. Any exception, including from
     * a null name, is logged and yields null. Realtime sets are swapped for their session
     * instance.
     */
    private FXMarketDataSet getFXMarketDataSet(String name) {
        FXMarketDataSet fxMds = null;
        try {
            IdcDate baseDate = null;
            boolean isEODMDS = isEODName(name);
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get("shortName").equal(name.trim());
            if (isEODMDS) {
                baseDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate().previousDate();
                expr = expr.and(eb.get("baseDate").equal(baseDate.asSqlDate()));
                }
            fxMds = (FXMarketDataSet) PersistenceFactory.newSession().readObject(FXMarketDataSet.class, expr);
            if (fxMds == null && isEODMDS) {
                BusinessCenter eodBusinessCenter = getBusinessCenter(marketDataConfig.getEndOfDayMarketDataSetBusinessCetner());
                FXRateConvention rateConvention = getFXRateConvention(marketDataConfig.getEndOfDayMarketDataSetRateConvention());
                fxMds = FXEODMarketDataSetUpdateHandlerC.persistNewEODMarketDataSet(marketDataConfig.getEndOfDayMarketDataSet(), eodBusinessCenter,
                        rateConvention, baseDate);
                fxMds = (FXMarketDataSet) PersistenceFactory.newSession().readObject(fxMds);
            }
        } catch (Exception e) {
            log.warn(".getFXMarketDataSet(" + name + ") : Error while getting market data set.", e);
        }
        fxMds = fxMds != null && fxMds.isRealtime() ? (FXMarketDataSet) fxMds.getSessionInstance() : fxMds;
        return fxMds;
    }


}
