package com.galtaren.admin.scheduler;

import com.galtaren.broker.admin.AdminFactory;
import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.scheduler.ScheduleFunctorC;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.sessions.Session;

/**
 * Abstract parent of the broker schedule functors.
 */
public abstract class BrokerFunctor extends ScheduleFunctorC
{
	Log log = LogFactory.getLog( getClass() );
	/** Get the properties of a functor.*/
	public List<String> getFunctorProperties()
	{
		List<String> functorProperties = super.getFunctorProperties();
		functorProperties.add("brokerShortName");
		return functorProperties;
	}
	/** Validates the functor, checking that the named Broker can be found. */
	public String validate()
	{
		//do the normal stuff
		String superValidate = super.validate();
		// Parent validation failures are passed through unchanged; only "SUCCESS" lets the broker
		// check run.
		if("SUCCESS".equals(superValidate) == false) return superValidate;
		// valid Broker?
		BrokerOrganizationFunction bof = getBrokerOrganizationFunction();
		if(bof == null) return BAD_BOF;
		return "SUCCESS";
	}
	/** Get a BrokerOrganizationFunction from the broker short name. Can be null.*/
	BrokerOrganizationFunction getBrokerOrganizationFunction()
	{
		// Any failure, including an unknown short name or an organization without a broker
		// function, is logged and becomes null, so callers treat it as missing parameters.
		try
		{
			//  Get Org first from QueryService
			Organization broker = (Organization)QueryFactory.getQueryService().find(Organization.class,getBrokerShortName());
			//  then Function
			return AdminFactory.getInstance().getOrganizationService().getOrganizationFunction(broker);
		}
		catch(Exception e)
		{
			// couldn't find an Organization or it's a non-Function Organization
			log.error("BrokerFunctor.getBrokerOrganizationFunction() failure deriving BrokerOrganizationFunction from ["+getBrokerShortName()+"]",e);
			return null;
		}
	}
	String brokerShortName = "";
	public String getBrokerShortName(){return brokerShortName;}
	public void setBrokerShortName(String s){brokerShortName = s;}
	public static final String BAD_BOF = "FAIL: Unable to find the named Broker.";
	
	/* convert a comma seperated string into a collection*/
    protected Collection<String> getCollection(String s) {
    	Collection<String> col = new ArrayList<String>();
        // Empty tokens are dropped, so "A,,B" gives two entries; spaces are kept, so "A, B" yields
        // " B".
        StringTokenizer st = new StringTokenizer(s, ",");
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            col.add(t);
        }
        return col;
    }

	/**
	 * Each run makes at most this many attempts; with 3, a third optimistic lock failure ends the
	 * run without rethrowing.
	 */
	protected int executionOLERetries = 3;
	
	public void execute(WorkflowMessage msg)
	{
	    //TODO make configurable in functor?
		int retries = executionOLERetries;
		// Only optimistic lock failures retry; success or any other exception sets retries to zero
		// and ends the loop, and every exception is swallowed here.
		while(retries > 0)
		{
			try
			{
				basicExecute(msg);
				retries = 0;
			}
			catch(Exception e)
			{
				//if either is optimistic lock problem should pick this up:
				//  idc is thrown because something is wrong in UOW which 
				//  adds extra exception info
				OptimisticLockException ole = null;
				if (e instanceof IdcOptimisticLockException) {
					IdcOptimisticLockException idcOle = (IdcOptimisticLockException) e;
					// The wrapped cause is cast directly, so a nested exception of another type
					// raises ClassCastException out of the catch block.
					ole = (OptimisticLockException) idcOle.getNestedException();
				} else if (e instanceof OptimisticLockException) {
					ole = (OptimisticLockException) e;
				}
				if(ole != null) {
					log.error(ole.getMessage());
					Object oleo = ole.getObject();
					if (oleo instanceof BrokerOrganizationFunction) {
						// assume this is cause of optimistic lock exception - just refresh which will cause update error to be thrown
						log.info("Refreshing object " + oleo);
						// Refreshing the broker function reloads its current version before the
						// next attempt, so the retry can work on fresh data.
						getNewPersistenceSession().refreshObject(oleo);
					}
					retries--;
				} else {
					log.error("BrokerFunctor.execute() failure in basicExecute", e);
					retries = 0; // dont retry on other exceptions
				}
			}
		}
	}

	/**
	 * Wraps the checked persistence failure in an unchecked exception, which escapes the retry
	 * loop.
	 */
	private Session getNewPersistenceSession() {
		Session session = null;
		try {
			session = PersistenceFactory.newSession();
		} catch (PersistenceException pe) {
			log.error("Error getting a new persistence session", pe);
			throw new RuntimeException("Failed to created new persistence session");
		}
		return session;
	}

	public void basicExecute(WorkflowMessage msg)
	{};
}
