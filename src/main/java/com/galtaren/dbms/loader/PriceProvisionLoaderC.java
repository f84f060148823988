package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.rule.CurrencyPairCondition;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.user.PriceProvision;
import com.galtaren.user.UserFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * The PriceProvisionLoaderC loads PriceProvision objects and related data into the database from a file.
 */
public class PriceProvisionLoaderC extends FileLoaderC implements DataLoader {

    public static final String NAME = "Integral5 PriceProvision Loader";

    public static final String OWNER_KEY = "Owner";
    public static final String ORGANIZATION_KEY = "Organization";
    public static final String CURRENCY_KEY = "Currency";
    public static final String CURRENCYPAIR_KEY = "CurrencyPair";
    public static final String FXRATECONVENTION_KEY = "RateConvention";
    public static final String BIDOFFERMODE_KEY = "BidOfferMode";
    public static final String RATESPREADONOFF_KEY = "RateSpreadOnOff";
    public static final String TRADINGLIMIT_KEY = "TradingLimit";
    public static final String SPREADVALUE_KEY = "SpreadValue";

    private HashMap organizations;
    private HashMap ccys;
    private HashMap fxrateConvs;
    private HashMap priceProvisions;


    /**
     * PriceProvisionLoaderC default constructor.
     */
    public PriceProvisionLoaderC() {
        super(NAME);
    }

    /**
     * Loads the PriceProvision objects from the file given in the input stream to the database.
     * 
     * @param aFileName java.lang.String input file path and name.
     * @return boolean true if loaded else false.
     */
    @Override
    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        // Currencies are marked read-only before anything is read, so registering them in
        // getCcyPair does not write them back.
        getTransaction().addReadOnlyClass(CurrencyC.class);
        CurrencyFactory.init();
        passed &= loadOrganizations();
        passed &= loadCcys();
        passed &= loadFxrateConvs();
        passed &= loadPriceProvisions();
        // Every lookup map is filled before the file is read, because each entry resolves owner,
        // organization, currency and rate convention through them.
        passed &= loadPriceProvision4_0(aFileName);
        endTransaction(passed);
        return passed;
    }

    /**
     * Read the Organizations into the HashMap.
     * 
     * @return boolean true if loaded else false.
     */
    protected boolean loadOrganizations() {
        organizations = new HashMap();
        Vector objs = getTransaction().readAllObjects(Organization.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            organizations.put(ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Read the Currencies into the HashMap.
     * 
     * @return boolean true if loaded else false.
     */
    protected boolean loadCcys() {
        ccys = new HashMap();
        Vector objs = getTransaction().readAllObjects(Currency.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            ccys.put(ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Read the Convention codes into the HashMap.
     * 
     * @return boolean true if loaded else false.
     */
    protected boolean loadFxrateConvs() {
        fxrateConvs = new HashMap();
        Vector objs = getTransaction().readAllObjects(FXRateConvention.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            fxrateConvs.put(ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Read the Priceprovisions into the HashMap.
     * 
     * @return boolean true if loaded else false.
     */
    protected boolean loadPriceProvisions() {
        priceProvisions = new HashMap();
        Vector objs = getTransaction().readAllObjects(PriceProvision.class);
        for (int i = 0; i < objs.size(); i++) {
            com.galtaren.persistence.Entity ne = (com.galtaren.persistence.Entity) objs.elementAt(i);
            // Keyed by reference id, since price provisions are matched by id rather than by name.
            priceProvisions.put(ne.getReferenceId(), ne);
        }
        return true;
    }

    /**
	 * Reads the currency pairs of the RateSpreadCurrencyPairList rule set.
	 * 
	 * @return the currency pairs, empty if the rule set is missing
	 */
    private java.util.Collection getRateSpreadCcyPairList() {
		ExpressionBuilder ebr = new ExpressionBuilder();
		Expression exprr = ebr.get("shortName").equal("RateSpreadCurrencyPairList");
		RuleSet ccyPairListRuleSet = (RuleSet)getTransaction().readObject(RuleSetC.class, exprr);
	
		ArrayList<CurrencyPair> listCPairs = new ArrayList<CurrencyPair>();
		
		// With no such rule set, an "All" entry yields an empty list and creates no provisions.
		if (ccyPairListRuleSet == null) {
			return new ArrayList<CurrencyPair>();
		}
		
		Collection c = ccyPairListRuleSet.getRules();
		
		
		Iterator itRules = c.iterator();
		while (itRules.hasNext()) {
			Rule rule = (Rule)itRules.next();
			// Every rule in this set must carry a CurrencyPairCondition, or the cast fails.
			CurrencyPairCondition ruleCond = (CurrencyPairCondition) rule.getCondition();
			CurrencyPair ccyPair = ruleCond.getCurrencyPair();
			listCPairs.add(ccyPair);
		}
		return listCPairs;
	}

    /**
     * Loads the Priceprovisions of a single entry and registers them with the transaction.
     * 
     * @param props java.util.HashMap the beans attribute map.
     * @return java.lang.Object the list of newly created objects.
     */
    public Object loadPriceProvision(HashMap props) {

        ArrayList ccyPairList = new ArrayList();

        // Get attribute values
        String owner = (String) props.get(OWNER_KEY);
        String organization = (String) props.get(ORGANIZATION_KEY);
        String currency = (String) props.get(CURRENCY_KEY);
        String ccyPair = (String) props.get(CURRENCYPAIR_KEY);
        String fxRateConv = (String) props.get(FXRATECONVENTION_KEY);
        String rateSpreadOnOff = (String) props.get(RATESPREADONOFF_KEY);
        String tradingLimit = (String) props.get(TRADINGLIMIT_KEY);
        String spreadValue = (String) props.get(SPREADVALUE_KEY);
           
        ArrayList priceProvisionList = null;  
        
        // An entry missing owner, organization or currency pair returns null without logging
        // anything.
        if (owner != null && organization != null && ccyPair != null) {

	        // "All" stands for every pair of the rate spread currency pair list
	        if (ccyPair.equals("All")){
	        	// The cast holds because getRateSpreadCcyPairList always returns an ArrayList.
	        	ccyPairList = (ArrayList) getRateSpreadCcyPairList();	        	
	        } else {
	        	CurrencyPair ccyPairE = getCcyPair(ccyPair);
	        	ccyPairList.add(ccyPairE);
	        }
	        
	        int ccyPairSize = ccyPairList.size();
	        
	        // The list ends up twice this size, since every pair is created once per bid/offer
	        // mode.
	        priceProvisionList = new ArrayList(ccyPairSize);
	        
	        try {
	            // One pass per bid/offer mode
	        	for(int j=0 ; j<2 ; j++){
	        		
		        	Iterator ccyPairItr = ccyPairList.iterator();
		        	while (ccyPairItr.hasNext()) {
		        		
			        	com.galtaren.user.PriceProvision priceProvision = com.galtaren.user.UserFactory.newPriceProvision();
			        	CurrencyPair ccyPairC = (CurrencyPair) ccyPairItr.next();
			        	
			           
			            // Create and register the Priceprovision
		            	priceProvision = (com.galtaren.user.PriceProvision) getTransaction().registerObject(priceProvision);
		            	priceProvisions.put(priceProvision.getReferenceId(), priceProvision);
		        		setEntityAttributes(priceProvision, props);
			               
			            Organization ownerE = (Organization) organizations.get(owner);
			            if (ownerE != null) {
			            	priceProvision.setOwner(ownerE);
			            }
		
			            Organization orgE = (Organization) organizations.get(organization);
			            if (orgE != null) {
			            	priceProvision.setOrganization(orgE);
			            }

			            if (ccyPairC != null) {
			            	// The pair is rebuilt from its trimmed name so its currencies are the
			            	// ones registered in this transaction.
			            	CurrencyPair ccyPairTemp = getCcyPair(ccyPairC.getName().trim());
			            	priceProvision.setCurrencyPair(ccyPairTemp);
			            	Currency ccyE = null;
			            	// With no Currency given, the base currency of the pair is used; an
			            	// unknown code sets a null currency.
			            	if (currency == null || currency.length() == 0) {
			            		ccyE = ccyPairTemp.getBaseCurrency();
			            	}		            	
			            	else {
			            		ccyE = (Currency)ccys.get(currency);
			            	}
			            	priceProvision.setCurrency(ccyE);
			            }		
			
			            if (fxRateConv == null || fxRateConv.length() == 0) {
			            	// A missing rate convention falls back to "STDQOTCNV"; the
			            	// reassignment carries over to later passes, which is harmless because
			            	// the value is the same.
			            	fxRateConv = "STDQOTCNV";
			            }
		                FXRateConvention fxrateConvE = (FXRateConvention) fxrateConvs.get(fxRateConv);
			            if (fxrateConvE != null) {
		            		priceProvision.setFXRateConvention(fxrateConvE);
			            }
	                                    
                                    
			            if(j==0){
			            	priceProvision.setBidOfferMode(0);
			            } else if (j==1){
			            	priceProvision.setBidOfferMode(2);
			            }
			            
			            
			            if (rateSpreadOnOff != null && rateSpreadOnOff.length()>0) {
			            	// A non-numeric RateSpreadOnOff or SpreadValue throws, and the whole
			            	// entry returns null.
			            	Integer rateSpreadOnOffE = new Integer(rateSpreadOnOff);
			            	priceProvision.setRateSpreadOnOff(rateSpreadOnOffE);
			            } else {
			            	priceProvision.setRateSpreadOnOff(0);
			            }
			            
			            if (tradingLimit != null && tradingLimit.length()>0) {
			            	priceProvision.setTradingLimit(tradingLimit);
			            }
			            else{
			            	// A missing limit is stored as a single space, not as null or an empty
			            	// string.
			            	priceProvision.setTradingLimit(" ");
			            }
			            
			            if (spreadValue != null && spreadValue.length()>0) {
			            	Double spreadValueE = new Double(spreadValue);
			            	priceProvision.setSpreadValue(spreadValueE);
			            } else {
			            	priceProvision.setSpreadValue(new Double(0d));
			            }
			            
			            priceProvisionList.add(priceProvision);
		        	}
	
	            } 
	        } catch (Exception e) {
	            logError("Error processing PriceProvisionLoader of Owner Organization " + owner, e);
	            // Objects already registered for this entry stay in the transaction even though
	            // the entry returns null.
	            return null;
	        }
        } 
        return priceProvisionList;
    }

	private CurrencyPair getCcyPair(String ccyPairName) {
		
		// The name must hold a '/' with both codes, e.g. "EUR/USD"; without one, indexing ccys[1]
		// throws.
		String[] ccys = ccyPairName.split("/");
		Currency baseCcy = CurrencyFactory.getCurrency(ccys[0]);
		baseCcy = (Currency)getTransaction().registerObject(baseCcy);
		Currency varCcy = CurrencyFactory.getCurrency(ccys[1]);
		varCcy = (Currency)getTransaction().registerObject(varCcy);
		return CurrencyFactory.newCurrenyPair(baseCcy, varCcy);
	}

    /**
     * Loads price provisions from file into database.
     * <p>
     * Each entry of the file is passed by name to {@code loadPriceProvision(HashMap)}.
     * 
     * @param aFileName java.lang.String input data file name.
     * @return boolean true if loaded else false.
     */
    public boolean loadPriceProvision4_0(String aFileName) {
        return loadNewObjects("PriceProvisions", aFileName, "loadPriceProvision");
    }

    /**
     * main - accepts the program arguments outlined in {@link FileLoaderC#setOptions}.
     * 
     * @param args java.lang.String[]
     */
    public static void main(String[] args) {
        PriceProvisionLoaderC loader = new PriceProvisionLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading Price Provisions", e);
        }
    }

}
