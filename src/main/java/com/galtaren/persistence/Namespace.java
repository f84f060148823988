package com.galtaren.persistence;

import java.util.Collection;

/**
 * A set of entities that the organizations inside it see by default; {@link NamespaceC} is the
 * persistent implementation.
 */
public interface Namespace extends NamedEntity {

    NamespaceGroup getNamespaceGroup();

    void setNamespaceGroup(NamespaceGroup aNamespaceGroup);

    Collection getOrganizations();

    String getPath();

    /**
     * In NamespaceGroupC this also answers true when any member namespace grants visibility.
     */
    boolean isVisible(Namespace ns);

    boolean isVisible(Namespace[] nSpaces);
}
