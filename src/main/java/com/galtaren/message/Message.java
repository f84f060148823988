package com.galtaren.message;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Messages are Serializable, so every field of an implementation, including maps, errors and child
 * messages, must be serializable too.
 */
public interface Message extends Serializable {
  /** Returns the sender of the message
    */
  User getSender();

  /** Sets the sender for the message
    */
  void setSender( User sender );
  
    /**
     * The event object; getEventName is its string form.
     */
    MessageEvent getEvent();
    
  String getEventName();

  /** Sets the message event
    * @param event is an instance of MessageEvent
    */
  void setEvent( MessageEvent event );

  /** Sets the event name string
	  *  @param eventName identifies the event
	  */
  void setEventName( String eventName );

  /** Returns the message topic
    */   
  String getTopic();

 /** Sets the message topic
	* @param topic is a string representing the topic
	*/
  void setTopic( String topic );

/** Returns the MessageStatus
  */
  MessageStatus getStatus();
  
  String getStatusName();
  
  /** Sets the message status
    * @param status is an instance of MessageStatus
    */
  void setStatus( MessageStatus status );  
  
  /** Sets the message status name
    * @param statusName indicates message status
    */
  void setStatusName( String statusName );

  /** Returns the date and time of the message
    */
  IdcDateTime getDateTime();

  /** Sets the date and time for the message
    * @param dateTime is an instance of IdcDateTime
    */
  void setDateTime( IdcDateTime dateTime );

  /** Returns the unique identifier of the message
    */
  long getId();

  /** Sets the message id
    * @param id is the message id
    */
  void setId( long id );

  /** Returns the note string for this message
    */
  String getNote();

  /** Sets the note string for this message
    */
  void setNote( String note );

  /** Gets the map object for the message
    */
  Map getMap();

  /** Sets the map object for the message
    */
  void setMap( Map map );

  /** Gets the collection of child messages
    */
  List getMessages();

  /** Sets the messages
    */
  void setMessages( List messages );

  /** Adds a child message
    */
  void addMessage( Message message );

  /** Gets the Entity reference from the from channel at the sender
    */
  Entity getFromChannel();
  
  /**
   * From, To and ReplyTo are companions to the matching Channel accessors.
   */
  Entity getFrom();

  /** Sets the from entity reference (should correspond to a channel at the sender)
    */
  void setFromChannel( Entity fromChannel );
  
  void setFrom( Entity from );  
  
  
  /** Gets the Entity reference from the to channel at the sender
    */
  Entity getToChannel();
  
  Entity getTo();

  /** Sets the to entity reference (should correspond to a channel at the sender)
    */
  void setToChannel( Entity toChannel );
  
  void setTo( Entity to );  
  
  /** Gets the Entity reference from the replyTo channel at the sender
    */
  Entity getReplyToChannel();
  
  Entity getReplyTo();

  /** Sets the replyTo entity reference (should correspond to a channel at the sender)
      */
  void setReplyToChannel( Entity replyToChannel );
  
  void setReplyTo( Entity replyTo );  
  

  /** Creates the ReplyTo object from the From object of the passed in message.  Also, adds the
      message as a child to this message.  This method is used in creating responses to the
      received message.
      */
  void createReplyTo( Message message );

  /**
   * Free-form named values carried with the message.
   */
  Object getProperty( String name );

  void setProperty( String name, Object value );

  /**
   * Collected ErrorMessage entries; the addError overloads add to this collection.
   */
  Collection getErrors();

  void clearErrors();

  void setErrors( Collection errors );

  void setError( String key, Object value );

  Object getError( String key );

  void addErrors( Collection errors );

  void addError( ErrorMessage error );


  /**
   * The exception overloads build an ErrorMessage from the exception.
   */
  void addError( IdcException exception );

  void addError( IdcRuntimeException exception );

  void addError( Exception exception );

  /**
   * Adds an error with a resource key and MessageFormat parameters.
   */
  void addError( String key, Object[] parameters );

  /**
   * Convenience forms of addError(String, Object[]) with up to four parameters.
   */
  void addError( String key );
  void addError( String key, Object param1 );
  void addError( String key, Object param1, Object param2 );
  void addError( String key, Object param1, Object param2, Object param3 );
  void addError( String key, Object param1, Object param2, Object param3, Object param4 );


  /** Description: Gets the password
    * @return the password
    */
  String getPassword();

  /** Description: sets the password
    * @param password
    */
  void setPassword( String password );
  
  /** Description: Gets the message string reference of this message
    * @return the reference string
    */  
  String getReferenceId();
  
  /** Description: Sets the message string reference of this message
	* @param referenceId the reference string
	*/  
  void setReferenceId(String referenceId);
  
  /** Description: private ID for this message
	* @return the message id
	*/  
  long getMessageId();
  
  /** Description: private ID for this message
	* @param messageId the message id
	*/  
  void setMessageId( long messageId );

 /** Description: public id for this message
  * @return the string
  */   
  String getMessageID();
  
  /** Description: public id for this message
    * @param messageId the string
    */    
  void setMessageID(String messageId);
  
  /**
   * The reply built for this message, if any.
   */
  Message getReplyMessage();
  
  void setReplyMessage( Message replyMessage );
    
}
