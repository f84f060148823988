package com.galtaren.facade;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Used to configure a facade class to use with a given domain object class. Multiple facade classes
 * can be supplied for any given domain object class, for use with differing contexts.
 *
 */

public class FacadeMapC implements FacadeMap {

   protected Log log = LogFactory.getLog(getClass());
   /**
    * The nested map, facade name to object class to entry, is derived from entries and rebuilt
    * lazily after setEntries.
    */
   private transient volatile Map nameMap;
   private Collection entries = new ArrayList();

   /**
    * Create an new Empty FacadeMap.
    */
   public FacadeMapC() {
      nameMap = null;
   }

   /**
    * Called when the mapping of objects to facades needs to be initialized.
    * It stores all entries in a map with a key of the name of the facade to map
    * to a sub-map. This sub-map uses the class as the key and the entry as the
    * value.
    */
   private void initMap() {
      Map map = new HashMap(16);
      for (Iterator it = getEntries().iterator(); it.hasNext();) {
         FacadeEntry entry = (FacadeEntry) it.next();
         Map facadeMap = (Map) map.get(entry.getName());
         if (facadeMap == null) {
            facadeMap = new HashMap(16);
            map.put(entry.getName(), facadeMap);
         }
         // A later entry with the same name and class replaces an earlier one in the lookup.
         facadeMap.put(entry.getObjectClass(), entry);
      }
      nameMap = map;
   }

   /**
    * A collection of FacadeEntry objects
    */
   public Collection getEntries() {
      return entries;
   }

   public synchronized void setEntries(Collection c) {
      getEntries().clear();
      if (c != null) {
         getEntries().addAll(c);
      }
      // Clearing the map forces a rebuild from the new entries on next lookup.
      nameMap = null;
   }

   /**
    * Initialize the name map if needed and return a reference to it.
    * Only the initialization is synchronized.
    *
    * @return the map that is keyed by facade name mapping to a sub-map keyed by
    *         the object class.
    */
   @SuppressWarnings("unchecked")
   private Map getFacadeMap() {
      // The unsynchronized read of the volatile field only sees a fully built map.
      Map map = nameMap;
      if (map != null) {
         return map;
      }
      synchronized (this) {
         if (nameMap == null) {
            initMap();
         }
         return nameMap;
      }
   }

   /**
    * Get the facade class for the passed object.
    */
   public Class getFacadeClass(String name, Object object) {
      return getFacadeClass(name, object.getClass());
   }

   public Class getFacadeClass(String facadeName, Class cls) {
      Map facadeMap = (Map) getFacadeMap().get(facadeName);
      if (facadeMap == null) {
         return null;
      }

      // walk up the class hierarchy
      while (cls != null) {
         FacadeEntry entry = (FacadeEntry) facadeMap.get(cls);
         if (entry != null) {
            return entry.getFacadeClass();
         }

         // If this class implements an interface and there is a
         // facade configured for the interface, then use that facade.
         // Only the first interface is tried.
         Class[] interfaces = cls.getInterfaces();
         // Only the first declared interface is checked, so facades mapped to any later interface
         // are never found.
         if (interfaces.length > 0) {
            entry = (FacadeEntry) facadeMap.get(interfaces[0]);
            if (entry != null) {
               return entry.getFacadeClass();
            }
         }

         if (cls.isInterface()) {
            if (interfaces.length > 0) {
               // Interfaces climb through their first superinterface only, since they have no
               // superclass.
               cls = interfaces[0];
            } else {
               cls = null;
            }
         } else {
            cls = cls.getSuperclass();
         }
      }
      return null;
   }

   /**
    * Add or replace a facade map entry.
    *
    * @param name       facade name
    * @param objectClass the class of the object that the facade works with.
    * @param facade      the facade class.
    */
   public void put(String name, Class objectClass, Class facade) {
      FacadeEntry entry = FacadeFactory.newFacadeEntry();
      entry.setName(name);
      entry.setObjectClass(objectClass);
      entry.setFacadeClass(facade);

      put(entry);
   }

   /**
    * Store a new Entry in the map. If the entry already is in the map this
    * will replace the facade class with the new one in the Entry.
    *
    * @param entry the FacadeMapping entry to use
    */
   @SuppressWarnings("unchecked")
   public synchronized void put(FacadeEntry entry) {
      if (entry == null) {
         return;
      }
      FacadeEntry oldEntry = findMatchingEntry(entry);
      if (oldEntry != null) {
         // The existing entry object is kept and only its facade class updated, so references held
         // elsewhere stay valid.
         oldEntry.setFacadeClass(entry.getFacadeClass());
         entry = oldEntry;
         if (log.isDebugEnabled()) {
            log.debug("FacadeMap: Facade map replace entry with: " + entry);
         }
      } else {
         getEntries().add(entry);
         if (log.isDebugEnabled()) {
            log.debug("FacadeMap: Facade map add entry: " + entry);
         }
      }

      Map facadeMap = (Map) getFacadeMap().get(entry.getName());
      if (facadeMap == null) {
         facadeMap = new HashMap(16);
         // The nested map is updated in place so no full rebuild is needed.
         getFacadeMap().put(entry.getName(), facadeMap);
      }
      facadeMap.put(entry.getObjectClass(), entry);
   }

   /**
    * Remove the given facade mapping.
    *
    * @param name       the facade name.
    * @param objectClass the class that the facade works with.
    */
   public void remove(String name, Class objectClass) {
      FacadeEntry entry = FacadeFactory.newFacadeEntry();
      entry.setName(name);
      // Only the class name is set; getObjectClass then loads the class by that name.
      entry.setObjectClassName(objectClass.getName());

      remove(entry);
   }

   /**
    * Remove the given FacadeMapping if it is currently in the map.
    *
    * @param entry the facade mapping to remove.
    */
   public synchronized void remove(FacadeEntry entry) {
      if (entry == null) {
         return;
      }

      FacadeEntry oldEntry = findMatchingEntry(entry);
      if (oldEntry == null) {
         return;
      }

      Map facadeMap = (Map) getFacadeMap().get(entry.getName());
      if (facadeMap != null) {
         // The lookup map uses the passed entry's class, resolved by name, so it must equal the
         // stored key.
         facadeMap.remove(entry.getObjectClass());
      }
      getEntries().remove(oldEntry);
   }

   /**
    * Used by the <code>put</code> and <code>remove</code> methods to try to find
    * an existing FacadeEntry in the map that matches the name and the object class that
    * are in the Entry passed as an arg.
    *
    * @param entry the entry to search for
    * @return null or the matching Entry in the map.
    */
   private FacadeEntry findMatchingEntry(FacadeEntry entry) {
      for (Iterator it = getEntries().iterator(); it.hasNext();) {
         FacadeEntry e = (FacadeEntry) it.next();
         // Entries with a null name or class name throw here.
         if (e.getName().equals(entry.getName())
            && e.getObjectClassName().equals(entry.getObjectClassName())) {
            return e;
         }
      }
      return null;
   }

   /**
    * This will return a Collection of Strings that are
    * the names of all of the facades.
    */
   public Collection getFacadeNames() {
      // The live key set is returned, so it reflects later changes to the map.
      return getFacadeMap().keySet();
   }

   /**
    * This returns all FacadeEntry objects matching the specified
    * name. This will return an empty collection if there is no matching
    * FacadeEntry objects.
    *
    * @param name the facade name
    */
   @SuppressWarnings("unchecked")
   public Collection getFacadeEntries(String name) {
      Map map = (Map) getFacadeMap().get(name);
      if (map == null) {
         return new ArrayList(); // empty, but not null
      }
      // The live values view is returned, not a copy.
      return map.values();
   }
}
