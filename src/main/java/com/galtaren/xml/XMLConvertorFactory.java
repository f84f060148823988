package com.galtaren.xml;

import com.galtaren.util.Factory;

/**
* <b>The top-level XML factory</b><p>
*
* @see Factory
*/
public class XMLConvertorFactory extends Factory
{
    /**
     * Protected and non-final, so a subclass can replace this instance; getXMLConvertor reads it
     * on each call.
     */
    protected static XMLConvertorFactory  current = new XMLConvertorFactory();
    private final XMLConvertor  xmlConvertor = new XMLConvertorC();

   /**
    * <b>Returns an xmlConvertor</b><p>
    *
    * @return xmlConvertor object
    */
    public static XMLConvertor getXMLConvertor()
    {
        return current.xmlConvertor;
    }
}
