/*
 * Reads and writes an ExternalSystemId as its name, its namespace and its external system, the
 * last two as named-entity references. The constructor keeps the interface and concrete classes
 * and caches the getter and setter for an ExternalSystemId-typed property of sourceClass.
 * createNewInstance builds the concrete class when a fresh object is needed.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;

public class ExternalSystemIdSerializer extends BaseEntitySerializer {
  
  protected Class<? extends ExternalSystemId> targetInterfaceClass;
  protected Class<? extends ExternalSystemIdC> targetConcreteClass;

  public StringSerializer NAME = new StringSerializer(new String[]{"name", "n"}, ExternalSystemId.class, serializerMap);
  public NamedEntitySerializer NAMESPACE = new NamedEntitySerializer(new String[]{"namespace", "ns"},  EntityC.class, Namespace.class, NamespaceC.class, serializerMap);

  /**
   * NAME and EXTERNAL_SYSTEM bind to the ExternalSystemId interface, while NAMESPACE binds to
   * EntityC.
   */
  NamedEntitySerializer EXTERNAL_SYSTEM = new NamedEntitySerializer(new String[]{"externalSystem", "xSys"}, ExternalSystemId.class, ExternalSystem.class, ExternalSystemC.class,serializerMap);

  public ExternalSystemIdSerializer(String[] attributeNames,
                                    Class sourceClass,
                                    Class<? extends ExternalSystemId> targetInterfaceClass,
                                    Class<? extends ExternalSystemIdC> targetConcreteClass,
                                    SerializerMap serializerMap) {
    super(attributeNames, serializerMap);
    this.targetInterfaceClass = targetInterfaceClass;
    this.targetConcreteClass = targetConcreteClass;

    super.generateGetterAndSetter(sourceClass, ExternalSystemId.class);

  }

  protected Object createNewInstance() {
    try {
      // Uses the no-argument constructor reflectively; any failure, including a null class or a
      // missing constructor, yields null instead of an exception.
      return targetConcreteClass.newInstance();
    }
    catch (Exception ce) {
      return null;
    }
  }

}
