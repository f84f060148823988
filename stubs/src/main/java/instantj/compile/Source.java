/*
 * Stand-in for the Source class of an outside run-time Java compiler library that can't be had:
 * the text of one Java compilation unit, which Compiler compiles with the JDK's javax.tools.
 */
package instantj.compile;

public class Source
{
    private final String text;

    public Source(String text)
    {
        this.text = text;
    }

    String getText()
    {
        return text;
    }
}
