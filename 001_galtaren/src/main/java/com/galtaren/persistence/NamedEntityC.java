package com.galtaren.persistence;

/**
 * The base implementation of {@link NamedEntity}: an {@link EntityC} with its names and
 * description, mapped to the shortName, longName, readingsName and description columns.
 */
public class NamedEntityC extends EntityC implements NamedEntity {

    protected String shortName;
    protected String longName;
    private String readingsName;
    protected String description;

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String aShortName) {
        shortName = aShortName;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String aLongName) {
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

    /**
     * The short name and the path of the namespace: shortName@path, or shortName@MAIN without a
     * namespace.
     */
    public String getFullyQualifiedName() {
        Namespace ns = getNamespace();
        return getShortName() + '@' + (ns == null ? "MAIN" : ns.getPath());
    }

    /**
     * The name of a named entity is its short name.
     */
    public String getName() {
        return getShortName();
    }
}
