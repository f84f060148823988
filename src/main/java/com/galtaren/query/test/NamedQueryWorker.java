/*
 * Runs a timed lookup of one user through a named query, as a test thread. The constructor builds
 * a read query that matches a User whose shortName equals a parameter, and adds it to the active
 * server session under the name USER_SHORTNAME. run then opens a new session and executes that
 * query by name with the argument "Integral" NUM_TIMES times, logging the elapsed time. Errors in
 * either step are only logged, so a failing worker ends without throwing.
 */
package com.galtaren.query.test;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.user.User;
import com.galtaren.util.StopWatchC;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.server.ServerSession;

/**
 * A runnable test that registers a named query with the ServerSession and executes it.
 * 
 *
 */
@SuppressWarnings("all")
class NamedQueryWorker extends Thread implements Runnable {
	int num = 0;
	protected Log log = LogFactory.getLog(getClass());
	
	static final int NUM_TIMES = 1;
	
	NamedQueryWorker(int i) {
		super();
		num  = i;
		log.info("\tregistering NamedQuery Worker Thread #" + num);
		try {		

			ExpressionBuilder eb = new ExpressionBuilder();
			// The parameter name here must match the argument added below, so that the value
			// passed at execution is bound into this comparison.
			Expression expr = eb.get("shortName").equal(eb.getParameter("shortName"));
			ReadObjectQuery query = new ReadObjectQuery();
			
			query.setReferenceClass(User.class);
			query.setSelectionCriteria(expr);
			query.addArgument("shortName");
			
			ServerSession serverSession = PersistenceFactory.getActiveServerSession();
			serverSession.addQuery("USER_SHORTNAME", query);
		}
		catch (Exception e) {
			log.error("Error when adding named query USER_SHORTNAME in thread #" + num, e);
		}
	}

	public void run() {
		log.info("\tstarting NamedQuery Worker Thread #" + num);
		try {
			Session session = PersistenceFactory.newSession();
			StopWatchC watch = LogFactory.getStopWatch(
				this.getClass(), "named query for retieving user Integral " + NUM_TIMES + " times in thread #" + num);
			User user = null;
			for (int i=0; i<NUM_TIMES; i++) {
				// The value "Integral" is bound to the shortName argument.
				user = (User)session.executeQuery("USER_SHORTNAME", "Integral");
			}
			
			watch.stopAndLog();
		}
		catch (Exception e) {
			log.error("Error when retrieving user in thread #" + num, e);
		}
	}
}
