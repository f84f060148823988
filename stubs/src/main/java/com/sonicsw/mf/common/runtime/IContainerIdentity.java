/*
 * Plain stand-in for part of a JMS broker's management API that can't be had. No such broker
 * is reachable from here, so connecting always fails and callers take their error paths.
 */
package com.sonicsw.mf.common.runtime;

public interface IContainerIdentity
{
    String getContainerName();
}
