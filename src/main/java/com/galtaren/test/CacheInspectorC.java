package com.galtaren.test;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Prints an object as it stands in the cache: value holders that have not been read yet are
 * printed as such and not read, so walking an object does not load its references from the
 * database.
 */
public class CacheInspectorC extends PrintInspectorC implements Inspector {

    public CacheInspectorC() {
        super();
    }

    /**
     * Every indirection value holder, not only the plain ValueHolder.
     */
    protected boolean isValueHolderType(Object anObject) {
        return anObject instanceof ValueHolderInterface;
    }

    protected void inspectValueHolderField(String name, Object target, Object context) {
        // The check comes before the inherited handler, which calls getValue() through reflection
        // and would force the read this class exists to avoid.
        if (!((ValueHolderInterface) target).isInstantiated()) {
            print(name + ": [not read]\n");
            return;
        }
        // An already read holder is unwrapped as usual, with its value walked under the same name.
        super.inspectValueHolderField(name, target, context);
    }
}
