/*
 * Plain stand-in for part of a JMS broker's management API that can't be had. No such broker
 * is reachable from here, so connecting always fails and callers take their error paths.
 */
package com.sonicsw.mf.common.runtime;

/**
 * The runtime state of a managed component; its toString() names the state, e.g. ONLINE.
 */
public interface IState
{
}
