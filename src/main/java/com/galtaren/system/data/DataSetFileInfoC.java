/*
 * Mutable holder for a data-set file's name, mapping name and stylesheet name. Each is null until
 * its setter is called, and the getters return the stored reference as it is.
 */
package com.galtaren.system.data;

public class DataSetFileInfoC implements DataSetFileInfo
{
   private String fileName = null;
   private String mappingName = null;
   private String stylesheetName = null;
   
   
   public String getFileName()
   {
      return fileName;
   }

   public String getMappingName()
   {
      return mappingName;
   }

   public String getStylesheetName()
   {
      return stylesheetName;
   }

   public void setFileName(String fileName)
   {
      this.fileName = fileName;
   }

   public void setMappingName(String mappingName)
   {
      this.mappingName = mappingName;
   }

   public void setStylesheetName(String stylesheetName)
   {
      this.stylesheetName = stylesheetName;
   }
}
