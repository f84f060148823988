/*
 * Contract for a named, self-describing check that writes to a caller-supplied stream and returns
 * pass or fail from check.
 */
package com.galtaren.system.monitor;

import java.io.OutputStream;

public interface Diagnostic
{
  public String getName();
  public String getShortName();
  public String getLongName();
  public String getDescription();
  public void setOutputStream(OutputStream aStream);
  public boolean check();
}
