package com.galtaren.system.templates;

import java.util.Dictionary;

/**
 * A text template whose keys, marked as "[?key]" (including the quotes) or [key],
 * are replaced by values from a dictionary. A key without a value is written out
 * as its bare name.
 */
public interface Template {



  /**
   * Reads and parses the file; must be called before enumeration() or performSubstitutions().
   */
  public void init(String templateFile)throws Exception;

  public TemplateEnumeration enumeration();

  /**
   * Keys missing from the dictionary are written as their bare name.
   */
  public String performSubstitutions(Dictionary substitutions)throws Exception;

}
