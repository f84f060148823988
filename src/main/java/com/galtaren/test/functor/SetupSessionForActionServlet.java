/*
 * Puts the user "Integral" from namespace path "MAIN" into the HTTP session as "user" when no user
 * is stored there. Unlike SetupServerSession, it sets up no session context.
 */
package com.galtaren.test.functor;

import com.galtaren.persistence.PersistenceException;
import com.galtaren.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetupSessionForActionServlet  {

	public SetupSessionForActionServlet() {
		super();
		
	}
	public void execute(HttpServletRequest request) throws PersistenceException {
		HttpSession session = request.getSession(true);
		// Calls getSession(true) again, which returns the same session fetched above.
		Object user = request.getSession(true).getAttribute("user");
		System.out.println("No user in session...putting a new one..");
		if (user == null) {
			User newUser = new ReadUser().execute("Integral", "MAIN");
			System.out.println("Put the following user in sessoin - " + newUser.getShortName());
			session.setAttribute("user",newUser);

		}
	}
}
