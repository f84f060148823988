/*
 * Holds one key/value string pair whose owning forward rule sits in a lazily loaded EclipseLink
 * value holder. In postClone, a clone whose object ID is 0 keeps a link to the object it was
 * copied from. setKey then uses that link to give the original the key when the original has none,
 * so the copy happens only if postClone has run first.
 */
package com.galtaren.jsp;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
*
* Key/value parameter owned by a JSPForwardRuleC.
* 
* @see JSPForwardRuleC
*/
public class JSPForwardRuleParameterC
    extends EntityC
{
    private String key;
    private String value;

    /**
     * Both constructors create an empty holder, so getOwner returns null rather than failing
     * before an owner is set.
     */
    private ValueHolderInterface jspForwardRule;

    public JSPForwardRuleParameterC()
    {
        super();
        jspForwardRule = new ValueHolder();
    }

    public JSPForwardRuleParameterC(String key, String value)
    {
        super();
        this.key = key;
        this.value = value;
        jspForwardRule = new ValueHolder();
    }

    public void setValue(String v)
    {
        this.value = v;
    }

    public String getValue()
    {
        return value;
    }

    public void setKey(String n)
    {
        this.key = n;

        // Fills only a missing key on the original; a key already set there is never overwritten.
        if (originalObject != null && originalObject.getKey() == null)
        {
            if (log.isDebugEnabled())
                log.debug("NamedWorkflowStateC() #" + hashCode()
                    + " .setKey(" + n + ") fixup orig object's name "
                    + originalObject.getKey());
            originalObject.setKey(n);
        }
    }

    public String getKey()
    {
        return key;
    }

    public void setOwner(Entity e)
    {
        super.setOwner(e);
        // Any other owner type reaches only the superclass, and getOwner keeps returning the
        // holder's previous value.
        if (e instanceof JSPForwardRuleC)
        {
            jspForwardRule.setValue(e);
        }
    }

    public Entity getOwner()
    {
        return (Entity)jspForwardRule.getValue();
    }
    
    private transient JSPForwardRuleParameterC originalObject = null;
    
	@Override
	public void postClone(DescriptorEvent event) {
		super.postClone(event);
        try {
            if (getObjectID() == 0) {
                originalObject = (JSPForwardRuleParameterC) event.getOriginalObject();
            }
        } catch (Exception e) {
            log.error("JSPForwardRuleParameterC: postClone() on " + this + " raised exception " + e, e);
        }
	}
 
}
