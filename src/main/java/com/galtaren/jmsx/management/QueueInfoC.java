/*
 * Snapshot of one queue's configuration, copied once from a Sonic queue attributes bean into plain
 * fields so later reads need no management call.
 */
package com.galtaren.jmsx.management;

import com.sonicsw.ma.mgmtapi.config.MgmtException;
import com.sonicsw.mq.mgmtapi.config.IQueuesBean;

public class QueueInfoC implements QueueInfo {

	private String name;
	private String type;
	private String access;
	private String readExclusive;
	private int maxSize;
	
	public QueueInfoC(IQueuesBean.IQueueAttributes queue) {
		try {
			this.name = queue.getQueueName();
			this.type = queue.getQueueType();
			// Stored as text: true becomes "global", false becomes "local".
			this.access = queue.getGlobal()?"global":"local";
			// True maps to an empty string and false to "shared".
			this.readExclusive = queue.getReadExclusive()?"":"shared";
			this.maxSize = queue.getQueueMaxSize();
		} catch (MgmtException e) {
			// If a getter throws, fields not yet assigned keep their defaults (null or 0) and the
			// object is still built.
			e.printStackTrace();
		}
	}
	
	@Override
	public String getQueueName() { 
		return this.name;
	}
	
	@Override
	public String getQueueType() { 
		return this.type;
	}
	
	@Override
	public String getAccess() { 
		return this.access;
	}

	@Override
	public String getReadExclusive() { 
		return this.readExclusive;
	}
	
	@Override
	public int getQueueMaxSize() { 
		return this.maxSize;
	}	
}
