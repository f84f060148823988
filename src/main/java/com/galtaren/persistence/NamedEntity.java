package com.galtaren.persistence;

/**
 * An entity that has a short name, unique within its namespace, a long name, a readings name and a
 * description.
 */
public interface NamedEntity extends Entity {

    String getShortName();

    void setShortName(String aShortName);

    String getLongName();

    void setLongName(String aLongName);

    String getReadingsName();

    void setReadingsName(String aReadingsName);

    String getDescription();

    void setDescription(String aDescription);

    /**
     * Built from the short name and the namespace path, as shortName@path.
     */
    String getFullyQualifiedName();

    /** The name of a named entity is its short name. */
    String getName();

    /**
     * In NamedEntityC this sets the short name, so the name and the short name never differ.
     */
    void setName(String aName);
}
