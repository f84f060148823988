package com.galtaren.user;

import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/** 
 * Entity class for <code>UserMessage</code>.
 */
public class UserMessageC extends EntityC implements UserMessage {

    //--------------------------------------------------------------------------
    // DATA MEMBERS
    //--------------------------------------------------------------------------

    /**
    * The contact associated with the message.
    */
    protected ValueHolderInterface contact = new ValueHolder();

	/** 
	 * The user associated with the message.
	 */
    protected ValueHolderInterface user = new ValueHolder();

    /** 
     * text of the message . 
     */
    protected String text = null;

    /**
    * EntityReference to the entity to which this message is a response.
    */
    protected EntityReference crossReference;

    //--------------------------------------------------------------------------
    // INTERFACE: UserMessage
    //--------------------------------------------------------------------------

	/** 
     * Get the contact associated with the message.
     * 
     * @return The contact associated with the message.
	 */
	public Contact getContact() {
	   // Resolves the value holder on each call; returns null when no contact has been set.
	   return (Contact)this.contact.getValue();
    }

    /** 
     * Set the contact associated with the message.
     * 
     * @param aContact The contact associated with the message.
	 */
    public void setContact(Contact aContact) {
        	   // Replaces the held value in place, so the holder object itself is never swapped
        	   // out.
        	   this.contact.setValue(aContact);
    }

 	/** 
     * Get the user associated with the message.
     *  
     * @return The user associated with the message.
	 */
	public User getUser() {
	   return (User)this.user.getValue();
    }

    /** 
     * Set the user associated with the message.
     * 
     * @param aUser The user associated with the message.
	 */
    public void setUser(User aUser) {
        	   this.user.setValue(aUser);
    }

    /** 
     * Get the text of the message.
     *  
     * @return The text of the message.
     */
    public String getText() {
        return text;
    }

    /** 
     * Set the text of the message.  
     */
    public void setText(String data) {
         this.text = data;
    }

	/**
	 * Gets the object to which this <code>UserMessage</code> is a response.
     * 
	 * @return The object to which this <code>UserMessage</code> is a response.
	 */
	public Entity getCrossReference() {
		// A message with no cross reference reports null rather than failing.
		return ((crossReference == null) ? null : crossReference.getEntity());
	}
	
	/**
	 * Sets the object to which this <code>UserMessage</code> is a response.
     * 
	 * @param aEntity The object to which this <code>UserMessage</code> is a response.
	 */
	public void setCrossReference(Entity aEntity) {
		// The reference object is created lazily, so a message that never gets a cross reference
		// carries none.
		if (crossReference == null) {
			if (aEntity == null) {
				// Clearing a reference that was never set is a no-op; no empty reference is
				// created just to hold null.
				return;
			}
			// Once created, the reference is kept and later set calls, including null, only change
			// its entity.
			crossReference = MessageFactory.newEntityReference();
		}
		//end if
		crossReference.setEntity(aEntity);
	}

    //--------------------------------------------------------------------------
    // HOOKS: override these hooks
    //--------------------------------------------------------------------------

   /**
    * Hook method to override to disable/enable the customFieldFeature.
    */
   protected boolean supportsCustomFieldFeature(){
       // Returning true turns on custom fields for messages; subclasses may override to turn them
       // off.
       return true;
   }

   /**
    * Override this method to return a specialized custom field
    */
   public CustomField newCustomField(String aKey, Object aValue){
       // Custom fields of messages are always built as the user message kind via the factory.
       return UserFactory.newUserMessageCustomField(aKey, aValue);
   }



}
// end UserMessageC
