/*
 * Turns a Scriptable's code into Java source, compiles it with InstantJ and runs it. getSource
 * writes the configured package, the configured and the script's imports, then the config's code
 * template with SCRIPT.CLASSNAME and SCRIPT.CODE resolved. evaluate compiles on first use or when
 * the scriptable is dirty, loads the class through a new Sandbox and calls its evaluate(Map)
 * reflectively. init and setScriptable must both run before getSource, validate or evaluate.
 */
package com.galtaren.script;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.XMLConfigLoader;

import electric.xml.Element;

import instantj.compile.CompilationFailedException;
import instantj.compile.CompiledClass;
import instantj.compile.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Script generator for java source code
 */
public class JavaScriptGenerator implements ScriptGenerator
{
  /**
   * The generated class must declare a public evaluate method taking one Map.
   */
  private static Class[] _types = new Class[1];

  protected Log _log = LogFactory.getLog(getClass());

  private Scriptable _scriptable = null;

  private Source _source = null;
  private String _src = null;
  private CompiledClass _compiledClass = null;
  /**
   * Holds the clock time at which the last compilation finished, not its duration; -1 until a
   * compilation succeeds.
   */
  private long _compilationTime = -1;
  private Element _config;

  public static final String PACKAGE_TAG = "package";
  public static final String IMPORTS_TAG = "imports";
  public static final String SCRIPT_CLASSNAME="SCRIPT.CLASSNAME";
  public static final String SCRIPT_CODE = "SCRIPT.CODE";

  static
  {
    _types[0] = java.util.Map.class;
  }

  JavaScriptGenerator()
  {
  }

  /**
   * Initialize the generator
   */
  public void init(Element config)
  {
    _config = config;
  }

  /**
   * Associate this generator with a scriptable for which it will generate scripts.
   */
  public void setScriptable(Scriptable scriptable)
  {
    _scriptable = scriptable;
  }

  public synchronized Source getSource()
  {
    StringWriter sw = new StringWriter();
    PrintWriter out = new PrintWriter(sw);

    //1. package
    out.println(_config.getText(PACKAGE_TAG).getString());

    //2. imports from scriptable and from config
    String imports = _scriptable.getImports();
    // Configured imports are written first, then the scriptable's own; a null from the scriptable
    // adds nothing.
    out.println(_config.getText(IMPORTS_TAG).getString());
    if(imports != null)
      out.println(imports);


    //prepare property overrides
    HashMap properties = new HashMap();
    // These override values make the template's SCRIPT.CLASSNAME and SCRIPT.CODE references
    // resolve to this scriptable's class name and script.
    properties.put(SCRIPT_CLASSNAME,_scriptable.getScriptClassName());
    properties.put(SCRIPT_CODE,_scriptable.getScript());


    //3. code
    String code = XMLConfigLoader.getInstance().resolveReferences(_config.getDocument(),_config,_config.getText("code").getString(),properties);
    out.println(code);

    // Kept in _src so that a failed compile can print the source with line numbers.
    _src = sw.getBuffer().toString();
    _source = new Source(_src);

    if (_log.isDebugEnabled())
    {
      _log.debug("JavaScriptGenerator.getSource: \n" + _src);
    }
    return _source;
  }


  public boolean validate() throws CompilationFailedException
  {
    // Compilation errors surface as the exception, so true is the only value returned.
    _compileSource();
    return true;
  }

  public synchronized Object evaluate(Map properties) throws Exception
  {
    // The cached class is reused until the scriptable reports a change.
    if (_compiledClass == null || _scriptable.isDirty())
      _compileSource();

    Object o = null;
    Class theType = null;
    long start = System.currentTimeMillis();
    // A new sandbox per call defines the class again from the cached bytecode, so each evaluation
    // gets a fresh class and instance.
    Sandbox sandbox = ScriptManager.getInstance().createSandbox(null);
    theType = sandbox.getType(_compiledClass);

    Object theInstance = theType.newInstance();
    Method m = theType.getMethod("evaluate", _types);
    Object[] params = new Object[1];
    params[0] = properties;
    if (_log.isDebugEnabled())
      _log.debug("JavaScriptGenerator.evaluate: invoking --> " + m.toString());
    o = m.invoke(theInstance, params);
    long end = System.currentTimeMillis();

    if (_log.isDebugEnabled())
    {
      _log.debug("JavaScriptGenerator.evaluate: returned --> " + (o != null ? o.toString() : o));
      _log.debug("JavaScriptGenerator.evaluate: took --> " + (end - start) + "ms.");
    }

    return o;
  }


  private synchronized CompiledClass _compileSource() throws CompilationFailedException
  {
    // Cleared first, so after a failed compile the next evaluate tries again instead of running
    // the old class.
    _compiledClass = null; //dump old compiled class
    Source src = null;

    try
    {
      long start = System.currentTimeMillis();
      src = getSource();
      _compiledClass = instantj.compile.Compiler.compile(src, true);

      _compilationTime = System.currentTimeMillis();

      if (_log.isDebugEnabled())
      {
        _log.debug("JavaScriptGenerator._compileSource: Compilation took: " + (_compilationTime - start) + "ms.");
      }
    }
    catch (CompilationFailedException e)
    {
      try
      {
        // Numbers each line of the source built by getSource, giving "[1] " before the package
        // line, "[2] " before the next, and so on.
        BufferedReader r = new BufferedReader(new StringReader(_src));
        String l = null;
        StringBuilder buff = new StringBuilder(512);
        int i = 1;
        while ((l = r.readLine()) != null)
          buff.append("[" + i++ + "] " + l + '\n');

        _log.error("Source --> \n" + buff.toString());

        StringWriter sw = new StringWriter();
        PrintWriter w = new PrintWriter(sw);
        e.printErrors(w);

        _log.error("Errors -- > \n" + sw.getBuffer().toString());
        _log.error("Exception: ", e);
      }
      catch (IOException e1)
      {
        _log.error("Exception: ", e1);
      }

      // Rethrown after logging, so validate and evaluate callers still get the failure.
      throw e;
    }
    return _compiledClass;
  }

}
