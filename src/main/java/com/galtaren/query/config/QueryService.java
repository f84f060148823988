/*
 * Serves query settings read from the XML document returned by getXmlDocument: a set of
 * direct-access class names and a maximum row count. Each value is parsed on first request under a
 * lock on this object and cached in a field, so later calls skip the XML. Direct-access names are
 * kept in a TreeSet, which gives the lookups and the array view ascending name order.
 */
package com.galtaren.query.config;

import com.galtaren.system.configuration.IdcMBeanC;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.util.Iterator;
import java.util.TreeSet;

public class QueryService extends IdcMBeanC implements QueryServiceMBean
{
    
    /**
     * Holds only names whose classes could be loaded; stays null until the first lookup.
     */
    private TreeSet directAccessClasses;
    /**
     * Null until an element is found, so if the XML lacks MaxRowCount every call searches again.
     */
    private Integer maxRowCount;
    
    public QueryService()
    {
        super("com/galtaren/query/QueryServiceMBean.xml");
    }
    
    public String getMBeanName()
    {
        return "QueryService";
    }
    
    public String getMBeanType()
    {
        return "ServerConfig";
    }
    
    public String getMBeanDescription()
    {
        return "Integral5 QueryService Configuration MBean";
    }
    
    // **************************************************************************
    //
    // Direct Access Classes
    //
    // ***************************************************************************
    
    public String[] getDirectAccessClasses()
    {
        TreeSet classes = getDirectAccessClassSet();
        String[] results = new String[classes.size()];
        Iterator it = classes.iterator();
        // TreeSet iteration is ascending, so the returned array is sorted by name.
        for(int i=0; i < classes.size(); i++)
            results[i] = (String)it.next();
        return results;
    }
    
    public boolean isDirectAccessClass(String aClassName)
    {
        return getDirectAccessClassSet().contains(aClassName);
    }
    
    public boolean isDirectAccessClass(Class aClass)
    {
        // Class.getName gives the binary name, so a nested class must be listed with '$', as in
        // Outer$Inner.
        return isDirectAccessClass(aClass.getName());
    }
    
    // **************************************************************************
    //
    // Max Row Count
    //
    // ***************************************************************************
    
    public int getMaxRowCount()
    {
        if (maxRowCount == null) { synchronized(this) {
            Elements elements = getXmlDocument().getElements
                            (new XPath("QueryService/MaxRowCount"));
            if (elements.hasMoreElements())
            {
                Element element = elements.next();
                // A non-numeric value throws NumberFormatException out of this method and leaves
                // the field null.
                maxRowCount = new Integer(element.getString());
            }
        } }
        // With no MaxRowCount element, the result is 1000.
        return (maxRowCount != null ? maxRowCount.intValue() : 1000);
    }
    
    // **************************************************************************
    //
    // Private Methods
    //
    // ***************************************************************************
    
    private TreeSet getDirectAccessClassSet()
    {
        if (directAccessClasses == null) { synchronized(this) {
            Elements classNames = getXmlDocument().getElements
                        (new XPath("QueryService/DirectAccess/DataClass"));
            directAccessClasses = new TreeSet();
            // Only DataClass elements under DirectAccess are read; the count from size() drives
            // next().
            for(int i=0; i < classNames.size(); i++)
            {
                Element className = classNames.next();
                String name = className.getAttribute("name");
                try
                {
                    // A missing name attribute or an unloadable class throws here; the name is
                    // logged and skipped rather than failing the whole set.
                    Class.forName(name);
                    directAccessClasses.add(name);
                }
                catch (Exception e)
                {
                    log.error("QueryServiceMBean: error processing direct"+
                            " access class " + name, e);
                }
            }
        } }
        return directAccessClasses;
    }
    
}
