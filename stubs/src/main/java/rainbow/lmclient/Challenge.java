/*
 * Stand-in for a licence server client library that can't be had. There is no licence server
 * here, so every request is refused: nothing can pass a licence check through it.
 */
package rainbow.lmclient;

/**
 * A challenge to check the licence server's answer by. Never used, since no answer is given.
 */
public class Challenge
{
}
