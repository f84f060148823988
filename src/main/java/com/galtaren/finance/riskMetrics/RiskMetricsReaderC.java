/*
 * Loads one RiskMetrics data set for a date into a covariance matrix plus per-risk-factor spots
 * and terms, and leaves file naming to subclasses through volatilityFile and correlationFile.
 * Callers first call setDate, which walks back a day at a time until both files exist, and then
 * readRiskMetricsFiles, which reads the volatility file twice and the correlation file once. The
 * first pass gives each risk factor an index in riskFactorMap and sizes VCV, spots and terms. The
 * second pass fills variances, terms and spots. The third fills covariances from the correlations
 * and those variances.
 */
package com.galtaren.finance.riskMetrics;

import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public abstract class RiskMetricsReaderC implements RiskMetricsReader
{
   /**
    * Uses the runtime class, so subclasses log under their own name.
    */
   protected Log log = LogFactory.getLog(this.getClass());
   protected File RiskMetricsDataDirectory;
   protected File volFile;
   protected File corrFile;
   protected boolean finished;
   /**
    * Null until setDate finds a pair of files.
    */
   protected IdcDate dateUsed;
   /**
    * Each price volatility is multiplied by this before it is squared; the constructor sets it
    * from the data type.
    */
   protected double volatilityScaling = 0.0;

   /**
    * Square matrix of size numRiskFactors, indexed by risk-factor id: the diagonal holds variances
    * and other cells hold covariances, and cells no correlation line names stay 0.
    */
   protected double[][] VCV;
   protected double[] spots;
   protected int[] terms;
   /**
    * Maps a "CURRENCY.TYPE" name to its Integer index, assigned from 0 in first-seen order.
    */
   protected Hashtable riskFactorMap = new Hashtable();
   /**
    * Values are Currency objects, or the plain name string when the Currency class cannot be
    * loaded.
    */
   protected Hashtable currencyNames = new Hashtable();
   protected int numRiskFactors;

   /**
   * Type of files to read.
   * <ul>
   * <li>'m' (lower-case m) for monthly data set files,
   * <li>'d' (lower-case d) for daily data set files,
   * <li>'b' (lower-case b) for regulatory data set files.
   * </ul>
   */
   public static final char MONTHLY_DATA_SET   = 'm';
   public static final char DAILY_DATA_SET     = 'd';
   public static final char REGULATORY_DATA_SET = 'b';

   /**
    * This constructor will setup up the "type" of file you are looking for
    * from the "regularly scheduled" directory.
    * @param dataType type of dataset to use.
    *
    * @exception RiskMetricsMarketDataException
    */
   public RiskMetricsReaderC(char dataType)
      throws RiskMetricsMarketDataException
   {
      finished = false;

      String dataDirName;

      try
      {
         // Any of the errors caught below leaves the name null, which selects the fallback
         // directory.
         dataDirName = FinanceConfigurationFactory.getFinanceMBean().getRiskDataRoot();
      }
      catch (ExceptionInInitializerError eiie)
      {
         dataDirName = null;
      }
      catch (NoClassDefFoundError ncdfe)
      {
         dataDirName = null;
      }
      catch (NullPointerException npe)
      {
         dataDirName = null;
      }
      catch (RuntimeException e)
      {
         dataDirName = null;
      }

      if (dataDirName != null)
      {
         RiskMetricsDataDirectory = new File(dataDirName);
      }
      else
      {
         System.err.println("IDC.Risk.DataRoot not set");
         System.err.println("Using X:\\IFS\\Data\\RiskMetrics");
         RiskMetricsDataDirectory = new File("X:\\IFS\\Data\\RiskMetrics");
      }

      if (dataType == DAILY_DATA_SET)
      {
         // Daily scaling works out to about 0.0050707 (0.83666 / 165).
         volatilityScaling = Math.sqrt(0.70) / 165.0;
      }
      else if (dataType == MONTHLY_DATA_SET)
      {
         // Monthly scaling works out to about 0.0011065 (0.182574 / 165).
         volatilityScaling = Math.sqrt(0.03333333333333333) / 165.0;
      }
      else
      {
         // Any other letter, including the regulatory 'b', leaves volatilities unscaled.
         log.debug("Invalid RiskMetricsReader data type " + dataType+". Proceed at your own risk.");
         volatilityScaling = 1.0;
      }
   }

   /**
    * A new name gets the next index and a repeat is ignored: adding "USD.Z01", "USD.R030",
    * "USD.Z01" gives indexes 0 and 1, with numRiskFactors 2.
    */
   protected void addRiskFactor(String rf)
   {
      Integer index = new Integer(numRiskFactors);
      if (riskFactorMap.containsKey(rf) == false)
      {
         riskFactorMap.put(rf, index);
         numRiskFactors++;
      }
   }

   /**
    * The correlation file.
    *
    * @param   date desired date for files
    *
    * @return correlation file specific to this date
    */
   protected abstract File correlationFile(IdcDate date);

   /**
    * Returns a currency given a currency name string
    */
   public Currency getCurrency(String currencyName)
   {
      return (Currency) currencyNames.get(currencyName);
   }

   /**
    * Returns hashtable of Currency objects keyed by currencyName from which
    * this reader constructs it's riskFactorMap.
    */
   public Hashtable getCurrencyMap()
   {
      return currencyNames;
   }

   /**
    * Returns the date used for choosing the current RM files.  If an immediate
    * previous date was found while searching backwards for files (for example
    * a Monday when looking for a Tuesday) this will not be the same as the
    * date passed to <code>setDate</code>.
    */
   public IdcDate getDate()
   {
      return dateUsed;
   }

   /**
    * Returns -1 for an unknown name, which the callers use to skip the line.
    */
   protected int getRFID(String rf)
   {
      Integer id = (Integer) riskFactorMap.get(rf);
      return ((id == null) ? -1 : id.intValue());
   }

   public Hashtable getRiskFactorMap()
   {
      return riskFactorMap;
   }

   /**
    * These getters return the reader's own arrays, so callers read and can change the same data.
    */
   public double[] getSpots()
   {
      return spots;
   }

   public int[] getTerms()
   {
      return terms;
   }

   public double[][] getVCV()
   {
      return VCV;
   }

   public boolean isFinished()
   {
      return finished;
   }

   /**
    * Third pass, which needs the VCV diagonal from readVolatilitiesAndSpots. Each line is
    * "CUR.TYPE.CUR.TYPE,corr". A line is skipped when either type does not start with Z, R or XS,
    * when either factor is unknown, or when both indexes match.
    */
   protected void readCorrelations()
      throws IOException
   {
      BufferedReader din = new BufferedReader(new FileReader(corrFile), 8192);

      String line;
      int numCorrs = 0;

      while ((line = din.readLine()) != null)
      {
         // Skip short lines and comment lines
         if ((line.length() < 2) || line.startsWith("*"))
         {
            continue;
         }

         StringTokenizer fields = new StringTokenizer(line, ",");

         {
            // A name with fewer than four dot-separated parts makes nextElement throw
            // NoSuchElementException, which is not caught here.
            String rfNames = (String) fields.nextElement();
            StringTokenizer nameParts = new StringTokenizer(rfNames, ".");
            String curr1 = (String) nameParts.nextElement();
            String ext1 = (String) nameParts.nextElement();
            if ((!ext1.startsWith("Z")) && (!ext1.startsWith("R"))
               && (!ext1.startsWith("XS")))
            {
               continue;
            }
            String curr2 = (String) nameParts.nextElement();
            String ext2 = (String) nameParts.nextElement();
            if ((!ext2.startsWith("Z")) && (!ext2.startsWith("R"))
               && (!ext2.startsWith("XS")))
            {
               continue;
            }
            Integer rf2 = (Integer) riskFactorMap.get(curr2 + '.' + ext2);
            if (rf2 == null)
            {
               continue;
            }

            Integer rf1 = (Integer) riskFactorMap.get(curr1 + '.' + ext1);
            if ((rf1 == null) || (rf1 == rf2))
            {
               continue;
            }
            else
            {
               String corrString = (String) fields.nextElement();

               double corr;

               try
               {
                  // A correlation that cannot be parsed counts as 0, so the covariance is 0.
                  corr = Double.valueOf(corrString).doubleValue();
               } catch (NumberFormatException nfe)
               {
                  corr = 0.0;
               }

               int irf1 = rf1.intValue();
               int irf2 = rf2.intValue();
               // Covariance from the correlation and the two variances: corr 0.5 with variances
               // 0.04 and 0.09 gives 0.5 × sqrt(0.0036) = 0.03. Each line writes only cell
               // [irf1][irf2].
               VCV[irf1][irf2] = corr * Math.sqrt(VCV[irf1][irf1] * VCV[irf2][irf2]);
               numCorrs++;
               // Progress is logged once for every 10000 stored correlations.
               if (numCorrs % 10000 == 0)
               {
                  log.debug(numCorrs + " lines read.");

               }

            }
         }
      }
      din.close();
   }

   /**
    * First pass: registers each Z, R or XS factor and its currency, then allocates arrays sized to
    * the final count. It must therefore run before the other two passes.
    */
   protected void readRiskFactors()
      throws IOException
   {
      BufferedReader din = new BufferedReader(new FileReader(volFile));

      String line;

      while ((line = din.readLine()) != null)
      {
         // Skip short lines and comment lines
         if ((line.length() < 2) || line.startsWith("*"))
         {
            continue;
         }

         StringTokenizer fields = new StringTokenizer(line, ",");

         String riskFactorName = (String)fields.nextElement();
         StringTokenizer nameParts = new StringTokenizer(riskFactorName, ".");
         String currencyName = (String)nameParts.nextElement();
         String rfType = (String)nameParts.nextElement();

         if ((!rfType.startsWith("XS")) && (!rfType.startsWith("R"))
            && (!rfType.startsWith("Z")))
         {
            continue;
         }

         if (currencyNames.get(currencyName) == null)
         {
            try
            {
               Currency c = CurrencyFactory.newCurrency(currencyName);
               currencyNames.put(currencyName, c);
            }
            catch (NoClassDefFoundError e)
            {
               currencyNames.put(currencyName, currencyName);
            }
         }

         // Only the first two dot parts are kept, so "USD.Z01.X" registers as "USD.Z01", which is
         // the form the later passes look up.
         riskFactorName = currencyName + '.' + rfType;
         addRiskFactor(riskFactorName);
      }

      din.close();

      // The arrays are allocated only after counting, so running this pass again replaces all
      // earlier values with zeros.
      VCV = new double[numRiskFactors][numRiskFactors];
      spots = new double[numRiskFactors];
      terms = new int[numRiskFactors];
   }

   /**
    * Method to read the correlation and volatility files for the selected date.
    */
   public void readRiskMetricsFiles()
   {
      finished = false;

      try
      {
         log.debug("Pass one -- volatility file");
         readRiskFactors();
      }
      catch (IOException e)
      {
         log.error("Bad volatility file", e);
         finished = true;
      }

      if (!finished)
      {
         try
         {
            log.debug("Pass two -- volatility file");
            readVolatilitiesAndSpots();
         }
         catch (IOException e)
         {
            log.error("Bad volatility file", e);
            finished = true;
         }
      }

      if (!finished)
      {
         try
         {
            log.debug("Pass three -- correlation file");
            readCorrelations();
         }
         catch (IOException e)
         {
            log.error("Bad correlation file", e);
            finished = true;
         }
      }
      finished = true;
   }

   /**
    * Second pass: each line holds a name, a spot, an unused field, a price volatility and a yield
    * volatility. Names not registered in the first pass are skipped.
    */
   protected void readVolatilitiesAndSpots()
      throws IOException
   {
      String riskFactorName, currencyName, rfType;
      BufferedReader din = new BufferedReader(new FileReader(volFile));
      double vol;
      double spot;

      String line;

      while ((line = din.readLine()) != null)
      {
         // Skip short lines and comment lines
         if ((line.length() < 2) || line.startsWith("*"))
         {
            continue;
         }

         StringTokenizer fields = new StringTokenizer(line, ",");

         String spotValueString;
         String priceVolString;
         String yieldVolString;

         riskFactorName = (String)fields.nextElement();
         spotValueString = (String)fields.nextElement();
         fields.nextElement(); // Skip unused field
         priceVolString = (String)fields.nextElement();
         yieldVolString = (String)fields.nextElement();
         StringTokenizer nameParts = new StringTokenizer(riskFactorName, ".");
         currencyName = (String)nameParts.nextElement();
         rfType = (String)nameParts.nextElement();
         riskFactorName = currencyName + '.' + rfType;

         int rfid = getRFID(riskFactorName);
         if (rfid < 0)
         {
            continue;
         }

         try
         {
            vol = Double.valueOf(priceVolString).doubleValue();
         }
         catch (NumberFormatException nfe)
         {
            vol = 0.0;
         }
         // Daily example: a price vol of 1.65 × 0.0050707 ≈ 0.0083666 gives a variance of about
         // 0.00007. A vol that cannot be parsed gives a variance of 0.
         vol *= volatilityScaling;
         VCV[rfid][rfid] = vol * vol;

         // The exact type "XS" has no term and keeps 0; any other type that starts with "XS"
         // reaches the error print.
         if (!rfType.equals("XS"))
         {
            if (rfType.startsWith("R"))
            {
               // The three digits after R: "R030" gives 30.
               terms[rfid] = Integer.valueOf(rfType.substring(1, 4)).intValue();
            }
            else if (rfType.startsWith("Z"))
            {
               // The two digits after Z, times 360: "Z05" gives 1800.
               terms[rfid] = Integer.valueOf(rfType.substring(1, 3)).intValue()
                  * 360;
            }
            else
            {
               System.err.print("Bad risk factor name " + riskFactorName);
            }
         }

         // A numeric spot is stored as it is for XS and divided by 100 for Z (5.25 gives 0.0525);
         // an R factor with a numeric spot keeps 0. Double.valueOf can throw NumberFormatException
         // here, and it is not caught.
         if (!spotValueString.startsWith("N"))
         {
            spot = Double.valueOf(spotValueString).doubleValue();
           if (rfType.startsWith("XS"))
           {
              spots[rfid] = spot;
           }
           else if (rfType.startsWith("Z"))
           {
              spots[rfid] = spot / 100.0;
           }
         }
         else if (rfType.startsWith("R"))
         {
           double pvol = Double.valueOf(priceVolString).doubleValue();
           double yvol = Double.valueOf(yieldVolString).doubleValue();
           double mat = ((double)terms[rfid]) / 360.0;
           // Example: a term of 180 gives mat 0.5, and pvol 0.2 with yvol 1.0 gives 0.2 / (0.5 −
           // 0.2) ≈ 0.6667. When mat·yvol equals pvol the division by zero yields an infinite or
           // NaN double.
           spots[rfid] = pvol / (mat * yvol - pvol);
         }
      }
      din.close();
   }

   /**
    * Method to set the date.
    *
    * @param   date desired date for files
    *
    * @return actual date for which files were found
    *
    * @exception RiskMetricsMarketDataException
    */
   public IdcDate setDate(IdcDate date)
      throws RiskMetricsMarketDataException
   {
      IdcDate earliest = DateTimeFactory.newDate(1,1,1999);
      IdcDate current = date;

      // The files are built before the loop so that the first iteration tests the requested day.
      volFile = volatilityFile(current);
      corrFile = correlationFile(current);

      do
      {
         if (corrFile.exists() && volFile.exists())
         {
            log.debug(volFile.toString());
            log.debug(corrFile.toString());

            dateUsed = current;
            return current;
         }
         else
         {
            current = current.previousDate();
            volFile = volatilityFile(current);
            corrFile = correlationFile(current);
         }
      }
      while (!current.isEarlierThan(earliest));

      throw new RiskMetricsMarketDataException("No RiskMetrics files found");
   }

   /**
    * The volatility file.
    *
    * @param   date desired date for files
    *
    * @return volatility file specific to this date
    */
   protected abstract File volatilityFile(IdcDate date);
}
