/*
 * Loads counterparty groups from a file and wires each one to its organization, member
 * counterparties and classification. load first caches all organizations, counterparties and group
 * classifications from the transaction, in that order, then reads the file, so
 * loadCounterpartyGroup depends on all three maps being filled. A group is created only when the
 * record has a ShortName and its Organization is found; it is then registered, added to that
 * organization's counterparty groups and linked to whatever counterparties and classification
 * resolve.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyGroup;
import com.galtaren.finance.counterparty.CounterpartyGroupC;
import com.galtaren.finance.counterparty.CounterpartyGroupClassification;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CounterpartyGroupLoaderC extends FileLoaderC implements DataLoader {
   public static final String NAME = "Integral5 Counterparty Group Loader";
   
   public static final String ORG_KEY = "Organization";
   public static final String CPTY_KEY = "Counterparty";
   public static final String CLSF_KEY = "Classification";
      
   /**
    * Counterparties keyed by namespace short name, an underscore, then the counterparty's short
    * name, so equal short names in different namespaces stay apart.
    */
   private HashMap cpties;
   private HashMap orgs;
   private HashMap clsfs;

   public CounterpartyGroupLoaderC() {
      super(NAME);
   }

   public boolean load(String aFileName) {
      boolean passed = true;
      
      startTransaction();

      passed &= loadOrganizations();
      passed &= loadCounterparties();
      passed &= loadCounterpartyGroupClassifications();
      passed &= loadCounterpartyGroups4_0(aFileName);
      
      endTransaction(passed);
      return passed;
   }

   public boolean loadCounterpartyGroups4_0(String aFileName) {
      return loadNewObjects("CounterpartyGroups", aFileName, "loadCounterpartyGroup");
   }
   
   public Object loadCounterpartyGroup(HashMap props){
      CounterpartyGroup group = null;
      
      String namespaceName = (String) props.get("Namespace");
      String shortName = (String)props.get("ShortName");
      String org = (String)props.get(ORG_KEY);
      // Kept as Object because the record may carry either one counterparty name or a list of
      // names.
      Object cpty = props.get(CPTY_KEY);
      String clsf = (String)props.get(CLSF_KEY);

      try{
         if(shortName != null){
            //local copy of organization
            Organization orgE = (Organization)orgs.get(org);
            // Without a matching organization the record is logged with the name it asked for and
            // yields null; no group is created or registered.
            if (orgE == null){
               log("\tunable to find organization " + org);
               group = null;
            } else {
               group = new CounterpartyGroupC();
               group = (CounterpartyGroup)getTransaction().registerObject(group);
               setNamedEntityAttributes(group, props);

               //add to organization's counterparty group
               orgE.getCounterpartyGroups().add(group);
               
               // Lookup key example: Namespace "EU" and Counterparty "ACME" give "EU_ACME",
               // matching the key built in loadCounterparties; names that do not resolve are
               // dropped without a log.
               if (cpty instanceof String) {
                  String cptyS = (String)cpty;
                  Counterparty cptyE = (Counterparty) cpties.get(namespaceName+'_'+cptyS);
                  if (cptyE != null) {
                     group.getCounterparties().add(cptyE);
                  }
               } else if (cpty instanceof List) {
                  Iterator it = ((List)cpty).iterator();
                  while (it.hasNext()) {
                     String cptyS = (String) it.next();                  
                     Counterparty cptyE = (Counterparty) cpties.get(namespaceName+'_'+cptyS);
                     if (cptyE != null) {
                        group.getCounterparties().add(cptyE);
                     }
                  }
               }

               // An empty Classification counts as absent, and one not in the cache leaves the
               // group unclassified.
               if (clsf != null && clsf.length() > 0) {
                  CounterpartyGroupClassification clsfE = (CounterpartyGroupClassification) clsfs.get(clsf);
                  if (clsfE != null)
                     group.setClassification(clsfE);
               }
            }
         }
      }catch(Exception e){
         logError("Error processing CounterpartyGroup " + shortName, e);
         group = null;
      }
      return group;
   }
   
   protected boolean loadOrganizations() {
      orgs = new HashMap();
      Vector objs = getTransaction().readAllObjects(Organization.class);
      for (int i = 0; i < objs.size(); i++) {
         NamedEntity ne = (NamedEntity)objs.elementAt(i);
         orgs.put(ne.getShortName(), ne);
      }
      return true;
   }
      
   protected boolean loadCounterparties() {
      cpties = new HashMap();
      Vector objs = getTransaction().readAllObjects(Counterparty.class);
      for (int i = 0; i < objs.size(); i++) {
         NamedEntity ne = (NamedEntity)objs.elementAt(i);
         // Each counterparty's namespace must be non-null here, since its short name is read to
         // build the key.
         cpties.put(ne.getNamespace().getShortName()+'_'+ne.getShortName(), ne);
      }
      return true;
   }

   protected boolean loadCounterpartyGroupClassifications() {
      clsfs = new HashMap();
      Vector objs = getTransaction().readAllObjects(CounterpartyGroupClassification.class);
      for (int i = 0; i < objs.size(); i++) {
         NamedEntity ne = (NamedEntity)objs.elementAt(i);
         clsfs.put(ne.getShortName(), ne);
      }
      return true;
   }

   public static void main(String[] args) {
      CounterpartyGroupLoaderC loader = new CounterpartyGroupLoaderC();
      try {
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
         loader.logError("Error loading counterparty groups", e);
      }
   }
}
