package com.galtaren.persistence;

import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.util.Factory;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class for containing all the CacheManager objects. And a static factory method for getting these cache objects.
 *
 */
public class CacheFactory extends Factory {
	/**
	 * Static fields initialise in textual order, so this runs first, and its constructor creates
	 * the map that the static block below fills.
	 */
	public static CacheFactory current = new CacheFactory();

    private static final String DEFAULT = "Default";
	/**
	 * This declaration must stay without an initializer. One would run after the constructor above
	 * and replace the map it built.
	 */
	private static Map<String,CacheManager> cacheManagers;
	//default cache Manager
	private static CacheManager defaultCacheManager = current._newCacheManager();
	

	static {
		cacheManagers.put(DEFAULT, defaultCacheManager);		
	}
	
	
	/**
	 * Each new instance, including a subclass, replaces the shared map and drops every registered
	 * manager along with the "Default" entry.
	 */
	protected CacheFactory() {
		cacheManagers = new ConcurrentHashMap<String,CacheManager>();
	}
	
	@SuppressWarnings({ "rawtypes" })
	protected CacheManager _newCacheManager(){
		return new CacheManagerC();
	}
	
	protected CacheManager _getCacheManager(String moduleName){
		// A null module name throws NullPointerException, since ConcurrentHashMap rejects null
		// keys.
		CacheManager cacheManager = cacheManagers.get(moduleName);
		if( cacheManager == null){
			// An unknown module name gets a new, empty manager that stays registered, so even a
			// failed lookup leaves an entry behind.
			cacheManager = current._newCacheManager();
			cacheManagers.put(moduleName, cacheManager);
		}
		
		return cacheManager;		
	}
	
	public static CacheManager getCacheManager(String moduleName){		
		return current._getCacheManager(moduleName);
	}

	public static CacheManager getCacheManager(){		
		return defaultCacheManager;
	}

	/**
	 * This is the live map, not a copy, so callers' changes affect later lookups.
	 */
	public static Map<String,CacheManager> getCacheManagers(){		
		return cacheManagers;
	}
	

	/**
	 * Fetches the quote which is currently published.
	 * 
	 * @param guid - can be any unique identifier of quote
	 * @return the cached quote, or null if not found
	 */
	public static Quote getQuote( String guid ) {
		return current._getQuote(guid);
	}
	
	/**
	 * Fetches the quote which is currently published. Depending upon the provider supplied the quote is 
	 * returned from Quote cache of the provider.
	 * 
	 * @param guid - can be any unique identifier of quote
	 * @return the cached quote, or null if not found
	 */
	public static Quote getQuote( String guid, String provider) {
		return current._getQuote(guid, provider);
	}	
	
	public static DealingPrice getDealingPrice( String guid ) {
		return current._getDealingPrice(guid);
	}	
	
	/**
	 * Returns the current quote stored in cache
	 * 
	 * @param guid is a unique identifier of quote stored in cache
	 * @return quote stored in Quote Cache
	 */
	protected Quote _getQuote( String guid ) {
		Quote quote = null;
		try {			
			// The provider is the seventh dash-separated part, and at least eight parts are
			// required. "a-b-c-d-e-f-P-h" uses provider "P", but a guid with exactly seven parts
			// is rejected. A null guid lands in the catch and returns null.
			String [] splitGuid = guid.split("-");
			if(splitGuid.length > 7) {
				quote = _getQuote(guid, splitGuid[6]);
			}
			else {				
				log.warn("CacheFactory._getQuote.WARN : Error in GUID parsing. GUID : " + guid);
			}
		}
		catch ( Exception e ) {
			log.error("CacheFactory._getQuote.ERROR : Error getting quote from guid=" + guid, e);
		}
		return quote;
	}	

	/**
	 * Fetches the quote which is currently published. Depending upon the provider supplied the quote is
	 * returned from Quote cache of the provider.
	 * 
	 * @param guid - can be any unique identifier of quote
	 * @return Quote stored in quote cache
	 */
	protected Quote _getQuote( String guid, String provider ) {
		Quote quote = null;
		try {
			// A null provider throws NullPointerException here, and the CacheException catch does
			// not cover it.
			quote = (Quote)getCacheManager(provider).get(guid);
			// fall back to the default cache if not found in the provider cache.
			if( quote == null) {
				quote = (Quote)getCacheManager().get(guid);
			}
		}
		catch ( CacheException ce ) {
			log.error("CacheFactory._getQuote() : Exception in getting Quote from provider Quote Cache. Provider : " + provider + " . GUID : " + guid, ce);
		}
		return quote;
	}

	/**
	 * Returns a dealing price from guid
	 * 
	 * @param guid is a unique identifier of quote
	 * @return Dealing price associated with guid
	 */
	protected DealingPrice _getDealingPrice( String guid ) {

		DealingPrice dealingPrice = null;

		try {
			Quote quote;
			// BID is checked before OFFER, and the quote guid is everything before the first
			// match. For "Q-1-BID" it is "Q-1-".
			int idx1 = guid.indexOf("BID");
			// If bid/offer is not part of the guid, try local cache
			if (idx1 == -1) {
				idx1 = guid.indexOf("OFFER");
				if (idx1 == -1) {
					dealingPrice = (DealingPrice)getCacheManager().get(guid);
					if( dealingPrice == null) {
						log.warn("CacheFactory._getDealingPrice.WARN : Error in GUID parsing. GUID : " + guid + " doesn't indicate if it's BID or OFFER.");
					}
					return dealingPrice;
				}
			}

			// Extract QuoteIdentifier part of the guid
			String quoteGuid = guid.substring(0, idx1);

			// Retrieve the quote and look for the price with a matching guid
			quote = _getQuote(quoteGuid);
			if (quote != null) {
				for (Iterator priceIterator = quote.getQuotePrices().iterator(); priceIterator.hasNext();) {
					DealingPrice price = (DealingPrice)priceIterator.next();
					if (guid.equals(price.getGUID())) {
						return price;
					}
				}
			}

			log.warn(new StringBuilder(200)
					.append("CacheFactory._getDealingPrice.WARN : Error in getting dealing price. Quote GUID=")
					.append(quoteGuid)
					.append(",quote=")
					.append(quote)
					.append(",guid=")
					.append(guid).toString());
		}
		// Catch all, just to ensure the exception is logged as opposed to crashing the service
		catch (Exception e) {
			log.error("CacheFactory._getDealingPrice.ERROR : Error getting dealing price from guid=" + guid, e);
		}
		
		return dealingPrice;
	}
	
	
	

}
