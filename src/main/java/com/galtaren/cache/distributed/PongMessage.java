/*
 * Reply to a ping carrying the source and target server names and the ping version, written to and
 * read from an ampersand-separated string.
 */
package com.galtaren.cache.distributed;

public class PongMessage {

	public String sourceVirtualServer;
	public String targetVirtualServer;
	public int pingVersion;

	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(sourceVirtualServer).append('&')
		.append(targetVirtualServer).append('&')
		.append(pingVersion).append('&');

		return builder.toString();
	}

	/**
	 * Expects every field, the last included, to end with '&' and no field to contain one; for
	 * example "a&b&3&" gives source a, target b and version 3.
	 */
	public void fromString(String source){
		int idxStart = 0;
		int idxEnd = 0;

		idxEnd = source.indexOf('&', idxStart);
		sourceVirtualServer = source.substring(idxStart, idxEnd);

		idxStart = idxEnd + 1;
		idxEnd = source.indexOf('&', idxStart);
		targetVirtualServer = source.substring(idxStart, idxEnd);

		idxStart = idxEnd + 1;
		idxEnd = source.indexOf('&', idxStart);
		pingVersion = Integer.parseInt(source.substring(idxStart, idxEnd));
	}

}
