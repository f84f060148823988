/*
 * Base for calculators that pull FX market data from an external HTTP source. It resolves an FX
 * rate convention by name and caches it in the instance. It also opens HTTP connections and
 * returns the response stream only for status 200. Subclasses build the connection, send the
 * request, read the stream and close it themselves.
 */
package com.galtaren.finance.marketData.fx.calculator;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public abstract class ExternalMarketDataExtractionCalculatorC extends CalculatorC implements ExternalMarketDataExtractionCalculator {

   /**
    * Fallback convention short name, used when the end-of-day convention is not configured or not
    * found.
    */
   protected static final String FXRATE_CONVENTION = "STDQOTCNV";

   /**
    * Per-instance cache; it stays null until a lookup finds a convention, so later calls retry.
    */
   protected FXRateConvention fxRateConv = null;

   protected Log log = LogFactory.getLog(this.getClass());


   /**
    * Get FX rate convention, using the configured end of day convention or else the one named STDQOTCNV
    * @return the cached rate convention
    *
    */
   protected FXRateConvention getFXRateConvention() {
      try {
         if (fxRateConv == null) {
            // first try to get EOD convention
            String qotConv = MarketDataConfigurationFactory.getMarketDataConfigurationMBean().getEndOfDayMarketDataSetRateConvention();
            // A null configured name skips straight to the fallback lookup.
            if (qotConv != null) {
               Expression expr = new ExpressionBuilder().get("shortName").equal(qotConv);
               fxRateConv = (FXRateConvention) PersistenceFactory.newSession().readObject(FXRateConvention.class, expr);
            }
            // Runs when the configured name is null or its lookup left the cache null.
            if (fxRateConv == null) {
               Expression expr = new ExpressionBuilder().get("shortName").equal(FXRATE_CONVENTION);
               fxRateConv = (FXRateConvention) PersistenceFactory.newSession().readObject(FXRateConvention.class, expr);
            }
         }
      }catch(Exception e) {
         // Covers failures in the configuration call and in either lookup; the current cache
         // value, usually null, is returned.
         log.error("EMDEC.getFXRateConvention : Error getting FXRate convention with name=" + FXRATE_CONVENTION, e);
      }
      return fxRateConv;
   }

   protected HttpURLConnection getHttpUrlConnection(String aUrl, String method, String contentType) throws IOException{
      // A malformed address throws MalformedURLException, an IOException, which reaches the
      // caller.
      URL url = new URL(aUrl);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      // Only configures the connection; nothing is sent yet. setDoOutput lets the caller write a
      // request body before asking for the response.
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setRequestProperty("Content-Type", contentType);
      conn.setAllowUserInteraction(false);
      conn.setRequestMethod(method);
      return conn;
   }

   protected InputStream getResponseFromConnection(HttpURLConnection conn) throws IOException {
      InputStream responseStream = null;
      // getResponseCode sends the request if it has not been sent yet; its IOException reaches the
      // caller.
      int resCode = conn.getResponseCode();
      if (log.isDebugEnabled()) log.debug("EMDEC.getResponseFromConnection : res code " + resCode);
      // Any status other than 200 returns null with only the debug log.
      if (resCode == 200) {// 200 OK
         try {
            responseStream = conn.getInputStream();
         }catch(StreamCorruptedException sce) {
            log.error("EMDEC.getResponseFromConnection : Stream Corrupted Exception. url=" + conn.getURL(), sce);
         }catch(Exception e) {
            log.error("EMDEC.getResponseFromConnection : Exception when reading response from Oanda. url=" + conn.getURL(), e);
         }
      }
      // Null means no usable response; otherwise the caller owns the stream and must close it.
      return responseStream;
   }


}
