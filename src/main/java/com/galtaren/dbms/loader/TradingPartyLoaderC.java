/*
 * Creates trading parties from a file inside one transaction. load first caches currencies,
 * languages, credit ratings, external systems, organizations, workflow states and business
 * centers, each keyed by short name, then passes the file to loadNewObjects, which calls
 * loadTradingParty for each record. Each record with a ShortName yields a new registered party
 * with a workflow state map, external system ids, an owning organization, a matching legal entity
 * and a business center, all resolved from those caches. A name that is not found in its cache is
 * skipped rather than treated as an error.
 */
package com.galtaren.dbms.loader;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.PartyCreditRating;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.naturalLanguage.NaturalLanguage;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.workflow.ChangeSet;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 *
 * TradingPartyLoaderC is Utility program to load TradingParty from definition file.
 *
 */
public class TradingPartyLoaderC extends FileLoaderC implements DataLoader {

	public static final String NAME						= "Integral5 Trading Party Loader";
	public static final String RISK_COUNTRY_KEY 		= "Risk Cnty";
	public static final String DOMICILE_COUNTRY_KEY 	= "Dom Cnty";
	public static final String LANGUAGE_KEY 			= "Language";
	public static final String CREDIT_RATING_KEY 		= "CreditRating";
	public static final String SETTLE_CRNC_KEY 			= "Settle Ccy";
	public static final String REPORT_CRNC_KEY 			= "Report Ccy";
	public static final String SWIFT_CODE_KEY 			= "SWIFT Code";
	public static final String ORGANIZATION 			= "Organization";
	public static final String CPTY_ORGANIZATION		= "CptyOrganization";
	public static final String EXT_SYS_KEY 				= "ExtSystem";
	public static final String EXT_SYS_ID_KEY 			= "ExtSystemIdName";
	public static final String BUS_CENTER_KEY			= "BusinessCenter";

	private HashMap crncs;
	private HashMap langs;
	private HashMap ratings;
	private HashMap extSystems;
	private HashMap organizations;
	private HashMap states;
	private ExternalSystem swiftE;
	private HashMap busCenters;

	public TradingPartyLoaderC() {
		super(NAME);
	}


	/**
	 * @see DataLoader#load(java.lang.String)
	 */
	@Override
	public boolean load(String aFileName) {

		boolean passed = true;
		startTransaction();
		// Every cache must be filled before the file is read, because loadTradingParty reads these
		// maps and swiftE directly.
		passed &= loadCurrencies ();
		passed &= loadLanguages ();
		passed &= loadCreditRatings ();
		passed &= loadExternalSystems ();
		passed &= loadOrganizations();
		passed &= loadStates();
		passed &= loadBusinessCenter ();

		passed &= loadTradingPartyies4_0(aFileName);
		endTransaction(passed);
		return passed;
	}


	protected boolean loadBusinessCenter () {

		// Each cache loader reads all stored objects of one type and keys them by short name, so a
		// duplicate short name keeps the last object read.
		busCenters = new HashMap();
		Vector objs = getTransaction().readAllObjects(BusinessCenter.class);
		for (int i=0; i<objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			busCenters.put(ne.getShortName(), ne);
		}
		return true;
	}

	protected boolean loadOrganizations (){
		organizations = new HashMap();
		Vector objs = getTransaction().readAllObjects(Organization.class);
		for (int i=0; i<objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			organizations.put(ne.getShortName(), ne);
		}
		return true;
	}

	protected boolean loadCreditRatings() {

		ratings = new HashMap();
		Vector objs = getTransaction().readAllObjects(PartyCreditRating.class);
		for (int i=0; i<objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			ratings.put(ne.getShortName(), ne);
		}
		return true;
	}

	protected boolean loadCurrencies() {

		crncs = new HashMap();
		Vector objs = getTransaction().readAllObjects(Currency.class);
		for (int i=0; i<objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			crncs.put(ne.getShortName(), ne);
		}
		return true;
	}

	protected boolean loadExternalSystems() {

		extSystems = new HashMap();
		Vector objs = getTransaction().readAllObjects(ExternalSystem.class);
		for (int i=0; i<objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			extSystems.put(ne.getShortName(), ne);
		}
		// Default SWIFT external system name, used when the configured one cannot be read
		String swiftName = "SWIFTBIC";
		// Any failure while reading the configured name is swallowed and leaves the default name
		// in place.
		try {
			swiftName = FinanceConfigurationFactory.getFinanceMBean().getExternalSystemSwiftName();
		} catch (Exception e) {}
		// swiftE stays null when no stored external system has that short name.
		swiftE = (ExternalSystem) extSystems.get(swiftName);
		return true;
	}

	protected boolean loadLanguages() {

		langs = new HashMap();
		Vector objs = getTransaction().readAllObjects(NaturalLanguage.class);
		for (int i=0; i<objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			langs.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * Mapping each record into a trading party object and persist it in the database
	 *
	 */
	public Object loadTradingParty(HashMap props) {
		TradingParty cpty = null;
		String shortName = (String) props.get("ShortName");
		String longName = (String) props.get("LongName");
		String description = (String) props.get("Description");
		String parent = (String) props.get("Parent");
		String riskCountry = (String) props.get(RISK_COUNTRY_KEY);
		String domCountry = (String) props.get(DOMICILE_COUNTRY_KEY);
		String language = (String) props.get(LANGUAGE_KEY);
		String rating = (String) props.get(CREDIT_RATING_KEY);
		String settleCrnc = (String) props.get(SETTLE_CRNC_KEY);
		String reportCrnc = (String) props.get(REPORT_CRNC_KEY);
		String swift = (String) props.get(SWIFT_CODE_KEY);
		String org1	= (String) props.get(ORGANIZATION);
		String cptyOrg	= (String) props.get(CPTY_ORGANIZATION);
		// These two are read as Object because a record may hold either a single string or a list
		// for each.
		Object extSys = props.get(EXT_SYS_KEY);
		Object extSysId = props.get(EXT_SYS_ID_KEY);
		String bc 		= (String) props.get(BUS_CENTER_KEY);
		try {
			// Records without ShortName return null.
			if (shortName != null) { // the name is required

				cpty = CounterpartyFactory.newTradingParty();
				// If the factory returns null, nothing else is done and the result is null.
				if(cpty != null){
					cpty.setShortName(shortName);
					// The party is registered before its attributes are set, so all setters act on
					// the tracked copy.
					cpty = (TradingParty) getTransaction().registerObject(cpty);
					setNamedEntityAttributes(cpty, props);

					WorkflowStateMap wfsmap = WorkflowFactory.newWorkflowStateMap();
					// Set default status
					State state = (State) states.get("Approved");
					if (null != state)
						wfsmap.setState(state);
					ChangeSet cs = WorkflowFactory.newChangeSet();
					wfsmap.setChangeSet(cs);
					cpty.setWorkflowStateMap(wfsmap);

					// handle special things

					if(swift != null && !"".equals(swift)) {
						ExternalSystemId extId = CounterpartyFactory.newExternalSystemId();
						extId = (ExternalSystemId) getTransaction().registerObject(extId);
						extId.setExternalSystem(swiftE);
						extId.setName(swift);
						extId.setOwner(cpty);
						extId.setNamespace(cpty.getNamespace());
						cpty.addExternalSystemId(extId);
					}

					if(extSys != null && extSysId != null){
						// Both values must be lists or both strings; any other mix is ignored.
						// Lists are paired by index: systems ["A","B"] and names ["1","2"] give
						// A→1 and B→2, while a shorter name list throws and the catch returns null
						// for the record.
						if(extSys instanceof ArrayList && extSysId instanceof ArrayList){
							ArrayList extSysList = (ArrayList)extSys;
							ArrayList extSysIdNameList = (ArrayList)extSysId;
							for(int i = 0; i< extSysList.size();i++){
								String key1 = (String)extSysList.get(i);
								String key2 =(String)extSysIdNameList.get(i);
								// An empty system name, or one missing from extSystems, adds no
								// id.
								if (key1.length()>0){
									ExternalSystem extSys1 = (ExternalSystem) extSystems.get(key1);
									if(extSys1 != null){
										ExternalSystemId extId = CounterpartyFactory.newExternalSystemId();
										extId = (ExternalSystemId) getTransaction().registerObject(extId);
										extId.setExternalSystem(extSys1);
										extId.setName(key2);
										extId.setOwner(cpty);
										extId.setNamespace(cpty.getNamespace());
										cpty.addExternalSystemId(extId);
									}
								}
							}
						}else if(extSys instanceof String && extSysId instanceof String){
							String key1 = (String)extSys;
							String key2 = (String)extSysId;
							if (key1.length()>0){
								ExternalSystem extSys1 = (ExternalSystem) extSystems.get(key1);
								if(extSys1 != null){
									ExternalSystemId extId = CounterpartyFactory.newExternalSystemId();
									extId = (ExternalSystemId) getTransaction().registerObject(extId);
									extId.setExternalSystem(extSys1);
									extId.setName(key2);
									extId.setOwner(cpty);
									extId.setNamespace(cpty.getNamespace());
									cpty.addExternalSystemId(extId);
								}
							}
						}
					}

					// A null or unknown organization name finds nothing and leaves the party
					// without an organization.
					Organization orgn = (Organization)organizations.get(org1);
					if(orgn != null){
						// The organization is registered and given the party as well, so both
						// sides of the link are set within the transaction.
						orgn = (Organization) getTransaction().registerObject(orgn);
						cpty.setOrganization(orgn);
						orgn.getTradingParties().add(cpty);
					}

					Organization cptyOrgn = (Organization)organizations.get(cptyOrg);
					if(cptyOrgn != null){
						// Only a legal entity whose short name equals the party's short name is
						// linked; if several match, the last one wins.
						Collection les = cptyOrgn.getLegalEntities();
						Iterator it = les.iterator();
						while(it.hasNext()){
							LegalEntity le = (LegalEntity)it.next();
							if(le.getShortName().equals(shortName)){
								le = (LegalEntity) getTransaction().registerObject(le);
								cpty.setLegalEntity(le);
							}
						}
					}

					// The business center is optional and is set only when its short name is
					// cached.
					BusinessCenter bcE = (BusinessCenter) busCenters.get(bc);
					if(bcE != null){
						cpty.setBusinessCenter(bcE);
					}

				}

			}
		} catch (Exception e) {
			// Any exception is logged and gives null for this record.
			logError("Error processing TradingParty " + shortName, e);
			cpty = null;
		}
		return cpty;
	}


	public boolean loadTradingPartyies4_0(String aFileName) {
		return loadNewObjects("Trading Party", aFileName, "loadTradingParty");
	}

	protected boolean loadStates () {

		states = new HashMap();
		// Workflow states are keyed by short name so that the "Approved" lookup above can find
		// them.
		Vector objs = getTransaction().readAllObjects(State.class);
		for (int i=0; i<objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			states.put(ne.getShortName(), ne);
		}
		return true;
	}

	public static void main(String[] args) {
		TradingPartyLoaderC loader = new TradingPartyLoaderC();
		try {
			// Options must be set before run; exceptions are logged and not rethrown.
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading trading parties", e);
		}
	}

}
