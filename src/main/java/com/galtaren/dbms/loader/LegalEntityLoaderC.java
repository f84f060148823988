package com.galtaren.dbms.loader;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.workflow.ChangeSet;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateMap;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loads Legal Entity information from a data file.
 */
public class LegalEntityLoaderC extends FileLoaderC implements DataLoader {

  // Loader Metadata
  public static final String NAME = "Integral5 Legal Entity Loader";

  // Attributes.
  /**
   * Attribute corresponding to risk country
   * Set to <code>{@value}</code>
   */
  public static final String RISK_COUNTRY_KEY = "Risk Cnty";

  /**
   * Attribute corresponding to domicile country
   * Set to <code>{@value}</code>
   */
  public static final String DOMICILE_COUNTRY_KEY = "Dom Cnty";

  /**
   * Attribute corresponding to organization
   * Set to <code>{@value}</code>
   */
  public static final String ORGANIZATION = "Organization";

  /**
   * Attribute corresponding to the default business center for the counterparty.
   * Set to <code>{@value}</code>
   */
  public static final String BUS_CENTER_KEY = "BusinessCenter";

  /**
   * Set to <code>{@value}</code>
   */
  public static final String ADDRLINE1_KEY = "AddressLine1";

  /**
   * Set to <code>{@value}</code>
   */
  public static final String ADDRLINE2_KEY = "AddressLine2";

  /**
   * Set to <code>{@value}</code>
   */
  public static final String ADDRLINE3_KEY = "AddressLine3";

  /**
   * Set to <code>{@value}</code>
   */
  public static final String ADDRLINE4_KEY = "AddressLine4";

  /**
   * Set to <code>{@value}</code>
   */
  public static final String POSTALCODE_KEY = "PostalCode";

  /**
   * Set to <code>{@value}</code>
   */
  public static final String COUNTRY_KEY = "Country";

  /**
   * The delimiter in the key for the naming of legal entities
   */
  private static final String KEY_DELIMITER ="@";
  
  // private specialized members related to this loader

  /**
	 * The cptys stored in a hash map
   */
  private HashMap<String, LegalEntity> cptys;

  /**
	 * The organizations stored in a hash map
   */
  private HashMap organizations;


  /**
	 * The trading parties stored in a hash map
   */
  private HashMap tptys;

  /**
	 * The business centers stored in a hash map
   */
  private HashMap busCenters;

  private HashMap states;
  
  /**
	 * Constructor for the LegalEntityLoaderC object
   *
   */
  public LegalEntityLoaderC () {
    super(NAME);
  }

  /**
	 * Load legal entity records from a file. Loads <code>legal entity</code> records
   * in database.<P>
	 * Existing legal entities with the same short name and organization are updated, others are created.
	 * @param  aFileName        Filename that is used for loading legal entities. It is fully qualified name of the file and
	 * contains the path also. It MUST not be NULL
	 * @return When legal entities are successfully loaded from the file, then returns TRUE. Otherwise it returns FALSE
   */
  @Override
  public boolean load(String aFileName) {
    boolean passed = true;

    startTransaction();

    // All lookup maps are filled before the file is read; every row resolves its organization,
    // state, business center, trading party and parent through them.
    passed &= loadOrganizations();
    passed &= loadStates();
    passed &= loadBusinessCenter();
    passed &= loadTradingParties();
    passed &= loadLegalEntities();
    passed &= loadLegalEntities4_0(aFileName);

    endTransaction(passed);

    return passed;
  }

  /**
	 * Loads the existing organizations
	 * @return   the success/failure of the loading organizations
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
	 * Loads the business center defined in the database
	 * @return   the success/failure of the loading business centers
   */
  protected boolean loadBusinessCenter() {
    busCenters = new HashMap();

    Vector objs = getTransaction().readAllObjects(BusinessCenter.class);

    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      busCenters.put(ne.getShortName(), ne);
    }

    return true;
  }

  /**
	 * Loads the trading parties
   * @return success
   */
  protected boolean loadTradingParties() {
    tptys = new HashMap();

    Vector objs = getTransaction().readAllObjects(TradingParty.class);

    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      tptys.put(ne.getShortName(), ne);
    }

    return true;
  }

  /**
	 * Loads the existing legal entities, keyed by short name and organization short name
   * @return success
   */
  protected boolean loadLegalEntities() {
    cptys = new HashMap<String, LegalEntity>();

    Vector objs = getTransaction().readAllObjects(LegalEntity.class);

    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      LegalEntity le = (LegalEntity)ne;
      Organization org1 = le.getOrganization();
      // Keyed as short name, "@", then organization short name, or the text "NULL" when there is
      // no organization; for example "ABC@XYZ" or "ABC@NULL".
      String key = le.getShortName()+KEY_DELIMITER+(org1!=null?org1.getShortName():"NULL");     
      cptys.put(key, le);
    }

    return true;
  }


  /**
   * Loads the bulk of legal entities from a file. This method uses
   * the generic loader to load legal entities.
   * @param    aFileName String containing the file name
   * @return  true if legal entities were loaded successfully
   */
  public boolean loadLegalEntities4_0(String aFileName) {
    return loadNewObjects("Legal Entity", aFileName, "loadLegalEntity");
  }

  /**
	 * Loads legal entity and is used in conjuction with the
   * Generic Loader.
   * The legal entities are registered to the persistence.
   *
	 * @param    props HashMap containing the current properties
	 * @return  the LegalEntityC object that has been loaded, or null on error
   */
  public Object loadLegalEntity(HashMap props) {
    LegalEntityC cpty = null;
  	String shortName = (String) props.get("ShortName");
    String longName = (String) props.get("LongName");
    String description = (String) props.get("Description");
    String parent = (String) props.get("Parent");
    String riskCountry = (String) props.get(RISK_COUNTRY_KEY);
    String domCountry = (String) props.get(DOMICILE_COUNTRY_KEY);
    String org1 = (String) props.get(ORGANIZATION);
    String bc = (String) props.get(BUS_CENTER_KEY);
    String addr1 = (String) props.get(ADDRLINE1_KEY);
    String addr2 = (String) props.get(ADDRLINE2_KEY);
    String addr3 = (String) props.get(ADDRLINE3_KEY);
    String addr4 = (String) props.get(ADDRLINE4_KEY);
    String postalCode = (String) props.get(POSTALCODE_KEY);
    String country = (String) props.get(COUNTRY_KEY);

    String tpty = shortName;

    try {
      if (shortName != null) {
        // This key must match the one built in loadLegalEntities, so a row naming the same short
        // name and organization updates that entity rather than adding one.
        String key = shortName+KEY_DELIMITER+(org1!=null?org1:"NULL");
        cpty = (LegalEntityC)(cptys.get(key));

        // create a new party
        if (cpty == null) {
          cpty = (LegalEntityC) CounterpartyFactory.newLegalEntity();
        }

        cpty.setShortName(shortName);

        // Registering after a lookup hit yields the transaction's working copy, and that copy
        // replaces the map entry so later rows see the edits.
        cpty = (LegalEntityC) (getTransaction().registerObject(cpty));

        cptys.put(key, cpty);

        setNamedEntityAttributes(cpty, props);

        //Set the wf state and change set map.
        WorkflowStateMap wfsmap = WorkflowFactory.newWorkflowStateMap();
        // The workflow state is set only if a state with short name "Approved" exists; every row
        // gets a new state map and change set, replacing any existing one.
        State state = (State)states.get("Approved");
        if(null != state) {
          wfsmap.setState(state);
        }
        ChangeSet cs = WorkflowFactory.newChangeSet();
        wfsmap.setChangeSet(cs);
        cpty.setWorkflowStateMap(wfsmap);

        // This looks up the Parent name alone, while map keys have the form short
        // name@organization.
        LegalEntity parentE = cptys.get(parent);

        if (riskCountry != null) {
          cpty.setRiskCountry(riskCountry);
        }

        if (domCountry != null) {
          cpty.setDomicileCountry(domCountry);
        }

        // An organization missing from the map leaves the entity's organization unchanged; when
        // found, the entity is also added to that organization's list of legal entities each time
        // the row is loaded.
        Organization orgn = (Organization) organizations.get(org1);

        if (orgn != null) {
          orgn.getLegalEntities().add(cpty);
          cpty.setOrganization(orgn);
        }

        BusinessCenter bcE = (BusinessCenter) busCenters.get(bc);

        if (bcE != null) {
          cpty.setBusinessCenter(bcE);
        }

        // The trading party is looked up by the legal entity's own short name.
        TradingParty tradingPty = (TradingParty) tptys.get(tpty);

        // Only address fields present in the row overwrite existing values; absent fields keep
        // what an existing entity already had.
        if (addr1 != null) {
          cpty.setAddressLine1(addr1);
        }

        if (addr2 != null) {
          cpty.setAddressLine2(addr2);
        }

        if (addr3 != null) {
          cpty.setAddressLine3(addr3);
        }

        if (addr4 != null) {
          cpty.setAddressLine4(addr4);
        }

        if (postalCode != null) {
          cpty.setPostalCode(postalCode);
        }

        if (country != null) {
          cpty.setCountry(country);
        }
      }
    } catch (Exception e) {
      // A failure logs the short name and yields null for this row; a new entity already put into
      // the map stays there.
      logError("Error processing LegalEntity " + shortName, e);
      cpty = null;
    }

    return cpty;
  }

  /**
	 * Loads the existing workflow states
	 * @return success
   */
  protected boolean loadStates() {
    states = new HashMap();

    Vector objs = getTransaction().readAllObjects(State.class);

    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      // States are keyed by short name; the "Approved" lookup in loadLegalEntity depends on that
      // key.
      states.put(ne.getShortName(), ne);
    }

    return true;
  }

  /**
	 * The main program for the LegalEntityLoader class
	 * @param  args            The command line arguments
   */
  public static void main(String[] args) {

    LegalEntityLoaderC loader = new LegalEntityLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading legal entities", e);
    }
  }
}
