/*
 * A servlet that exercises the entity service on GET. It sets the session context for the
 * Integral@MAIN path, opens a transaction and its unit of work, and registers a new user in the
 * MAIN namespace. It then asks the entity service for a CREATE update of that user and commits.
 * Progress goes to standard output, and any exception's stack trace is written to standard error
 * and to the response.
 */
package com.galtaren.persistence.test;

import com.galtaren.message.ejb.NamespaceService;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.ejb.EntityService;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.UserC;
import com.galtaren.util.EjbFactory;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.persistence.sessions.UnitOfWork;

public class TestEntityService extends HttpServlet {
  //----------------------------------------------------------------------------------------------
  protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
  //----------------------------------------------------------------------------------------------
    // Output goes to the response stream and errors are printed there too; the stream is closed at
    // the end.
    PrintWriter out = new PrintWriter(httpServletResponse.getOutputStream());
    try {
      EntityService es = (EntityService) EjbFactory.getObject("EntityService");
      IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContextFromUserNamespacePath("Integral@MAIN");
      System.out.println("Settting session context = " + ctx);
      IdcSessionManager.getInstance().setSessionContext(ctx);
      System.out.println("Creating a new transaction....");
      IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
      System.out.println("Creating a unit of work....");
      UnitOfWork uow = tx.getUOW();
      // In EclipseLink, beginEarlyTransaction starts the database transaction now rather than at
      // commit.
      uow.beginEarlyTransaction();
      // NamespaceC objects registered in this unit of work are treated as read-only, so the
      // namespace is not written back on commit.
      uow.addReadOnlyClass(NamespaceC.class);

      UserC user = new UserC();

      NamespaceService ns = (NamespaceService) EjbFactory.getObject("NamespaceService");
      Namespace main = ns.findNamespaceFromPath("MAIN");
      // The user must point at main2, the unit of work's registered copy, not at main, which was
      // read outside it.
      Namespace main2 = (Namespace) uow.registerObject(main);

      // The user is registered as new before its fields are set; the setters act on that same
      // instance, so the values are inserted at commit.
      uow.registerNewObject(user);
      user.setShortName("Joe");
      user.setLongName("Joe, Average");
      user.setNamespace(main2);

      es.update("ENTITY", "CREATE", user, null, null, null);

      uow.commit();

      System.out.println("users objectid is: " + user.getObjectId());
    }catch(Exception e) {
      e.printStackTrace();
      e.printStackTrace(out);
    }
    // Reached after success and after a caught exception alike, so the response is flushed and
    // closed either way.
    out.flush();
    out.close();
  }
}
