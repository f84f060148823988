/*
 * Inserts one entity whose XML, acting user, action and type are fixed at construction; the
 * incoming message is not read and is returned unchanged. Only the ADD action does work: it makes
 * the user's session context current, converts the XML to an Entity and commits it in a new
 * transaction. Every failure is logged and swallowed, so callers never get an exception from this
 * path.
 */
package com.galtaren.persistence;

import com.galtaren.audit.AuditEvent;
import com.galtaren.exception.IdcException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.xml.XMLConvertor;
import com.galtaren.xml.XMLConvertorFactory;

import java.io.StringReader;
import java.util.Collection;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Message handler that inserts an entity received as XML.
 **/  
public class EntityServiceMessageHandlerC implements MessageHandler
{
	private Log log = LogFactory.getLog(getClass());		
	
	/**
	 * Constants
	 **/
	public static final String ENTITY_ACTION = "ACTION";
	public static final String ENTITY_TYPE = "TYPE";
	public static final String USER_NAME = "USER"; 

	/**
	 * Local fields
	 **/
	private String action;
	private String type;
	private String user;
	private String xml;
    /**
     * May be null; these classes are marked read-only in the unit of work only when the decoded
     * entity is an AuditEvent.
     */
    private Collection<Class> readOnlyClasses;
	

	/**
	 * Make constructor private because it requires parameters.
	 **/
	private EntityServiceMessageHandlerC()
	{
		
	}
	
	public EntityServiceMessageHandlerC(String anAction, String aType, String anUser, String anXml, Collection<Class> roClasses)
	{
		this();
		
		
		this.action = anAction;
		this.type = aType;
		this.user = anUser;
		this.xml = anXml;
        this.readOnlyClasses = roClasses;
	}

	/**
	 * Inserts the entity held by this handler when the action is ADD.
	 * Errors are logged and not rethrown.
	 * 
	 * @return Message the message passed in.
	 *     
	 **/
	public Message handle(Message msg) throws IdcException
	{
        try
		{
		    if(log.isDebugEnabled())
		    {
		        log.debug("EntityServiceMessageHandlerC.handle.DEBUG : received message [" +
		            user + ',' +
					action + ',' +
					type + 
		            "] : " + xml);
	        }
			
			// If no user is set skip this message
			if(user == null)
			{
				log.error("EntityServiceMessageHandlerC.handle.ERROR : no user set for entity message [" +
					action + ',' +
					type + "], skipping message");
			}
			else if("ADD".equalsIgnoreCase(action))
			{
				// Reached only when a user is set and the action matches ADD ignoring case, so
				// "add" also inserts; any other action, including null, goes to the warning below.
				insertEntity(user, xml);
			}
			else
			{
				log.warn(
					"EntityServiceMessageHandlerC.handle.WARN :  entity action [" + action + "] not supported, skipping message");
			}
		}
		catch(Exception ex)
		{
			log.error("EntityServiceMessageHandlerC.handle.ERROR : error while handling persistence message=" + xml, ex);
		}
		// Returned as it came in every branch, including after a logged failure.
		return msg;
	}

	private void insertEntity(String user, String xml)
	{
    	try
    	{
    		// A null context means the user could not be resolved, so the entity is dropped with
    		// only an error log.
    		IdcSessionContext ctxt = IdcSessionManager.getInstance().getSessionContext(user);
    		if(ctxt == null)
			{
    			log.error("EntityServiceMessageHandlerC.insertEntity.ERROR : error retrieving user " + user + 
    				" to start transaction");
			}
    		else
    		{
    			// The context is made current before the transaction is opened, because
    			// getTransaction below takes no context argument.
    			IdcSessionManager.getInstance().setSessionContext(ctxt);
		        XMLConvertor conv = XMLConvertorFactory.getXMLConvertor();
		        Message errorMessageHolder = MessageFactory.newMessage();
		        StringReader reader = new StringReader(xml);
				Entity entity = (Entity) conv.convertFromXML(reader, "EntityService", errorMessageHolder);
		        try
		        {
		            IdcSessionManager.getInstance().newTransaction(ctxt);
		        	IdcTransaction xact = IdcSessionManager.getInstance().getTransaction();
	            	UnitOfWork uow = xact.getUOW();
		            // Read-only classes are added only for audit events, so the unit of work does
		            // not write changes to objects of those classes; any other entity is only
		            // logged at warn level here.
		            if( entity instanceof AuditEvent ) 
	            	{
		            	if ( readOnlyClasses != null )
		            	{
			            	for ( Class roClass : readOnlyClasses )
			            	{
			            		uow.addReadOnlyClass(roClass);
			            	}
		            	}
	            	}
		            else
		            {
						log.warn(
						new StringBuilder(200).append("EntityServiceMessageHandlerC.insertEntity.INFO : Adding entity=").append(entity).toString());
		            }
				 // Only the registerObject call is conditional: a Dependent entity is not
				 // registered, but the commit on the next line still runs for every entity.
				 if ( !( entity instanceof Dependent ))
		            uow.registerObject(entity);	            
		            xact.commit();
		        }
		        catch( Exception ex1 )
		        {
					// Failures from registration or commit are logged here, so the outer catch
					// sees only failures from the context lookup and the XML conversion.
					log.error("EntityServiceMessageHandlerC.insertEntity.ERROR : error inserting entity", ex1);
		        }
    		}
    	}
		catch(Exception ex)
		{
			log.error("EntityServiceMessageHandlerC.insertEntity.ERROR : error during inserting entity", ex);
		}		
	}
}
