package com.galtaren.persistence;

import java.util.Collection;

/**
 *
 * Namespace Group
 *
 *
 */
public interface NamespaceGroup extends Namespace {

   /**
    * Get the namespaces that are directly contained by this group.
    *
    * @return the namespaces that are directly contained by this group
    */
   Collection getNamespaces();

   /**
    * Set the namespaces.
    *
    * @param ns the namespaces
    */
   void setNamespaces(Collection ns);

   /**
    * Returns a flat collection of all organizations held by this namespace and,
    * recursively, by all its namespaces.
    *
    * @return a flat collection of all organizations held by all namespaces
    */
   Collection getAllOrganizations();
}
