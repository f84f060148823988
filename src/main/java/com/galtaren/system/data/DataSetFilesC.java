/*
 * Keeps DataSetFileInfo entries in one list in insertion order. getFileInfos hands out that list
 * itself, and setFileInfos empties it before copying in the given entries.
 */
package com.galtaren.system.data;

import java.util.ArrayList;
import java.util.Collection;

public class DataSetFilesC implements DataSetFiles
{
   private ArrayList fileInfoList = new ArrayList();


   public void addFileInfo(DataSetFileInfo fileInfo)
   {
      fileInfoList.add(fileInfo);
   }

   public Collection getFileInfos()
   {
      return fileInfoList;
   }

   public void setFileInfos(Collection col)
   {
      fileInfoList.clear();
      fileInfoList.addAll(col);
   }   
}
