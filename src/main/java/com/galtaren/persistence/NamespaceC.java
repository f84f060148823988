package com.galtaren.persistence;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IncompleteTradeDataException;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.user.Organization;
import com.galtaren.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A namespace represents a set of entities that are visible to organizations inside that namespace by default.
 */
@ClassSerializer(name = "ns")
public class NamespaceC extends NamedEntityC implements Namespace {

   /**
    * The namespace group this namespace belongs to.
    */
   protected ValueHolderInterface namespaceGroup = new ValueHolder();

   /**
    * The organizations that belong to this namespace.
    */
   private ValueHolderInterface organizations = new ValueHolder(new ArrayList());

   /**
    * Transient lookup for the organizations owned by this namespace.
    */
   private transient OwnedEntityCollectionC oOrgs;
   
   /**
    * Transient reference to this namespace's path.
    */
   private transient String path;

   /**
    * {@inheritDoc} Also, reset our namespace path.
    */
   public void resetTransients() {
      // Drops the cached organization view and path so both are rebuilt from the current state on
      // next access.
      super.resetTransients();
      oOrgs = null;
      path = null;
   }

   /**
    * {@inheritDoc}
    */
   public NamespaceGroup getNamespaceGroup() {
      return (NamespaceGroup) namespaceGroup.getValue();
   }

   /**
    * {@inheritDoc}
    */   
   public void setNamespaceGroup(NamespaceGroup aNamespaceGroup) {
      namespaceGroup.setValue(aNamespaceGroup);
   }

   /**
    * {@inheritDoc}
    */
   public Collection getOrganizations() {
      // Builds the owned-collection view lazily and reuses it, so every caller sees the same
      // wrapper over the organizations holder.
      if (oOrgs == null) {
         oOrgs = new OwnedEntityCollectionC(this, organizations);
      }
      return oOrgs;
   }

   /**
    * {@inheritDoc}
    */
   public void setOrganizations(Collection orgs) {
      // Clearing goes through the owned view, so existing organizations have their owner reset
      // before the new ones are added.
      getOrganizations().clear();
      // A null argument leaves the namespace with no organizations rather than failing.
      if (orgs != null) {
         getOrganizations().addAll(orgs);
      }
   }
   
   /**
    * Get the full namespace path.  Default implementation calls
    * <code>getPath()</code> on the owning namespace and appends it with a dot '.' and the short name of this namespace.
    *
    * @return the full namespace path
    */
   public String getPath() {
    // The path is cached and only rebuilt after setNamespace or setShortName clears it.
    if (path == null) {
      // A namespace that owns itself, or has no owner, is a root and its path is just its short
      // name. The self check stops endless recursion.
      if (getNamespace() != null && getNamespace() != this) {
        StringBuilder sb = new StringBuilder(16);
          sb.append(getNamespace().getPath());
          // Example: an owner with path "a.b" and short name "c" gives "a.b.c".
          sb.append('.').append(getShortName());
          path = sb.toString();
      }
      else {
        path = getShortName();
      }
    }
    return path;
   }

   /**
   * Set the owning namespace.  Also, reset this namespaces path.  Subclasses should
   * override this method to reset their fullNamespace path if they need to.
   *
   * @param np a namespace to assign as the owner of this namespace 
   */      
   public void setNamespace(Namespace np) {
      super.setNamespace(np);
      path = null;
   }

   /**
    * Set the short name of this namespace.
    *
    * @param aShortName the short name to assign to this namespace
    */
   public void setShortName(String aShortName) {
      // Null is stored as is, with no trimming or character checks.
      if (aShortName==null) {
         shortName = aShortName;
      }
      else {
         // Trimming first means leading or trailing spaces are not rejected; only inner delimiters
         // fail.
         aShortName = aShortName.trim();
         // These characters are rejected because the period joins path segments and the others
         // would make paths ambiguous.
         String delimiters = ".,;: ";
         for (int i = 0; i < delimiters.length(); i++) {
            if ((aShortName.indexOf(delimiters.charAt(i)) >= 0)) {
               String errorMessage = "The short name you entered contains invalid characters.  Please enter a short " +
                       "name that does not contain the following characters: \".\" (period), \",\" " +
                       "(comma), \":\" (colon), \";\" (semi-colon), and \" \" (space)";
               throw new IncompleteTradeDataException(errorMessage);
            }
         }
         String name = aShortName;
         // The limit is checked after trimming, so 61 characters of content are allowed.
         if (name.length() > 61)
            throw new IdcIllegalArgumentException("Short Name length limit = 61");
         shortName = aShortName;
      }
      // Reset namespace path.
      path = null;
   }
    
   /**
   * Check whether the specified namespace is a viewable at this level.  This only checks for namespace view
   * permission from the current namespace.  Permission through other namespaces is not considered by this method.
   * This check also implicitly grants visibility to this namespace and to the root namespace.
   *
   * @param ns the namespace to check for visibility
   * @return true if the namespace is visible through this namespace
   * @see #isVisible(com.galtaren.persistence.Namespace[])
   */
   public boolean isVisible(Namespace ns) {
      boolean result = false;
      
      if (ns != null) {
         // Object ID 1 is treated as the root namespace and is always visible.
         if (ns.getObjectID() == 1L) {
            result = true;
         }
         else if (isSameAs(ns)) {
            result = true;
         }
         else if (CollectionUtil.contains(getVisibleNamespaces(), ns)) {
            result = true;
         }
      }

      return result;
   }

   /**
    * Check whether the list of namespaces are all visible to this namespace.
    *
    * @param nSpaces the list of namespaces to check for visibility
    * @return true if all the specified namespaces are visible to this namespace
    * @see #isVisible(com.galtaren.persistence.Namespace)
    */
   public boolean isVisible(Namespace[] nSpaces) {
      Collection visibleNamespaces = getVisibleNamespaces();
      // Unlike the single-namespace check, this neither grants the root or self implicitly nor
      // skips nulls. An empty array returns true.
      for (Namespace ns : nSpaces) {
         if (!CollectionUtil.contains(visibleNamespaces, ns)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Get the set of namespaces that are visible through this namespace.  Note that this calculation is an expensive
    * one since it needs to go through all organizations and its relations.
    *
    * @return the set of namespaces that are visible through this namespace
    */
   protected Collection<Namespace> getVisibleNamespaces() {
      // A set is used so namespaces shared by several customer organizations appear once.
      Set<Namespace> ns = new HashSet<Namespace>();
      
      @SuppressWarnings({"unchecked"})
      Collection<Organization> orgs = getOrganizations();
      for (Organization org : orgs) {
         @SuppressWarnings({"unchecked"})
         Collection<Organization> orgRel = org.getCustomerOrganizations();
         for (Organization anOrgRel : orgRel) {
            // Only the customer organizations' namespaces count, not those of the organizations
            // themselves.
            ns.add(anOrgRel.getNamespace());
         }
      }
      return ns;
   }
   
}
