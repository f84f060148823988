package com.galtaren.test.functor;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ejb.NamespaceService;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.user.User;
import com.galtaren.util.EjbFactory;

import java.rmi.RemoteException;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

/**
 * Reads a user by short name within the namespace found for the given path.
 */
public class ReadUser implements J2EEFunctor {
	
	/** Logger instance.            */
	protected Log log =                  LogFactory.getLog(getClass());


    /**
     * Returns null when the namespace lookup fails remotely, the same as when no user matches. A
     * PersistenceException from the read is passed to the caller.
     */
    public User execute(String userName, String namespacePath) throws PersistenceException {
            
            if (log.isDebugEnabled()) {
                log.debug("ReadUser.execute: " + userName + ':' + namespacePath);
            }

            NamespaceService nss = (NamespaceService)EjbFactory.getObject("NamespaceService");
            Namespace namespace = null;
            try {
                namespace = nss.findNamespaceFromPath(namespacePath);
            } catch (RemoteException e) {
            	log.error("Exception: ", e);
                // The remote error is logged here and not thrown.
                return null;
            }


            // Expression Builder to provide easy building of Expressions
            ExpressionBuilder eb = new ExpressionBuilder();
            // and in java must be done with the message 'and'
            Expression nameExpr = eb.get("shortName").equal(userName);
            // Namespace will also limit the read to the given namespace only
            Expression namespaceExpr = eb.get("namespace").equal(namespace);

            Expression expr = nameExpr.and(namespaceExpr);

            User user = null;
            Session session = PersistenceFactory.newSession();
            // The name and namespace must both match.
            user = (User)session.readObject(User.class,expr);
            // Logs only when a user was found.
            if (log.isDebugEnabled() && user != null) log.debug("ReadUser.execute: returning user: " + user.getObjectId() + ':' + user.getShortName());
            return user;
            
	}
	

}
