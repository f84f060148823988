/*
 * Indirection MessageC uses for sender and channels; getObject returns the target.
 */
package com.galtaren.message;

import java.io.Serializable;

public interface ObjectReference extends Serializable {
    public Object getObject();
    public void setObject(Object object);
    public Object getSerializable();
}
