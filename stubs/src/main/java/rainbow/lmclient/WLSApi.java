/*
 * Stand-in for a licence server client library that can't be had. There is no licence server
 * here, so every request is refused: nothing can pass a licence check through it.
 */
package rainbow.lmclient;

/**
 * A handle on the licence server. Every call answers with a refusal.
 */
public class WLSApi
{
    /** The status every call gives: the licensing system is unavailable. */
    private static final int LS_SYSTEM_UNAVAILABLE = 3;

    private String serverName;

    WLSApi()
    {
    }

    public void VLSsetServerName(String serverName)
    {
        this.serverName = serverName;
    }

    /**
     * Asks for licences of a feature.
     *
     * @return never 0 (success): always LS_SYSTEM_UNAVAILABLE
     */
    public int LSRequest(String sharing, String primary, String feature, String version, long units, String comment, Challenge challenge)
    {
        return refuse("LSRequest " + feature + " " + version);
    }

    /**
     * @return never 0 (success): always LS_SYSTEM_UNAVAILABLE
     */
    public int VLSUpdate()
    {
        return refuse("VLSUpdate");
    }

    /**
     * @return never 0 (success): always LS_SYSTEM_UNAVAILABLE, as no licence was ever issued
     */
    public int VLSRelease()
    {
        return refuse("VLSRelease");
    }

    private int refuse(String call)
    {
        if (LStrace.traceLevel > 0)
        {
            System.err.println(call + ": licensing system at " + serverName + " is unavailable");
        }
        return LS_SYSTEM_UNAVAILABLE;
    }
}
