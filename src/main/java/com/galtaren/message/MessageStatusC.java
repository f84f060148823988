package com.galtaren.message;

/**
 * A named message status constant.
 * The equals uses the name to compare equality.
 */

public class MessageStatusC
    extends MessageConstantC
    implements MessageStatus {

    /**
     * Constructs a new MessageStatusC with name.
     * @param newName the name of the MessageStatus.
     */

    protected MessageStatusC(String newName) {
        super(newName);
    }

    /**
     * Determines if this object is equal to another.  Equality is
     * determined by the following:<BR>
     * <LI>The other object must be a MessageStatus. <BR>
     * <LI>The names must be the same.
     *
     * @param obj The object to be compared to.
     * @return true if the objects are equal.
     */
    public boolean equals(Object obj) {
        // Equality is by name only, matching the factory cache keyed by name.
        return (obj instanceof MessageStatus)
            && ((MessageStatus) obj).getName().equals(getName());
    }

}
