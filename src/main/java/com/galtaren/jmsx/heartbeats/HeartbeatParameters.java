/*
 * Holds one virtual server's heartbeat state, starting with tick and state true and zero times and
 * count.
 */
package com.galtaren.jmsx.heartbeats;

public class HeartbeatParameters {
	public String virtualServer = "";
	public boolean tick = true;
	public long resumeTime = 0;
	public long failTime = 0;
	public boolean state = true;
	public int fTickCount = 0;
	
		/**
		 * Joins the fields with spaces in declaration order, e.g. "srv1 true 0 0 true 0".
		 */
		public String toString()
	{

		StringBuffer bf = new StringBuffer();
		bf.append(this.virtualServer);
		bf.append(" ");
		bf.append(this.tick);
		bf.append(" ");
		bf.append(this.resumeTime);
		bf.append(" ");
		bf.append(this.failTime);
		bf.append(" ");
		bf.append(this.state);
		bf.append(" ");
		bf.append(this.fTickCount);
		return bf.toString();
	}

}
