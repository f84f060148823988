package com.galtaren.user;

import com.galtaren.exception.IncompleteTradeDataException;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Entity class for <code>UserPermission</code>.
 */
public class UserPermissionC extends NamedEntityC implements UserPermission {
    //------------------------------------------------------------------------------
    // CONSTRUCTORS
    //------------------------------------------------------------------------------

    /**
     * Blank constructor.
     */
   public UserPermissionC() {
      // no-op
   }

    /**
    * The constructor taking the userPermission name.
    *
    * @param userPermissionName The name of the user permission to be created.
    */
   protected UserPermissionC(String userPermissionName) {
      this();
      // Goes through setName so any naming rules of the superclass apply to the initial name.
      this.setName(userPermissionName);
   }

    //------------------------------------------------------------------------------
    // DATA MEMBERS
    //------------------------------------------------------------------------------

   /**
    * The userroles set for the userPermission object.
    */
   private ValueHolderInterface userRoles = new ValueHolder(new ArrayList());


    //------------------------------------------------------------------------------
    // ASSOCIATIONS
    //------------------------------------------------------------------------------

    /**
     * The classification of this userPermission.
     */
    private ValueHolderInterface classification;


    // ------------------------------------------------------------------------
    // INHERITED INTERFACE: NamedEntity
    // ------------------------------------------------------------------------

    /**
    * Sets the userPermission's short name. The userPermission short name should not have any
    * of the following characters :
    * "." (period),
    * "," (comma),
    * ":" (colon),
    * ";" (semi-colon), and
    * " " (space)
    *
    * @param aShortName The userPermission's short name.
    *
    */
   public void setShortName(String aShortName) {
      if (aShortName == null) {
         shortName = aShortName;
      } else {
         // Surrounding whitespace is trimmed before checking, so " abc " is stored as "abc"; only
         // inner spaces are rejected.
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
   //end setShortName

    //------------------------------------------------------------------------------
    // INTERFACE: Entity
    //------------------------------------------------------------------------------

   /**
    * Reset the transient variables of this object and all contained objects
    * recursively.
    */
   public void resetTransients() {
      super.resetTransients();
      // Drops the wrapper so the next getUserRoles call rebuilds it over the current holder
      // contents.
      oUserRoles = null;
   }

    //------------------------------------------------------------------------------
    // METHODS
    //------------------------------------------------------------------------------

   public boolean addMember(Principal user) {
      // Always reports success without recording the principal.
      return true;
   }


   /**
    * Adds UserRole to this object's related UserRoles.
	 * @param aUserRole the UserRole to be added
    */
  public void addUserRole(UserRole aUserRole) {
	// Null and duplicate roles are ignored. The contains check also stops endless recursion, since
	// the role calls back into addUserRole.
	if (aUserRole != null && !getUserRoles().contains(aUserRole)) {
		getUserRoles().add(aUserRole);
		aUserRole.addUserPermission(this);
	}//end if
  }//end addUserRole

	/**
	 * Remove userRole instance from UserPermission's related UserRoles.  Will also remove this instance from the UserRole side of the relationship.
     * @param	aUserRole	the UserRole to be removed
	 */
	public void removeUserRole(UserRole aUserRole) {
		// Only a role that is present is removed, so the back call from the role side ends here.
		if (aUserRole != null && getUserRoles().contains(aUserRole)) {
			getUserRoles().remove(aUserRole);
			aUserRole.removeUserPermission(this);
		}//end if
	}//end removeUserRole

	public Collection getUserRoles() {
		// The wrapper is built once over the held list and cached in a transient field, so it is
		// never serialized.
		if (oUserRoles == null) {
			oUserRoles = new OwnedEntityCollectionC(this, (Collection)userRoles.getValue(), false);
		}//end if
		return oUserRoles;
  	}//end getUserRoles

  /**the wrapper for userRoles instances */
  private transient OwnedEntityCollectionC oUserRoles;

    /**
     * Returns a description of this user permission including its name.
     */
    public String toString() {
        return "User Permission " + this.getName();
    }

   public UserPermissionClassification getClassification() {
      // The holder is created lazily, so a permission that never had a classification returns
      // null.
      return classification != null ? (UserPermissionClassification) classification.getValue() : null;
   }

   public void setClassification(UserPermissionClassification aClassification) {
      if (classification == null) {
         // The holder is made on first set, even when the value being set is null.
         classification = new ValueHolder();
      }
      classification.setValue(aClassification);
   }//end setClassification

}
// end UserPermissionC
