/*
 * Reads script settings from the XML document held by its base class, returning the sandbox
 * element and the script generator element picked by id.
 */
package com.galtaren.script;

import com.galtaren.system.configuration.IdcXMLMBean;

import electric.xml.Element;
import electric.xml.XPath;

public class ScriptManagerMBean extends IdcXMLMBean
{
  public static final String XML_CONFIG = "com/galtaren/script/ScriptManagerMBean";
  /**
   * These XPaths start at the document root, so the root element must be ScriptManagerMBean.
   */
  public static final String SANDBOX_PATH = "ScriptManagerMBean/Sandbox";
  public static final String SCRIPT_GENERATOR_LIST_PATH = "ScriptManagerMBean/ScriptGeneratorList";

  public ScriptManagerMBean()
  {
    super(null,XML_CONFIG);
  }

  public Element getSandbox()
  {
    XPath xpath = new XPath(SANDBOX_PATH);
    Element element = super.getDocument().getElement(xpath);

    return element;
  }

  public Element getScriptGenerator(String id)
  {
    Element sglel = super.getDocument().getElement(new XPath(SCRIPT_GENERATOR_LIST_PATH));
    Element sgel = sglel.getElementWithId(id);
    return sgel;
  }

}
