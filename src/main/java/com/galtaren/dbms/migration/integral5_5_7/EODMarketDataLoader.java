/*
 * Creates one end-of-day FX market data set per day, from a start date through today, and fills
 * each from rates fetched at a URL. main reads arguments 2 to 6 into static fields and rewrites
 * the URL so its expr parameter includes USD. It then sets the date parameter for each day and
 * calls the inherited run. load skips a day when a set with the configured name and that effective
 * time already exists. main and the instance methods share state through the static fields, so
 * each load sees the date and URL the loop has just set.
 */
package com.galtaren.dbms.migration.integral5_5_7;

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

public class EODMarketDataLoader extends FileLoaderC implements DataLoader
{
	private static IdcDateTime dateRangeStart;
	private static IdcDateTime dateRangeEnd ;
	/**
	 * Number of days to load, counting both the start day and today.
	 */
	private static int numberOfDays = 0;
	private static String eodMDSName;
	private static String businessCenterName;
	private static String rateConvention;
	private static StringBuilder url;
	
	public static final String EFFECTIVE_DATE_TIME = "effectiveDateTime";
	public static final String SHORT_NAME = "shortName";
	
	public boolean load(String aFileName) {
		// Stays false when the set already exists, so an already-loaded day and a failed
		// extraction both return false.
		boolean pass = false;
		if(getCurrentEODMarketDataSet(dateRangeStart) == null)
		{
			pass = migrateMarketData();
		}else{
			System.out.println("EODMarketDataSet is already available for the date " +dateRangeStart);
		}
		
		return pass;
	}
	
	private boolean migrateMarketData()
	{
		try{
			long start = System.currentTimeMillis();
			System.out.println("*********************************");
			System.out.println(url.toString());
			// A new data set is built for the current dateRangeStart and handed to the extractor
			// together with the URL.
			new OandaMarketDataExtractionCalculatorC().extractMarketData(url.toString(), createEODMarketDataSet(eodMDSName, dateRangeStart));
			long end = System.currentTimeMillis();
			System.out.println("********************************* Time Taken "+(end-start));
		}catch(Exception exc)
		{
			log.error("Error loading the EOD mds for - "+dateRangeStart.toString()+exc);
			return false;
		}
		// This returns true only when extraction completes without throwing.
		return true;
	}
	
	public static void main(String[] args) {	
		
		EODMarketDataLoader loader = new EODMarketDataLoader();
		loader.setVerboseMode(true);		
		loader.setRunEmbedded(false);
		try{
			// Indices 0 and 1 are not read here.
			eodMDSName = args[2];
			businessCenterName = args[3];
			rateConvention = args[4];
			url = new StringBuilder(args[5]);
			dateRangeStart = DateTimeFactory.newDateTime(args[6]);
			dateRangeEnd = DateTimeFactory.newDateTime();
			url = new StringBuilder(getUSDBasedUrl(url.toString()));
			// The +1 adds the start day itself, so a daysTo result of 3 gives 4 runs.
			numberOfDays = dateRangeStart.daysTo(dateRangeEnd) + 1;
			for(int i=0; i<numberOfDays; i++)
			{
				if(i!=0)
				{
					dateRangeStart = dateRangeStart.nextDate();
					// Everything after "date=" up to the end is replaced; this relies on date
					// being the last parameter, as it was appended on the first pass.
					url.replace(url.indexOf("date=")+5, url.length(), loader.getDate(dateRangeStart));
				}
				else
				{
					url.append("&date=").append(loader.getDate(dateRangeStart));
				}
				loader.run();
			}
		}catch(Exception e){
			System.out.println("Error migrating the eod mds for setting args."+e);
		}
	}
	
	/**
	 * Prefixes "USD_" to the expr value when it lacks USD. The expression runs up to the next '&',
	 * or to the end of the URL when expr is the last parameter.
	 */
	private static String getUSDBasedUrl(String url){
		
		try{
			String preExprUrl = url.substring(0,url.indexOf("expr=")+5);
			String postExprUrl = url.substring(url.indexOf("expr=")+5);
			// For "a?expr=EUR&x=1", expression is "EUR" and the rest is "&x=1", giving
			// "a?expr=USD_EUR&x=1".
			String expression = postExprUrl.indexOf('&')==-1 ? postExprUrl : postExprUrl.substring(0,postExprUrl.indexOf('&'));
			postExprUrl = postExprUrl.substring(expression.length());
			if(expression.indexOf("USD") ==-1)
				expression = "USD_"+expression;
			url = preExprUrl + expression + postExprUrl;
		}catch(Exception e){
			System.out.println("Error while appending the USD currency in the URL ."+url+e);
		}
		return url;
	}
	
	private String getDate(IdcDateTime dateTime)
	{
		// Formats the date as month/day/year without zero padding.
		return new StringBuilder().append(dateTime.getMonth()).append('/').append(dateTime.getDayOfMonth()).append('/').append(dateTime.getYear()).toString();
	}
	private FXMarketDataSet createEODMarketDataSet(String name, IdcDateTime dateTime)
	{
		FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
		fxMds.setName(name);
		fxMds.setLongName(name);
		fxMds.setRealtime(false);
		fxMds.setActive(true);
		fxMds.setFXRateConvention(getFXRateConvention(rateConvention));
		fxMds.setBusinessCenter(getBusinessCenter(businessCenterName));
		fxMds.setEffectiveDateTime(dateTime);
		// The base date is the day before the effective date.
		fxMds.setBaseDate(DateTimeFactory.newDate(dateTime.previousDate().asJdkDate()));
		return fxMds;
	}
	
	private BusinessCenter getBusinessCenter(String name)
	{
		BusinessCenter businessCenter = null;
		try{
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression expr = eb.get(SHORT_NAME).equal(name);
			businessCenter = (BusinessCenter)PersistenceFactory.newSession().readObject(BusinessCenter.class, expr);
		}catch(Exception e){}
		return businessCenter;
	}
	
	private FXRateConvention getFXRateConvention(String name)
	{
		FXRateConvention rateConvention = null;
		try{
			
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression expr = eb.get(SHORT_NAME).equal(name);
			rateConvention = (FXRateConvention)PersistenceFactory.newSession().readObject(FXRateConvention.class, expr);
		}catch(Exception e){}
		return rateConvention;
	}
	
	/**
	 * Matches on the configured name and the exact effective time; load treats a null result,
	 * whether none was found or the lookup failed, as not yet loaded.
	 */
	public MarketDataSet getCurrentEODMarketDataSet(IdcDateTime eodEffectiveTime) 
	{
		MarketDataSet eodMarketDataSet = null;
		try
		{
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression exp1 = eb.get(SHORT_NAME).equal(eodMDSName);
			Expression exp2 = eb.get(EFFECTIVE_DATE_TIME).equal(eodEffectiveTime);          	
			Expression totalExp=exp1.and(exp2);
			Session dbSession = PersistenceFactory.newSession();
			eodMarketDataSet = (MarketDataSet)dbSession.readObject(MarketDataSet.class, totalExp);
		}
		catch(Exception exc)
		{
			log.error("EODMarketDataLoader : Exception has come "+exc);
		}
		return eodMarketDataSet;         
	}  

}
