/*
 * Diagnostic base that opens a persistence session in setUp for subclasses to reach through
 * getSession.
 */
package com.galtaren.system.monitor;

import com.galtaren.persistence.PersistenceFactory;

import org.eclipse.persistence.sessions.Session;

public abstract class PersistentDiagnosticC
extends DiagnosticC
implements Runnable, Diagnostic
{
  protected Session session = null;

  protected PersistentDiagnosticC(String aShortName, String aLongName, String aDescription)
  {
    super(aShortName, aLongName, aDescription);
  }

  public void setUp()
  {
    // The base setUp runs first, so in standalone mode this override's read pool minimum of 1
    // replaces the base value of 5, while the base write pool maximum of 2 stays.
    super.setUp();

    try{
      if(!isRunEmbedded()){
        //disable notification
        PersistenceFactory.getPersistenceMBean().setPersistenceNotificationEnabled(false);
        //disable cache synch
        PersistenceFactory.getPersistenceMBean().setPersistenceCacheSynchronizationEnabled(false);
        //disable transactional JMS
        PersistenceFactory.getPersistenceMBean().setPersistenceTransactionalJMSEnabled(false);
        //limit read connection pool
        PersistenceFactory.getPersistenceMBean().setDatabaseReadConnectionPoolMinimum("1");
        PersistenceFactory.getPersistenceMBean().setDatabaseReadConnectionPoolMaximum("10");
      }
      // Opened in embedded mode too; a failure is printed only in verbose mode and leaves session
      // null.
      this.session = PersistenceFactory.newSession();
    }catch(Exception e){
      println("PersistentDiagnosticC: error initializing props: " + e);
    }
  }

  protected Session getSession()
  {
    // Null if setUp was not called or failed.
    return session;
  }

}
