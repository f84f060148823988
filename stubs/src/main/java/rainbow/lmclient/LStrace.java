/*
 * Stand-in for a licence server client library that can't be had. There is no licence server
 * here, so every request is refused: nothing can pass a licence check through it.
 */
package rainbow.lmclient;

/**
 * The client library's trace level: 0 traces nothing, above 0 each refused call is told on
 * standard error.
 */
public class LStrace
{
    static int traceLevel;

    public static void setTraceLevel(int level)
    {
        traceLevel = level;
    }
}
