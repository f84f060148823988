/*
 * Keeps a process-wide cache of currencies and currency pairs and hands out new currency objects.
 * Static methods delegate to the single instance held in current. initCurrencies reads every
 * currency from the database and fills two lookup maps, one by short name and one by object id. It
 * then builds square arrays of pairs, pair names and display names, addressed by [base
 * index][variable index]. Name lookups that miss the cache query the database and rebuild
 * everything through init(), and pair lookups fill empty array slots on demand.
 */
package com.galtaren.finance.currency;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.util.Factory;
import com.galtaren.util.PatternParser;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * <code>CurrencyFactory</code> is a class that creates currency
 * related objects like currency, currency group, currency pair and its group.
 */
public class CurrencyFactory extends Factory {
	/**
	 * Shared instance behind every static method; the caches below belong to it.
	 */
	protected static CurrencyFactory current = new CurrencyFactory();
	
	/**
	 * Keyed by short name (the ISO code). initCurrencies puts entries but never clears the map, so
	 * a rebuild overwrites entries and never removes them.
	 */
	protected final Map<String,Currency> currencies;
	/**
	 * Keyed by the object id as a decimal string, so a long lookup must be converted with
	 * String.valueOf first.
	 */
	protected final Map<String,Currency> currencyIds;
	/**
	 * Memo of built pair names, nested as delimiter, then base name, then variable name; each
	 * level is created on first use.
	 */
	protected Map<String, Map<String, Map<String, String>>> currencyPairNames = null;
	/**
	 * Indexed [base.getIndex()][var.getIndex()] and sized by initCurrencies; the same index pair
	 * addresses the two name arrays below.
	 */
	protected CurrencyPair[][] currencyPairIndexArray;
	protected String[][] currencyPairNameIndexArray;
	protected String[][] currencyPairDisplayNameIndexArray;
	/**
	 * Slot i holds the currency whose getIndex() is i; a slot stays null when no currency has that
	 * index.
	 */
	protected Currency[] currencyIndexArray;
	
/**
 * Rebuilds every cache from the database, even when the caches are already filled.
 */
public static void init() {
	current.initCurrencies();
}

	public CurrencyFactory() {
		currencies = new HashMap<String, Currency>(60);
		currencyIds = new HashMap<String, Currency>(60);
		currencyPairNames = new ConcurrentHashMap<String, Map<String, Map<String, String>>>(100);
	}

static public Currency newCurrency() {
		return current._newCurrency();
	}

	protected Currency _newCurrency() {
		return new CurrencyC();
	}

	static public Currency newCurrency(String isoName) {
		return current._newCurrency(isoName);
	}

	/**
	 * The ISO name is stored as the short name, so the result's getShortName() returns isoName.
	 */
	protected Currency _newCurrency(String isoName) {
		Currency currency = new CurrencyC();
		currency.setISOName(isoName);
		return (currency);
	}

	/**
	 * Checks the cache first. On a miss it reads one active currency (status 'A') with that short
	 * name. If one is found, it rebuilds all caches and answers from the refreshed map. A database
	 * error is logged and the method returns whatever crnc holds at that point, normally null.
	 */
	protected Currency _getCurrency(String name) {
		Currency crnc = currencies.get(name);
		if (crnc != null) return crnc;	
		try {
			//in case the currency is inserted later after the app was started, if unable
			//to find it in the cache, try reading from the database.
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression snExpr = eb.get("shortName").equal(name);
			Expression statusExpr = eb.get("status").equal('A');
			Expression expr = snExpr.and(statusExpr);
			crnc = (Currency) PersistenceFactory.
			newSession().readObject(Currency.class, expr);
			if (crnc != null) {
				log.warn("_getCurrency : Currency "+name +" not found in cache but found in database. Reinitializing Currency Caches");
				init();
				return currencies.get(name);
			}
		} catch (Exception e) {
			log.error("CF._getCurrency : error retrieving currency "+name+" from database", e);
		}
		return crnc; 
	}
	
	static public Currency getCurrency(long objectId) {
		return current._getCurrency(objectId);
	}

	/**
	 * Same cache-then-database path as the name lookup, but through currencyIds. The string key
	 * must match the String.valueOf(getObjectID()) keys written by initCurrencies.
	 */
	protected Currency _getCurrency(long objectId) {
		String objectIdStr = String.valueOf(objectId);
		Currency crnc = currencyIds.get(objectIdStr);
		if (crnc != null) return crnc;
		try {
			//in case the currency is inserted later after the app was started, if unable
			//to find it in the cache, try reading from the database.
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression objIdExpr = eb.get("objectID").equal(objectId);
			Expression statusExpr = eb.get("status").equal('A');
			Expression expr = objIdExpr.and(statusExpr);
			Currency tempCcy =  (Currency) PersistenceFactory.
			newSession().readObject(Currency.class, expr);
			if (tempCcy != null) {
				log.warn("_getCurrency : Currency with objectId" +objectId +" not found in cache but found in database. Reinitializing Currency Caches");
				init();
				return currencyIds.get(objectIdStr);
			}
		} catch (Exception e) {
			log.error("CF._getCurrency : error retrieving currency "+objectId+" from database", e);
		}
		return crnc; 

	}

	static public Currency getCurrency(String name) {
		return current._getCurrency(name);
	}

	static public CurrencyGroup newCurrencyGroup() {
		return current._newCurrencyGroup();
	}

	protected CurrencyGroup _newCurrencyGroup() {
		return new CurrencyGroupC();
	}

	static public CurrencyPair newCurrencyPair() {
		return current._newCurrencyPair();
	}

	protected CurrencyPair _newCurrencyPair() {
		return new CurrencyPairC();
	}

	/**
	 * Despite the name, this returns the cached shared pair from getCurrencyPair, not a new
	 * object; the other overload does the same.
	 */
	static public CurrencyPair newCurrenyPair(Currency baseCurrency,
			Currency varCurrency) {
		return getCurrencyPair(baseCurrency, varCurrency);
	}

	static public CurrencyPair newCurrenyPair(String baseCurrency,
			String varCurrency) {
		return getCurrencyPair(baseCurrency, varCurrency);
	}

	static public CurrencyPairGroup newCurrencyPairGroup() {
		return current._newCurrencyPairGroup();
	}

	protected CurrencyPairGroup _newCurrencyPairGroup() {
		return new CurrencyPairGroupC();
	}

	static public PatternParser newCurrencyPatternParser(String aPattern) {
		return current._newCurrencyPatternParser(aPattern);
	}

	protected PatternParser _newCurrencyPatternParser(String aPattern) {
		return new CurrencyPatternParserC(aPattern);
	}

	static public String getCurrenyPairName(Currency baseCurrency,
			Currency varCurrency) {
		return current._getCurrencyPairName(baseCurrency, varCurrency, "/");
	}

	static public String getCurrenyPairName(Currency baseCurrency,
			Currency varCurrency, String delimiter) {
		return current._getCurrencyPairName(baseCurrency, varCurrency, delimiter);
	}

	/**
	 * Reduces each currency to its short name, or to the text "null" when it is absent, so a
	 * missing currency still gives a name such as "null/USD".
	 */
	protected String _getCurrencyPairName(Currency baseCurrency,
			Currency varCurrency, String delimiter) {
		return current._getCurrencyPairName(
				baseCurrency == null ? "null" : baseCurrency.getShortName(),
						varCurrency == null ? "null" : varCurrency.getShortName(), delimiter);
	}

	static public String getCurrenyPairName(String baseCurrency,
			String varCurrency) {
		return current._getCurrencyPairName(baseCurrency, varCurrency, "/");
	}

	static public String getCurrenyPairName(String baseCurrency,
			String varCurrency, String delimiter) {
		return current._getCurrencyPairName(baseCurrency, varCurrency, delimiter);
	}

	/**
	 * Builds each distinct name once and then returns the same String for later calls. For
	 * example, ("EUR", "USD", "-") gives "EUR-USD", which is stored under "-", then "EUR", then
	 * "USD". The whole lookup and insert runs under a lock on the outer map, so the inner HashMaps
	 * are only touched by one thread at a time. On an error it logs and returns null.
	 */
	protected String _getCurrencyPairName(String baseCurrency,
			String varCurrency, String delimiter) {
		String result = null;
		try {
			synchronized (currencyPairNames) {
			Map<String,Map<String,String>> bmap = currencyPairNames.get(delimiter);
			if (bmap == null) {
				bmap = new HashMap<String, Map<String,String>>(70);
				currencyPairNames.put(delimiter, bmap);
			}
			Map<String, String> vmap = bmap.get(baseCurrency);
			if (vmap == null) {
				vmap = new HashMap<String, String>(70);
				bmap.put(baseCurrency, vmap);
			} 
			result = vmap.get(varCurrency);
			if (result == null) {
				result = baseCurrency + delimiter + varCurrency;
				vmap.put(varCurrency, result);
			}
			}
		} catch (Exception e) {
			//sometimes our factories are just broke - so gobble the error
			log.error("CF._getCurrencyPairName : error retrieving currency pair "+baseCurrency+delimiter+varCurrency);
		}
		return result;
	}

	/**
	 * When the Currency Factory has to be initialized (called when the Currency List is empty), this will 
	 * call a persistence query and build up the structures for Currency and CurrencyPair.  This is synchronized 
	 * so that  the init doesn't get called twice and go into the getCurrency().
	 */
	@SuppressWarnings("unchecked")
	protected synchronized void initCurrencies() {
		try {
			// Loads the implementation class, so the collection holds every persisted currency. No
			// status filter is applied here.
			Collection<Currency> ccys = PersistenceFactory.newSession().readAllObjects(CurrencyC.class);
			// With no currencies found, the method returns early and leaves the existing arrays
			// and maps as they were.
			if (ccys == null || ccys.isEmpty()) {
				// No currencies in the DB.
				slog.error("CF.initCurrencies : No currencies are found in the database.");
				return;
			}
			int maxIndex = -1 ;
			int totalCurrencies = ccys.size();
			
			// First determine the maxIndex by looping through the Currencies
			for (Currency ccy: ccys) {
				if (ccy.getIndex() > maxIndex) {
					maxIndex = ccy.getIndex();
				}
			}

			
			// Indexes are expected to run from 0 to count-1. For example, indexes 0, 1 and 4 give
			// maxIndex 4 against a count of 3, so rows and columns 2 and 3 stay empty.
			if (totalCurrencies != (maxIndex+1)) {
				// The arrays will be huge with a lot of empty elements
				log.warn("initCurrencies : The total # of currencies mismatch with max Index. totalCcy="+totalCurrencies +" ,maxIndex="+maxIndex);
			}
			
			// The array side is the larger of maxIndex+1 and the currency count. For example,
			// indexes 0, 1 and -1 give maxIndex 1 but a count of 3, so the side is 3.
			int size = maxIndex + 1;
			if (totalCurrencies > size ) {
				size = totalCurrencies;;
			}
			
			slog.warn("CF.initCurrencies : Initializing currency data structures. max currency index="+(size-1));
			// The new tables are built in local arrays and published only at the end, so readers
			// keep using the previous complete arrays during a rebuild.
			CurrencyPair[][] tempCcyPairArray = new CurrencyPair[size][size];
			String[][] tempCcyPairNameArray = new String[size][size];
			String[][] tempCcyPairDisplayNameArray = new String[size][size];
			Currency[] tempCcyIndexArray = new Currency[size];
			
			for (Currency ccy: ccys) {
				current.currencies.put(ccy.getShortName(), ccy);
				current.currencyIds.put(String.valueOf(ccy.getObjectID()), ccy);
				// A currency with a negative index is left out of the index array.
				if (ccy.getIndex() >= 0) {
					tempCcyIndexArray[ccy.getIndex()] = ccy;
				}
				// Now loop through the ccys for the ccyPairs
				Collection<Currency> ccySet = new HashSet<Currency>(ccys.size());
				ccySet.addAll(ccys);
				for (Currency otherCcy: ccySet) {
					if (ccy.getIndex() >= 0 && otherCcy.getIndex() >= 0) {
						// If index for any ccy is negative, it is probably an empty ccy instance.
						CurrencyPair ccyPair = tempCcyPairArray[ccy.getIndex()][otherCcy.getIndex()];
						if (ccyPair == null) {
							// Pairs created here are marked immutable, since one instance is
							// shared by every caller that asks for this base and variable.
							ccyPair = new CurrencyPairObjectC(ccy,otherCcy);
							((CurrencyPairObjectC) ccyPair).mutable = false;
						}
	
						tempCcyPairArray[ccy.getIndex()][otherCcy.getIndex()] = ccyPair;
						// Names always use '/' and the short names; the display-name array uses
						// getDisplayName, which returns the alias when one is set.
						tempCcyPairNameArray[ccy.getIndex()][otherCcy.getIndex()] = ccy.getShortName()+'/'+otherCcy.getShortName();
						tempCcyPairDisplayNameArray[ccy.getIndex()][otherCcy.getIndex()] = ccy.getDisplayName()+'/'+otherCcy.getDisplayName();
					} else {
						current.log.warn(new StringBuilder(128).append("CF.initCurrencies : Invalid Index for ccy=")
							.append(ccy).append(",index=").append(ccy.getIndex())
							.append(",otherCcy=").append(otherCcy).append(",index=")
							.append(otherCcy.getIndex()).toString());
					}
				}
			}
			// Finally lets initialize the arrays
			current.currencyIndexArray = tempCcyIndexArray;
			current.currencyPairIndexArray = tempCcyPairArray;
			current.currencyPairNameIndexArray = tempCcyPairNameArray;
			current.currencyPairDisplayNameIndexArray = tempCcyPairDisplayNameArray;
		} catch (Exception e) {
			//sometimes our factories are just broke - so gobble the error
			current.log.error("CF.initCurrencies : Error querying the currencies.", e);
		}
	}

//Now for the currency and currency pair factories with indexing enabled. If the symbol is not found in this cache then it searches in the database 
	public static CurrencyPair newCurrencyPair(Currency baseCurrency, Currency varCurrency) {
		return getCurrencyPair(baseCurrency, varCurrency);
	}

	public static CurrencyPair newCurrencyPair(String base, String var) {
		return getCurrencyPair(base, var);
	}

	public static String getCurrencyPairName(Currency baseCurrency, Currency varCurrency) {
		String ccyPairName = null;
		try {
			// When both currencies are given, the name comes straight from the prebuilt array.
			// Otherwise it is built on the spot with "null" for the missing side. An out-of-range
			// index, such as -1, is caught and leaves the name null.
			ccyPairName = (baseCurrency != null && varCurrency != null) ? current.currencyPairNameIndexArray[baseCurrency.getIndex()][varCurrency.getIndex()] :
				((baseCurrency != null ? baseCurrency.getShortName() : "null") + '/' + (varCurrency != null ? varCurrency.getShortName() : "null"));
		} catch (ArrayIndexOutOfBoundsException e1) {
			// Ignore exception. We are handing the nulls in ccyPairName below
		}
		
		// Covers an empty array slot or an index outside the array by building the name directly
		// from the short names.
		if (ccyPairName == null) {
			ccyPairName = baseCurrency.getShortName()+'/'+varCurrency.getShortName();
		}
		return ccyPairName;
	}
	
	/**
	 * Follows the same steps as getCurrencyPairName, but uses display names, so a currency with an
	 * alias appears under that alias.
	 */
	public static String getCurrencyPairDisplayName(Currency baseCurrency, Currency varCurrency) {
		String ccyPairName = null;
		try {
			ccyPairName = (baseCurrency != null && varCurrency != null) ? current.currencyPairDisplayNameIndexArray[baseCurrency.getIndex()][varCurrency.getIndex()] :
				((baseCurrency != null ? baseCurrency.getDisplayName() : "null") + '/' + (varCurrency != null ? varCurrency.getDisplayName() : "null"));
		} catch (ArrayIndexOutOfBoundsException e1) {
			// Ignore exception. We are handing the nulls in ccyPairName below
		}
		
		if (ccyPairName == null) {
			ccyPairName = baseCurrency.getDisplayName()+'/'+varCurrency.getDisplayName();
		}
		return ccyPairName;
	}

	public static String getCurrencyPairName(String baseCurrency, String varCurrency) {
		return current._getCurrencyPairName(baseCurrency, varCurrency, "/");
	}
	
	public static String getCurrencyPairName(Currency baseCurrency, Currency varCurrency, String delimiter) {
		return current._getCurrencyPairName(baseCurrency, varCurrency, delimiter);
	}

	public static String getCurrencyPairName(String baseCurrency, String varCurrency, String delimiter) {
		return current._getCurrencyPairName(baseCurrency, varCurrency, delimiter);
	}
	
	/**
	 * An empty slot is filled with a new immutable pair, and both name arrays are updated at the
	 * same indexes so that all three tables stay in step. If an index falls outside the array, a
	 * pair is created but not cached and not marked immutable.
	 */
	public static CurrencyPair getCurrencyPair(Currency baseCurrency, Currency varCurrency) {
		CurrencyPair ccyPair = null;
		try {
			ccyPair = current.currencyPairIndexArray[baseCurrency.getIndex()][varCurrency.getIndex()];
			if (ccyPair == null) {
				slog.warn("CF.getCurrencyPair : Could not find cached currency pair for base="+baseCurrency+",var="+varCurrency);
				ccyPair = new CurrencyPairObjectC(baseCurrency,varCurrency);
				((CurrencyPairObjectC) ccyPair).mutable = false;
				current.currencyPairIndexArray[baseCurrency.getIndex()][varCurrency.getIndex()] = ccyPair;
				current.currencyPairNameIndexArray[baseCurrency.getIndex()][varCurrency.getIndex()] = (baseCurrency.getShortName()+'/'+varCurrency.getShortName());
				current.currencyPairDisplayNameIndexArray[baseCurrency.getIndex()][varCurrency.getIndex()] = (baseCurrency.getDisplayName()+'/'+varCurrency.getDisplayName());
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Just create ccyPair, since it is out of bounds we are probably dealing with negative indicies
			// So we can just create this currencyPair, since it was not a valid base.var combination
			ccyPair = new CurrencyPairObjectC(baseCurrency,varCurrency);
		}
		return ccyPair;
	}

	public static CurrencyPair getCurrencyPair(String base, String var) {
		CurrencyPair ccyPair = null;
		try {
			// Each lookup may query the database and rebuild the caches when a name is not cached
			// yet.
			Currency baseCcy = getCurrency(base);
			Currency varCcy = getCurrency(var);
			if (baseCcy == null || varCcy == null) {
				slog.warn("CF.getCurrencyPair : Base Ccy or Variable Ccy was Null. CurrencyPair cannot be determined. base="+baseCcy+", var="+varCcy);
				return null;
			}
			// Both names were just resolved and cached, so these repeated lookups are answered
			// from the map.
			ccyPair = getCurrencyPair(getCurrency(base), getCurrency(var));
		} catch (Exception e) {
			//sometimes our factories are just broke - so gobble the error
			slog.warn("CF.getCurrencyPair : Exception while getting currency pair. base="+base+",var="+var, e);
		}
		return ccyPair;

	}
	
	/**
	 * Returns the live cache array itself, so changes a caller makes to it affect every later
	 * lookup; the two name getters below do the same.
	 */
	public static CurrencyPair[][] getCurrencyPairArray() {
		return current.currencyPairIndexArray;
	}
	
	public static String[][] getCurrencyPairNameArray() {
		return current.currencyPairNameIndexArray;
	}

	public static String[][] getCurrencyPairDisplayNameArray() {
		return current.currencyPairDisplayNameIndexArray;
	}
	
	public static Currency getCachedCurrency(String ccy) {
		return current.currencies.get(ccy);
	}
    
    /**
     * Walks every cached pair that has ccy as its base or variable currency. For each one it
     * clears the pair's transient state, so the display name is worked out again, and then stores
     * that name in the display-name array. If any store fails, for example because an index no
     * longer fits the array, the caches are rebuilt once after the loop.
     */
    static void updateCurrencyPairDisplayName(Currency ccy) {
    	boolean reinitialize = false;
        for (CurrencyPair[] aCurrencyPairIndexArray : current.currencyPairIndexArray) {
            for (CurrencyPair cp : aCurrencyPairIndexArray) {
                if ((cp != null)
                        && ((ccy.isSameAs(cp.getBaseCurrency())) || (ccy.isSameAs(cp.getVariableCurrency())))) {
                    cp.resetTransients(); // Make sure the display name is reset
                    try {
                        current.currencyPairDisplayNameIndexArray[cp.getBaseCurrency().getIndex()][cp.getVariableCurrency()
                                .getIndex()] = cp.getDisplayName();
                    } catch (Exception e) {
                    	// Reinitialize in case of index changes
                    	reinitialize = true;
                    }
                }
            }
        }
        if (reinitialize) {
        	init();
        }
    }
    
	public static Currency getCurrencyByIndex(int index) {
		return current._getCurrencyByIndex(index);
	}

	/**
	 * Builds the caches on first use. Any failure, such as an index outside the array or an array
	 * left null after a failed build, is logged and gives null.
	 */
	protected Currency _getCurrencyByIndex(int index) {
		if (currencyIndexArray == null) {
			current.initCurrencies();
		}
		try {
			return currencyIndexArray[index];
		} catch (Exception e) {
			log.error("getCurrencyByIndex : Error while getting currency for index="+index, e);
			return null;
		}
	}
	
	public static int getCurrencyMaxIndex() {
		return current._getCurrencyMaxIndex();
	}

	protected int _getCurrencyMaxIndex() {
		if (currencyIndexArray == null) {
			current.initCurrencies();
		}
		// This is the array length minus one, which can exceed the highest index in use when the
		// count is larger, as in the 0, 1, -1 case above.
		return currencyIndexArray.length-1;
	}

	public static Currency[] getCurrencies() {
		return current._getCurrencies();
	}

	protected Currency[] _getCurrencies() {
		// Hands out a copy so callers cannot replace slots in the cache array. Slots with no
		// currency stay null in the copy.
		Currency[] currenciesCopy = new Currency[currencyIndexArray.length];
		System.arraycopy(currencyIndexArray, 0, currenciesCopy, 0, currencyIndexArray.length);
		return currenciesCopy;
	}
}
