package com.galtaren.user;

import com.galtaren.exception.IncompleteTradeDataException;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class implements {@link UserGroup} to represent a group of {@link User}s.
 */

public class UserGroupC extends NamedEntityC implements UserGroup {
    private ValueHolderInterface users;

    private ValueHolderInterface roles;
    
    private ValueHolderInterface classification;

    private transient OwnedEntityCollectionC oUsers;

    private transient OwnedEntityCollectionC oRoles;


    /**
     * Create a UserGroupC using default values.
     */
    public UserGroupC() {
        // Both collections start empty and non-null, so the lazy getters always have a collection
        // to wrap even before the group is persisted.
        this.users = new ValueHolder(new ArrayList());
        this.roles = new ValueHolder(new ArrayList());
        // The classification holder starts empty, so getClassification returns null until a value
        // is set.
        this.classification = new ValueHolder();
    }

    /**
     * Create a UserGroupC using the given name.
     * 
     * @param userGroupName The name of the UserGroupC to construct
     */
    protected UserGroupC(String userGroupName) {
        this();
        setName(userGroupName);
    }

    /** 
     * {@inheritDoc}
     */
    public void setShortName(String aShortName){
        // A null short name is stored as is and skips the character check.
        if (aShortName == null) {
            super.shortName = aShortName;
        } else {
            // Leading and trailing blanks are trimmed first, so only inner spaces are rejected.
            aShortName = aShortName.trim();
            String delimiters = ".,;: ";
            //check for invalid characters
            for (int i=0; i<delimiters.length(); i++) {
              if ( aShortName.indexOf( delimiters.charAt(i) ) >= 0 ) {
                String errorMessage =
                "The short name you entered contains invalid characters.  Please enter a short name that does not contain the following characters: \".\" (period), \",\" (comma), \":\" (colon), \";\" (semi-colon), and \" \" (space)";
                throw new IncompleteTradeDataException(errorMessage);
              }
            }
            super.shortName = aShortName;
        }
        // The cached qualified name and display string derive from the short name, so they are
        // cleared and rebuilt on next use.
        super.fullyQualifiedName = null;
        super.toString = null;
    }

    /**
     * Resets transient members and affected members.
     */

    public void resetTransients() {
        // The wrappers are dropped so the next getUsers or getUserRoles call rewraps whatever
        // collection the value holders hold now.
        super.resetTransients();
        oUsers = null;
        oRoles = null;
        UserSecurityManager.updateGroup(this);
    }

    /**
     * Add the specified user to the group.
     * 
     * @param user the specified user
     * @return true if the user was successfully added, false if the principal is not a user or if the user is
     *         already a member of the group
     */
    public boolean addMember(Principal user) {
        if (user instanceof User) {
            // A duplicate returns false here, whereas addUser silently ignores it.
            if (getUsers().contains((User) user)) {
                return false;
            }
            addUser((User) user);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add the specified user to the group. If the user is already in the group, then do nothing.
     * 
     * @param aUser the specified user
     */
    public void addUser(User aUser) {
        if (aUser != null && !getUsers().contains(aUser)) {
            getUsers().add(aUser);
            // The back-reference is set on the user after the group side is updated, so both ends
            // of the membership stay in step.
            aUser.addUserGroup(this);
        }
    }

    /**
     * Add the given user role to the group.
     * 
     * @param aUserRole the user role to add
     */
    public void addUserRole(UserRole aUserRole) {
        if (aUserRole != null && !getUserRoles().contains(aUserRole)) {
            getUserRoles().add(aUserRole);
            // Both sides of the role link are updated, mirroring addUser.
            aUserRole.addUserGroup(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Collection getUserRoles() {
        if (oRoles == null) {
            // The wrapper is cached in a transient field and rebuilt after resetTransients.
            oRoles = new OwnedEntityCollectionC(this, (Collection) roles.getValue(), false);
        }
        return oRoles;
    }

    /**
     * {@inheritDoc}
     */
    public Collection getUsers() {
        if (oUsers == null) {
            oUsers = new OwnedEntityCollectionC(this, (Collection) users.getValue(), false);
        }
        return oUsers;
    }

    /**
     * Returns a hash code value for the user group.
     * 
     * @return a hash code value for this object
     */
    public int hashCode() {
        // The hash depends only on the name, so renaming a group held in a hashed collection makes
        // it unfindable there.
        return (getName().hashCode());
    }

    /**
     * Returns true if the passed user is a member of the group.
     * 
     * @param member the user whose membership is to be checked
     * @return true if the user is a member, false if the user is not a member
     */
    public boolean isMember(Principal member) {
        if (member instanceof User) {
            return getUsers().contains(member);
        } else {
            return false;
        }
    }

    /**
     * Returns an enumeration of the members in the group.
     * 
     * @return an enumeration of the group members
     */
    public Enumeration members() {
        return Collections.enumeration(getUsers());
    }

    /**
     * Remove the specified user from the group.
     * 
     * @param user the specified user
     * @return true if the user was successfully removed, false if the user is not a member of the group
     */
    public boolean removeMember(Principal user) {
        // Non-User principals and non-members both yield false without touching the collection.
        if (user instanceof User && getUsers().contains(user)) {
            removeUser((User) user);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Remove the specified user from the group. If the user is not a member of the group then do nothing.
     * 
     * @param aUser the specified user
     */
    public void removeUser(User aUser) {
        if (aUser != null && getUsers().contains(aUser)) {
            getUsers().remove(aUser);
            // The user's own group list is updated after removal so the link is cleared on both
            // ends.
            aUser.removeUserGroup(this);
        }
    }

    /**
     * Remove the given user role from the group.
     * 
     * @param aUserRole the user role to remove
     */
    public void removeUserRole(UserRole aUserRole) {
        if (aUserRole != null && getUserRoles().contains(aUserRole)) {
            getUserRoles().remove(aUserRole);
            aUserRole.removeUserGroup(this);
        }
    }

    /**
     * Get a user-comprehensible printable version of this entity.
     * 
     * @return "User Group " followed by the name of the entity
     */
    public String toString() {
        return "User Group " + getName();
    }

    /**
     * Removes all user roles from the User Group.
     */
    public void removeAllUserRoles() {
            // This clears the raw collection directly, bypassing the wrapper, and does not call
            // removeUserGroup on each role, so roles keep their link to this group.
            Collection userRoles = (Collection) roles.getValue();
            userRoles.clear();
    }

    /**
     * Removes the UserRole from the User Group.
     * 
     * @param aUserRole The UserRole to remove
     */
    public void removeUserRoleFromUserGroup(UserRole aUserRole) {
        if (aUserRole != null) {
            // Unlike removeUserRole, this removes from the raw collection only and leaves the
            // role's side of the link untouched.
            Collection userRoles = (Collection) roles.getValue();
            userRoles.remove(aUserRole);
        }
    }

    /** 
     * {@inheritDoc} 
     */
    protected boolean supportsCustomFieldFeature() { return true; }

    /** 
     * {@inheritDoc} 
     */
    public CustomField newCustomField(String aKey, Object aValue) { 
        // Custom fields for groups are made through the factory so they get the group-specific
        // field type.
        return UserFactory.newUserGroupCustomField(aKey, aValue); 
    }

    /**
     * {@inheritDoc} 
     */
    public UserPermissionClassification getClassification() {
        return (UserPermissionClassification) classification.getValue(); 
    }

    /**
     * {@inheritDoc} 
     */
    public void setClassification(UserPermissionClassification classification) {
        this.classification.setValue(classification);
    }

}
