/*
 * Implements the property service as a session bean over EclipseLink. Every call gets a new
 * session from PersistenceFactory. The two lookups build a criterion and share getQueryResult,
 * which reads VirtualServerC rows and returns the first. The add methods register properties in a
 * unit of work and commit it. A failed lookup comes back as null, not as an exception.
 */
package com.galtaren.system.property.ejb;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.SessionContext;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class SystemPropertyServiceC  extends IdcSessionC implements SystemPropertyService 
{
	private SessionContext sessionContext;
	protected Log log = LogFactory.getLog(SystemPropertyC.class);
	
	public void ejbCreate() {}
	public void ejbActivate(){}
	public void ejbRemove(){}
	public void ejbPassivate(){}

	/* (non-Javadoc)
	 * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
	 */
	public void setSessionContext(SessionContext sessCtxt)
	{
		this.sessionContext = sessCtxt;
	}

	public VirtualServer getVirtualServerForShortName(String shortName)
	{
		ExpressionBuilder aBuilder = new ExpressionBuilder();
		Expression exp =aBuilder.get("shortName").equal(shortName);
		return getQueryResult(exp);
	}
	
	
	public VirtualServer getVirtualServerForID(long virtualServerid)
	{
		ExpressionBuilder aBuilder = new ExpressionBuilder();
		Expression exp =aBuilder.get("objectID").equal(virtualServerid);

		return getQueryResult(exp);
	}
	
	/**
	 * Returns the first row in the order the query yields it. An empty result makes iter.next()
	 * throw NoSuchElementException, which the catch turns into null, so callers cannot tell a
	 * missing match from a query error.
	 */
	private VirtualServer getQueryResult(Expression exp)
	{
		try
		{
			Session sess = getDBSession();
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(VirtualServerC.class);
			raq.setSelectionCriteria(exp);
			Collection vsColl = (Collection)sess.executeQuery(raq);
			Iterator iter = vsColl.iterator();
			return (VirtualServer) iter.next();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private Session getDBSession() 
	{
		// Stays null when newSession throws; getQueryResult then returns null through its catch,
		// while the add methods throw NullPointerException to the caller.
		Session sess = null;
		try 
		{
			sess = PersistenceFactory.newSession();
		}
		catch (PersistenceException e) 
		{
			e.printStackTrace();
		}
		return sess;
	}

	public void addProperty(SystemPropertyC prop)
	{
		UnitOfWork uow = getDBSession().acquireUnitOfWork();
		uow.registerObject(prop);
		uow.commit();
	}
	
	public void addProperties(Collection systemPropertyCollection)
	{
		// All properties share one unit of work, so a single commit writes them; an empty
		// collection commits nothing.
		UnitOfWork uow = getDBSession().acquireUnitOfWork();
		Iterator iter = systemPropertyCollection.iterator();
		while(iter.hasNext())
		{
			// An element that is not a SystemPropertyC throws ClassCastException before commit, so
			// none of the collection is written.
			SystemPropertyC prop = (SystemPropertyC)iter.next();
			uow.registerObject(prop);
		}
		uow.commit();
	}
	
	public void modifyProperty(SystemPropertyC prop)
	{
	}
	
	public void deleteProperty(SystemPropertyC prop)
	{
	}

	public void copyVirtualServerPropertiesToAnotherVirtualServer(String virtualServer)
	{
	}
	
	public Handle getHandle(){return null;}
	public boolean isIdentical(EJBObject obj){return false;}
	public void remove(){}
	public Object getPrimaryKey(){return null;}
	public EJBHome getEJBHome(){return null;}

}
