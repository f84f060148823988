package com.galtaren.message;

/**
 * A named message event constant.
 * The equals uses the name to compare equality.
 */

public class MessageEventC
    extends MessageConstantC
    implements MessageEvent {

    /**
     * Constructs a new MessageEventC with name.
     * @param newName the name of the MessageEvent
     */

    protected MessageEventC(String newName) {
        super(newName);
    }

    /**
     * Determines if this object is equal to another.  Equality is
     * determined by the following:<BR>
     * <LI>The other object must be a MessageEvent. <BR>
     * <LI>The names must be the same.
     *
     * @param obj The object to be compared to.
     * @return true if the objects are equal.
     */
    public boolean equals(Object obj) {
        // Compares only names, so any MessageEvent implementation with the same name is equal; a
        // null name on the other object throws.
        return (obj instanceof MessageEvent)
            && ((MessageEvent) obj).getName().equals(getName());
    }
}
