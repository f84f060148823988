package com.galtaren.test;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

/**
 * Abstract core class used to make objects for testing.
 * Stores session parameters for building objects.
 * Used by all subclasses for getting objects and setting session parameters.
 */
public abstract class ObjectTestFactoryC {


    /**
     * When constructed without a session, this stays null, and getObjectFromDB would then throw
     * NullPointerException.
     */
    private Session persistenceSession = null; //persistence session
    private boolean usePersistence = false; // indicates whether persitsence is being used or not.   

    /**
     * Constructs a new object test factory
     */
    public ObjectTestFactoryC(){
        super();
    }

    /**
     * Constructs a new object test factory with respect to the given
     * toplink session
     * @param session TopLink session to associted with test object factory
     */
    public ObjectTestFactoryC(Session session) {
        // Persistence is switched on only when a non-null session is supplied.
        this();
        this.persistenceSession = session;
        if(session != null) {
        	this.usePersistence = true;
        }
    }

    /**
     * Constructs a new object test factory with respect to the given
     * toplink session
     * @param usePersist Flags whether or not persistence will be used
     * @param session TopLink session to associted with test object factory
     */
    public ObjectTestFactoryC(boolean usePersist, Session session) {
        // The flag is taken as given, so it may be true while the session is null.
        super();
        this.persistenceSession = session;
        this.usePersistence = usePersist;
    }
    
    /**
     * Method to read objects from db
     * 
     * @param c Class to read from db
     * @param attribute The java bean attribute for which to construct objects
     * @param expression Expression to evaluate
     * @return Object created
     */
	protected Object getObjectFromDB(Class c, String attribute, String expression) {
		ExpressionBuilder builder = new ExpressionBuilder();
		// This is an SQL-style LIKE match, so the expression may carry wildcards. It reads a
		// single object, the first match, or null when nothing matches.
		Expression e = builder.get(attribute).like(expression);
		return getPersistenceSession().readObject(c, e);
	}

    
    /**
     * Retrieves the session if one is set
     * @return TopLink session associated with test object factory
     */
    public Session getPersistenceSession(){
        return this.persistenceSession;
    }
    
    /**
     * Returns indication of TopLink persistence usage
     */
    public boolean getUsePersistence(){
        return this.usePersistence;
    }
    
    /**
     * Sets the indication of persistence usage
     * @param flag .True indicates persistence usage will occur otherwise false
     */
    public void setUsePersistence(boolean flag){
        this.usePersistence = flag;
    }

}
