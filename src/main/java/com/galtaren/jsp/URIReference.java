/*
 * Contract for a named entity that ties a URI string to a JSPApplication and yields a matching
 * action forward.
 */
package com.galtaren.jsp;

import com.galtaren.persistence.NamedEntity;

public interface URIReference extends NamedEntity {
    
    public JSPActionForward getActionForward();
    public JSPApplication getApplication();
    public void setApplication(JSPApplication app);
    
    public String getURI();
    public void setURI(String  m);

}
