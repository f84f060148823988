package com.galtaren.dbms.loader;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationFactory;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The PriceRegenerationParametersLoaderC loads PriceRegenerationParameters object and related data into the
 * database from a file.
 */
public class PriceRegenerationParametersLoaderC extends FileLoaderC implements DataLoader {

    public static final String NAME = "Integral5 PriceRegenerationParameters Loader";
    public static final String TRADING_PARTY_KEY = "TradingParty";
    public static final String ORGANIZATION_KEY = "Organization";	
    public static final String REGENERATION_TYPE_KEY = "RegenerationType";
    public static final String LIQUIDITY_MODEL_KEY = "LiquidityModel";
    public static final String REGENERATION_MODEL_KEY = "RegenerationModel";
    public static final String INTERVAL_KEY = "Interval";
    public static final String FREQUENCY_KEY = "Frequency";
    public static final String AMOUNT_KEY = "Amount";
	
    private Map orgMap;	
    private Map tradingPartyMap;

	
    /**
     * PriceRegenerationParametersLoaderC default constructor.
     */
	public PriceRegenerationParametersLoaderC() {
		super(NAME);
	}

    /**
     * Loads the PriceRegenerationParameters objects from the given file to the database.
     * 
     * @param aFileName
     *            java.lang.String input file path and name.
     * @return boolean true if loaded else false.
     */
	@Override
	public boolean load(String aFileName) {
		boolean passed = true;

		startTransaction();
		
		passed &= loadOrganizations();	
		passed &= loadTradingParties();
		passed &= loadPriceRegenerationParameters4_0(aFileName);

		endTransaction(passed);
		return passed;
	}
	
	protected boolean loadOrganizations() {
		Vector objs = getTransaction().readAllObjects(Organization.class);
		// Organizations are keyed by short name only, with no namespace.
		orgMap = new HashMap(objs.size());
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);			
			orgMap.put(ne.getShortName(), ne);
		}
		return true;
	}

	protected boolean loadTradingParties() {
		Vector objs = getTransaction().readAllObjects(com.galtaren.finance.counterparty.TradingPartyC.class);
		tradingPartyMap = new HashMap(objs.size());
		for (int i = 0; i < objs.size(); i++) {
			TradingParty tp = (TradingParty) objs.elementAt(i);
			// Trading parties are keyed as short name immediately followed by namespace short
			// name, with no separator; entries look them up the same way as TradingParty +
			// Namespace.
			String key = tp.getShortName() + tp.getNamespace().getShortName();			
			tradingPartyMap.put(key, tp);
		}
		return true;
	}
	
    /**
     * Loads a single PriceRegenerationParameters and attaches it to its trading party, or else to its organization.
     * 
     * @param props java.util.HashMap the beans attribute map.
     * @return java.lang.Object the newly created object.
     */
	public Object loadPriceRegenerationParameters(HashMap props) {

		// The parameters object is registered before any input is checked; a failed entry takes
		// it out of the transaction again.
		PriceRegenerationParameters prcRegenParam = 
			PriceRegenerationFactory.newPriceRegenerationParameters();		
		prcRegenParam = (PriceRegenerationParameters) getTransaction().registerObject(prcRegenParam);

		String ns = (String) props.get("Namespace");
		String tpName = (String) props.get(TRADING_PARTY_KEY);			
		String orgName = (String) props.get(ORGANIZATION_KEY);
		
		String typeStr = (String) props.get(REGENERATION_TYPE_KEY);
		String liquidityModelStr = (String) props.get(LIQUIDITY_MODEL_KEY);
		String regenModelStr = (String) props.get(REGENERATION_MODEL_KEY);
		String intervalStr = (String) props.get(INTERVAL_KEY);
		String frequencyStr = (String) props.get(FREQUENCY_KEY);		
		String amtStr = (String) props.get(AMOUNT_KEY);

		try {
			// Each missing numeric field defaults to 0; one that is present but not numeric
			// throws, and the setters after it are skipped.
			int type = 0;
			if (typeStr != null) {
				type = Integer.parseInt(typeStr);
			}
			prcRegenParam.setType(type);

			int liquidityModel = 0;
			if (liquidityModelStr != null) {
				liquidityModel = Integer.parseInt(liquidityModelStr);
			}
			prcRegenParam.setLiquidityModel(liquidityModel);

			int regenModel = 0;
			if (regenModelStr != null) {
				regenModel = Integer.parseInt(regenModelStr);
			}
			prcRegenParam.setRegenerationModel(regenModel);  	
			
			int interval = 0;
			if (intervalStr != null) {
				interval = Integer.parseInt(intervalStr);
			}
			prcRegenParam.setInterval(interval);       
			
			double amt = 0;
			if (amtStr != null) {
				amt = Double.parseDouble(amtStr);
			}
			prcRegenParam.setAmount(amt);    

			int frequency = 0;
			if (frequencyStr != null) {
				frequency = Integer.parseInt(frequencyStr);
			}
			prcRegenParam.setFrequency(frequency);   			
			
            // The trading party wins when found; otherwise the parameters go to the organization,
            // and an unknown organization throws.
            TradingParty tp = (TradingParty) tradingPartyMap.get(tpName +  ns);
			if (tp != null) {				
				tp = (TradingParty) getTransaction().registerObject(tp);				
				tp.setPriceRegenerationParameters(prcRegenParam);
				prcRegenParam.setNamespace(tp.getNamespace());
			} else {
				Organization org = (Organization) orgMap.get(orgName);
				org = (Organization) getTransaction().registerObject(org);				
				org.setPriceRegenerationParameters(prcRegenParam);
				prcRegenParam.setNamespace(org.getNamespace());				
			}		

		} catch (Exception e) {
			// The error is logged and the half-filled object is not stored; a failed entry is
			// reported as null.
			log.error("PriceRegenerationParametersLoaderC.loadPriceRegenerationParameters.ERROR.", e);
			getTransaction().unregisterObject(prcRegenParam);
			prcRegenParam = null;
		}

		
		return prcRegenParam;
	}

    /**
     * Loads price regeneration parameters from file to the database.
     * <p>
     * Each entry of the file is passed by name to {@code loadPriceRegenerationParameters(HashMap)}.
     * 
     * @param aFileName
     *            java.lang.String input data file name.
     * @return boolean true if loaded else false.
     */
	public boolean loadPriceRegenerationParameters4_0(String aFileName) {
		// loadPriceRegenerationParameters is named as a string, so renaming it breaks loading
		// without a compile error.
		return loadNewObjects("PriceRegenerationParameters", aFileName, "loadPriceRegenerationParameters");
	}

	public static void main(String[] args) {

		PriceRegenerationParametersLoaderC loader = new PriceRegenerationParametersLoaderC();

		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading price regeneration parameters.", e);
		}
	}

}
