package com.galtaren.user;

import com.galtaren.persistence.NamedEntity;

import java.security.Principal;
import java.util.Collection;

/**
 * Defines a User Group construct to manage roles and permissions
 * independent of its users. Ideally a role or a permission represents a
 * feature/component or a set of features/components of the application. A User
 * Group is a collection of roles and permissions. A User can be associated with
 * multiple groups.
 */
public interface UserGroup extends NamedEntity, Principal {
  /*
   * Associate a user to this group.
   */
  public void addUser(User aUserObj);

  /*
   * Associates a user role to this group.
   */
  public void addUserRole(UserRole aUserRole);

  /*
   * Returns the user roles explicitly added to this group. Note that the users
   * of this group inherit user roles of this group. All role use determination
   * involving a aggregation of roles must use user.getUserRoles().
   */
  public Collection getUserRoles();

  /*
   * Returns users associated with this group.
   */
  public Collection getUsers();

  /*
   * Disassociates a user from this group.
   */
  public void removeUser(User user);

  /*
   * Disassociates a user role from this group.
   */
  public void removeUserRole(UserRole aUserRole);

  /*
   * Removes all UserRole associations with UserGroup.
   */
  public void removeAllUserRoles();

  /*
   * Removes a user role from this group.
   */
  public void removeUserRoleFromUserGroup(UserRole aUserRole);

	/**
	 * Gets the reference to associated classification value.
	 */
  public UserPermissionClassification getClassification();

	/**
	 * Sets the reference to associated classification value.
	 */
  public void setClassification(UserPermissionClassification aClassification);


}
