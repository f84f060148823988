/*
 * Collection of DataSetFileInfo entries that can be added to or replaced.
 */
package com.galtaren.system.data;

import java.util.Collection;

public interface DataSetFiles
{
   public void addFileInfo(DataSetFileInfo fileInfo);
   public Collection getFileInfos();
   public void setFileInfos(Collection col);
}
