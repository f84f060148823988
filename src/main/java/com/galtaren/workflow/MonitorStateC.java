package com.galtaren.workflow;

import com.galtaren.persistence.EntityC;

/**
 * The MonitorStateC template class needs to be copied and customized 
 * for setting State object 
 */
public class MonitorStateC extends EntityC implements MonitorState {
	
	
	
}
