package com.galtaren.user;

import java.util.Collection;
import java.util.Iterator;

/**
 * Static helpers that push role and group changes down to each affected user's cached permissions.
 */
public class UserSecurityManager {

   /**
    * Updates grp with all of the users affected.
    *
    * @param grp The <code>Usergroup</code> to update.
    */
   public static void updateGroup(UserGroup grp) {
      // A null group is ignored.
      if(grp == null)
         return;
      // Go through all users of group and
      // update
      Iterator it=grp.getUsers().iterator() ;
      while(it.hasNext()) {
         updateUser((User)it.next());
      }
      //end while
   }
   //end updateGroup

   /**
    * Updates role information
    *
    * @param role The <code>Role</code> to update.
    */
   public static void updateRole(UserRole role) {
      // A null role is ignored. The update goes role, then its groups, then each group's users.
      if(role == null)
         return;
      Iterator it=role.getUserGroups().iterator() ;
      while(it.hasNext()) {
         updateGroup((UserGroup)it.next());
      }
      //end while
   }
   //end updateRole

   /**
    * Updates user information.
    *
    * @param user The <code>User</code> to update.
    */
   public static void updateUser(User user) {
      // Throws on a null user, unlike the group and role forms.
      user.resetPermissions() ;
   }
   //end updateUser

   /**
    * Updates user information.
    *
    * @param objsToUpdate A <code>collection</code> of objects to update.
    *  It can contain either <code>Role</code>, <code>Groups</code>,
    * <code>Users</code>
    */
   public static void update(Collection objsToUpdate) {
      // Elements of other types, and nulls, are skipped silently.
      Iterator it=objsToUpdate.iterator() ;
      while(it.hasNext()) {
         Object obj = it.next() ;
         if(obj instanceof User) {
            updateUser((User)obj) ;
         } else if(obj instanceof UserGroup) {
            updateGroup((UserGroup) obj) ;
         } else if(obj instanceof UserRole) {
            updateRole((UserRole) obj) ;
         }
      }
      //end while
   }
}
//end UserSecurityManager
