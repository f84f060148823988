package com.galtaren.finance.riskMetrics;

import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.util.Factory;

/**
 * <p>A <code>RiskMetricsFactory</code> is a factory class which builds RiskMetricsMarketDataSource objects
 *
 */
public class RiskMetricsFactory extends Factory
{
  //
  // Place a default RiskMetricsFactory into the Integral finance "context", so that
  // there is one responsible for `centralized' reading of RiskMetrics data.
  //

  protected boolean doStop = false;

  /* a RiskMetricsFactory that the Finance layer uses */
  protected static RiskMetricsFactory current = new RiskMetricsFactory();

  protected static Log slog = LogFactory.getLog("com.galtaren.finance.riskMetrics.RiskMetricsFactory");

  public final static int DAILY = 0;
  public final static int MONTHLY = 1;

  //
  // The currently installed data sources, indexed by DAILY and MONTHLY.
  //
  protected RiskMetricsMarketDataSource theDataSource[] = new RiskMetricsMarketDataSource[2];

  /**
   * Created at most once by _createReaderThread; later calls leave the running thread alone.
   */
  protected Thread readerThread = null;

  /**
   * Starts the daemon thread that periodically reads the latest RiskMetrics data, if not already started.
   */
  protected void _createReaderThread()
  {
    // Guards against starting a second reader. The check is not synchronized, so two concurrent
    // first calls could each start one.
    if (readerThread == null)
    {
      // need to start reader thread.
      readerThread = new Thread("RiskMetricsDataReader")
      {
        public void run()
        {
          // The loop reads the shared "current" factory, not this instance, so stopping it means
          // setting doStop on "current".
          while (! current.doStop)
          {
            try
            {
              log.info("RiskMetricsDataReader is awake attempting to Read Risk Metrics Data.");
              // Refreshes the DAILY and MONTHLY sources, then sleeps until the polling delay ends
              // or notifyNewRiskMetricsDataAvailable wakes it early.
              current.readRiskMetricsData();
              log.info("RiskMetricsDataReader is now waiting for " +
              		current.getPollingDelayInSeconds() + " seconds");
              // The delay is converted to milliseconds because pauseReaderThread hands its
              // argument straight to wait. For example, 3600 seconds becomes 3600000.
              current.pauseReaderThread(current.getPollingDelayInSeconds() * 1000);
            }
            catch (Exception exc)
            {
              // A failed read is logged and the loop goes on, so one bad poll does not end the
              // reader thread.
              log.error("Risk Metrics Factory Reader Thread", exc);
            }
          }
        }
      };

      // As a daemon, the reader thread does not keep the JVM alive.
      readerThread.setDaemon(true);
      readerThread.start();
    }
  }

  /**
   * Starts the daemon thread that periodically reads the latest RiskMetrics data.
   */
  public static void createReaderThread()
  {
    current._createReaderThread();
  }

  /**
   * This is a global convenience method, and returns the RiskMetrics (market data) for Daily Trading.
   * For real-time performance, this should only be called on startup, and then never again. Because
   * the market data can change daily, the implementer should attempt get an updated version once per day.
   * @return the Daily RiskMetrics.
   * @see #getMonthlyRiskMetricsMarketDataSource(IdcDate valuationDate)
   */
  public static RiskMetricsMarketDataSource getDailyRiskMetricsMarketDataSource(IdcDate valuationDate)
    throws RiskMetricsMarketDataException
  {
    // The valuation date is passed on, but the installed DAILY source is returned whatever its
    // date.
    return current.getRiskMetricsMarketDataSource(valuationDate, DAILY);
  }

  /**
   * This is a global convenience method, and returns the RiskMetrics (market data) for Monthly Trading.
   * For real-time performance, this should only be called on startup, and then never be done again.
   * @return the Monthly RiskMetricsMarketDataSource.
   * @see #getDailyRiskMetricsMarketDataSource(IdcDate valuationDate)
   */
  public static RiskMetricsMarketDataSource getMonthlyRiskMetricsMarketDataSource(IdcDate valuationDate)
    throws RiskMetricsMarketDataException
  {
    return current.getRiskMetricsMarketDataSource(valuationDate, MONTHLY);
  }

  protected int getPollingDelayInSeconds()
  {
    return FinanceConfigurationFactory.getFinanceMBean().getRiskMetricsReaderPollingDelayInSeconds();
  }

  protected RiskMetricsFactory()
  {}

  /**
   * Throws until the reader thread has installed a source of this type. dataType must be DAILY or
   * MONTHLY, since the array holds two entries.
   */
  protected synchronized RiskMetricsMarketDataSource getRiskMetricsMarketDataSource(IdcDate valuationDate, int dataType)
    throws RiskMetricsMarketDataException
  {
    if (theDataSource[dataType] == null)
    {
      throw new RiskMetricsMarketDataException("No RiskMetrics data available");
    }
    return theDataSource[dataType];
  }

  protected RiskMetricsReader newRiskMetricsReader(int dataType)
    throws RiskMetricsMarketDataException
  {
		// Any dataType other than DAILY gets the monthly flag.
		return new RiskMetricsReaderNewC((dataType == DAILY) ? 'd' : 'm');
  }

  /**
   * Notify the reader thread there is new data
   */
  public static void notifyNewRiskMetricsDataAvailable()
  {
    slog.debug("RiskMetricsFactory has been notified of new risk metrics data.");
    current.notifyReaderThread();
  }

  /**
   * Notify the reader thread it should wake up
   */
  protected synchronized void notifyReaderThread()
  {
    // Synchronized because notify needs the monitor that pauseReaderThread waits on.
    this.notify();
  }

  /**
   * pause the reader thread
   */
  protected synchronized void pauseReaderThread(int seconds)
  {
    try
    {
      // The value is in milliseconds even though the parameter is named seconds. Zero means wait
      // until notified.
      this.wait(seconds);
    }
    catch (InterruptedException exc)
    {
      // An interrupt just ends the pause early, and the reader loop then polls again.
      ;
    }
  }

  /**
   * Attempts to read the latest RiskMetrics data, if avaliable.
   */
  protected void readRiskMetricsData()
  {
    IdcDate today = DateTimeFactory.newDate();
    String errorMessage = "";

    // Each type is read separately, so a failure on DAILY still lets MONTHLY be read.
    for (int i = 0; i < theDataSource.length; i++)
    {
      try
      {
        readRiskMetricsData(today, i);
      }
      catch (RiskMetricsMarketDataException exc)
      {
        log.error("Risk Metrics Factory Reader Thread", exc);
      }
    }
  }

  protected void readRiskMetricsData(IdcDate date, int dataType)
    throws RiskMetricsMarketDataException
  {
    // A new reader is built on every poll, because its date decides whether anything is reloaded.
    RiskMetricsReader theReader = newRiskMetricsReader(dataType);

    // The reader may move the date, for example to the latest date that has data. That returned
    // date is the one compared below.
    IdcDate tmpDate = theReader.setDate(date);

    // Reloads only when nothing is installed or the day differs. Polling again on the same day
    // reuses the existing source.
    if ((theDataSource[dataType] == null) ||
       (theDataSource[dataType].getDate().asDays() != tmpDate.asDays()))
    {
      // The files are read in this constructor, outside any lock. Readers keep getting the old
      // source until the swap below.
      RiskMetricsMarketDataSource tmpSource = new RiskMetricsMarketDataSourceC(theReader);

      //
      // Install the newly read RiskMetrics table.
      //
      setRiskMetricsDataSource(tmpSource, dataType);
    }
  }

  protected synchronized void setRiskMetricsDataSource(RiskMetricsMarketDataSource dataSource, int dataType)
  {
    // Replaces the whole source in one assignment under the same lock as
    // getRiskMetricsMarketDataSource, so callers see either the old source or the new one.
    theDataSource[dataType] = dataSource;
  }
}
