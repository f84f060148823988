/*
 * Stand-in for the Compiler class of an outside run-time Java compiler library that can't be had:
 * compiles a Source in memory with the JDK's javax.tools compiler, against the class path of the
 * running program.
 */
package instantj.compile;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class Compiler
{
    /**
     * @param debug whether the byte code gets debugging information (-g)
     * @return the first top-level class the source declares
     * @throws CompilationFailedException when the source does not compile or no compiler is there
     */
    public static CompiledClass compile(Source source, boolean debug) throws CompilationFailedException
    {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null)
        {
            throw new CompilationFailedException("No Java compiler is available (a JDK is needed)", Collections.<String>emptyList());
        }
        // Any public class name is accepted, since the source has no file name of its own.
        JavaFileObject unit = new SimpleJavaFileObject(URI.create("string:///Source.java"), JavaFileObject.Kind.SOURCE)
        {
            public CharSequence getCharContent(boolean ignoreEncodingErrors)
            {
                return source.getText();
            }

            public boolean isNameCompatible(String simpleName, Kind kind)
            {
                return kind == Kind.SOURCE;
            }
        };
        final Map<String, ByteArrayOutputStream> classes = new LinkedHashMap<>();
        StandardJavaFileManager standard = javac.getStandardFileManager(null, null, null);
        JavaFileManager files = new ForwardingJavaFileManager<StandardJavaFileManager>(standard)
        {
            public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling)
            {
                return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension), kind)
                {
                    public OutputStream openOutputStream()
                    {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        classes.put(className, out);
                        return out;
                    }
                };
            }
        };
        List<String> options = new ArrayList<>();
        options.add("-classpath");
        options.add(System.getProperty("java.class.path"));
        options.add(debug ? "-g" : "-g:none");
        // Scripts use no annotations, and processors found on the class path must not run.
        options.add("-proc:none");
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        boolean ok = javac.getTask(null, files, diagnostics, options, null, Collections.singletonList(unit)).call();
        if (!ok)
        {
            List<String> errors = new ArrayList<>();
            for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics())
            {
                if (d.getKind() == Diagnostic.Kind.ERROR)
                {
                    errors.add("line " + d.getLineNumber() + ": " + d.getMessage(Locale.getDefault()));
                }
            }
            throw new CompilationFailedException("Compilation failed with " + errors.size() + " error(s)", errors);
        }
        for (Map.Entry<String, ByteArrayOutputStream> e : classes.entrySet())
        {
            if (e.getKey().indexOf('$') < 0)
            {
                return new CompiledClass(e.getValue().toByteArray());
            }
        }
        throw new CompilationFailedException("The source declares no class", Collections.<String>emptyList());
    }
}
