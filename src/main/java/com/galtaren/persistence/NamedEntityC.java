package com.galtaren.persistence;

/**
 * The base implementation of {@link NamedEntity}: an {@link EntityC} with its names and
 * description, mapped to the shortName, longName, readingsName and description columns. The name
 * of a named entity is its short name.
 */
public class NamedEntityC extends EntityC implements NamedEntity {

    protected String shortName;
    protected String longName;
    protected String readingsName;
    protected String description;

    /** Built on first use from the short name and the namespace; reset when either changes. */
    protected transient String fullyQualifiedName;

    /** Built on first use; reset when the short name or the namespace changes. */
    protected transient String toString;

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String aShortName) {
        shortName = aShortName;
        // Both cached strings contain the short name, so they are dropped here and rebuilt on the
        // next read.
        fullyQualifiedName = null;
        toString = null;
    }

    public String getName() {
        return getShortName();
    }

    public void setName(String aName) {
        setShortName(aName);
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String aLongName) {
        // The long name is in neither cached string, so nothing is reset.
        longName = aLongName;
    }

    public String getReadingsName() {
        return readingsName;
    }

    public void setReadingsName(String aReadingsName) {
        readingsName = aReadingsName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

    public void setNamespace(Namespace aNamespace) {
        super.setNamespace(aNamespace);
        // The namespace path is part of the fully qualified name, so both caches are dropped.
        fullyQualifiedName = null;
        toString = null;
    }

    /**
     * The short name and the path of the namespace: shortName@path, or shortName@MAIN without a
     * namespace.
     */
    public String getFullyQualifiedName() {
        if (fullyQualifiedName == null) {
            Namespace ns = getNamespace();
            // Example: short name "abc" in a namespace with path P gives "abc@P". With no
            // namespace it gives "abc@MAIN", and a null short name shows as "null".
            fullyQualifiedName = shortName + '@' + (ns == null ? "MAIN" : ns.getPath());
        }
        return fullyQualifiedName;
    }

    public String toString() {
        if (toString == null) {
            // Kept until the short name or the namespace changes. Other changes to what
            // super.toString() shows are not picked up.
            toString = super.toString() + '[' + shortName + ']';
        }
        return toString;
    }
}
