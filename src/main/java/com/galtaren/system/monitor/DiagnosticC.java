/*
 * Base for command-line diagnostics. Subclasses supply check, and run prints a banner, calls
 * setUp, check and tearDown in that order, then prints PASSED or FAILED. setArguments turns flags
 * into verbose mode, usage output or standalone mode. Standalone mode makes setUp adjust
 * persistence settings before the check. The print helpers write only in verbose mode, but run's
 * banner and result always reach the writer.
 */
package com.galtaren.system.monitor;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.io.OutputStream;
import java.io.PrintWriter;

public abstract class DiagnosticC
implements Runnable, Diagnostic
{
  protected boolean isVerboseMode;
  protected PrintWriter out = null;
  private String shortName;
  private String longName;
  private String description;
  /**
   * Embedded is the default; only the -standalone flag or setRunEmbedded(false) switches to
   * standalone setup.
   */
  private boolean runEmbedded = true;

  protected Log log = LogFactory.getLog(getClass());

  /**
   * Private, so every subclass goes through the three-argument constructor, which chains here to
   * get a System.out writer and quiet mode.
   */
  private DiagnosticC()
  {
    out = new PrintWriter(System.out);
    isVerboseMode = false;
  }

  protected DiagnosticC(String aShortName, String aLongName, String aDescription)
  {
    this();

    shortName = aShortName;
    longName = aLongName;
    description = aDescription;
  }
  /**
   * A diagnostic is reported under its short name.
   */
  public String getName()
  {
    return getShortName();
  }
  public String getShortName()
  {
    return shortName;
  }
  public void setShortName(String aShortName)
  {
    shortName = aShortName;
  }
  public void setRunEmbedded(boolean flag){
      runEmbedded = flag;
  }
  public boolean isRunEmbedded(){
      return runEmbedded;
  }
  public String getLongName()
  {
    return longName;
  }

  public String getDescription()
  {
    return description;
  }
  public void setOutputStream(OutputStream aStream)
  {
    // Replaces the writer, so later output, including run's banner and result, goes to the new
    // stream.
    out = new PrintWriter(aStream);
  }
  protected void setVerbose(boolean isVerbose)
  {
    isVerboseMode = isVerbose;
    if(isVerboseMode){
    	log.setLevel(20000);
    }
  }
  protected boolean isVerbose()
  {
    return isVerboseMode;
  }
  protected void print(Object msg)
  {
    if(isVerbose()){
      out.print(msg);
      out.flush();
    }
  }
  protected void println(Object msg)
  {
    if(isVerbose()){
      out.println(msg);
      out.flush();
    }
  }
  protected void println(Object msg, Throwable th)
  {
    if(isVerbose()){
      out.println(msg);
      th.printStackTrace(out);
      out.flush();
    }
  }

  public void run()
  {
    out.println("Integral5 Diagnostic Utility: " + getShortName());
    out.flush();

    setUp();

    boolean passed = check();

    tearDown();

    out.println("Result: " + (passed ? "PASSED" : "FAILED"));
    out.flush();
  }
  public void usage()
  {
    // usage goes through println and so prints only in verbose mode; that is why the -? and -help
    // branches turn verbose on first.
    println("Integral5 Diagnostic Utility: " + getShortName());
    println("\tUsage: java " + getClass().getName());
    println("\t\t\t-v \t# to turn verbose mode on");
    println("\t\t\t-? \t# to display usage");
    println("\t\t\t-help \t# to display usage");
  }

  protected void setArguments(String[] args)
  {
    // Arguments are read left to right; -? or -help exit with status 1 after printing usage, so
    // any flags after them are never applied.
    for (int i = 0; i < args.length; i++) {
      if(args[i].equalsIgnoreCase("-v"))
      {
        setVerbose(true);
      }
      else if(args[i].equalsIgnoreCase("-?"))
      {
        setVerbose(true);
        usage();
        System.exit(1);
      }
      else if(args[i].equalsIgnoreCase("-help"))
      {
        setVerbose(true);
        usage();
        System.exit(1);
      } else if(args[i].equalsIgnoreCase("-standalone")){
    	  setRunEmbedded(false);
      }
    }
  }
  public void setUp()
  {
      // Standalone runs switch off persistence notification, cache synchronization and
      // transactional JMS, set the read pool to 5 through 10 and cap the write pool at 2, all
      // passed as strings.
      if(!runEmbedded){
          PersistenceFactory.getPersistenceMBean().setPersistenceNotificationEnabled(false);
          PersistenceFactory.getPersistenceMBean().setPersistenceCacheSynchronizationEnabled(false);
          PersistenceFactory.getPersistenceMBean().setPersistenceTransactionalJMSEnabled(false);
          PersistenceFactory.getPersistenceMBean().setDatabaseReadConnectionPoolMinimum("5");
          PersistenceFactory.getPersistenceMBean().setDatabaseReadConnectionPoolMaximum("10");
          PersistenceFactory.getPersistenceMBean().setDatabaseWriteConnectionPoolMaximum("2");

      }
  }
  /**
   * Empty hook; run calls it after check.
   */
  public void tearDown()
  {
  }

  public abstract boolean check();
}
