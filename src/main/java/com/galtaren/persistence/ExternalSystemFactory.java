/*
 * Static entry points for creating external systems, their ids, classifications and custom fields.
 * Each public static method forwards to a matching instance method on the shared current object,
 * which builds the concrete C class. A subclass can therefore change what gets built by overriding
 * those instance methods.
 */
package com.galtaren.persistence;

import com.galtaren.util.Factory;

public class ExternalSystemFactory extends Factory {

    /**
     * Single shared instance that every static factory method delegates to.
     */
    protected static ExternalSystemFactory current = new ExternalSystemFactory();

    protected ExternalSystem _newExternalSystem() {
        return new ExternalSystemC();
    }

    protected ExternalSystem _newExternalSystem(String aShortName) {
        return new ExternalSystemC(aShortName);
    }

    protected ExternalSystemId _newExternalSystemId() {
        return new ExternalSystemIdC();
    }

    protected ExternalSystemId _newExternalSystemId(String aName) {
        return new ExternalSystemIdC(aName);
    }

    public static ExternalSystem newExternalSystem() {return current._newExternalSystem();}
    public static ExternalSystem newExternalSystem(String aShortName) {
        return current._newExternalSystem(aShortName);
    }
    public static ExternalSystemId newExternalSystemId() {return current._newExternalSystemId();}
    public static ExternalSystemId newExternalSystemId(String aName) {return current._newExternalSystemId(aName);}
    public static ExternalSystemClassification newExternalSystemClassification() {
        return current._newExternalSystemClassification();
    }

    protected ExternalSystemClassification _newExternalSystemClassification() {
        return new ExternalSystemClassificationC();
    }
     // external system custom field
    public CustomField _newExternalSystemCustomField(String aKey, Object aValue){
        return new ExternalSystemCustomFieldC(aKey, aValue);
    }
      /**
       * ExternalSystemC.newCustomField creates its custom fields through this method.
       */
      public static CustomField newExternalSystemCustomField(String aKey, Object aValue) {
        return current._newExternalSystemCustomField(aKey, aValue);
    }
    protected CustomField _newExternalSystemCustomField() {
        return new ExternalSystemCustomFieldC();
    }
    public static CustomField newExternalSystemCustomField() {return current._newExternalSystemCustomField();}
}
