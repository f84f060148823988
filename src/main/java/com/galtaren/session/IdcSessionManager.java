package com.galtaren.session;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ejb.NamespaceService;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;
import com.galtaren.util.EjbFactory;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.SessionContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

/**
 * Manages {@link IdcTransaction} and {@link IdcSessionContext} objects.
 * <p>
 * This class also includes uniqueness checking. Thus, calling newTransaction(IdcSessionContext)
 * will return the current transaction if one is active; else it will create a new one.
 */
public class IdcSessionManager {

    protected Log log = LogFactory.getLog(getClass());
    
  private static ThreadLocal transactionPerThread = new ThreadLocal();
  private static ThreadLocal sessionContextPerThread = new ThreadLocal();
  private final Map<Object, IdcSessionContext> sessionContexts =
	  new ConcurrentHashMap<Object, IdcSessionContext>();
  private static IdcSessionManager current = new IdcSessionManager();
  	private static final String SHORT_NAME = "shortName";

	private IdcSessionManager() {
	}

	public static IdcSessionManager getInstance() {
		return current;
	}

	public IdcSessionContext getSessionContext(Principal user) {
		// retrieve sessionContext from sessionContexts if it exists
		// for user, otherwise create and store for later use
		
	    String userName = null;
	    if(log.isDebugEnabled()) {
	        if(user == null) {
	            userName = "NULL";
	        } else if(user instanceof User) {
	            userName = ((User)user).getFullName();
	        } else {
	            userName = user.toString();
	        }
	        
	        log.debug("IdcSessionManager: getting session context for user " + userName);
	    }
	    
		// A null principal yields null, and nothing is cached for it.
		if (user == null) {
			return null;
		}		
		
        IdcSessionContext sessCtx;
        
        // User principals are keyed by GUID and other principals by the principal object itself,
        // so the same key choice must be used for both the lookup and the store below.
        boolean instanceOfUser = user instanceof User;
        		
        if(instanceOfUser) {
            sessCtx = sessionContexts.get(((User)user).getGUID());
        } else {
            sessCtx = sessionContexts.get(user);
        }
        
        if (sessCtx != null) {
            if(log.isDebugEnabled()) {
                log.debug("IdcSessionManager: found a session context for user " + userName + ": " + sessCtx);
            }
			return sessCtx;			
		}
		// Only the creation path takes the lock; the lookup above is lock-free. Two threads can
		// both miss the lookup and each create a context, and the later put replaces the earlier
		// one, so callers may briefly hold different contexts for the same user.
		synchronized (sessionContexts) {
		    
		    if(log.isDebugEnabled()) {
                // The exception is thrown and caught only to attach the caller's stack trace to
                // the debug log entry; it never escapes this method.
                try {
                    throw new Exception("call info");
                } catch (Exception e) {
                    log.debug("IdcSessionManager: creating a new SessionContext for user " + userName, e);    
                }
            }
		    
			sessCtx = new IdcSessionContextC(user);
			if(instanceOfUser) {
			    sessionContexts.put(((User)user).getGUID(), sessCtx);
			} else {
			    sessionContexts.put(user, sessCtx);
			}
		}
		return sessCtx;
	}

	public IdcSessionContext getSessionContext(String userName)
		throws IdcNoSuchObjectException {
		User user = UserFactory.getUser(userName);

		if (user == null) {
			throw new IdcNoSuchObjectException(
				userName + " is null or inactive.");
		}

		return getSessionContext(user);
	}

	/**
	 * This method takes a fully qualified user name (ie
	 * [username]@[namespace_level1]@[namespace_level2]
	 * and returns the corresponding IdcSessionContext
	 * @param fullyQualifiedUserName  full user name with
	 * namespace path
	 * @throws IdcNoSuchObjectException  if no user is found
	 * for corresponding path and user name.
	 */
	public IdcSessionContext getSessionContextFromUserNamespacePath(
		String fullyQualifiedUserName)
		throws IdcNoSuchObjectException {

		if(log.isDebugEnabled()) {
		    log.debug("IdcSessionManager: getSessionContextFromUserNamespacePath: " + fullyQualifiedUserName);
		}
		
		// Null or empty input returns null rather than throwing.
		if ((fullyQualifiedUserName == null)
			|| (fullyQualifiedUserName.length() == 0)) {
            
            if(log.isDebugEnabled()) {
                log.debug("IdcSessionManager: getSessionContextFromUserNamespacePath: null passed, null returned.");
            }
            
			return null;
		} 
		
		User user = UserFactory.getUser(fullyQualifiedUserName);

		if (user == null) {
		    
            if(log.isDebugEnabled()) {
                log.debug("IdcSessionManager: getSessionContextFromUserNamespacePath: querying for user " + fullyQualifiedUserName);
            }
            
			// The name is split at the first "@": the first token is the short name and the rest is
			// the namespace path, so "a@b@c" queries namespace path "b@c". A name with no "@" makes
			// the second nextToken() throw NoSuchElementException.
			StringTokenizer tokenizer = new StringTokenizer(fullyQualifiedUserName, "@");
			String userName = tokenizer.nextToken();
			String namespacePath = tokenizer.nextToken("").substring(1);
			
			NamespaceService nss = (NamespaceService)EjbFactory.getObject("NamespaceService");
			Namespace namespace;
			try {
				namespace = nss.findNamespaceFromPath(namespacePath);
			} catch (RemoteException e) {
			    log.error("IdcSessionManager: exception when retrieving namespace path " + namespacePath, e);  
				return null;
			}
			// look in db
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression exp1 = eb.get(SHORT_NAME).equal(userName);
			Expression exp2 = eb.get("namespace").equal(namespace);
			exp1 = exp1.and(exp2);
			
			// If the persistence session cannot be obtained, the error is only logged, user stays
			// null, and the check below turns that into IdcNoSuchObjectException.
			try {
				Session session = PersistenceFactory.newSession();
				user = (User)session.readObject(User.class, exp1);
			} catch (PersistenceException e) {
			    log.error("IdcSessionManager: error while trying to get a persistence session", e);				
			}
			
			if(user == null) {
				throw new IdcNoSuchObjectException(userName + " is null");
			}					
		}
		
		return getSessionContext(user);
	}

	public IdcSessionContext getSessionContext(HttpServletRequest request) {
		// The request attribute "user" must hold a Principal; if it is absent this returns null.
		return getSessionContext((Principal) request.getAttribute("user"));
	}
	
	@Deprecated
	public IdcTransaction newTransaction(String userName)
		throws IdcNoSuchObjectException {
		return newTransaction(getSessionContext(userName));
	}				

	public IdcTransaction newTransaction(String userName, String name)
		throws IdcNoSuchObjectException {
		return newTransaction(getSessionContext(userName), name);
	}	

	@Deprecated
	public IdcTransaction newTransaction(User user) {
		return newTransaction(getSessionContext(user));
	}

	public IdcTransaction newTransaction(User user, String name) {
		return newTransaction(getSessionContext(user), name);
	}
	
	/**
	 * Create a fake transaction for later use
	 * @param userName the name of the user for the transaction
	 * @return the new fake transaction
	 * @throws IdcNoSuchObjectException if the user is not found
	 */
	@Deprecated
	public IdcTransaction newFakeTransaction(String userName) throws IdcNoSuchObjectException {
		return newFakeTransaction(getSessionContext(userName), true);			 
	}		
	
	public IdcTransaction newFakeTransaction(String userName, String name) throws IdcNoSuchObjectException {
		return newFakeTransaction(getSessionContext(userName), true, name);			 
	}

	@Deprecated
	public IdcTransaction newFakeTransaction(User user) throws IdcNoSuchObjectException {
		return newFakeTransaction(getSessionContext(user), true);			 
	}
	
	public IdcTransaction newFakeTransaction(User user, String name) throws IdcNoSuchObjectException {
		return newFakeTransaction(getSessionContext(user), true, name);			 
	}
	
	/**
      * Create an {@link IdcTransaction}. It is created 
      * with the {@link IdcSessionContext} in the thread. 
      * If the IdcSessionContext in the thread is 
      * null, an {@link IdcNoSuchObjectException} is thrown.
	 */
	public IdcTransaction newTransaction() throws IdcNoSuchObjectException { 
		IdcSessionContext ctxt = getSessionContext(); 
		if (ctxt != null){ 
			return newTransaction(ctxt); 
		} 
		throw new IdcNoSuchObjectException("Local thread did not " +
									"have a IdcSessionContext object in it. " + 
									"A valid session context object is needed to create " +
									"a new transaction. Use IdcSessionManager.setSessionContext(user), to set " +
									"a valid session context object in the thread. " ); 
	}		
	
	/**
	 * Creates a named IDC transaction using the session context from the thread.
	 * @param aName the name of the new transaction.
	 * @return the new IDC transation.
	 * @throws IdcNoSuchObjectException if the session context in the thread is null. 
	 */
	public IdcTransaction newIdcTransaction(final String aName) throws IdcNoSuchObjectException {
		IdcTransaction tx = newTransaction();
		tx.setName(aName);
		return tx;
	}
    
	public IdcTransaction newFakeTransaction(IdcSessionContext sessionContext, boolean fake) {
		if(log.isDebugEnabled()) {
		    log.debug("IdcSessionManager: creating new fake Transaction for thread: " + Thread.currentThread());
		}	
		
		// create an IdcTransactionC		
		IdcTransaction tx = new IdcTransactionC(sessionContext, fake);
		
	    if(log.isDebugEnabled()) {
	        log.debug("IdcSessionManager: new transaction is " + tx);
	    }    

	    // store it in the thread
		setTransaction(tx);
		// store in the thread
		setSessionContext(sessionContext);
		
		return tx;
	}
	
	public IdcTransaction newFakeTransaction(IdcSessionContext sessionContext, boolean fake, String name) {
		IdcTransaction tx = newFakeTransaction(sessionContext, fake);
		tx.setName(name);
		return tx;
	}	

	@Deprecated
	public IdcTransaction newTransaction(IdcSessionContext sessionContext) {  
	  
	    // The Idc Transaction returned must work within
	    // the same thread. Checking the existing IdcTransaction in the thread 
	    // is enough to determine uniqueness within the thread.

		IdcTransaction trans = getTransaction();

		// Check uniqueness
		if (trans != null && trans.isActive()) {
		    if(log.isDebugEnabled()) {
		        log.debug("IdcSessionManager: returning existing Transaction " + trans + " with hashCode " + trans.hashCode());
		    }
			return trans;
		}

        if(log.isDebugEnabled()) {
            log.debug("IdcSessionManager: creating new Transaction for thread: " + Thread.currentThread());
        }	
		
        // create an IdcTransactionC		
		IdcTransaction tx = new IdcTransactionC(sessionContext, null);
		
        if(log.isDebugEnabled()) {
            log.debug("IdcSessionManager: new transaction is " + tx);
        }    

        // store it in the thread
		setTransaction(tx);
		// store in the thread
		setSessionContext(sessionContext);
		
		return tx;

	}

	public IdcTransaction newTransaction(IdcSessionContext sessionContext, String name) {
		IdcTransaction tx = newTransaction(sessionContext);
		tx.setName(name);
		return tx;
	}	

	
	public IdcTransaction newTransaction(HttpSession httpSession) throws IdcNoSuchObjectException {
		// The context must have been stored in the HTTP session under the attribute name
		// "IdcSessionContext".
		Object sessCtx = httpSession.getAttribute("IdcSessionContext");
		if (sessCtx == null){
			throw new IdcNoSuchObjectException("httpSession did not " +
								"have a IdcSessionContext object in it. " + 
								"A valid session context object is needed to create " +
								"a new transaction."); 
		}
		return newTransaction((IdcSessionContext) sessCtx);
	}	

	/**
	 * Returns the {@link IdcTransaction} from the thread; the given session context is not used.
	 */
	public IdcTransaction getTransaction(SessionContext sc)
		throws IdcNoSuchObjectException {
		  return getTransaction();		    
	}	
	
	/**
	 * Tries to get the {@link IdcTransaction} from the thread.
	 * 
	 * <p>If one does not exist, null is returned.
	 */
	public IdcTransaction getTransaction() {
		return (IdcTransaction) transactionPerThread.get();
	}

	public void setTransaction(IdcTransaction tx) {
		transactionPerThread.set(tx);
	}
	
	/**
	 * Gets the {@link IdcSessionContext} from the thread.
	 * 
	 * <p> If one does not exist, null is returned.
	 */
	public IdcSessionContext getSessionContext() {
		return (IdcSessionContext) sessionContextPerThread.get();
	}	
	
	public void setSessionContext(IdcSessionContext ctxt) {
		sessionContextPerThread.set(ctxt);
		
		// The log user name is updated only for User principals; for null or other principals the
		// previous log user name is left unchanged.
		if(ctxt != null && ctxt.getUser() instanceof User) {
		    log.setUserName(((User)ctxt.getUser()).getFullName());
		}
	}
	
	/**
	 * A snapshot copy is returned, so callers cannot modify the shared cache through it.
	 */
	public HashMap getSessionContexts() {
		return new HashMap(sessionContexts);
	}

	/**
	 * Removes the cached session context of the specified user.
	 */
	public void clearSessionContext(final User user) {
		// Only UserC instances are cleared, by GUID; any other User type is ignored silently.
		if (user instanceof UserC) {
			log.info("ISM.clearSessionContext : clearing session context for user=" + user.getFullName());
			final UserC userC = (UserC) user;
			clearSessionContext(userC.getGUID());
		}
	}

	/**
	 * Removes the cached session context stored under the specified key.
	 */
	public void clearSessionContext(final String key) {
		log.info("ISM.clearSessionContext : clearing session context for key=" + key);
		// ConcurrentHashMap rejects null keys, so a null key is skipped instead of passed to
		// remove().
		if (key != null) {
			sessionContexts.remove(key);
		}
	}
}
