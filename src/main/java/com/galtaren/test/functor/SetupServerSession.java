/*
 * Stores a user in the HTTP session under the "user" attribute and asks the session manager for
 * that user's session context. The one-argument form does this only when the session holds no user
 * yet, reading the user "Integral" in namespace path "MAIN" through ReadUser. An existing
 * attribute is left untouched.
 */
package com.galtaren.test.functor;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetupServerSession implements Functor {
	
	/** Logger instance.            */
	protected Log log =                  LogFactory.getLog(getClass());

	public SetupServerSession() {
		super();
		
	}
	
    /**
     * Puts the given user into the HTTP session and obtains a session
     * context for that user.
     * 
     * @param request HttpServletRequest
     * @param user
     */
    public void execute(HttpServletRequest request, User user) {
        // getSession(true) creates a session when the request has none, so session is never null
        // here.
        HttpSession session = request.getSession(true);
        session.setAttribute("user", user);
        IdcSessionManager.getInstance().getSessionContext(user);
    }

    public void execute(HttpServletRequest request) throws PersistenceException {
        HttpSession session = request.getSession(true);
		Object user = session.getAttribute("user");
		
		if (user == null) {
            User newUser = new ReadUser().execute("Integral", "MAIN");
            if (log.isInfoEnabled())
                log.info("SetupServerSession.execute: " +
            	"Put the following user in session - " 
            	+ newUser.getShortName());
			session.setAttribute("user",newUser);
            IdcSessionManager.getInstance().getSessionContext(newUser);
		}
	}
}
