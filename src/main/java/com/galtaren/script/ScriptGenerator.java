package com.galtaren.script;

import electric.xml.Element;

import instantj.compile.CompilationFailedException;

import java.util.Map;

/**
 * The interface which wraps evaluation with pre-post processing on code to be evaluated at runtime
 */
public interface ScriptGenerator
{
  /**
   * Initialize the generator with given config
   */
  void init(Element config);

  /**
   * Associate a scriptable instance with the generator
   */
  void setScriptable(Scriptable s);

  /**
   * Compile/Interpret the code of the scriptable and detects any errors. Helper method
   * @return true if the validation is successful , exception is thrown or result is returned otherwise false
   */
  boolean validate() throws CompilationFailedException;

  /**
   * Evaluate the code of the underlying scriptable within a sandbox
   */
  Object evaluate(Map properties) throws Exception;

}
