/*
 * Lazily creates one XMLMapping and hands it out as the XMLMappingMBean through a shared factory
 * instance.
 */
package com.galtaren.xml.mapping;

import com.galtaren.util.Factory;

public class MappingFactory extends Factory {
  protected static MappingFactory current = new MappingFactory();
  protected XMLMappingMBean mappingMBean = null;

  protected XMLMappingMBean _getXMLMappingMBean() {
    // Created on the first request and reused after that.
    if (mappingMBean == null) {
      mappingMBean = new XMLMapping();
    }
    return mappingMBean;
  }

  public static XMLMappingMBean getXMLMappingMBean() {
    return current._getXMLMappingMBean();
  }

}
