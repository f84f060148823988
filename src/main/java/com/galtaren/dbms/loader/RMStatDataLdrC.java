package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.statisticalData.RiskMetricsStatisticalData;
import com.galtaren.finance.statisticalData.RiskMetricsStatisticalDataMapElement;
import com.galtaren.finance.statisticalData.StatisticalDataFactory;
import com.galtaren.finance.statisticalData.StatisticalDataMap;
import com.galtaren.finance.statisticalData.StatisticalDataSet;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This class loads csv RiskMetrics statistical data files.
 */
public class RMStatDataLdrC
{
	protected Log log = LogFactory.getLog(this.getClass());

	public static final String NAME = "Integral5 Risk Metrics Statistical Data Loader";

	public static final String BASE_CURRENCY = "USD";

	Session session = null;

	UnitOfWork uow = null;

	// Content type from the CONTENT field of the volatility file's first row: 'B', 'D' or 'M'.
	char dataType;

	/**
	 * Divisor for the volatilities in the file. readVolatilityTableFromFile multiplies it by 5 for
	 * monthly data, and it is never reset, so reading a second monthly file on the same instance
	 * scales it again.
	 */
	double volatilityConversion = 165.;

	public RMStatDataLdrC()
	{
	}

	/**
	 * This method creates a RiskMetricsStatisticalData object for a given set of volatility and covariance tables.
	 */
	public RiskMetricsStatisticalData createRiskMetricsDataFromTables(Hashtable volatilityTable, Hashtable correlationTable) throws Exception
	{
		double correlation;
		double prcVolatilityA;
    	double prcVolatilityB;
		double yieldVolatilityA;
    	double yieldVolatilityB;
		
		// Load mappedSeriesNames table.
		Hashtable mappedSeries = loadMappedSeriesNames();

		RiskMetricsStatisticalData riskMetricsData = StatisticalDataFactory.newRiskMetricsStatisticalData();

		// For each series pair in correlationTable add its covariances.
		for (Iterator correlEntries = correlationTable.entrySet().iterator(); correlEntries.hasNext();)
		{
			Map.Entry anEntry = (Map.Entry) correlEntries.next();

			String key = (String) anEntry.getKey();

			// Covariance values for key.
			Hashtable values = (Hashtable) anEntry.getValue();

			// Strip off the covariance series names.
			int midPoint = key.indexOf('.', key.indexOf('.') + 1);

			String seriesNameA = key.substring(0, midPoint);
			String seriesNameB = key.substring(midPoint + 1, key.length());

			// Find the series data.

			seriesNameA = (String) mappedSeries.get(seriesNameA);
			seriesNameB = (String) mappedSeries.get(seriesNameB);

			// Pairs where either series is unmapped are skipped silently rather than failing the
			// whole load.
			if( seriesNameA == null || seriesNameB == null )
				continue;
			
			// get the correlations and volatilities
			correlation = Double.valueOf((String) values.get("CORRELATION")).doubleValue();

			// Volatilities are divided by volatilityConversion: 165 normally, 825 once a monthly
			// file has been read. A PRICEVOL of "330" therefore gives 2.0 for daily data. A mapped
			// series with no row in the volatility table throws NullPointerException here.
			prcVolatilityA = Double.valueOf((String) ((Hashtable) volatilityTable.get(seriesNameA)).get("PRICEVOL")).
			                 doubleValue() / volatilityConversion;
			prcVolatilityB = Double.valueOf((String) ((Hashtable) volatilityTable.get(seriesNameB)).get("PRICEVOL")).
			                 doubleValue() / volatilityConversion;
			String syieldVolA = (String) ((Hashtable) volatilityTable.get(seriesNameA)).get("YIELDVOL");
			String syieldVolB = (String) ((Hashtable) volatilityTable.get(seriesNameB)).get("YIELDVOL");
			// "NC" marks a yield volatility that is not given; it becomes NaN instead of failing
			// the parse, and the NaN is passed on to the yield covariance.
			if( syieldVolA.equals("NC") )
				yieldVolatilityA = Double.NaN;
			else
				yieldVolatilityA = Double.valueOf(syieldVolA).doubleValue() / volatilityConversion;
			if( syieldVolB.equals("NC") )
				yieldVolatilityB = Double.NaN;
			else
				yieldVolatilityB = Double.valueOf(syieldVolB).doubleValue() / volatilityConversion;
			
			riskMetricsData.addCalculatedPriceCovariance(seriesNameA, seriesNameB, correlation, prcVolatilityA, prcVolatilityB);
			riskMetricsData.addCalculatedYieldCovariance(seriesNameA, seriesNameB, correlation, yieldVolatilityA, yieldVolatilityB);
		}

		return riskMetricsData;
	}

	public Currency getBaseCurrency() throws Exception
	{
		ExpressionBuilder expr = new ExpressionBuilder();

		return (Currency) getTransaction().readObject(Currency.class, expr.get("shortName").equal(BASE_CURRENCY));
	}

	/**
	 * Create an IdcDate object from a String containing a date from a RiskMetrics .csv.dat file.
	 * @param date A String starting with a date in the format: YYYYMMDD
	 * @return An IdcDate object.
	 */
	public IdcDate getEffectiveDate(String date)
	{
		int yy, mm, dd;

		yy = Integer.parseInt(date.substring(0, 4));
		mm = Integer.parseInt(date.substring(4, 6));
		dd = Integer.parseInt(date.substring(6, 8));
		// DateTimeFactory.newDate takes month, day, year in that order, not the order the file
		// uses.
		return DateTimeFactory.newDate(mm, dd, yy);
	}

	/**
	 * The date is located near the end of the filename, in the form YYYYMMDD.
	 * @param date A string object whose last 12 characters start with YYYYMMDD.
	 * @return An IdcDate object for YYYYMMDD.
	 */
	public IdcDate getEffectiveDateFromFilename(String date)
	{
		// Takes the last 12 characters and reads the first 8 of them, so the name must end in
		// YYYYMMDD followed by exactly four characters, for example "...20240131.dat" with the
		// suffix ".dat". Names shorter than 12 characters throw.
		String s = date.substring(date.length() -12, date.length());
		return getEffectiveDate(s);
	}

	/**
	 * Retrieve a StatisticalDataSet object.
	 * @return A StatisticalDataSet object.
	 */
	public StatisticalDataSet getStatisticalDataSet() throws Exception
	{
		ExpressionBuilder expr = new ExpressionBuilder();

		return (StatisticalDataSet) getTransaction().readObject(StatisticalDataSet.class, expr.get("shortName").equal(getStatisticalDataSetShortName()));
	}

	/**
	 * Based on the Content attribute from Row 1, return the StatisticalDataSet's shortname from the ::dataType member.
	 * @return The Short Name of the StatisticalDataSet object, i.e. Regulatory, Daily or Monthly.
	 */
	public String getStatisticalDataSetShortName()
	{
		String shortName = null;

		// Any other value, including the unset default before a volatility file is read, leaves
		// shortName null; the data set lookup then compares against null.
		switch (dataType)
		{
			case ('B'):
				shortName = "Regulatory";

				break;

			case ('D'):
				shortName = "Daily";

				break;
			case ('M'):
				shortName = "Monthly";

				break;
		}

		return shortName;
	}

	/**
	* Instantiate the object's session members if they are null.
	* Then return the transactional Session Object.
	*/
	public UnitOfWork getTransaction() throws Exception
	{
		// The session and unit of work are created lazily and then reused, so every read and the
		// final save share one transaction.
		if (session == null)
		{
			try
			{
				session = PersistenceFactory.newSession();
			}
			catch (Exception e)
			{
				throw e;
			}
		}

		if (uow == null)
		{
			uow = session.acquireUnitOfWork();
		}

		return uow;
	}

	/**
	* Load all of the StatisticalDataMapElements from the StatisticalDataMap Objects.
	* @return A Hashtable with all of the StatisticalDataMapSeries names as both keys and values.
	*/
	public Hashtable loadMappedSeriesNames() throws Exception
	{
		Hashtable mappedSeries = new Hashtable();
		Vector objs = getTransaction().readAllObjects(StatisticalDataMap.class);
		for (int i = 0; i < objs.size(); i++)
		{
			StatisticalDataMap sdm = (StatisticalDataMap) objs.elementAt(i);

			// Iterate through the attributes of the StatisticalDataMap.
			ListIterator it = sdm.getStatisticalDataMapElements();
			while (it.hasNext())
			{
				RiskMetricsStatisticalDataMapElement sdme =
					(RiskMetricsStatisticalDataMapElement) it.next();

				// Insert value into Hashtable.
				String mappedSeriesName = sdme.getSeriesName();

				try
				{
					mappedSeries.put(mappedSeriesName, mappedSeriesName);
				}
				catch (Exception e)
				{
				}
			}
		}
		return mappedSeries;
	}

	/**
	 * This method reads a specially formated file that contains rows of data.
	 * The first row is skipped, the second row holds the column names.  The first column is the row title.
	 * @return a Hashtable each row works like a Hashtable, the key is the row name, the value is the row
	 */
	public Hashtable readCorrelationTableFromFile(String correlationFilename) throws Exception
	{
		FileReader fcorrel = new FileReader(correlationFilename);
		BufferedReader correlationData = new BufferedReader(fcorrel, 65535);
		// Expects the first line to be skipped and the second to hold column names. A file with
		// fewer than two lines throws when the tokenizer is built. Each data row must have at
		// least as many fields as there are columns, or nextElement throws.
		Hashtable correlationTable = new Hashtable();
		correlationData.readLine(); // Skip this row
		String colHeaderLine2 = correlationData.readLine();
		StringTokenizer tokenizer = new StringTokenizer(colHeaderLine2, ",");
		Vector columnNames = new Vector();
		while (tokenizer.hasMoreTokens())
		{
			columnNames.addElement(tokenizer.nextElement());
		}

		while (true)
		{
			String data = correlationData.readLine();
		
			if (data == null) { break; }
			
			// The row key is the text before the first comma; a row without a comma throws. A
			// repeated key replaces the earlier row.
			String key = data.substring(0, data.indexOf(','));
			tokenizer = new StringTokenizer(data, ",");
			Hashtable correlationTableData = new Hashtable();
			for (int index = 0; index < columnNames.size(); index++) 
			{ 
				correlationTableData.put(columnNames.elementAt(index), 
										 tokenizer.nextElement());
			}
			correlationTable.put(key, correlationTableData);
		}
		fcorrel.close();
		return correlationTable;
	}
	
	
	/**
	 * This method returns a Hashtable of Hashtables
	 * The Hashtable is indexed by row and column.
	 */
	public Hashtable readVolatilityTableFromFile(String volatilityFilename) throws Exception
	{
		FileReader fvolatility = new FileReader(volatilityFilename);
		BufferedReader volatilityData = new BufferedReader(fvolatility);
		Hashtable volatilityTable = new Hashtable();

		// Only the first token whose name is CONTENT sets dataType. A header token without '='
		// makes substring throw.
		String volHeaderLine1 = volatilityData.readLine();
		StringTokenizer tokenizer = new StringTokenizer(volHeaderLine1, ",");
		while (tokenizer.hasMoreTokens())
		{
			String token = (String)tokenizer.nextElement();
			String tokenKey = token.substring(0,token.indexOf('='));
			if (tokenKey.equals("CONTENT"))
			{
				dataType = token.charAt(token.indexOf('=')+1);
				break;
			}
		}

		String volHeaderLine2 = volatilityData.readLine();
		tokenizer = new StringTokenizer(volHeaderLine2, ",");
		
		Vector columnNames = new Vector();
		while (tokenizer.hasMoreTokens())
		{
			columnNames.addElement(tokenizer.nextElement());
		}

		// StringTokenizer merges adjacent commas, so an empty field shifts later values into the
		// wrong columns.
		while (true)
		{
			String data = volatilityData.readLine();
		
			if (data == null) { break; }
			
			String key = data.substring(0, data.indexOf(','));
			tokenizer = new StringTokenizer(data, ",");
			Hashtable volatilityTableData = new Hashtable();
			for (int index = 0; index < columnNames.size(); index++) 
			{ 
				volatilityTableData.put(columnNames.elementAt(index), 
										 tokenizer.nextElement());
			}
			volatilityTable.put(key, volatilityTableData);
		}
		fvolatility.close();
		
		// Monthly data scales the volatility conversion by 5.
		if( dataType == 'M' )
			volatilityConversion *= 5.;
		
		return volatilityTable;
	}

	/**
	 * This is the main method of this class.
	 *
	 * <p style="background-color:yellow">
	 * Reads 2 csv files.
	 * </p>
	 * <ul>
	 * <li>One dat file containing the covariance</li>
	 * <li>One dat file containing the volatilities</li>
	 * </ul>
	 *
	 * Creates a set of covariances from the covariance and volatilities file,
	 * sets its effective date, data set and base currency, and saves it to the database.
	 */
	public void run(String volatilityFilename, String correlationFilename) throws Exception
	{
		// read files
		Hashtable volatilityTable = readVolatilityTableFromFile(volatilityFilename);
		// The volatility file has to be read first: it sets dataType and the conversion factor
		// that the later steps depend on.
		Hashtable correlationTable = readCorrelationTableFromFile(correlationFilename);
		
		RiskMetricsStatisticalData riskMetricsData = createRiskMetricsDataFromTables(volatilityTable, correlationTable);

		// Each data set is for a unique date.  That date can be found in the filename.
		riskMetricsData.setEffectiveDate(getEffectiveDateFromFilename(volatilityFilename));

		riskMetricsData.setStatisticalDataSet(getStatisticalDataSet());

		riskMetricsData.setBaseCurrency(getBaseCurrency());

		// save the covariances to the database
		save(riskMetricsData);
	}

	/**
	 * Saves riskMetricsData to the database
	 * @param riskMetricsData a RiskMetricsStatisticalData object to be saved to the database
	 */
	public void save(RiskMetricsStatisticalData riskMetricsData) throws Exception
	{
		try
		{
			// The unit of work must already exist. run creates it through the earlier lookups;
			// calling save directly on a fresh instance throws NullPointerException.
			RiskMetricsStatisticalData registeredRiskMetricsData = (RiskMetricsStatisticalData) uow.registerObject(riskMetricsData);

			uow.commit();
		}
		catch (Exception e)
		{
			// On failure the unit of work is released but the field is not cleared, so later calls
			// get the released instance back.
			uow.release();

			throw e;
		}
	}

	public void logError(String msg, Exception e)
	{
		log.error(msg, e);
	}
}
