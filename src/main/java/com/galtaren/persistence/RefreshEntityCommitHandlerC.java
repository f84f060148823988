/*
 * Holds one Entity given at construction and, when a message arrives, reloads that entity's state
 * from the database through a new persistence session. The refreshed copy replaces the held
 * reference. The incoming message is handed back unchanged. Any error during the refresh is logged
 * and swallowed rather than passed on to the sender.
 */
package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;

/**
 * Entity Handler which refreshes an Entity after a Transactional commit is completed.
 * 
 */
public class RefreshEntityCommitHandlerC implements MessageHandler
{
    /**
     * Used for get logger to log messages
     */
    protected Log log = LogFactory.getLog(this.getClass());

    private Entity entity;

    /**
     * Constructor.
     * 
     * @param anEntity an Entity to refresh
     */
    public RefreshEntityCommitHandlerC(Entity anEntity)
    {
        this();
        entity = anEntity;
    }

    /**
     * Constructor.
     * 
     */
    private RefreshEntityCommitHandlerC()
    {
    }

    /**
     * @see com.galtaren.message.MessageHandler#handle(com.galtaren.message.Message)
     */
    public Message handle(Message message)
    {
        try
        {
            log.warn(new StringBuilder(200)
                    .append(
                            "RefreshEntityCommitHandlerC.handle.INFO : Refreshing the entity=")
                    .append(this.entity).toString());

            if (this.entity != null)
            {
                // A fresh session is opened on every call, and its result replaces the held
                // entity, so later handle calls log and refresh the refreshed copy.
                this.entity = (Entity) PersistenceFactory.newSession().refreshObject(this.entity);
            }
        }
        catch (Exception e)
        {
            log.error(new StringBuilder(200)
                    .append(
                            "RefreshEntityCommitHandlerC.handle.ERROR : Error refreshing the entity=")
                    .append(this.entity).toString(), e);
        }

        // The same message is returned whether the refresh succeeded, failed or was skipped for a
        // null entity.
        return message;
    }
    
}
