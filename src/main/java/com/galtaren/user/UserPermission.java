package com.galtaren.user;

import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

/**
 * A permission that can be granted to user roles.
 */
public interface UserPermission extends NamedEntity {

    /**
     * Get collection of UserRole instances related this object.
     *
     * @return Collection The collection of UserRole instances related to this object
     */
    public Collection getUserRoles();

    /**
     * Add UserRole to this object's related userRole instances.
     *
     * @param userRole The userRole to be added to the UserRole collection.
     */
    public void addUserRole(UserRole userRole);

    /**
     * Remove userRole instance from related instances.
     *
     * @param userRole The UserRole instances to be removed from the collection.
     */
    public void removeUserRole(UserRole userRole);
}
// end UserPermission
