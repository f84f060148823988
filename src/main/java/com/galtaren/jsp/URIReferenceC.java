/*
 * Named entity that keeps its URI in the long name and its owning JSPApplication in an EclipseLink
 * value holder, which also serves as the owner. A clone with object ID 0 remembers its original in
 * postClone, so setShortName can copy a short name set later back to that original.
 */
package com.galtaren.jsp;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class URIReferenceC extends NamedEntityC implements URIReference {

    protected ValueHolderInterface application;
    
    private transient URIReference originalObject = null;

    
    public URIReferenceC() {
        super();
        application = new ValueHolder();
    }
    
    public JSPActionForward getActionForward() {    
        // Builds a fresh forward on each call, with its path set to the current URI.
        JSPActionForward actionForward = new JSPActionForward();
        actionForward.setPath(this.getURI());
        return actionForward;
    }
    
    public JSPApplication getApplication() {
        return (JSPApplication) application.getValue();
    }
    
    public void setApplication(JSPApplication app) {
        application.setValue(app);
    }
    
    public String getURI() {
        return getLongName();
    }
    
    public void setURI(String s) {
        setLongName(s);
    }
    
    public void setOwner(Entity e) {
        super.setOwner(e);
        // The owner must be a JSPApplication or null; any other entity makes this cast throw
        // ClassCastException.
        setApplication((JSPApplication)e);
    }
    
    public Entity getOwner() {
        return getApplication();
    }
    
    public void setShortName(String n) {
        super.setShortName(n);
        if (originalObject != null && originalObject.getShortName() == null) {
            log.debug("URIReference() #" + hashCode() 
                + " .setName(" + n + ") fixup orig object's name "
                + originalObject.getShortName()); 
            originalObject.setShortName(n);
        }
    }
    
    public void postClone(DescriptorEvent event) {
        super.postClone(event);
        
        try {
            // Only an object ID of 0 sets this link; otherwise originalObject stays null and
            // setShortName copies nothing.
            if (getObjectID() == 0) {
                this.originalObject = (URIReference) event.getOriginalObject();
            }
        }
        catch (Exception e) {
            log.error("URIReference: postClone() on " + this + " raised exception " + e, e);
        }
    }
}
