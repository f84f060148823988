/*
 * Creates RTDataEntityCustomFieldC instances through one eagerly built singleton. The static
 * methods delegate to protected instance methods, either empty or with an initial key and value.
 */
package com.galtaren.rtdata;

import com.galtaren.persistence.CustomField;

public class RTDataEntityFactory
{
     private static RTDataEntityFactory  singleton = new RTDataEntityFactory();

     public static RTDataEntityFactory getInstance()
     {
         return singleton;
     }

    /**
     * The private constructor keeps the static field as the only instance.
     */
    private RTDataEntityFactory()
    {}

    protected CustomField _newRTDataEntityCustomField()
    {
        return new RTDataEntityCustomFieldC();
    }
    public static CustomField newRTDataEntityCustomField()
    {
        return singleton._newRTDataEntityCustomField();
    }

    protected CustomField _newRTDataEntityCustomField(String aKey, Object aValue)
    {
        return new RTDataEntityCustomFieldC(aKey, aValue);
    }
    public static CustomField newRTDataEntityCustomField(String aKey, Object aValue)
    {
        return singleton._newRTDataEntityCustomField(aKey, aValue);
    }

}
