package com.galtaren.dbms.loader;

import com.galtaren.finance.statisticalData.StatisticalDataFactory;
import com.galtaren.finance.statisticalData.VcvMatrixGenerator;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

public class VcvMatrixGeneratorLoaderC
   extends FileLoaderC
   implements DataLoader {

   public static final String NAME = "Integral5 Vcv Matrix Generator Loader";

   public VcvMatrixGeneratorLoaderC()
   {
      super(NAME);
   }

   public VcvMatrixGeneratorLoaderC(String loaderName)
   {
      super(loaderName);
   }

   /**
    * Loads all the VCV matrix generators of the repository in a DBMS.
    * 
    * @return boolean true if no exception to load is thrown, false otherwise
    */
   public boolean load(String aFileName)
   {
      boolean passed = true;
      startTransaction();
      passed &= loadVcvMatrixGenerator4_0(aFileName);
      endTransaction(passed);

      return passed;
   }

   /**
    * Maps to an object of type VcvMatrixGeneratorC.
    * 
    * @return java.lang.Object
    * @param props
    *            java.util.HashMap
    */
   public Object loadVcvMatrixGenerator(HashMap props)
   {
      VcvMatrixGenerator vcvMatrixGenerator = null;

      try {
         // A new generator is built for every row, even one without ShortName; there is no lookup
         // of existing generators, so loading a file twice registers duplicates.
         vcvMatrixGenerator = StatisticalDataFactory.newVcvMatrixGenerator();
         String shortName = (String) props.get("ShortName");
         String longName = (String) props.get("LongName");
         String description = (String) props.get("Description");
         String type = (String) props.get("Type");
         // Rows without ShortName return the unregistered object rather than null.
         if (shortName != null && vcvMatrixGenerator != null) {
            vcvMatrixGenerator.setShortName(shortName);
            vcvMatrixGenerator = (VcvMatrixGenerator) getTransaction()
                  .registerObject(vcvMatrixGenerator);

            if (longName != null) {
               vcvMatrixGenerator.setLongName(longName);
            }
            if (description != null) {
               vcvMatrixGenerator.setDescription(description);
            }
         }
      } catch (Exception e) {
         // Only the exception text is logged, without the stack trace, unlike the other loaders.
         log(e.toString());
         vcvMatrixGenerator = null;
      }
      return vcvMatrixGenerator;
   }

   /**
    * Creates VcvMatrixGeneratorC objects for release 4.0 from an argument
    * file.
    * 
    * @return boolean
    * @param aFileName
    *            java.lang.String
    */
   public boolean loadVcvMatrixGenerator4_0(String aFileName)
   {
      // The last argument must match the loadVcvMatrixGenerator method name.
      return loadNewObjects("Vcv Matrix Generator", aFileName,
            "loadVcvMatrixGenerator");
   }

   /**
    * main program entry
    */
   public static void main(String[] args)
   {
      VcvMatrixGeneratorLoaderC loader = new VcvMatrixGeneratorLoaderC(NAME);
      try {
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
         loader.logError("Error trying to load VCV matrix generator", e);
      }
   }

}
