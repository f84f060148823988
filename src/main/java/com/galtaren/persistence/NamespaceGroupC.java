package com.galtaren.persistence;

import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@ClassSerializer(name = "nsg")
public class NamespaceGroupC extends NamespaceC implements NamespaceGroup {

   /**
    * Namespaces contained in this namespace group.
    *
    * @see com.galtaren.persistence.NamespaceGroup#getNamespaces()
    */
   private ValueHolderInterface namespaces = new ValueHolder(new ArrayList());
   /**
    * Transient lookup for the members of this namespace group.
    */
   private transient OwnedEntityCollectionC oNamespaces;

   /**
    * {@inheritDoc} Also, reset our transient namespaces.
    */
   public void resetTransients() {
      // Also clears the cached namespace view so it is rebuilt from the holder.
      super.resetTransients();
      oNamespaces = null;
   }

   //=========================================
   // Implement NamespaceGroup Interface
   //=========================================

   /**
    * {@inheritDoc}
    */
   public Collection getNamespaces() {
      if (oNamespaces == null) {
         // Owner reset is turned off so member namespaces are not given this group as owner, which
         // could cause lookup loops.
         oNamespaces = new OwnedEntityCollectionC(this, (ArrayList) namespaces.getValue(), false);
      }
      return oNamespaces;
   }

   /**
    * {@inheritDoc}
    */
   public void setNamespaces(Collection ns) {
      // Replaces the holder value directly. A view already cached in oNamespaces is dropped so it
      // is rebuilt from the new list.
      namespaces.setValue(ns);
      oNamespaces = null;
   }

   /**
    * {@inheritDoc}
    */
   public Collection getAllOrganizations() {
      Collection<Organization> orgs = new ArrayList<Organization>(20);
      // Organizations held directly come first, followed by those of each member, depth first.
      orgs.addAll(getOrganizations());
      for (Iterator it = getNamespaces().iterator(); it.hasNext();) {
         Namespace ns = (Namespace) it.next();
         // Member groups are expanded recursively, so organizations in nested groups are included.
         // An organization reached by two paths is added twice.
         if (ns instanceof NamespaceGroup) {
            orgs.addAll(((NamespaceGroup) ns).getAllOrganizations());
         }
         else {
            orgs.addAll(ns.getOrganizations());
         }
      }
      return orgs;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isVisible(Namespace ns) {
      boolean result = false;
      // A namespace is visible if this group grants it directly or if any member namespace grants
      // it. The first match ends the search.
      if (!super.isVisible(ns)) {
         Object candidate;
         for (Iterator it = getNamespaces().iterator(); it.hasNext();) {
            candidate = it.next();
            if (((Namespace)candidate).isVisible(ns)) {
               result = true;
               break;
            }
         }
      }
      else {
         result = true;
      }
      return result;
   }

   /**
    * Get the full set of namespaces that are visible to this namespace group.
    *
    * @return the full set of namespaces that are visible to this namespace group
    * @see NamespaceC#getVisibleNamespaces()
    */
   protected Collection<Namespace> getVisibleNamespaces() {
      // The set returned by the parent is a new HashSet, so adding member namespaces to it is
      // allowed.
      Collection<Namespace> ns = super.getVisibleNamespaces();  // namespaces of inner organizations
      ns.addAll(getNamespaces());
      return ns;
   }

}
