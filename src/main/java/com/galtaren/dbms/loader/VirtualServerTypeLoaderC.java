package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.server.VirtualServerType;
import com.galtaren.system.server.VirtualServerTypeC;

import java.util.HashMap;
import java.util.Vector;

/**
 * Creates the types of server to be loaded. The input files must have the
 * properties: ShortName(required field), LongName and Description (optional)
 */
public class VirtualServerTypeLoaderC
   extends FileLoaderC
   implements DataLoader {

   public static final String NAME = "Integral5 Virtual Servers Type Loader";

   /**
    * Types already stored, keyed by ShortName, so reloading the same file updates instead of
    * duplicating.
    */
   private HashMap            virtualServerTypes;

   public VirtualServerTypeLoaderC()
   {
      super(NAME);

   }

   /**
    * Loads all the virtual server types to the repository.
    * 
    * @return boolean true if no exception to load is thrown, false otherwise
    */
   public boolean load(String aFileName)
   {
      boolean passed = true;
      startTransaction();
      // Loading virtual server types
      passed &= loadVirtualServerTypesInMemory();
      // Loading the new virtual server types
      passed &= loadVirtualServerTypes4_0(aFileName);
      endTransaction(passed);
      return passed;
   }

   private boolean loadVirtualServerTypesInMemory()
   {
      virtualServerTypes = new HashMap();
      Vector objs = getTransaction().readAllObjects(VirtualServerTypeC.class);

      for (int i = 0; i < objs.size(); i++) {
         NamedEntity ne = (NamedEntity) objs.elementAt(i);
         virtualServerTypes.put(ne.getShortName(), ne);
      }
      return true;
   }

   public Object loadVirtualServerTypes(HashMap props)
   {
      VirtualServerType vs = null;
      String shortName = (String) props.get("ShortName");
      try {
         if (shortName != null) {
            // Types created from earlier rows are not added to the map, so a ShortName repeated
            // within one file creates a second object.
            vs = (VirtualServerTypeC) virtualServerTypes.get(shortName);
            if (vs == null) {

               vs = new VirtualServerTypeC();

            }

            // The registered copy returned by the transaction is the one whose attributes are set
            // and returned.
            vs = (VirtualServerTypeC) getTransaction().registerObject(vs);
            setNamedEntityAttributes(vs, props);
         }
      } catch (Exception e) {
         logError("Error processing Virtual Server Type " + shortName, e);
         vs = null;
      }
      return vs;
   }

   public boolean loadVirtualServerTypes4_0(String aFileName)
   {
      // The last argument must match the loadVirtualServerTypes method name.
      return loadNewObjects("Type", aFileName, "loadVirtualServerTypes");
   }

   public static void main(String[] args)
   {
      VirtualServerTypeLoaderC loader = new VirtualServerTypeLoaderC();
      try {
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
         loader.logError("Error loading types", e);
      }
   }
}
