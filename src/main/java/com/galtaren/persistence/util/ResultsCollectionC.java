/*
 * Accumulates FieldResultC rows in a Vector that is created on first access and renders them as
 * text. The output is FieldResultC's header line followed by each row's `toString`, with every
 * line ending in a newline. An empty collection yields only the header line.
 */
package com.galtaren.persistence.util;

import java.util.Enumeration;
import java.util.Vector;

public class ResultsCollectionC 
{
    private Vector results;

    public void addResult(FieldResultC fr)
    {
        getResults().addElement(fr);
    }
    
    public Vector getResults()
    {
        if (results == null)
        {
            setResults(new Vector());
        }
        return results;
    }
    
    public void setResults(Vector newValue)
    {
        this.results = newValue;
    }
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder( 128);
        sb.append(FieldResultC.getHeader());
        sb.append('\n');
        
        Enumeration en = getResults().elements();
        
        while(en.hasMoreElements())
        {
            sb.append(en.nextElement());
            sb.append('\n');
        }

        return sb.toString();
    }
}
