package com.galtaren.user;

import com.galtaren.exception.IncompleteTradeDataException;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Entity class for <code>UserRole</code>.
 */
public class UserRoleC extends NamedEntityC implements UserRole {
   //------------------------------------------------------------------------------
   // CONSTRUCTORS
   //------------------------------------------------------------------------------

   /**
    * Blank constructor.
    */
   public UserRoleC() {
      // no-op
   }

   /**
    * The constructor taking the userRole name.
    *
    * @param userRoleName The name of the user role to be created.
    */
   protected UserRoleC(String userRoleName) {
      this();
      // Goes through setName so any naming rules of the superclass apply to the initial name.
      this.setName(userRoleName);
   }

   //------------------------------------------------------------------------------
   // DATA MEMBERS
   //------------------------------------------------------------------------------

   /**
    * The usergroups set for the userRole object.
    */
   private ValueHolderInterface userGroups = new ValueHolder(new ArrayList());

   /**
    * The userpermission set for the userRole.
    */
   private ValueHolderInterface userPermissions = new ValueHolder(new ArrayList());


   //------------------------------------------------------------------------------
   // ASSOCIATIONS
   //------------------------------------------------------------------------------

   /**
    * The classification of this userRole.
    */
   private ValueHolderInterface classification;


   // ------------------------------------------------------------------------
   // INHERITED INTERFACE: NamedEntity
   // ------------------------------------------------------------------------

   /**
    * Sets the userRole's short name. The userrole short name should not have any
    * of the following characters :
    * "." (period),
    * "," (comma),
    * ":" (colon),
    * ";" (semi-colon), and
    * " " (space)
    *
    * @param aShortName The userRole's short name.
    *
    */
   public void setShortName(String aShortName) {
      if (aShortName == null) {
         shortName = aShortName;
      } else {
         // Surrounding whitespace is trimmed first; only characters inside the name are rejected.
         aShortName = aShortName.trim();
         String delimiters = ".,;: ";
         for (int i = 0; i < delimiters.length(); i++) {
            // Any one of period, comma, semicolon, colon or space rejects the whole name and
            // leaves shortName unchanged.
            if (aShortName.indexOf(delimiters.charAt(i)) >= 0) {
               String errorMessage = "";
               errorMessage += "The short name you entered contains invalid characters.  ";
               errorMessage += "Please enter a short name that does not contain the ";
               errorMessage += "following characters: \".";
               errorMessage += "\" (period), \",\" (comma), \":\" (colon), \";\" (semi-colon), and \" \" (space)";
               throw new IncompleteTradeDataException(errorMessage);
            }
         }
         //end if
         shortName = aShortName;
      }
      //end if
      fullyQualifiedName = null;
      // Cached derived names are cleared so they are rebuilt from the new short name.
      toString = null;
   }

   //==============================================================================
   // Overridden Methods
   //==============================================================================

   /**
    * Reset the transient variables of this object and all contained objects
    * recursively, and refresh the permissions of the affected users.
    */
   public void resetTransients() {
      super.resetTransients();
      oUserGroups = null;
      // Both wrappers must be cleared before updateRole runs, so it walks freshly built group
      // wrappers.
      oUserPermissions = null;
      // Resets permissions of every user reached through this role's groups, so a role change
      // takes effect for those users.
      UserSecurityManager.updateRole(this);
   }

   //==============================================================================
   // Methods
   //==============================================================================

   /**
    * Adds UserGroup to this object's related UserGroups.
    *@param aUserGroup the UserGroups to be added
    */
   public void addUserGroup(UserGroup aUserGroup) {
      // Null and duplicate groups are ignored. The contains check ends the mutual add calls with
      // the group side.
      if (aUserGroup != null && !getUserGroups().contains(aUserGroup)) {
         getUserGroups().add(aUserGroup);
         aUserGroup.addUserRole(this);
      }//end if
   }//end addUserGroup

   /**
    * Adds UserPermission to this object's related UserPermissions.
    *@param aUserPermission the UserPermissions to be added
    */
   public void addUserPermission(UserPermission aUserPermission) {
      // The contains check stops the recursion with UserPermissionC.addUserRole, which calls back
      // here.
      if (aUserPermission != null && !getUserPermissions().contains(aUserPermission)) {
         getUserPermissions().add(aUserPermission);
         aUserPermission.addUserRole(this);
      }//end if
   }//end addUserPermission

   /**
    * Remove userGroup instance from UserRole's related UserGroups.  Will also remove this instance from the UserGroup side of the relationship.
    * @param	aUserGroup	the UserGroup to be removed
    */
   public void removeUserGroup(UserGroup aUserGroup) {
      // The back call to the group is made only when the group was present, which stops the
      // removal from looping.
      if (aUserGroup != null && getUserGroups().contains(aUserGroup)) {
         getUserGroups().remove(aUserGroup);
         aUserGroup.removeUserRole(this);
      }//end if
   }//end removeUserGroup

   /**
    * Remove userPermission instance from UserRole's related UserPermissions.  Will also remove this instance from the UserPermission side of the relationship.
    * @param	aUserPermission	the UserPermission to be removed
    */
   public void removeUserPermission(UserPermission aUserPermission) {
      // Removing from the permission side calls back here; contains then fails and the loop ends.
      if (aUserPermission != null && getUserPermissions().contains(aUserPermission)) {
         getUserPermissions().remove(aUserPermission);
         aUserPermission.removeUserRole(this);
      }//end if
   }//end removeUserPermission

   public Collection getUserGroups() {
      if (oUserGroups == null) {
         // The wrapper is built lazily over the held list and is transient, so resetTransients can
         // discard it.
         oUserGroups = new OwnedEntityCollectionC(this, (Collection) userGroups.getValue(), false);
      }//end if
      return oUserGroups;
   }//end getUserGroups

   public Collection getUserPermissions() {
      if (oUserPermissions == null) {
         oUserPermissions = new OwnedEntityCollectionC(this, (Collection) userPermissions.getValue(), false);
      }//end if
      return oUserPermissions;
   }//end getUserPermissions

   /**
    * Returns a description of this user role including its name.
    */
   public String toString() {
      return "User Role " + this.getName();
   }

   /**
    * Clears only this side; the groups still list this role.
    */
   public void removeAllUserGroups() {
      getUserGroups().clear();
   }

   /**
    * One-sided removal: unlike removeUserGroup, it does not call back into the group.
    */
   public void removeUserGroupFromUserRole(UserGroup aUserGroup) {
      if (aUserGroup != null) {
         getUserGroups().remove(aUserGroup);
      }
   }

   public UserPermissionClassification getClassification() {
      return classification != null ? (UserPermissionClassification) classification.getValue() : null;
   }

   public void setClassification(UserPermissionClassification aClassification) {
      if (classification == null) {
         // The holder is made on first set, even when the value being set is null.
         classification = new ValueHolder();
      }
      classification.setValue(aClassification);
   }//end setClassification


   //the wrapper for userGroups instances
   private transient OwnedEntityCollectionC oUserGroups;

   //the wrapper for userPermissions instances
   private transient OwnedEntityCollectionC oUserPermissions;

}
// end UserRoleC
