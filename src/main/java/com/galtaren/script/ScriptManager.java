/*
 * Lazily built singleton that reads the sandbox config once, then makes sandboxes and script
 * generators from the MBean's XML. getInstance creates the instance and runs _init under one lock,
 * so _sandboxConfig is set before any caller gets the instance. Generators are created from the
 * className in their config and initialised with its config child.
 */
package com.galtaren.script;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import electric.xml.Element;

public class ScriptManager
{
  protected Log _log = LogFactory.getLog(getClass());

  private static ScriptManager _singleton;

  private ScriptManagerMBean _mbean = new ScriptManagerMBean();

  private Element _sandboxConfig = null;

  public static final String CONFIG_TAG = "config";

  public static synchronized ScriptManager getInstance()
  {
    if (_singleton == null)
    {
      _singleton = new ScriptManager();
      _singleton._init();
    }

    return _singleton;
  }

  private synchronized void _init()
  {
    Element sandboxEl = _mbean.getSandbox();
    _sandboxConfig = sandboxEl.getElement(CONFIG_TAG);
  }

  private ScriptManager()
  {
  }

  public Sandbox createSandbox(ClassLoader cl)
  {
    if (cl == null)
    {
      // With no loader given, the thread's context loader becomes the sandbox parent, else this
      // class's loader.
      cl = Thread.currentThread().getContextClassLoader();
      if (cl == null)
        cl = getClass().getClassLoader();
    }

    Sandbox sandbox = new Sandbox(cl);
    sandbox.init(_sandboxConfig);

    return sandbox;
  }

  public ScriptGenerator createScriptGenerator(String type)
  {
    try
    {
      Element sgConfig = _mbean.getScriptGenerator(type);
      String className = sgConfig.getString("className");
      Class c = Class.forName(className);

      ScriptGenerator sg = (ScriptGenerator) c.newInstance();

      Element config = sgConfig.getElement(CONFIG_TAG);
      sg.init(config);

      return sg;
    }
    catch(Exception e)
    {
      _log.error("Exception: ", e);
    }

    // Any failure, such as a missing class or one that is not a ScriptGenerator, is logged and
    // turns into null, so callers must check for null.
    return null;
  }



}
