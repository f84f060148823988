/*
 * Stand-in for a licence server client library that can't be had. There is no licence server
 * here, so every request is refused: nothing can pass a licence check through it.
 */
package rainbow.lmclient;

public class WLSApiFactory
{
    public static WLSApi getWLSApi()
    {
        return new WLSApi();
    }
}
