package com.galtaren.workgroup;

import com.galtaren.persistence.CustomField;
import com.galtaren.util.Factory;

/**
 *  Factory to create various objects in workgroup.* package.
 */

public class WorkGroupFactory extends Factory {

    // Singleton factory reference
    protected static WorkGroupFactory current = new WorkGroupFactory();

    /**
     * Overridable hook; static newWorkGroup() routes through the shared current instance so that a
     * subclass factory can substitute its own implementation.
     */
    protected WorkGroup _newWorkGroup() {
        return new WorkGroupC();
    }

    /** 
     * Factory method for WorkGroup object.
     *
     */
    public static WorkGroup newWorkGroup() {
        return current._newWorkGroup();
    }

    /**
     * Overridable hook behind newWorkGroupClassification().
     */
    protected WorkGroupClassification _newWorkGroupClassification() {
        return new WorkGroupClassificationC();
    }

    public static WorkGroupClassification newWorkGroupClassification() {
        return current._newWorkGroupClassification();
    }

     /**
     * protected, called by the public newWorkGroupCustomField() method.
     *
     * @return the WorkGroupCustomField.
     */
    protected CustomField _newWorkGroupCustomField(){
        // Creates a field with no key or value, to be filled in by the caller.
        return new WorkGroupCustomFieldC();
    }

    /**
     *  factory method for the creation of the WorkGroupCustomField.
     *
     * @return CustomField.
     */
    public static CustomField newWorkGroupCustomField(){
        return current._newWorkGroupCustomField();
    }


    /**
     * protected, called by the public newWorkGroupCustomField(String, Object)
     * method.
     *
     * @return the WorkGroupCustomField for the given key and value.
     */
    protected CustomField _newWorkGroupCustomField(String aKey, Object aValue){
        // Overridable hook used by WorkGroupC.newCustomField, so a replacement factory changes the
        // field type for every work group.
        return new WorkGroupCustomFieldC(aKey,aValue);
    }

    /**
     *  factory method for the creation of the WorkGroupCustomField.
     * @param aKey
     * @param aValue
     * @return the WorkGroupCustomField for the given key and value.
     */
    public static CustomField newWorkGroupCustomField(String aKey, Object aValue){
        return current._newWorkGroupCustomField(aKey, aValue);
    }


}
