/*
 * Runs a user-supplied Java script as a rule action. The imports and the script text are
 * persisted, while the script generator and the dirty flag are transient. The setters mark the
 * action dirty and a successful execute clears the flag. execute passes the subject to the
 * generator under the key subject and logs any failure instead of propagating it.
 */
package com.galtaren.rule;

import com.galtaren.script.ScriptGenerator;

import instantj.compile.CompilationFailedException;

import java.util.HashMap;
import java.util.StringTokenizer;

public class JavaActionC extends RuleActionC implements JavaAction
{
    /**
     * Default imports; setImports replaces this whole string.
     */
    String _imports = "import java.util.*;";
    String _script  = "";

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

    public synchronized void validate() throws CompilationFailedException
    {
        _scriptGenerator.validate();
    }


    public boolean isChangedSince(long since)
    {
       long then = super.getModifiedDate().getTime();
      // The test is inclusive, so a modified time equal to since counts as changed.
      return (then >= since);
    }

    public boolean isDirty()
    {
        return _dirty;
    }

    public String getScriptClassName()
    {
        return "JavaAction";
    }

    private void _setDirty(boolean b)
    {
       _dirty = b;
    }

    public void execute(Object subject) throws Exception
    {
        HashMap properties = new HashMap();
        properties.put("subject", subject);

        try
        {
            _scriptGenerator.evaluate(properties);
            _setDirty(false);

        }
        catch( Exception e )
        {
            // Script failures are logged and swallowed, so execute completes normally and the
            // dirty flag stays set.
            log.error("Exception: ",  e );
        }
        
    }

    private void _parseImports(String imports) 
    {
        StringTokenizer tokenizer = new StringTokenizer( imports,";");
        
        String token = null;
        
        while( tokenizer.hasMoreTokens() )
        {
            token = tokenizer.nextToken();
            
            token.trim();
        }
        
    }



}
