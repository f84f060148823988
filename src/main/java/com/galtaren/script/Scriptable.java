/*
 * Holds script code and imports, the generated class name, and change tracking that
 * JavaScriptGenerator uses to decide when to recompile.
 */
package com.galtaren.script;

import instantj.compile.CompilationFailedException;

public interface Scriptable 
{
  void setScript(String s);
  String getScript();
  void setImports(String i);
  String getImports();
  void validate() throws CompilationFailedException;
  boolean isChangedSince(long time);
  boolean isDirty();
  String getScriptClassName();
}
