package com.galtaren.message;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;
import com.galtaren.util.PropertyComparatorC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Concrete Message class.
 */
public class MessageC implements Message {

    /**
     * Once true, getId never regenerates the id; setId sets this too, so an explicit id of zero is
     * kept rather than replaced by a timestamp.
     */
    private boolean hasId = false;
    private long id;
    private String messageID;
    private IdcDateTime dateTime = null;
    private String note = null;
    private Map map = null;
    private ObjectReference fromChannel;
    private ObjectReference replyToChannel;
    private ObjectReference toChannel;
    private ObjectReference sender;
    private List messages = null;
    private MessageEvent event = null;
    private MessageStatus status = null;
    private String topic;
    private Collection errors;
    private String password;
    private String referenceId;
    private Message replyMessage;
    
    /**
     * Shared by all instances and subclasses and logged under the Message category rather than the
     * concrete class name.
     */
    protected static transient Log log = LogFactory.getLog("com.galtaren.message.Message");
    
    public MessageC() {
    }

    /**
     * Retrieve the sender.
     * @return the sender.
     */
    public User getSender() {
        if (sender == null) {
            return null;
        }
        return (User) sender.getObject();
    }

    /**
     * Set the sender.
     * @param newSender the sender.
     */
    public void setSender(User newSender) {
        // A null sender with no existing reference creates nothing, so a never-set sender stays a
        // null reference.
        if (newSender == null && sender == null) {
            return;
        }
        if (sender == null) {
            sender = MessageFactory.newEntityReference();
        }
        if (log.isDebugEnabled()) {
            log.debug("MessageC: setting sender to " + newSender);
        }
        // An existing reference is reused, so clearing the sender keeps the reference object and
        // only nulls what it points to.
        sender.setObject(newSender);
    }

    /**
     * Retrieve the event type. Typically:<BR>
     * <BR>&nbsp;<B>Client</B> CONSTANT(CM:send) like CM:create, CHAT:msg<BR>
     * <BR>&nbsp;<B>Workflow</B> CONSTANT(WF:event) like WF:assign, WF:complete, WF:create<BR>
     * <BR>&nbsp;<B>Persistence</B> CONSTANT(DB:event) like DB:indicateInterest, DB:read, DB:create<BR>
     * <BR>
     * @return the event type.
     */
    public MessageEvent getEvent() {
        return event;
    }

    /**
     * Retrieve the event name.
     * @return the event name.
     */
    public String getEventName() {
        if (event != null) {
            return event.getName();
        }
        return null;
    }

    /**
     * Set the event name.
     * @param name the event name.
     */
    public void setEventName(String name) {
        setEvent(MessageFactory.newMessageEvent(name));
    }

    /**
     * Set the event type.
     * @param newEvent the event type.
     */
    public void setEvent(MessageEvent newEvent) {
        event = newEvent;
    }

    /**
     * Retrieve the Status type. Typically:<BR>
     * <BR>&nbsp;<B>Client</B> CONSTANT(CM:MesssageStatus) like CM:accept, CM:reject<BR>
     * <BR>&nbsp;<B>Workflow</B> CONSTANT(WF:MesssageStatus) like WF:assigned, WF:claimedBack<BR>
     * <BR>&nbsp;<B>Persistence</B> CONSTANT(DB:MesssageStatus) like DB:new, DB:updated<BR>
     * <BR>
     * @return the Status type.
     */
    public MessageStatus getStatus() {
        return status;
    }

    /**
     * Retrieve the status name.
     * @return the status.
     */
    public String getStatusName() {
        if (status != null) {
            return status.getName();
        }
        return null;
    }

    /**
     * Set the status type.
     * @param newStatus the status type.
     */
    public void setStatus(MessageStatus newStatus) {
        status = newStatus;
    }

    /**
     * Set the status name.
     * @param name the status name.
     */
    public void setStatusName(String name) {
        setStatus(MessageFactory.newMessageStatus(name));
    }

    /**
     * Retrieve the topic.
     * @return the topic.
     */
    public String getTopic() {
        return topic;
    }

    /**
     * Set the topic name. Typically:<BR>
     * <BR>&nbsp;<B>Client</B> instrument name like IBM, MSFT, CAD<BR>
     * <BR>&nbsp;<B>Workflow</B> class name like com.galtaren.finance.interest.Interest<BR>
     * <BR>&nbsp;<B>Persistence</B> class name like com.galtaren.finance.tradesystem.TradingUnit<BR>
     * <BR>
     * @param name the topic name.
     */
    public void setTopic(String name) {
        topic = name;
    }

    /**
     * Retrieve the dateTime.
     * @return the dateTime.
     */
    public IdcDateTime getDateTime() {
        return dateTime;
    }

    /**
     * Set the dateTime.
     * @param newDateTime the dateTime.
     */
    public void setDateTime(IdcDateTime newDateTime) {
        dateTime = newDateTime;
    }

    /**
     * Retrieve a named property.
     * @param key the property name
     * @return the property.
     */
    public Object getProperty(String key) {
        return getMap().get(key);
    }

    /**
     * Set a named property.
     * @param key the property name
     * @param value the property value.
     */
    public void setProperty(String key, Object value) {
        getMap().put(key, value);
    }

    /**
     * Retrieve the id.
     * @return the id.
     */
    public long getId() {
        // Lazily assigns the current time in milliseconds the first time the id is read, so two
        // messages first read in the same millisecond get the same id.
        if (!hasId) {
            id = System.currentTimeMillis();
            hasId = true;
        }
        return id;
    }

    /**
     * Set the id.
     * @param newId the id.
     */
    public void setId(long newId) {
        id = newId;
        hasId = true;
    }

    /**
     * Retrieve the note.
     * @return the note.
     */
    public String getNote() {
        return note;
    }

    /**
     * Set the note.
     * @param newNote the note.
     */
    public void setNote(String newNote) {
        // Blank or whitespace-only notes are stored as null, for example "  " becomes null and "
        // hi " becomes "hi".
        note = trim(newNote);
    }

    /**
     * Retrieve the general purpose map.
     * @return the map.
     */
    public Map getMap() {
        // Created on first access, so getProperty and setProperty never see a null map unless
        // setMap(null) was called, after which the next call recreates it.
        if (null == map) {
            map = new HashMap();
        }
        return map;
    }

   /**
     * Set the general purpose map.
     * @param newMap the map.
     */
    public void setMap(Map newMap) {
        // The given map is kept as is and not copied, so later changes by the caller show through.
        map = newMap;
    }

    /**
     * Retrieve the list of messages within this message.
     * @return the messages.
     */
    public List getMessages() {
        return messages;
    }

    /**
     * Set the list of messages within this message.
     * @param newMessages the messages.
     */
    public void setMessages(List newMessages) {
        if (newMessages != null) {
            // Copies the list so later changes to the caller's list do not affect this message.
            messages = new ArrayList(newMessages.size());
            messages.addAll(newMessages);
        } else {
            messages = null;
        }
    }

    /**
     * Add a message within this message.
     * @param newMessage the message to add.
     */
    public void addMessage(Message newMessage) {
        // Null messages are ignored, and the list is only created when the first real message
        // arrives.
        if (newMessage != null) {
            if (messages == null) {
                messages = new ArrayList(1);
            }
            messages.add(newMessage);
        }
    }

    /**
     * Retrieve the "from" entity.
     * @return the "from" channel name.
     */
    public Entity getFrom() {
        return getFromChannel();
    }

    /**
     * Retrieve the "from" entity reference.
     * @return the "from" channel name reference.
     */
    public ObjectReference getFromReference() {
        return getFromChannelReference();
    }

    /**
     * Retrieve the "from" channel.
     * @return the "from" channel name.
     */
    public Entity getFromChannel() {
        if (fromChannel != null) {
            return (Entity) fromChannel.getObject();
        }
        return null;
    }

    /**
     * Set the from entity.
     * @param entity the "from" entity.
     */
    public void setFromChannel(Entity entity) {
        if (entity == null && fromChannel == null) {
            return;
        }
        if (fromChannel == null) {
            fromChannel = MessageFactory.newEntityReference();
        }
        fromChannel.setObject(entity);
    }

    /**
     * Set the from entity.
     * @param entity the "from" entity.
     */
    public void setFrom(Entity entity) {
        setFromChannel(entity);
    }

    /**
     * Retrieve the "to" channel name.
     * @return the "to" channel name.
     */
    public Entity getTo() {
        return getToChannel();
    }

    /**
     * Retrieve the "to" channel name reference.
     * @return the "to" channel name reference.
     */
    public ObjectReference getToReference() {
        return getToChannelReference();
    }

    /**
     * Retrieve the "to" channel name.
     * @return the "to" channel name.
     */
    public Entity getToChannel() {
        if (toChannel != null) {
            return (Entity) toChannel.getObject();
        }
        return null;
    }

    /**
     * Set the "to" channel name.
     * @param entity the "to" channel name.
     */
    public void setToChannel(Entity entity) {
        if (entity == null && toChannel == null) {
            return;
        }
        if (toChannel == null) {
            toChannel = MessageFactory.newEntityReference();
        }
        toChannel.setObject(entity);
    }

    /**
     * Set the "to" entity.
     * @param entity the "to" entity.
     */
    public void setTo(Entity entity) {
        setToChannel(entity);
    }

    /**
     * Retrieve the "replyTo" channel name.
     * @return the "replyTo" channel name.
     */
    public Entity getReplyTo() {
        return getReplyToChannel();
    }

    /**
     * Retrieve the "replyTo" channel name reference.
     * @return the "replyTo" channel name reference.
     */
    public ObjectReference getReplyToReference() {
        return getReplyToChannelReference();
    }

    /**
     * Retrieve the "replyTo" channel name.
     * @return the "replyTo" channel name.
     */
    public Entity getReplyToChannel() {
        if (replyToChannel != null) {
            return (Entity) replyToChannel.getObject();
        }
        return null;
    }

    /**
     * Set the "replyTo" channel name.
     * @param entity the "replyTo" channel name.
     */
    public void setReplyToChannel(Entity entity) {
        if (entity == null && replyToChannel == null) {
            return;
        }
        if (replyToChannel == null) {
            replyToChannel = MessageFactory.newEntityReference();
        }
        replyToChannel.setObject(entity);
    }

    /**
     * Set the "replyTo" entity.
     * @param entity the "replyTo" entity.
     */
    public void setReplyTo(Entity entity) {
        setReplyToChannel(entity);
    }
     
    /**
     * Initialise reply message.
     * @param reply the reply message to initialise
     */
    public void createReplyTo(Message reply) {
    	// The reply's to channel falls back to this message's from channel when no replyTo channel
    	// is set.
    	reply.setDateTime(DateTimeFactory.newDateTime());
    	reply.setReferenceId(getReferenceId());
    	reply.setFromChannel(getToChannel());
    	if(getReplyToChannel() != null)
    		reply.setToChannel(getReplyToChannel());
    	else
    		reply.setToChannel(getFromChannel());
    	
    }
    
    /**
     * Utility to trim a string and return null if empty.
     */
    protected String trim(
            String in)
    {
        String out = null;
        if (null != in) {
            out = in.trim();
            if (0 == out.length()) {
                out = null;
            }
        }
        return out;
    }

    /**
     * The errors, if any. Null if none.
     * @return the errors within this message.
     */
    public Collection getErrors() {
        return errors;
    }

    /**
     * Resets the errors to null.
     */
    public void clearErrors() {
        errors = null;
    }

    /**
     * Set the error list for this message.
     * @param errs the errors for this message.
     */
    public void setErrors(Collection errs) {
        // Null resets to an empty list, unlike clearErrors, which leaves errors null.
        if (errs == null) {
            errors = new ArrayList();
        } else {
            errors = new ArrayList(errs);
        }
        // Keeps errors ordered by severity; the false flag is passed as is to PropertyComparatorC.
        Collections.sort((List) errors, new PropertyComparatorC("severity", false));
    }

    /**
     * Add all the error/exceptions to this message.
     * @param errs the errors exceptions for this message.
     */
    public void addErrors(Collection errs) {
        // Exceptions go through addError, which wraps and re-sorts; other entries are appended
        // without re-sorting by severity.
        if (errs == null) {
            return;
        }
        if (errors == null) {
            errors = new ArrayList(errs.size());
        }
        Iterator it = new ArrayList(errs).iterator();
        while (it.hasNext()) {
            Object err = it.next();
            if (err instanceof Exception) {
                addError((Exception) err);
            } else {
                errors.add(err);
            }
        }
    }

    /**
     * Add this error to this message.
     * @param error object to add.
     */
    public void addError(ErrorMessage error) {
        if (errors == null) {
            errors = new ArrayList();
        }
        errors.add(error);
        Collections.sort((List) errors, new PropertyComparatorC("severity", false));
    }

    /**
     * Add this exception to this message.
     * @param exception exception to add.
     */
    public void addError(Exception exception) {
        if (exception instanceof IdcException) {
            addError((IdcException) exception);
        } else if (exception instanceof IdcRuntimeException) {
            addError((IdcRuntimeException) exception);
        } else {
            // Any other exception is wrapped in an IdcException so it goes through the same
            // ErrorMessage path.
            addError(new IdcException(exception));
        }
    }

    /**
     * Add this IdcException to this message.
     * @param exception exception to add.
     */
    public void addError(IdcException exception) {
        ErrorMessage msg = MessageFactory.newErrorMessage();
        msg.setException(exception);
        addError(msg);
    }

    /**
     * Add this IdcRuntimeException to this message.
     * @param exception exception to add.
     */
    public void addError(IdcRuntimeException exception) {
        ErrorMessage msg = MessageFactory.newErrorMessage();
        msg.setException(exception);
        addError(msg);
    }

    /**
     * Add this error with parameters to this message.
     * 
     * @param errorCode error code to add.
     * @param parameters error parameters.
     */
    public void addError(String errorCode, Object[] parameters) {
        ErrorMessage msg = MessageFactory.newErrorMessage();
        msg.setCode(errorCode);
        msg.setParameters(parameters);
        addError(msg);
    }

    /**
     * Add this error to this message.
     * 
     * @param errorCode error code to add.
     */
    public void addError(String errorCode) {
        // An empty array rather than null, so the error always carries a parameter array.
        Object[] parameters = new Object[0];
        addError(errorCode, parameters);
    }

    /**
     * Add this error to this message.
     * 
     * @param errorCode error code to add.
     * @param arg1 first parameter.
     */
    public void addError(String errorCode, Object arg1) {
        Object[] parameters = new Object[] { arg1 };
        addError(errorCode, parameters);
    }

    /**
     * Add this error to this message.
     * 
     * @param errorCode error code to add.
     * @param arg1 first parameter.
     * @param arg2 second parameter.
     */
    public void addError(String errorCode, Object arg1, Object arg2) {
        Object[] parameters = new Object[] { arg1, arg2 };
        addError(errorCode, parameters);
    }

    /**
     * Add this error to this message.
     * 
     * @param errorCode error code to add.
     * @param arg1 first parameter.
     * @param arg2 second parameter.
     * @param arg3 third parameter.
     */
    public void addError(String errorCode, Object arg1, Object arg2, Object arg3) {
        Object[] parameters = new Object[] { arg1, arg2, arg3 };
        addError(errorCode, parameters);
    }

    /**
     * Add this error to this message.
     * 
     * @param errorCode error code to add.
     * @param arg1 first parameter.
     * @param arg2 second parameter.
     * @param arg3 third parameter.
     * @param arg4 fourth parameter.
     */
    public void addError(String errorCode, Object arg1, Object arg2, Object arg3, Object arg4) {
        Object[] parameters = new Object[] { arg1, arg2, arg3, arg4 };
        addError(errorCode, parameters);
    }

    /**
     * Set the error named by errorCode.
     *
     * @param errorCode error code to add.
     * @param error the error to add, Exception or ErrorMessage. If null, then just the error code.
     */
    public void setError(String errorCode, Object error) {
        // An error that is neither an ErrorMessage nor an Exception is silently ignored.
        if (error == null) {
            addError(errorCode);
        } else if (error instanceof ErrorMessage) {
            addError((ErrorMessage) error);
        } else if (error instanceof Exception) {
            addError((Exception) error);
        }
    }

    /**
     * Retrieve the given errorCode from the error collection.
     *
     * @param errorCode the error to retrieve.
     * @return the ErrorMessage object for the errorCode. Null if not found.
     */
    public Object getError(String errorCode) {
        if (getErrors() == null) {
            return null;
        }
        Iterator it = getErrors().iterator();
        while (it.hasNext()) {
            ErrorMessage err = (ErrorMessage) it.next();
            // Returns the first match, so with duplicate codes the most severe one found by the
            // sort order wins.
            if (err.getErrorCode().equals(errorCode)) {
                return err;
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.galtaren.message.Message#getPassword()
     */
	public String getPassword() {
		return password;
	}

    /* (non-Javadoc)
     * @see com.galtaren.message.Message#setPassword(java.lang.String)
     */
	public void setPassword(String pwd) {
		password = pwd;
	}

    /* (non-Javadoc)
     * @see com.galtaren.message.Message#getReferenceId()
     */
	public String getReferenceId() {
		return referenceId;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.message.Message#setReferenceId(java.lang.String)
	 */
	public void setReferenceId(String rid) {
		referenceId = rid;
	}
	
    /* (non-Javadoc)
     * @see com.galtaren.message.Message#getMessageId()
     */
	public long getMessageId() {
		return getId();
	}

    /* (non-Javadoc)
     * @see com.galtaren.message.Message#setMessageId(long)
     */
	public void setMessageId(long mId) {
		setId(mId);
	}

    /* (non-Javadoc)
     * @see com.galtaren.message.Message#getMessageID()
     */
	public String getMessageID() {
		// Falls back to the numeric id, which may generate a timestamp id as a side effect of
		// getId.
		return messageID != null ? messageID : String.valueOf(getMessageId());
	}

    /* (non-Javadoc)
     * @see com.galtaren.message.Message#setMessageID(java.lang.String)
     */
	public void setMessageID(String id) {
		// Blank ids are stored as null so the numeric fallback applies; other ids are trimmed.
		messageID = id != null && id.trim().length() > 0 ? id.trim() : null;
	}

	public ObjectReference getSenderReference() {
		return sender;
	}

	public void setSenderReference(ObjectReference user) {
		sender = user;
	}

	public ObjectReference getToChannelReference() {
		return toChannel;
	}

	public void setToChannelReference(ObjectReference ref) {
		toChannel = ref;
	}

	public ObjectReference getFromChannelReference() {
		return fromChannel;
	}

	public void setFromChannelReference(ObjectReference ref) {
		fromChannel = ref;
	}

	public ObjectReference getReplyToChannelReference() {
		return replyToChannel;
	}

	public void setReplyToChannelReference(ObjectReference ref) {
		replyToChannel = ref;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.message.Message#getReplyMessage()
	 */
	public Message getReplyMessage() {
		return replyMessage;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.message.Message#setReplyMessage(com.galtaren.message.Message)
	 */
	public void setReplyMessage(Message msg) {
		replyMessage = msg;
	}
	
	/**
	 * Append key and value pair into StringBuilder.
	 * @param text StringBuilder to append to.
	 * @param key Key of value to append.
	 * @param value Value to append.
	 */
    protected void append(StringBuilder text, String key, Object value) {
        if (text != null && value != null) {
            text.append(key).append(value);
        }
    }

    /**
     * Echo important message fields to a string.
     * @return the message as a String.
     */
    public String toString() {
        // Starts with the default Object text, followed by only the fields that are non-null.
        StringBuilder text = new StringBuilder(300).append(super.toString());
        text.append("\n\tid       = ").append(getId());
        if (messageID != null) {
        	text.append("\n\tID       = ").append(messageID);
        }
        append(text, "\n\tevent    = ", getEventName());
        append(text, "\n\ttopic    = ", getTopic());
        append(text, "\n\tstatus   = ", getStatusName());
        append(text, "\n\tsender   = ", getSender());
        append(text, "\n\tfrom     = ", getFrom());
        append(text, "\n\tto       = ", getTo());
        append(text, "\n\treplyTo  = ", getReplyTo());
        append(text, "\n\tdateTime = ", getDateTime());
        append(text, "\n\tnote     = ", getNote());
        return text.toString();
    }
}
