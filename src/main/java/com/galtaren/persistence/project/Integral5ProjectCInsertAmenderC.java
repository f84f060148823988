package com.galtaren.persistence.project;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.InsertAmender;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.util.IdcUtilC;

import java.util.Iterator;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Sets the namespace and last modifying user on entities before they are inserted.
 */
public class Integral5ProjectCInsertAmenderC
	implements InsertAmender {

	/** Cached main namespace */
	private Namespace mainNamespace;

	/** This query is executed against the uow if no namespace has been bound to
	*	 the persistence context 
	*/
	private ReadObjectQuery readMainNamespaceQuery;

	protected Log log = LogFactory.getLog(this.getClass());

	private static String NAMESPACE_PROPERTY_KEY = 
		"Integral.DefaultNamespace";

	public Integral5ProjectCInsertAmenderC() {
		super();
		
		// Built once and reused for every unit of work that needs the main namespace; it selects
		// the namespace whose objectID is 1.
		readMainNamespaceQuery = new ReadObjectQuery();
		readMainNamespaceQuery.setReferenceClass(Namespace.class);
		Expression exp = new ExpressionBuilder().get("objectID")
				.equal(1);
		readMainNamespaceQuery.setSelectionCriteria(exp);
	}
	
	/**
	 * Reads the main namespace through the given session, so getNamespace() has a fallback when
	 * neither the transaction nor the session context supplies one.
	 */
	protected void cacheMainNamespace(Session session) {
		ReadObjectQuery roq = new ReadObjectQuery();
		roq.setReferenceClass(Namespace.class);
		Expression exp = new ExpressionBuilder().get("objectID")
									.equal(1);
		roq.setSelectionCriteria(exp);
		mainNamespace = (Namespace) session.executeQuery(roq);
	}

	/**
	 * Lookup order is transaction, then session context, then the cached main namespace; a failure
	 * in the session lookups is logged and falls through to the cache. The result is not
	 * registered in any unit of work.
	 */
	protected Namespace getNamespace() {
		Namespace ns = null;
		try {
			IdcTransaction xact =
				IdcSessionManager.getInstance()
				.getTransaction();
						
			if(xact != null){
				ns = xact.getNamespace();
			}

			if (ns == null) {
				IdcSessionContext ctx =
					IdcSessionManager.getInstance()
					.getSessionContext();
				if (ctx != null)
					ns = ctx.getNamespace();
			}
		} catch (Exception e) {
			log.error(
				"IPIA.getNamespace : Exception while getting the namespace.",
				e);
		}

		if (ns == null)
			ns = mainNamespace;

		return ns;
	}
	
	/**
	 *
	 * @return Namespace
	 */
	protected Namespace getNamespace(UnitOfWork uow) {
		Namespace ns = null;
		try {
			
			IdcTransaction xact =
				IdcSessionManager.getInstance()
				.getTransaction();
			if(xact != null){
				ns = xact.getNamespace();
			}

			if (ns == null) {
				IdcSessionContext ctx =
					IdcSessionManager.getInstance()
					.getSessionContext();
				if (ctx != null)
					ns = ctx.getNamespace();
			}
		} catch (Exception e) {
			log.error(
				"IPIA.getNamespace : Exception while getting the namespace.",
				e);
		}

		if (ns == null){
			ns = (Namespace) uow.executeQuery(readMainNamespaceQuery);
		} else if (ns.getObjectID() != 0){
			// If the namespace has already been persisted then we must not insert it.
			// We must register it in the UOW so that insert is not performed
			ns = (Namespace) uow.registerObject(ns); 
		}

		return ns;
	}

	/**
	 * 
	 * @return User
	 */
	private User getUser(UnitOfWork uow) {
		User user = null;
		try {
			IdcTransaction xact =
				IdcSessionManager.getInstance()
				.getTransaction();
			
			if(xact != null){
				user = xact.getUser();
			}
			
			if (user == null)
				user = IdcUtilC.getSessionContextUser();

		} catch (Exception e) {
			log.error(
				"IPIA.getUser : Exception while getting the user.",
				e);
		}
		if (uow != null && user != null && user.getObjectID() != 0){
			// If the user has already been persisted then we must not insert it.
			// We must register it in the UOW so that insert is not performed
			user = (User) uow.registerObject(user);
		}
		return user;
	}


	protected ReadObjectQuery getMainNamespaceQuery() {
		return readMainNamespaceQuery;
	}

	/**
	 * Only entities with no namespace are touched, and the last modifying user is set only in that
	 * case. The namespace found is stored as a unit-of-work property, so later inserts in the same
	 * unit of work skip the lookup. Objects that are not Entity, or sessions that are not a
	 * UnitOfWork, are ignored through the ClassCastException.
	 */
	private void handlePreInsert(DescriptorEvent event) {

		try {
			Entity entity = (Entity) event.getObject();

			if (entity.getNamespace() == null) {
				UnitOfWork uow = (UnitOfWork) event.getSession();
				Namespace ns = (Namespace) uow.getProperty(NAMESPACE_PROPERTY_KEY);
				
				if (ns == null) {
					// If the namespace class is read only in this unit of work,
					// use the namespace without registering it
					if (uow.isClassReadOnly(NamespaceC.class)) {
						ns = getNamespace();
					} else {
						ns = getNamespace(uow);
					}

					if (ns != null) {
						uow.setProperty(NAMESPACE_PROPERTY_KEY, ns);
					}
				}
				
				entity.setNamespace(ns);
				
				User user = null;
				
				if (uow.isClassReadOnly(UserC.class)) {
					user = getUser(null);
				} else {
					user = getUser(uow);
				}
						
				
				if (user != null) {
					entity.setLastModifiedBy(user);
					
				}
			}
		} catch (ClassCastException cce) {
		}

	}


	/**
	 * Must run after the session's descriptors exist; only descriptors whose class implements
	 * Entity get the shared preInsert listener.
	 */
	@Override
	public void registerDescriptorEvents(Session session) {
		cacheMainNamespace(session);
		

		DescriptorEventAdapter eventAdaptor = new DescriptorEventAdapter() {
			public void preInsert(DescriptorEvent event) {
				handlePreInsert(event);
			}
		};

		Iterator descriptors = session.getDescriptors().values().iterator();

		while (descriptors.hasNext()) {
			ClassDescriptor descriptor = (ClassDescriptor) descriptors.next();
			
			if (Entity.class.isAssignableFrom(descriptor.getJavaClass())) {
				descriptor.getEventManager().addListener(eventAdaptor);
			}
		}
	}

}
