package com.galtaren.system;

import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.util.Factory;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SystemFactory
  extends Factory
{
  protected static SystemFactory current = new SystemFactory();

  protected SystemFactory()
  {
  }

  /**
   * This method provides Initial Context of this application server.
   * This method makes use of Application Server URL for this Context and Initial Context
   * Factory Class from Server Mbean
   *
   * @return Context of self
   */
  public static Context getInitialContext(String userName, String passwd)
    throws NamingException
  {
    // Uses the server's own configured URL, so the context points at this application server.
    String appServerURL = ConfigurationFactory.getServerMBean().getApplicationServerURL();
    return getInitialContext(userName, passwd, appServerURL);
  }

  /**
   * This method provides Initial Context for the given application server URL.
   * This method makes use of the Initial Context
   * Factory Class which is present in server Mbean
   *
   * @return Context for the given URL
   */
  public static Context getInitialContext(String userName, String passwd, String appServerURL)
    throws NamingException
  {
    // The factory class always comes from the server MBean, even when the caller passes its own
    // URL.
    String contextClass = ConfigurationFactory.getServerMBean().getInitialContextFactoryClass();

    Properties prop = new Properties();

    prop.put(Context.INITIAL_CONTEXT_FACTORY, contextClass);
    prop.put(Context.PROVIDER_URL, appServerURL);
    // Null credentials are left out of the environment instead of being stored as null, which
    // Properties would reject.
    if (userName != null)
      prop.put(Context.SECURITY_PRINCIPAL, userName);
    if (passwd != null)
      prop.put(Context.SECURITY_CREDENTIALS, passwd);

    // Each call builds a new InitialContext; closing it is up to the caller.
    return new InitialContext(prop);
  }
}
