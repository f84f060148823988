/*
 * Names RiskMetrics files "yyyyMMdd.<type>vf" and "yyyyMMdd.<type>cf" in the data directory, with
 * the date formatted in GMT. It searches backward for them as the base class does, but for the
 * daily set only it also accepts "yyyyMMdd.bvf" and "yyyyMMdd.bcf" on a day whose standard file is
 * missing. The stored type letter chooses both the file suffix and the data-set label used in log
 * and error messages.
 */
package com.galtaren.finance.riskMetrics;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcSimpleDateFormat;

import java.io.File;
import java.util.TimeZone;

public class RiskMetricsReaderNewC
   extends RiskMetricsReaderC
{
   protected IdcSimpleDateFormat dateFormat = DateTimeFactory.newIdcSimpleDateFormat("yyyyMMdd");
   protected char type;

   public RiskMetricsReaderNewC(char dataType)
            throws RiskMetricsMarketDataException
   {
      super(dataType);
      // Kept because file names and the data-set label need the letter after construction.
      type = dataType;

      TimeZone tz = TimeZone.getTimeZone("GMT");
      // GMT keeps the formatted day the same whatever the default time zone is.
      dateFormat.setTimeZone(tz);
   }

   public RiskMetricsReaderNewC(String dataDir,char dataType)
            throws RiskMetricsMarketDataException
   {
      this(dataType);

      // Replaces the directory chosen by the superclass constructor; the scaling set there is
      // kept.
      RiskMetricsDataDirectory = new File(new String(dataDir));
   }

   protected File alternateCorrelationFile(IdcDate date)
   {
      // The daily data set falls back to the YYYYMMDD.bcf file; other types use the standard file
      return((type == DAILY_DATA_SET)?(new File(RiskMetricsDataDirectory,dateFormat.format(date)+ ".bcf")):correlationFile(date));
   }

   protected File alternateVolatilityFile(IdcDate date)
   {
      // The daily data set falls back to the YYYYMMDD.bvf file; other types use the standard file
      return((type == DAILY_DATA_SET)?(new File(RiskMetricsDataDirectory,dateFormat.format(date)+ ".bvf")):volatilityFile(date));
   }

   protected File correlationFile(IdcDate date)
   {
      // Type 'd' gives a name of the form "yyyyMMdd.dcf".
      return new File(RiskMetricsDataDirectory,dateFormat.format(date) +'.'+type +"cf" );
   }

   /**
    * Letters not listed give "Invalid Data Set"; the local variable hides the type field within
    * this method.
    */
   public String getRiskMetricsDataSetName()
   {
      String type="";
      switch(this.type)
      {
         case REGULATORY_DATA_SET:
            type="Regulatory Data Set";
            break;
         case DAILY_DATA_SET:
            type="Daily Data Set";
            break;
         case MONTHLY_DATA_SET:
            type="Monthly Data Set";
            break;
         default:
            type="Invalid Data Set";
            break;
      }
      return type;
   }

   /**
    * Demonstration run with the regulatory set, which the superclass leaves unscaled. The CAD call
    * with a negative start is wrapped because it can throw VARCalculatorException.
    */
   public static void main(String[] args)
        throws Exception
   {
      System.setProperty("IDC.Risk.DataRoot", "J:\\MarketData\\RiskMetrics");
      RiskMetricsReaderNewC theReader = new RiskMetricsReaderNewC("J:\\MarketData\\RiskMetrics", REGULATORY_DATA_SET);

      theReader.setDate(DateTimeFactory.newDate());
      theReader.readRiskMetricsFiles();
      RiskMetricsMarketDataSource data = new RiskMetricsMarketDataSourceC(theReader);

      System.out.println("1000 day discount factor for EUR is " + data.getDiscountFactorOver("EUR", 0, 1000));
      System.out.println("0 day discount factor for EUR is " + data.getDiscountFactorOver("EUR", 0, 0));
      try
      {
         System.out.println("-5 day discount factor for CAD is " + data.getDiscountFactorOver("CAD", -3, 2));
      }
      catch (VARCalculatorException vce)
      {
         System.out.println("-5 day discount factor for CAD produced an exception: " + vce.toString());
      }
   }

   /**
    * On each day, each of the two files falls back to its alternate on its own when the standard
    * file is missing. For sets other than daily the alternate is the same file, so the fallback
    * changes nothing. The earliest day and the thrown exception behave as in the base class.
    */
   public IdcDate setDate(IdcDate date)
            throws RiskMetricsMarketDataException
   {
      IdcDate earliest = DateTimeFactory.newDate(1,1,1999);
      IdcDate current = date;

      volFile = volatilityFile(current);
      corrFile = correlationFile(current);
      if(!volFile.exists())
         volFile = alternateVolatilityFile(current);
      if(!corrFile.exists())
         corrFile = alternateCorrelationFile(current);

      do
      {
         if (corrFile.exists() && volFile.exists())
         {
            log.debug("Latest Risk Metrics Volatility Data available for the "+getRiskMetricsDataSetName()
               +' '+volFile.toString());
            log.debug("Latest Risk Metrics Correlation Data available for the "+getRiskMetricsDataSetName()
               +' '+corrFile.toString());

            dateUsed = current;
            return current;
         }
         else
         {
            current = current.previousDate();
            volFile = volatilityFile(current);
            corrFile = correlationFile(current);
            if(!volFile.exists())
               volFile = alternateVolatilityFile(current);
            if(!corrFile.exists())
               corrFile = alternateCorrelationFile(current);
         }
      }
      while (!current.isEarlierThan(earliest));

      throw new RiskMetricsMarketDataException("No RiskMetrics files found For the "+getRiskMetricsDataSetName());
   }

   protected File volatilityFile(IdcDate date)
   {
      return new File(RiskMetricsDataDirectory,dateFormat.format(date) + '.'+type +"vf" );
   }

}
