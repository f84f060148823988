/*
 * Stand-in for the CompilationFailedException class of an outside run-time Java compiler library
 * that can't be had: thrown by Compiler with the errors the JDK's compiler reported.
 */
package instantj.compile;

import java.io.PrintWriter;
import java.util.List;

public class CompilationFailedException extends Exception
{
    private final List<String> errors;

    CompilationFailedException(String message, List<String> errors)
    {
        super(message);
        this.errors = errors;
    }

    /**
     * Writes each compiler error on its own line.
     */
    public void printErrors(PrintWriter out)
    {
        for (String error : errors)
        {
            out.println(error);
        }
        out.flush();
    }
}
