/*
 * Holds a class's package, name, source text and output location, writes that source to a file and
 * compiles it with an external javac process, then loads the class by name through Class.forName.
 * A caller sets the name, which setFullClassName can split, and the root output directory. It then
 * supplies source: directly, from a named file, or through readSource, which reads
 * root/package-path/Class.ext. Finally it calls compile. compile first tries to load the class,
 * and only if that throws ClassNotFoundException does it write the file through openUniqueFile,
 * run JDKcompile under a static lock and load again. The compiler's standard output and error text
 * are collected into compilationOutput and compilationError.
 */
package com.galtaren.util;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class DynamicClassC
{
   /**
    * The instance log is keyed by the runtime class, while slog serves the static test methods.
    */
   protected  Log  log = LogFactory.getLog(getClass());
   protected static  Log  slog = LogFactory.getLog(DynamicClassC.class);
    /**
     * Defaults to "java" in the constructor and is used both for the generated file name and by
     * readSource.
     */
    private     String            fileExtension;
    private     String            className;
    private     String            packageName;
    private     String            sourceCode;
    private     String            rootDirectory;
    /**
     * Derived lazily from rootDirectory and packageName by getOutputDirectory and cached there;
     * setRootOutputDirectory clears it.
     */
    private     String            directory;
    private     Class             compiledClass;
    /**
     * These start null and are reset to "" at the start of each compile, before JDKcompile appends
     * to them with +=.
     */
    private     String            compilationError;
    private     String            compilationOutput;
     

    public DynamicClassC()
    {
        setFileExtension("java");
    }

    public void setClassName(String aName)
        {className = aName;}

    public String getClassName()
        {return className;}

    public Class getCompiledClass()
        {return compiledClass;}

    public void setPackageName(String aName)
        {packageName = aName;}

    public String getPackageName()
        {return packageName;}

    public void setFileExtension(String aName)
        {fileExtension = aName;}

    public String getFileExtension()
        {return fileExtension;}

     
    /**
     * With an empty package this yields the bare class name.
     */
    public String getFullClassName()
        {return (packageName == null || packageName.length() == 0) ? className : packageName + '.' + className;}

    public void setFullClassName(String fullClassName)
	{
	// Splits at the last dot, so "a.b.Foo" gives pos 3, package "a.b" and class "Foo". Because the
	// test is pos > 0, a leading dot such as ".Foo" falls to the else branch, as does a name with
	// no dot (pos -1).
	int pos = fullClassName.lastIndexOf('.');
	if (pos > 0)
	    {
	    System.out.println("pkg = " + fullClassName.substring(0, pos));
	    System.out.println("cls = " + fullClassName.substring(pos+1));
	    this.setPackageName(fullClassName.substring(0, pos));
	    this.setClassName(fullClassName.substring(pos+1));
	    }
	else
	    {
	    // An empty package makes getFullClassName return the bare class name, while path building
	    // yields e.g. "./" + "" + "/Foo.java" = ".//Foo.java".
	    this.setPackageName("");
	    this.setClassName(fullClassName);
	    }
	}

    public String getCompilationOutput()
        {return compilationOutput;}

    public String getCompilationError()
        {return compilationError;}

     
    public void setSourceCode(String someText)
        {sourceCode = someText;}

     
    /**
     * Reads one byte at a time and casts each to a char, so every byte becomes one char. If the
     * file is missing or unreadable, sourceCode keeps its previous value.
     */
    public void setSourceCodeFromFile(String aFileName)
        {
         try
            {
             FileInputStream    fis;
             int                ch;
             StringBuilder         script;
            
             fis     = new FileInputStream(aFileName);
             script  = new StringBuilder(1024);
             while ((ch = fis.read()) != -1)
                {script.append((char)ch);}
             
             sourceCode = script.toString();
            }
         catch (FileNotFoundException fnfe) {}
         catch (IOException ioe) {}
        }

     
    public void readSource()
        {
         try
            {
             FileInputStream    fis;
             int                ch;
             StringBuilder         script;
             String             aFileName;

             // With root ".", package "a.b", class "Foo" and extension "java", this gives
             // "./a/b/Foo.java" where the separator is '/'.
             aFileName  = rootDirectory + File.separatorChar + packageName.replace('.', File.separatorChar) + File.separatorChar + className + '.' + fileExtension;

             System.out.println("filename = " + aFileName);

             fis     = new FileInputStream(aFileName);
             script  = new StringBuilder(1024);
             while ((ch = fis.read()) != -1)
                {script.append((char)ch);}
             
             sourceCode = script.toString();
            }
         catch (FileNotFoundException fnfe) {}
         catch (IOException ioe) {}
        }

    public String getSourceCode()
        {return sourceCode;}

     
    public void setOutputDirectory(String aName)
        {directory = aName;}
    
    /**
     * Builds root + separator + package path on first use, creates the directories, and caches the
     * result. Later package changes do not alter it until setRootOutputDirectory resets the cache.
     */
    public String getOutputDirectory()
        {
       if (directory == null)
          {
          directory = rootDirectory
                  + File.separatorChar
                  + packageName.replace('.', File.separatorChar);
          try
                {
                File file = new File(directory);
                file.mkdirs();
                }
          catch (Exception e)
                {System.out.println("dir creation failed with error " + e);}
          }
        return directory;
      }

     
    public void setRootOutputDirectory(String aName)
        {directory = null; rootDirectory = aName;}
    
    public String getRootOutputDirectory()
        {return rootDirectory;}

    /**
     * Returns the loaded class, or null when writing the file fails or the class still cannot be
     * found after compiling. It throws ClassFormatError when no file can be opened or javac
     * reports a nonzero status.
     */
    public Class compile() throws ClassFormatError
        {
        compiledClass      = null;
        compilationError   = "";
        compilationOutput  = "";

        try
        {
        // If the class is already loadable, nothing is written or compiled and that class is
        // returned.
        compiledClass = Class.forName(getFullClassName());
           System.out.println("Class " + getFullClassName() + " does already exist!");
        }
        catch (java.lang.ClassNotFoundException cnfe)
           {
           System.out.println("Class " + getFullClassName() + " does not exist - attempting compilation!");

         try
           {
            GeneratedFile       gf;

            // The source goes to <ClassName>.<extension> in the output directory, replacing any
            // file already there.
            gf = openUniqueFile(getOutputDirectory(), getClassName(), "." + getFileExtension());

            if (gf == null)
           {
               throw new ClassFormatError("couldn't create JavaEngine scratchfile");
           }

            // getBytes uses the platform default charset.
            gf.fos.write(getSourceCode().getBytes());
            gf.fos.close();
            // Compile one at a time.

            int status = 0;
            // The lock is a static field shared by every instance, so only one javac runs at a
            // time across all instances.
            synchronized (serializeCompilation)
            {
                status = JDKcompile(gf.file.getPath(), getClassPath());
            }

             
            // Any nonzero status, including the -1 JDKcompile returns when the process could not
            // run, becomes a ClassFormatError carrying the collected error text.
            if (status != 0)
            {
                throw new ClassFormatError("Compilation error code: " + status
                    + " with error text \n>>>>>\n"
                    + getCompilationError()
                  + "\n<<<<<\n");
            }

             
            // If this second lookup throws ClassNotFoundException, the catch below leaves
            // compiledClass null.
            compiledClass = Class.forName(getFullClassName());
           }
         
           catch (java.io.IOException ioe)
           {
               // Couldnt read/write file
           }

           catch (java.lang.ClassNotFoundException cnfe2)
           {
               // Compilation error
           }
        }

        return compiledClass;
    }

    /**
     * Reads the running JVM's java.class.path. Any Throwable from the lookup is swallowed, leaving
     * null.
     */
    public     String getClassPath()
    {
        String classPath = null;
        if (classPath == null)
        {
            try
            {classPath = System.getProperty("java.class.path");}catch (Throwable t) {}
        }

        return classPath;
    }

    static String serializeCompilation = "";

    /**
     * Bundles the file with its open output stream. compile writes the source to the stream and
     * closes it.
     */
    private class GeneratedFile
        {
            File            file = null;
            FileOutputStream fos = null;
            String          className = null;

            GeneratedFile(File file, FileOutputStream fos, String className)
                {
                this.file    = file;
                this.fos     = fos;
                this.className = className;
                }
        }

    private int uniqueFileOffset = -1;

    /**
    * Open the output file for the generated source, replacing any existing file
    * of the same name. Retries up to a fixed number of attempts.
    */
    private GeneratedFile openUniqueFile(String directory, String prefix, String suffix)
    {
        int             i;
        File            file = null;
        FileOutputStream fos = null;

        // Every attempt targets the same path, prefix + suffix. The loop stops once a stream opens
        // or after 1000 tries.
        int             max  = 1000;

        GeneratedFile gf = null;
        String className = null;

        i = max;

        uniqueFileOffset++;

        while ((fos == null) && (i > 0))
        {
            try
            {
                className = prefix;

                System.out.println("DynamicClassC: CREATING FILE: " + directory + File.separatorChar + className + suffix);

                file = new File(directory + File.separatorChar + className + suffix);

                if (file != null)
                {
                    // Deleting first means the new stream starts from an empty file.
                    if (file.exists())
                    {file.delete();}
    
                    fos = new FileOutputStream(file);
                }
            }
            catch (Exception e)
            {
                // Give up if the file could not be created at all; otherwise retry.
                if (!file.exists())
                {
                    log.error("DynamicClass: error in openUniqueFile", e);
                    return null;
                }
            }

            i--;
            uniqueFileOffset++;
        }

        // fos is still null only when every attempt failed while the file existed. The null result
        // then makes compile throw ClassFormatError.
        if (fos == null)
        {log.error("DynamicClassC: openUniqueFile: Failed " + max + "attempts.");}
        else
        {gf = new GeneratedFile(file, fos, className);}


        return gf;
    }
     
    private  int JDKcompile(String fileName, String classPath)
        {
        System.err.println("DynamicClassC: Compiling " + fileName);
        System.err.println("DynamicClassC: Classpath is " + classPath);

        boolean debug = true;

        // debug is fixed at true, so javac always gets "-g" and emits debug information.
        String option = (debug == true ? "-g" : "-O");

        // Passing an array to exec keeps each element a single argument, so a path containing
        // spaces is not split.
        String[] args   = {"javac", option, "-classpath", classPath, fileName};

        try
            {
             Process p;
             int     ch;

              
           log.error("DynamicClassC: compile using args");
           for (int i=0; i<args.length; i++)
           {
               log.debug("\targ[" + i + "]: " + args[i]);
           }
           p = Runtime.getRuntime().exec(args);

                log.debug("\t after exec");
                // Standard output is drained on its own thread while the error stream is read here,
                // so neither pipe can fill and block the process before it finishes.
                log.debug("\t OUTPUT START");
                final InputStream out = p.getInputStream();
                // Standard output is appended to compilationOutput on this thread, while the error
                // stream below appends to compilationError. Each field has a single writer.
                Thread outReader = new Thread()
                    {
                    public void run()
                        {
                        int c;
                        try
                            {
                            while ((c = out.read()) != -1)
                                {System.out.print((char)c);compilationOutput += (char)c;}
                            }
                        catch (IOException e) {}
                        }
                    };
                outReader.start();
                log.debug("\t ERROR START");
                InputStream in = p.getErrorStream();
                while ((ch = in.read()) != -1)
                    {System.out.print((char)ch);compilationError += (char)ch;}
                log.debug("\t ERROR END"); 
                // join ensures every character the reader thread appended to compilationOutput is
                // visible here before the method returns.
                outReader.join();
                log.debug("\t OUTPUT END");
                // waitFor blocks until javac exits, so exitValue below does not throw for a
                // still-running process.
                p.waitFor();
                 
                log.debug("DynamicClassC: compile result = " + p.exitValue());
                return p.exitValue();
            }
         catch (IOException e)
            {System.err.println("DynamicClassC: compile - IO exception during exec(javac).");}
         catch (SecurityException e)
            {System.err.println("DynamicClassC: compile - Unable to create subprocess to exec(javac).");}
         catch (InterruptedException e)
            {System.err.println("DynamicClassC: compile - Wait for exec(javac) was interrupted.");}
        // Reached only after one of the caught exceptions. compile treats -1 like any other
        // nonzero status.
        return -1;
        }

// TEST CASE CODE:


    public static void main(String args[])
        {
         // Expects exactly two arguments and runs testReadJsp, which prints the source read from
         // under the current directory.
         if (args.length == 2)
            {
             testReadJsp(args[0], args[1]);
            }
         else
            {
             slog.debug("usage: java com.galtaren.util.DynamicClassC full-name directory");
            }
        }

    /**
     * Reads "<className>.script" from the working directory, compiles it with "." as root, and
     * logs the resulting class or null.
     */
    private static void testDynamic(String className, String directory)
        {
         try
            {
             DynamicClassC    dyn;

             dyn = new DynamicClassC();
             dyn.setFullClassName(className);

             dyn.setRootOutputDirectory(".");

             dyn.setSourceCodeFromFile(className + ".script");

             Class c = dyn.compile();
             if (c == null)
                    slog.debug("Dynamically created class is NULL");
             else
                    slog.debug("Dynamically created class is " + c);
            }
         catch (ClassFormatError x)
            {slog.debug("got exception when using dynamic class: " + x);}
        }
    /**
     * Exercises readSource alone: the file is expected at ./<package path>/<Class>.java and its
     * text is logged between markers.
     */
    private static void testReadJsp(String className, String directory)
        {
         try
            {
             DynamicClassC    dyn;

             dyn = new DynamicClassC();
             dyn.setFullClassName(className);
             dyn.setRootOutputDirectory(".");
             dyn.readSource();

             slog.debug("Source:\n>>>>>\n" + dyn.getSourceCode() + "\n<<<<<\n");
            }
         catch (Exception x)
            {slog.debug("got exception when using dynamic class: " + x);}
        }
}
