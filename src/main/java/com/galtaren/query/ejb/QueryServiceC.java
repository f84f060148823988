/*
 * Serves the remote QueryService by forwarding each call to one com.galtaren.query.QueryServiceC
 * delegate held in qs. The container's callbacks create that delegate on ejbCreate and ejbActivate
 * and null it on ejbRemove and ejbPassivate. Most methods pass their arguments straight through,
 * but two differ: the id lookup with a namespace array reorders its arguments, and the Long-id
 * lookup without a namespace unboxes the id first. PageQueryServiceC extends this class and stores
 * its own delegate in qs, so the find and findAll methods here also serve the paged bean.
 */
package com.galtaren.query.ejb;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.query.NamedQuery;
import com.galtaren.query.QueryCriteria;
import com.galtaren.session.ejb.IdcSessionC;

import java.util.Collection;
import java.util.HashMap;

import org.eclipse.persistence.queries.DatabaseQuery;

/**
 * Bean class of the query service.
 * Every call is delegated to a com.galtaren.query.QueryServiceC
 * instance, created on ejbCreate/ejbActivate and dropped on
 * ejbRemove/ejbPassivate.
 */
public class QueryServiceC extends IdcSessionC {
    /**
     * Protected so the paged subclass can replace it; every method below dereferences it without a
     * null check.
     */
    protected com.galtaren.query.QueryService qs = null;

    /**
     * Each creation gets a new delegate, which is the only field this class declares.
     */
    @Override
    public void ejbCreate() {
        log.debug("QueryServiceC: ejbCreate()");
        qs = new com.galtaren.query.QueryServiceC();
    }

    @Override
    public void ejbActivate() {
        log.debug("QueryServiceC: ejbActivate()");
        qs = new com.galtaren.query.QueryServiceC();
    }

    /**
     * Once qs is dropped here or at passivation, any call that arrives before ejbActivate fails
     * with NullPointerException.
     */
    @Override
    public void ejbRemove() {
        log.debug("QueryServiceC: ejbRemove()");
        qs = null;
    }

    @Override
    public void ejbPassivate() {
        log.debug("QueryServiceC: ejbPassivate()");
        qs = null;
    }

  /**
   * Class, criteria and status reach the delegate with the same static types, so the delegate's
   * overload choice matches the caller's.
   */
  public Collection findAll(Class aClass)
    throws IdcNoSuchObjectException {
    return qs.findAll(aClass);
  }

  public Collection findAll(Namespace aNamespace, Class aClass)
    throws IdcNoSuchObjectException {
    return qs.findAll(aNamespace, aClass);
  }

  public Collection findAll(Class aClass, char status)
    throws IdcNoSuchObjectException {
    return qs.findAll(aClass, status);
  }

  /**
   * A Character status stays boxed, so a null status is passed on rather than unboxed here.
   */
  public Collection findAll(Class aClass, Character status)
    throws IdcNoSuchObjectException {
    return qs.findAll(aClass, status);
  }

  public Collection findAll(Namespace aNamespace, Class aClass, char status)
    throws IdcNoSuchObjectException {
    return qs.findAll(aNamespace, aClass, status);
  }

  public Collection findAll(Namespace aNamespace, Class aClass, Character status)
    throws IdcNoSuchObjectException {
    return qs.findAll(aNamespace, aClass, status);
  }

  public Collection findAll(Class aClass, QueryCriteria criteria)
    throws IdcNoSuchObjectException {
    return qs.findAll(aClass, criteria);
  }

  public Collection findAll(Class aClass, QueryCriteria criteria, Character status)
    throws IdcNoSuchObjectException {
    return qs.findAll(aClass, criteria, status);
  }

  public Collection findAll(Namespace aNamespace, Class aClass, QueryCriteria criteria)
    throws IdcNoSuchObjectException {
    return qs.findAll(aNamespace, aClass, criteria);
  }

  public Collection findAll(Namespace aNamespace, Class aClass,
			    QueryCriteria criteria,
			    Character status)
    throws IdcNoSuchObjectException {
	  return qs.findAll(aNamespace, aClass, criteria, status);
  }

	/**
	 * Primitive id lookup forwards to the delegate's matching form.
	 */
	public Entity find(Class aClass, long id)
		throws IdcNoSuchObjectException {
		return qs.find(aClass, id);
	}

		/**
		 * Reorders the arguments to put the namespace array first, calling the delegate's
		 * find(Namespace[], Class, long) form.
		 */
		public Entity find(Class aClass, long id, Namespace[] aNamespace)
			throws IdcNoSuchObjectException {
			return qs.find(aNamespace, aClass, id);
		}

	public Entity find(Class aClass, Long id)
		throws IdcNoSuchObjectException {
		// Unboxes with longValue() before forwarding, so a null id throws NullPointerException
		// here; for example, Long.valueOf(42) is forwarded as the primitive 42 to find(Class,
		// long).
		return qs.find(aClass, id.longValue());
	}

	public Entity find(Namespace aNamespace, Class aClass, long id)
		throws IdcNoSuchObjectException {
		return qs.find(aNamespace, aClass, id);
	}

	public Entity find(Namespace aNamespace, Class aClass, Long id)
		throws IdcNoSuchObjectException {
		// Unlike the namespace-free Long form, this one passes the Long through without unboxing,
		// so a null id reaches the delegate.
		return qs.find(aNamespace, aClass, id);
	}

	public NamedEntity find(Class anEntityClass, String shortName)
		throws IdcNoSuchObjectException {
		return qs.find(anEntityClass, shortName);
	}

	public NamedEntity find(Namespace aNamespace, Class anEntityClass,
	String shortName) throws IdcNoSuchObjectException {
	 	    return qs.find(aNamespace, anEntityClass, shortName);
	}

	/**
	 * Query-based finds return whatever the delegate returns, typed as Object.
	 */
	public Object find(DatabaseQuery aQuery)
		throws IdcNoSuchObjectException {
		return qs.find(aQuery);
	}

	public Object find(Namespace aNamespace, DatabaseQuery aQuery)
		throws IdcNoSuchObjectException {
		return qs.find(aNamespace, aQuery);
	}

	public Object find(DatabaseQuery aQuery, char status)
		throws IdcNoSuchObjectException {
		return qs.find(aQuery, status);
	}

	public Object find(Namespace aNamespace, DatabaseQuery aQuery, char status)
		throws IdcNoSuchObjectException {
		return qs.find(aNamespace, aQuery, status);
	}

	public Object find(DatabaseQuery aQuery, Character status)
		throws IdcNoSuchObjectException {
		return qs.find(aQuery, status);
	}

	public Object find(Namespace aNamespace, DatabaseQuery aQuery, Character status)
		throws IdcNoSuchObjectException {
		return qs.find(aNamespace, aQuery, status);
	}

  /**
   * The ExternalSystem and the transaction id string go to the delegate unchanged.
   */
  public Object find(Class aClass,
		     ExternalSystem anExternalSystem,
		     String aTransactionId)
    throws IdcNoSuchObjectException {
    return qs.find(aClass, anExternalSystem, aTransactionId);
  }

  public Object find(Namespace aNamespace, Class aClass,
		     ExternalSystem anExternalSystem,
		     String aTransactionId)
    throws IdcNoSuchObjectException {
    return qs.find(aNamespace, aClass, anExternalSystem, aTransactionId);
  }

  public Entity find(NamedQuery aNamedQuery)
    throws IdcNoSuchObjectException {
    return qs.find(aNamedQuery);
  }

  public Entity find(String aNamedQuery, HashMap args)
    throws IdcNoSuchObjectException {
    // The HashMap is handed to the delegate as the same reference, so any change the delegate
    // makes to it is visible to the caller's map.
    return qs.find(aNamedQuery, args);
  }

  public Collection findAll(NamedQuery aNamedQuery)
    throws IdcNoSuchObjectException {
    return qs.findAll(aNamedQuery);
  }

  public Collection findAll(String aNamedQuery, HashMap args)
    throws IdcNoSuchObjectException {
    return qs.findAll(aNamedQuery, args);
  }

    /**
     * Suppresses deprecation warnings for its single forwarded call; the array, status and
     * isCollection flag pass through unchanged.
     */
    @SuppressWarnings("deprecation")
    public Object find(Namespace[] aNamespace, DatabaseQuery aQuery,
                                Character status, boolean isCollection)
                    throws IdcNoSuchObjectException {
                    return qs.find(aNamespace, aQuery, status, isCollection);
    }
}
