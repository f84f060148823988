package com.galtaren.script;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import electric.xml.Element;
import electric.xml.Elements;

import instantj.compile.CompiledClass;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Loads classes compiled from script code, refusing classes whose names match or start with a blocked entry
 */
public class Sandbox extends ClassLoader
{
  protected Log _log = LogFactory.getLog(getClass());

  HashSet _blockedMap = new HashSet();

  public Sandbox(ClassLoader parent)
  {
    super(parent);
  }

  public void init(Element config)
  {
    // Each block element's text is one class name or prefix; duplicates collapse in the set.
    Elements elements = config.getElements("block");
    Element el = null;
    while ((el = elements.next()) != null)
    {
      String s = el.getString();
      _blockedMap.add(s);
    }
  }

  public Class getType(CompiledClass cc)
  {
    Class theType = _loadClass(cc);
    return theType;
  }

  protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
  {
    // An exact match blocks without a scan; otherwise any entry that is a prefix of the name
    // blocks it.
    boolean blocked = true;
    //TODO: make sure that this is ok to use class names. May have to convert to class names to package names
    //to include every class/interface in the package. This can be better configured too.
    if (!_blockedMap.contains(name))
    {
      blocked = false;
      Iterator it = _blockedMap.iterator();
      while (it.hasNext())
      {
        String s = (String) it.next();
        if (name.startsWith(s))
        {
          blocked = true;
          break;
        }
      }
    }

    if (blocked)
    {
      ClassNotFoundException e = new ClassNotFoundException("Class " + name + " has been blocked from loading by the Sandbox.");
      _log.error("Sandbox.loadClass: ERROR", e);
      throw e;
    }

    // Names that pass the check go to the usual parent delegation.
    Class c = super.loadClass(name, resolve);
    return c;
  }

  private Class _loadClass(CompiledClass cc) throws ClassFormatError
  {
    byte bytecode[] = cc.getByteCode();
    // A null name lets defineClass take the name from the bytecode. Because this loader defines
    // the class, classes it references are loaded here and checked against the block list.
    Class result = defineClass(null, bytecode, 0, bytecode.length);

    try
    {
      // This linkage error is ignored and the class is still returned.
      resolveClass(result);
    }
    catch (IncompatibleClassChangeError err)
    {
      //some problem here but we can continue.
    }

    return result;
  }
}
