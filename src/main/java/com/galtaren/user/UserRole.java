package com.galtaren.user;

import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

/**
 * A role grouping user permissions, assigned to user groups.
 */
public interface UserRole extends NamedEntity {

   //------------------------------------------------------------------------------
   // METHODS
   //------------------------------------------------------------------------------

   /**
    * Get collection of UserPermission instances related this object.
    *
    * @return Collection The collection of UserPermission instances related to this object
    */
   public Collection getUserPermissions();

   /**
    * Add UserPermission to this object's related userPermissions.
    *
    * @param userPermission The userPermission to be added to the UserPermission collection.
    */
   public void addUserPermission(UserPermission userPermission);

   /**
    * Remove userPermission instance from related instances.
    *
    * @param userPermission The UserPermission instances to be removed from the collection.
    */
   public void removeUserPermission(UserPermission userPermission);

   /**
    * Get collection of UserGroup instances related this object.
    *
    * @return Collection The collection of UserGroup instances related to this object
    */
   public Collection getUserGroups();

   /**
    * Add UserGroup to this object's related userGroups.
    *
    * @param userGroup The userGroup to be added to the UserGroup collection.
    */
   public void addUserGroup(UserGroup userGroup);

   /**
    * Remove userGroup instance from related instances.
    *
    * @param userGroup The UserGroup instances to be removed from the collection.
    */
   public void removeUserGroup(UserGroup userGroup);

   /**
    * removes all the userGroups.
    */
   public void removeAllUserGroups();

   /**
    * removes a UserGroup from UserRole.
    * @param userGroup the group to be removed
    */
   public void removeUserGroupFromUserRole(UserGroup userGroup);
}
// end UserRole
