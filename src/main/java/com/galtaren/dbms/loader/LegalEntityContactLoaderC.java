/*
 * Loads counterparty contacts from a file inside one transaction. load first caches the existing
 * contact classifications by short name and the legal entities by namespace and short name, then
 * passes the file to loadNewObjects, naming loadLegalEntityContact as the per-record handler. Each
 * record becomes a new registered contact that takes only its non-null fields, joins the matching
 * legal entity's contact list and gets its classification when one is found. Both caches must be
 * filled before loadContacts4_0 runs, because the per-record method reads them.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.counterparty.CounterpartyContact;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.ContactClassification;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loads legal entity contact information from a data file
 */
public class LegalEntityContactLoaderC extends FileLoaderC implements DataLoader {

  public static final String NAME = "Integral5 LegalEntity Contact Loader";

  public static final String LEGALENTITY_KEY = "LegalEntity";
  public static final String ADDRESS1_KEY = "Address1";
  public static final String ADDRESS2_KEY = "Address2";
  public static final String ADDRESS3_KEY = "Address3";
  public static final String ADDRESS4_KEY = "Address4";
  public static final String PHONE_KEY = "Phone";
  public static final String EMAIL_KEY = "Email";
  public static final String FAX_KEY = "Fax";

  /**
   * Keyed by namespace short name, '_' and legal entity short name, for example "MAIN_ACME";
   * rebuilt on every call to load.
   */
  private HashMap leMap;
  /**
   * Keyed by classification short name; a later entry with the same short name replaces an earlier
   * one.
   */
  private HashMap clsfs;

  public LegalEntityContactLoaderC () {
    super(NAME);
  }

  @Override
  public boolean load(String aFileName) {
    boolean passed = true;
    startTransaction();
    // The &= chain runs every step even after an earlier one fails, and the combined result goes
    // to endTransaction.
    passed &= loadClassifications();
    passed &= loadLegalEntities();
    passed &= loadContacts4_0(aFileName);
    endTransaction(passed);
    return passed;
  }

  protected boolean loadClassifications() {
    clsfs = new HashMap();

    Vector objs =
    getTransaction().readAllObjects(ContactClassification.class);

    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      clsfs.put(ne.getShortName(), ne);
    }

    return true;
  }

  /**
   * Loads the bulk of legal entity contacts from a file. This method uses
   * the generic loader to load contacts.
   * @param    aFileName String containing the file name
   * @return  true if contacts were loaded successfully
   */
  public boolean loadContacts4_0(String aFileName) {
    return loadNewObjects("LegalEntityContacts", aFileName, "loadLegalEntityContact");
  }

  protected boolean loadLegalEntities() {
    leMap = new HashMap();

    Vector objs = getTransaction().readAllObjects(LegalEntity.class);

    for (int i = 0; i < objs.size(); i++) {
      LegalEntity le = (LegalEntity) objs.elementAt(i);
      // Must build the key exactly as loadLegalEntityContact does, or no contact will find its
      // legal entity.
      leMap.put(le.getNamespace().getShortName()+'_'+le.getShortName(), le);
    }

    return true;
  }

  public Object loadLegalEntityContact(HashMap props) {
    CounterpartyContact contact = null;
    String namespaceStr = (String) props.get("Namespace");
    String address1 = (String) props.get(ADDRESS1_KEY);
    String address2 = (String) props.get(ADDRESS2_KEY);
    String address3 = (String) props.get(ADDRESS3_KEY);
    String address4 = (String) props.get(ADDRESS4_KEY);
    String phone = (String) props.get(PHONE_KEY);
    String email = (String) props.get(EMAIL_KEY);
    String fax = (String) props.get(FAX_KEY);
    String leStr = (String) props.get(LEGALENTITY_KEY);
    String clsf = (String) props.get("Classification");

    try {
      // A new contact is created for every record; no existing contact is looked up first.
      contact = CounterpartyFactory.newCounterpartyContact();
      contact = (CounterpartyContact) (getTransaction().registerObject(contact));
      setNamedEntityAttributes(contact, props);

      // A null field leaves the contact's value untouched, while an empty string is still set.
      if (address1 != null) contact.setAddressLine1(address1);
      if (address2 != null) contact.setAddressLine2(address2);
      if (address3 != null) contact.setAddressLine3(address3);
      if (address4 != null) contact.setAddressLine4(address4);
      if (phone != null) contact.setPhoneNumber(phone);
      if (email != null) contact.setEmailAddress(email);
      if (fax != null) contact.setFaxNumber(fax);

      // Namespace "MAIN" and LegalEntity "ACME" look up "MAIN_ACME"; with no match the contact is
      // still returned but belongs to no legal entity.
      LegalEntity le = (LegalEntity) leMap.get(namespaceStr+'_'+leStr);

      if (le != null) {
        le.getContacts().add(contact);
      }

      // An unknown or missing classification leaves the contact unclassified without logging.
      ContactClassification clsfE = (ContactClassification) clsfs.get(clsf);

      if (clsfE != null) {
        contact.setClassification(clsfE);
      }
    } catch (Exception e) {
      log(e.toString());
      contact = null;
    }

    return contact;
  }

  /**
   * Entry point: sets the loader options from the command line and runs the loader.
   */
  public static void main(String[] args) {

    LegalEntityContactLoaderC loader = new LegalEntityContactLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading counterparty contacts", e);
    }
  }

}
