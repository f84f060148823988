/*
 * Evaluates a user-supplied Java script as a rule condition, passing the subject under the key
 * subject and reading the script's result as a Boolean. Like JavaActionC, it persists imports and
 * script while the generator and dirty flag are transient. The setters mark it dirty and a
 * successful evaluation clears the flag.
 */
package com.galtaren.rule;

import com.galtaren.script.ScriptGenerator;

import instantj.compile.CompilationFailedException;

import java.util.HashMap;

public class JavaConditionC extends RuleConditionC implements JavaCondition
{
    String _imports = "import java.util.*;";
    String _script = "";
    
    private transient ScriptGenerator _scriptGenerator = null;
    private transient boolean _dirty = true;
    
    
    public void setImports(String imports)
    {
        _imports = imports;
        _setDirty(true);
    }

    public void setScript(String script)
    {
        _script = script;
        _setDirty(true);
    }

    public String getImports()
    {
        return _imports;
    }

    public String getScript()
    {
        return _script;
    }

    public Object getIndexProperty(String propertyName)
    {
        // Returns null for every property name, unlike the WILDCARD returned by
        // InstanceOfConditionC.
        return null;
    }

    public boolean isMatch(Object subject)
    {
        HashMap properties = new HashMap();
        properties.put("subject", subject);
        try
        {
            Object o =  _scriptGenerator.evaluate(properties);
            _setDirty(false);

            // A null or non-Boolean result throws here, after the dirty flag has already been
            // cleared. Like any other script failure, it is logged and the match ends as false.
            Boolean b = (Boolean) o;
             
            return b.booleanValue();
        }
        catch(Exception e)
        {
            log.error("Exception: ",  e );
        }
        
        return false;
    }

    public synchronized void validate() throws CompilationFailedException
    {
        _scriptGenerator.validate(); 
    }


    public boolean isChangedSince(long since)
    {
       long then = super.getModifiedDate().getTime();
      return (then >= since);
    }

    public boolean isDirty()
    {   
        return _dirty;
    }

    public String getScriptClassName()
    {
        return "JavaCondition";
    }
    
    private void _setDirty(boolean b)
    {
       _dirty = b;
    }
    
}
