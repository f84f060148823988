package com.galtaren.finance.riskMetrics;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.Hashtable;

/**
 * <p>RiskMetricsMarketDataSourceC represents a slightly smart interface/container to RiskMetrics
 * risk factor data.  The main point of this class is to determine which, if any, of the simple
 * risk factors bracket a given currency and term (in days).
 *
 * Currently, the following terms are in use (in days):
 * 30-day, 90-day, 180-day, 360-day, 720-day, 1080-day, 1440-day, 1800-day, 2520-day (7yr), 3240-day (9 yr),
 * etc.
 *
 */
public class RiskMetricsMarketDataSourceC implements RiskMetricsMarketDataSource
{
  protected Log log = LogFactory.getLog(this.getClass());
  protected static Log slog = LogFactory.getLog("com.galtaren.finance.riskMetrics.RiskMetricsMarketDataSourceC");

  //
  // Risk factor terms (in days) and the matching name suffixes used
  // in the risk factor map keys.
  //
  protected static final int rfTerms[] =
  {
    0, 30, 90, 180, 360, 720, 1080, 1440, 1800, 2520, 3240, 3600, 5400, 7200, 10800
  };

  /**
   * Must stay parallel to rfTerms: index i names the key suffix for rfTerms[i]. Index 0 ("NONE")
   * is never used as a lower bound.
   */
  protected static final String rfNames[] =
  {
    "NONE", "R030", "R090", "R180", "R360", "Z02", "Z03", "Z04", "Z05", "Z07", "Z09", "Z10", "Z15", "Z20", "Z30"
  };

  /**
   * Indexed by risk factor id. The ids come from riskFactorMap values and index spots, terms and
   * VCV alike.
   */
  private double VCV[][];
  private double spots[];
  private int terms[];
  private Hashtable riskFactorMap;

  private RiskMetricsReader reader = null;
  private IdcDate date;

  public RiskMetricsMarketDataSourceC(RiskMetricsReader theReader)
  {
    // Load the Risk Metrics data through the reader.
    theReader.readRiskMetricsFiles();

    riskFactorMap = theReader.getRiskFactorMap();
    spots = theReader.getSpots();

    terms = theReader.getTerms();

    VCV = theReader.getVCV();

    date = theReader.getDate();
    reader = theReader;
  }

  public boolean containsRiskFactorForCurrency(Currency currency)
  {
    // USD always counts as present. For other currencies, presence means an fx key "<name>.XS"
    // exists.
    return currency.toString().equals("USD") || riskFactorMap.containsKey(currency + "." + "XS");
  }

  public boolean containsRiskFactorForCurrency(String currency)
  {
    return (currency.equals("USD") || riskFactorMap.containsKey(currency + '.' + "XS"));
  }

  public int[] getBracketingRiskFactors(Currency currency, int rateTerm)
  {
    if (rateTerm < 0 || currency == null)
    {
      int tmp[] =
      {
        -1, -1
      };

      return tmp;
    }

    return getBracketingRiskFactors(currency.toString(), rateTerm);
  }

  public int[] getBracketingRiskFactors(String cName, int rateTerm)
  {
    if (rateTerm < 0)
    {
      int tmp[] =
      {
        -1, -1
      };

      return tmp;
    }

    //
    // Returns an array of size 2 holding the lower and upper risk factor
    // id's that bracket rateTerm; a missing bound is -1.  If rateTerm is
    // greater than all of the known tenors, the last available rf is used
    // for both bounds.
    //
    Integer U = null, L = null;

    //
    // Lower bound on the rf index:
    //
    int i, l, u;

    // Stops at the first index whose term is >= rateTerm. For rateTerm 385 that is index 5 (720),
    // so u=5 and l=4 (360).
    for ( i = 0; (i < rfTerms.length) && (rfTerms[i] < rateTerm); i++)
    {
      ;
    }

    // where are we?
    if (i == rfTerms.length)
    {
      // got to the end of the terms array.
      u = i - 1;
      // When rateTerm exceeds 10800, both bounds start at index 14. For 11000 both results are the
      // Z30 id, if present.
      l = i - 1;
    }
    else if (i == 0)
    {
      // We are at the start of the terms array.
      u = 1;
      // When rateTerm is 0, l starts at 0. The lower-bound loop needs l > 0, so L stays null and
      // comes back as -1.
      l = 0;
    }
    else
    {
      // rateTerm() falls somewhere into the list of
      // terms in between the first and last rf. u and
      // l are same as i and i-1, with i = the first index
      // in the rfTerms array with a value >= rateTerm.
      u = i;
      l = i - 1;
    }

    // Find the nearest risk factors present for this currency:

    for (; (U == null) && (u < rfTerms.length); u++)
    {
      // Searches upward past tenors this currency lacks, taking the first one present.
      U = (Integer) riskFactorMap.get(cName + '.' + rfNames[u]);
    }

    // Searches downward past missing tenors but never reaches index 0. An exact match on the first
    // tenor is handled by the check below.
    for (; (L == null) && (l > 0); l--)
    {
      L = (Integer) riskFactorMap.get(cName + '.' + rfNames[l]);
    }

    // If U and L resolve to the _same_ risk-factor, use it as such to save
    // calculation work downstream.
    if ((U != null) && (rateTerm == terms[U.intValue()]))
    {
      // This equality relies on the reader's terms matching rfTerms. For rateTerm 30, U is R030
      // and L becomes R030 too.
      L = U;
    }
    else if (U == null)
    {
      // Above every tenor the currency has, both bounds become the highest one found.
      U = L; // no rateTerm lies in the range of riskFactorIds.
    }

    int results[] = new int[2];

    results[0] = ((L == null) ? -1 : L.intValue());
    results[1] = ((U == null) ? -1 : U.intValue());

    return results;
  }

  public double getCorrelation(int riskFactorId1, int riskFactorId2)
  {
    if ((riskFactorId1 < 0) || (riskFactorId2 < 0))
    {
      log.debug("getCorrelation(" + riskFactorId1 + ',' + riskFactorId2 + ") called");

      // A missing risk factor (-1) counts as uncorrelated rather than indexing the matrix.
      return 0.0;
    }

    return VCV[riskFactorId1][riskFactorId2] / Math.sqrt(VCV[riskFactorId1][riskFactorId1] * VCV[riskFactorId2][riskFactorId2]);
  }

  public Currency getCurrencyForName(String currencyName)
  {
    // Only RiskMetricsReaderC can map names to Currency objects; any other reader gives null.
    if (reader instanceof RiskMetricsReaderC)
    {
      return ((RiskMetricsReaderC) reader).getCurrency(currencyName);
    }
    else
    {
      return null;
    }
  }

  public IdcDate getDate()
  {
    return date;
  }

  public double getDiscountFactorOver(Currency currency, int term1, int term2)
    throws VARCalculatorException
  {
    //
    // Assumes continuously compounded rates.

    int brack1[], brack2[];
    double df = 1.0;
    double r;
    int t, upper;

    // get the quotes.
    brack1 = getBracketingRiskFactors(currency, term1);

    brack2 = getBracketingRiskFactors(currency, term2);


    // Assign spot rate r based on the upper bracketing rf of term1, falling back to the lower one.
    if (brack1[1] < 0)
    {
      if (brack1[0] < 0)
      {
        log.debug("getDiscountFactorOver(" + currency.toString() + ',' + term1 + ',' + term2 + ") called");

        throw new VARCalculatorException("Invalid argument to RiskMetricsMarketDataSourceC.getDiscountFactorOver(" +
          currency.toString() + ')',
          -1, term1);
      }

      r = getSpot(brack1[0]);
    }
    else
    {
      r = getSpot(brack1[1]);

    }


    if (brack1[1] == brack2[1])
    {
      // Only (and always) one rf bracketing term1 and term2!
      return Math.exp( -r * (term2 - term1) / 360.0);
    }
    else
    {
      // there are > 1 rf's between term1 and term2:

      // do the upper bracketing (term1, upper]:
      upper = brack1[1];
      // This covers the first stub, from term1 up to the upper tenor. The next stub covers the
      // span from term2's lower tenor up to term2.
      t = getTerm(upper) - term1; // days

      df *= Math.exp( -r * t / 360.0);

      r = getSpot(brack2[1]);
      t = term2 - getTerm(brack2[0]);

      df *= Math.exp( -r * t / 360.0); //note: in general, df < 1.0

      // do rest of the brackets:
      while (brack1[1] != brack2[0])
      {
        brack1 = getBracketingRiskFactors(currency, getTerm(brack1[1]) + 1);

        // Stops rather than index with -1, so the factor covers fewer days.
        if ((brack1[1] < 0) || (brack1[0] < 0))
        {
          log.debug("Inconsistency in RiskMetricsMarketDataSourceC.getDiscountFactorOver(" + currency.toString() +
            ',' + term1 + ',' + term2 +
            "): bracketing rf's are {" + brack1[0] + ',' + brack1[1] + '}');

          break;
        }

        t = getTerm(brack1[1]) - getTerm(brack1[0]);
        r = getSpot(brack1[1]);

        df *= Math.exp( -r * t / 360.0);
      }

      return df;
    }
  }

  public double getDiscountFactorOver(String currencyName, int term1, int term2)
    throws VARCalculatorException
  {
    //
    // Assumes continuously compounded rates.

    int brack1[], brack2[];
    double df = 1.0;
    double r;
    int t, upper;

    // get the quotes.
    brack1 = getBracketingRiskFactors(currencyName, term1);

    brack2 = getBracketingRiskFactors(currencyName, term2);

    // Assign spot rate r based on the upper bracketing rf of term1, falling back to the lower one.
    if (brack1[1] < 0)
    {
      if (brack1[0] < 0)
      {
        log.debug("getDiscountFactorOver(" + currencyName + ',' + term1 + ',' + term2 + ") called");

        throw new VARCalculatorException("Invalid argument to RiskMetricsMarketDataSourceC.getDiscountFactorOver(" +
          currencyName + ')',
          -1, term1);
      }

      r = getSpot(brack1[0]);
    }
    else
    {
      r = getSpot(brack1[1]);

    }


    if (brack1[1] == brack2[1])
    {
      // Only (and always) one rf bracketing term1 and term2!
      return Math.exp( -r * (term2 - term1) / 360.0);
    }
    else
    {
      // there are > 1 rf's between term1 and term2:

      // do the upper bracketing (term1, upper]:
      upper = brack1[1];
      t = getTerm(upper) - term1; // days

      df *= Math.exp( -r * t / 360.0);

      r = getSpot(brack2[1]);
      t = term2 - getTerm(brack2[0]);

      df *= Math.exp( -r * t / 360.0); //note: in general, df < 1.0

      // do rest of the brackets:
      while (brack1[1] != brack2[0])
      {
        brack1 = getBracketingRiskFactors(currencyName, getTerm(brack1[1]) + 1);

        if ((brack1[1] < 0) || (brack1[0] < 0))
        {
          log.debug("Inconsistency in RiskMetricsMarketDataSourceC.getDiscountFactorOver(" + currencyName + ',' +
            term1 + ',' + term2 + "): bracketing rf's are {" +
            brack1[0] + ',' + brack1[1] + '}');

          break;
        }

        t = getTerm(brack1[1]) - getTerm(brack1[0]);
        r = getSpot(brack1[1]);

        df *= Math.exp( -r * t / 360.0);
      }

      return df;
    }
  }

  public int getFXRiskFactorId(Currency currency)
  {
    // currency must be non-null, because toString is called on it.
    Integer I = (Integer) riskFactorMap.get(currency.toString() + ".XS");

    return (I == null) ? -1 : I.intValue();
  }

  public int getFXRiskFactorId(String currencyName)
  {
    Integer I = (Integer) riskFactorMap.get(currencyName + ".XS");

    return (I == null) ? -1 : I.intValue();
  }

  public int getIRRiskFactorId(Currency currency, int rateTerm)
  {
    int i;

    // Stops at the last index, so any term above 10800 maps to Z30. A term <= 0 maps to "NONE",
    // which is normally absent and gives -1.
    for ( i = 0; (i < rfTerms.length - 1) && (rfTerms[i] < rateTerm); i++)
    {
      ;
    }

    Integer I = (Integer) riskFactorMap.get(currency.toString() + '.' + rfNames[i]);

    return (I == null) ? -1 : I.intValue();
  }

  public int getIRRiskFactorId(String currencyName, int rateTerm)
  {
    int i;

    for ( i = 0; (i < rfTerms.length - 1) && (rfTerms[i] < rateTerm); i++)
    {
      ;
    }

    Integer I = (Integer) riskFactorMap.get(currencyName + '.' + rfNames[i]);

    return (I == null) ? -1 : I.intValue();
  }

  public double getSpot(int riskFactorId)
  {
    return spots[riskFactorId];
  }

  public int getTerm(int riskFactorId)
  {
    return terms[riskFactorId];
  }

  public double[][] getVCVMatrix()
  {
    // Returns the internal array itself; changes made by a caller affect every user of this
    // source.
    return VCV;
  }

  public double getVolatility(int riskFactorId)
  {
    // A missing risk factor (-1) gives volatility 0.0.
    return (riskFactorId >= 0) ? Math.sqrt(VCV[riskFactorId][riskFactorId]) : 0.0;
  }

  public double getVolatilityOver(final Currency currency, int term1, int term2)
  {
    int[] brack1, brack2;
    double sigma, sigma2t;
    int t, tt;

    brack1 = getBracketingRiskFactors(currency, term1);

    brack2 = getBracketingRiskFactors(currency, term2);

    // Both terms share the upper bracket, so that single factor's volatility applies.
    if (brack1[1] == brack2[1])
    {
      return getVolatility(brack1[1]);
    }
    else
    {
      // there are > 1 rf's between term1 and term2:

      // do the upper bracketing (term1, upper]:
      int upper = brack1[1];

      // do the volatilities:
      sigma = getVolatility(upper);

      // Each segment adds variance times its day count. For term1 100 and term2 500, the segments
      // are 80 days at σ180, 140 days at σ720, and 180 days at σ360. The result is sqrt(total /
      // 400).
      t = getTerm(upper) - term1; // days

      tt = t;
      sigma2t = sigma * sigma * t;

      // do the lower bracketing side (lower, term2]:
      t = term2 - getTerm(brack2[0]);
      sigma = getVolatility(brack2[1]);

      sigma2t += sigma * sigma * t;
      tt += t;


      // do rest of the brackets:
      brack1 = getBracketingRiskFactors(currency, getTerm(upper) + 1);

      // Unlike the discount factor loop, this stops when the lower bracket reaches term2's, which
      // excludes the last stub already counted.
      while (brack1[0] != brack2[0])
      {
        if ((brack1[1] < 0) || (brack1[0] < 0))
        {
          log.debug("Inconsistency in RiskMetricsMarketDataSourceC.getVolatilityOver(" + currency.toString() + ',' + term1 +
            ',' + term2 +
            "): bracketing rf's are {" +
            brack1[0] + ',' + brack1[1] + '}');

          break;
        }

        t = getTerm(brack1[1]) - getTerm(brack1[0]);
        sigma = getVolatility(brack1[1]);

        sigma2t += sigma * sigma * t;
        tt += t;

        brack1 = getBracketingRiskFactors(currency, getTerm(brack1[1]) + 1);
      }

      // Divides by tt, the total number of days counted. A run cut short by the break averages
      // over fewer days.
      return Math.sqrt(sigma2t / tt);
    }
  }

  public double getVolatilityOver(final String currencyName, int term1, int term2)
  {
    int[] brack1, brack2;
    double sigma, sigma2t;
    int t, tt;

    brack1 = getBracketingRiskFactors(currencyName, term1);

    brack2 = getBracketingRiskFactors(currencyName, term2);

    // Same logic as the Currency overload; keep the two in step.
    if (brack1[1] == brack2[1])
    {
      return getVolatility(brack1[1]);
    }
    else
    {
      // there are > 1 rf's between term1 and term2:

      // do the upper bracketing (term1, upper]:
      int upper = brack1[1];

      // do the volatilities:
      sigma = getVolatility(upper);

      t = getTerm(upper) - term1; // days

      tt = t;
      sigma2t = sigma * sigma * t;

      // do the lower bracketing side (lower, term2]:
      t = term2 - getTerm(brack2[0]);
      sigma = getVolatility(brack2[1]);

      sigma2t += sigma * sigma * t;
      tt += t;


      // do rest of the brackets:
      brack1 = getBracketingRiskFactors(currencyName, getTerm(upper) + 1);

      while (brack1[0] != brack2[0])
      {
        if ((brack1[1] < 0) || (brack1[0] < 0))
        {
          log.debug("Inconsistency in RiskMetricsMarketDataSourceC.getVolatilityOver(" + currencyName + ',' + term1 +
            ',' + term2 +
            "): bracketing rf's are {" +
            brack1[0] + ',' + brack1[1] + '}');

          break;
        }

        t = getTerm(brack1[1]) - getTerm(brack1[0]);
        sigma = getVolatility(brack1[1]);

        sigma2t += sigma * sigma * t;
        tt += t;

        brack1 = getBracketingRiskFactors(currencyName, getTerm(brack1[1]) + 1);
      }

      return Math.sqrt(sigma2t / tt);
    }
  }

  public static void main(String args[])
    throws Exception
  {
    //
    // Some simple testing/debugging:
    //

    IdcDate today = DateTimeFactory.newDate();
    // Throws RiskMetricsMarketDataException unless the reader thread has already installed a daily
    // source.
    RiskMetricsMarketDataSource rmdata = RiskMetricsFactory.getDailyRiskMetricsMarketDataSource(today);


    Currency USD = CurrencyFactory.newCurrency("USD");
    int brf[] = rmdata.getBracketingRiskFactors(USD,385);

    slog.debug(brf[0] +"\t" + brf[1]);

    int term1 = rmdata.getTerm(brf[0]);
    int term2 = rmdata.getTerm(brf[1]);

    double spot1 = rmdata.getSpot(brf[0]);
    double spot2 = rmdata.getSpot(brf[1]);

    double corr = rmdata.getCorrelation(brf[0],brf[1]);

    slog.debug(term1 + "\t" + term2 + '\t' + spot1 + '\t' + spot2 + '\t' + corr);

    brf = rmdata.getBracketingRiskFactors(USD,11000);
    term1 = rmdata.getTerm(brf[0]);
    term2 = rmdata.getTerm(brf[1]);

    slog.debug(brf[0] + "\t" + brf[1] + '\t' + term1 + '\t' + term2);

    brf = rmdata.getBracketingRiskFactors(USD,10000);
    term1 = rmdata.getTerm(brf[0]);
    term2 = rmdata.getTerm(brf[1]);

    slog.debug(brf[0] + "\t" + brf[1] + '\t' + term1 + '\t' + term2);

    brf = rmdata.getBracketingRiskFactors(USD,-2);

    slog.debug(brf[0] + "\t" + brf[1]);

    brf = rmdata.getBracketingRiskFactors(USD,2);
    term2 = rmdata.getTerm(brf[1]);

    slog.debug(brf[0] + "\t" + brf[1] + '\t' + term2);

    brf = rmdata.getBracketingRiskFactors(USD,1080);

    term1 = rmdata.getTerm(brf[0]);
    term2 = rmdata.getTerm(brf[1]);

    slog.debug(brf[0] + "\t" + brf[1] + '\t' + term1 + '\t' + term2);

    Currency DEM = CurrencyFactory.newCurrency("DEM");

    brf = rmdata.getBracketingRiskFactors(DEM,180);
    term2 = rmdata.getTerm(brf[1]);

    slog.debug("DEM:\t" + brf[0] + '\t' + brf[1] + '\t' + term2);

    today = DateTimeFactory.newDate();
    rmdata = RiskMetricsFactory.getDailyRiskMetricsMarketDataSource(today);

    Currency EUR = CurrencyFactory.newCurrency("EUR");

    brf = rmdata.getBracketingRiskFactors(EUR,385);

    slog.debug(brf[0] + "\t" + brf[1]);

    term1 = rmdata.getTerm(brf[0]);
    term2 = rmdata.getTerm(brf[1]);

    spot1 = rmdata.getSpot(brf[0]);
    spot2 = rmdata.getSpot(brf[1]);

    corr = rmdata.getCorrelation(brf[0],brf[1]);

    slog.debug(term1 + "\t" + term2 + '\t' + spot1 + '\t' + spot2 + '\t' + corr);

  }
}
