/*
 * Names older-format RiskMetrics files as the prefix, then 'v' or 'c', then the date as MMddyy,
 * then ".rm3", in the base reader's directory. The date format uses the default time zone.
 */
package com.galtaren.finance.riskMetrics;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcSimpleDateFormat;

import java.io.File;

public class RiskMetricsReaderOldC
   extends RiskMetricsReaderC
{
   protected IdcSimpleDateFormat dateFormat = null;
   protected String prefix = "D";
   protected String suffix = "rm3";
    
   public RiskMetricsReaderOldC(char dataType)
            throws RiskMetricsMarketDataException
   {
      super(dataType);
      dateFormat = DateTimeFactory.newIdcSimpleDateFormat("MMddyy");
      // Upper-case 'M' or 'D' set the prefix, which defaults to "D". The superclass compares
      // lower-case letters, so these readers get unscaled volatilities.
      if (dataType == 'M')
      {
         prefix = "M";
      }
      else if (dataType == 'D')
      {
         prefix = "D";
      }
   }

   protected File correlationFile(IdcDate date)
   {
      return new File(RiskMetricsDataDirectory, prefix + 'c' + dateFormat.format(date) + '.' + suffix);
   }

   public static void main(String[] args)
        throws Exception
   {
      RiskMetricsReaderOldC theReader = new RiskMetricsReaderOldC('D');

      theReader.setDate(DateTimeFactory.newDate());
      theReader.readRiskMetricsFiles();
   }

   protected File volatilityFile(IdcDate date)
   {
      return new File(RiskMetricsDataDirectory, prefix + 'v' + dateFormat.format(date) + '.' + suffix);
   }
}
