/*
 * Plain data holder naming the sending and target virtual servers and a version.
 */
package com.galtaren.cache.distributed;

public class PingMessage {

	public String sourceVirtualServer;
	public String targetVirtualServer;
	public int version;
	
}
