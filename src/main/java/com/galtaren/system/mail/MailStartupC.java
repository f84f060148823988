package com.galtaren.system.mail;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

public class MailStartupC implements StartupTask {

  /** log for this class */
  protected Log log = LogFactory.getLog(this.getClass());

  public MailStartupC() {
  }

  /**
   * for debugging
   */
  public static void main (String args[]) {
    MailStartupC t = new MailStartupC();
    // Null name and arguments are passed because startup ignores them.
    t.startup(null, null);
  }

  /**
   * Initializes the mail sender; errors are logged, not thrown.
   *
   * @param aName name
   * @param args user arguments
   * @return startup message
   */
  public String startup(String aName, Hashtable args) {
    String msg = "Integral5 Mail Startup";
    try {
       // Any failure is logged and swallowed, so startup always returns its message and the server
       // keeps starting without mail.
       SendEmailC.init();
    }
    catch(Exception ex) {
       log.error("MailStartupC: error when initializing session to SMTP host", ex);
    }
    return msg;
  } // end startup
}  // end MailStartupC
