package com.galtaren.system.data;

/**
 * Describes one data-set file by three names: the file, its mapping and its stylesheet.
 */
public interface DataSetFileInfo
{
   public String getFileName();

   public String getMappingName();

   public String getStylesheetName();

   public void setFileName(String fileName);

   public void setMappingName(String mappingName);

   public void setStylesheetName(String stylesheetName);
}
