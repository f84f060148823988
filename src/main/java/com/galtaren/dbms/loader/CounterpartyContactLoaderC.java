/*
 * Loads counterparty contacts from a file and links each one to an existing counterparty and
 * contact classification. load first caches every ContactClassification and every Counterparty in
 * the transaction in maps keyed by short name, then reads the file; these caches must be filled
 * before any record is processed, because loadCounterpartyContact looks up both by the record's
 * Counterparty and Classification values. Each contact is created, registered, given its
 * named-entity fields and any optional address, phone, email and fax values present.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyContact;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.ContactClassification;

import java.util.HashMap;
import java.util.Vector;

public class CounterpartyContactLoaderC extends FileLoaderC implements DataLoader {
   public static final String NAME = "Integral5 Counterparty Contact Loader";
   public static final String COUNTERPARTY_KEY = "Counterparty";
   public static final String ADDRESS1_KEY = "Address1";
   public static final String ADDRESS2_KEY = "Address2";
   public static final String ADDRESS3_KEY = "Address3";
   public static final String ADDRESS4_KEY = "Address4";
   public static final String PHONE_KEY = "Phone";
   public static final String EMAIL_KEY = "Email";
   public static final String FAX_KEY = "Fax";
   
   /**
    * Counterparties by short name only, filled by loadCounterparties; when two counterparties
    * share a short name, the one read last wins.
    */
   private HashMap cptys;
   /**
    * Contact classifications by short name, filled by loadClassifications.
    */
   private HashMap clsfs;
   
   public CounterpartyContactLoaderC() {
      super(NAME);
   }

   public boolean load(String aFileName) {
      boolean passed = true;
      
      startTransaction();

      // The two cache loads return true; the non-short-circuiting &= still runs every step, so the
      // file is read even if an earlier step reports failure.
      passed &= loadClassifications();
      passed &= loadCounterparties();
      passed &= loadContacts4_0(aFileName);
      
      endTransaction(passed);
      return passed;
   }   
   
   protected boolean loadClassifications() {
      clsfs = new HashMap();
      Vector objs = getTransaction().readAllObjects(ContactClassification.class);
      for (int i = 0; i < objs.size(); i++) {
         NamedEntity ne = (NamedEntity)objs.elementAt(i);
         clsfs.put(ne.getShortName(), ne);
      }
      return true;
   }
   
   public boolean loadContacts4_0(String aFileName) {
      return loadNewObjects("CounterpartyContacts", aFileName, "loadCounterpartyContact");
   }

   protected boolean loadCounterparties() {
      cptys = new HashMap();
      Vector objs = getTransaction().readAllObjects(Counterparty.class);
      for (int i = 0; i < objs.size(); i++) {
         NamedEntity ne = (NamedEntity)objs.elementAt(i);
         cptys.put(ne.getShortName(), ne);
      }
      return true;
   }
   

   public Object loadCounterpartyContact(HashMap props) {
      CounterpartyContact contact = null;
      String address1, address2, address3, address4, phone, email, fax;
      String cpty, clsf;
      
      address1 = (String) props.get(ADDRESS1_KEY);
      address2 = (String) props.get(ADDRESS2_KEY);
      address3 = (String) props.get(ADDRESS3_KEY);
      address4 = (String) props.get(ADDRESS4_KEY);
      phone = (String) props.get(PHONE_KEY);
      email = (String) props.get(EMAIL_KEY);
      fax = (String) props.get(FAX_KEY);
      cpty = (String) props.get(COUNTERPARTY_KEY);
      clsf = (String) props.get("Classification");
      
      try {
         contact = CounterpartyFactory.newCounterpartyContact();
         contact = (CounterpartyContact) getTransaction().registerObject(contact);
         setNamedEntityAttributes(contact, props);
         
         // Each field is set only when present, so a record without Phone leaves whatever the new
         // contact starts with rather than writing null.
         if (address1 != null) contact.setAddressLine1(address1);
         if (address2 != null) contact.setAddressLine2(address2);
         if (address3 != null) contact.setAddressLine3(address3);
         if (address4 != null) contact.setAddressLine4(address4);
         if (phone != null) contact.setPhoneNumber(phone);
         if (email != null) contact.setEmailAddress(email);
         if (fax != null) contact.setFaxNumber(fax);
         
         // The contact joins the counterparty's contact collection rather than pointing to it; a
         // Counterparty value that matches no cached short name leaves the contact unattached
         // without any log.
         Counterparty cptyE = (Counterparty) cptys.get(cpty);
         if (cptyE != null) {
            cptyE.getContacts().add(contact);
         }
         
         // An unknown or missing Classification is skipped the same way, leaving the contact
         // unclassified.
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
   
   
   public static void main(String[] args) {
      CounterpartyContactLoaderC loader = new CounterpartyContactLoaderC();
      try {
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
         loader.logError("Error loading counterparty contacts", e);
      }
   }
   
}
