/*
 * Applies a committed remote JNDI-entry change to the JMSMBeanC singleton, chosen by the "event"
 * property. ADDJNDI loads a single entry from "guid". DELJNDI, UPDATEJNDI and ADDJNDIS read
 * several ids from "col", joined by "XX@@@@XX", and remove, refresh or add each one in order. Any
 * other event only writes a debug message.
 */
package com.galtaren.jmsx.functors;

import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.session.RemoteTransactionNotification;
import com.galtaren.system.configuration.JNDIEntryC;

import java.util.HashMap;

public class JNDIEntryRemoteNotificationFunctorC implements RemoteTransactionNotification
{

  private Log log = LogFactory.getLog(JNDIEntryRemoteNotificationFunctorC.class);

  public void onCommit(HashMap props)
  {
    String event = (String) props.get("event");
    EntityReference ef = MessageFactory.newEntityReference();   	
    if ("ADDJNDI".equals(event))
    {
    	String jndiEntryid = (String)props.get("guid");  	
    	ef.setClassName(com.galtaren.system.configuration.JNDIEntryC.class.getName());
    	ef.setGuid(jndiEntryid);
    	JNDIEntryC jndiEntry  = (JNDIEntryC)ef.getEntity();
    	JMSMBeanC.getInstance().addJNDIEntry(jndiEntry);  
    }
    else if ("DELJNDI".equals(event))
    {
    	// The separator holds no regex metacharacters, so it splits literally: "aXX@@@@XXb" gives
    	// "a" and "b". Trailing empty pieces are dropped, and a missing "col" throws
    	// NullPointerException.
    	String[] objectid = ((String)props.get("col")).split("XX@@@@XX");
    	for(int i=0;i<objectid.length;i++)
    	{
    		JMSMBeanC.getInstance().removeJNDIEntry(objectid[i]);
    	}    	
    }
    else if ("UPDATEJNDI".equals(event))
    {
    	String[] objectid = ((String)props.get("col")).split("XX@@@@XX");    	
    	// The class name is set once and only the guid changes per id, so one reference is reused
    	// to load each entry.
    	ef.setClassName(com.galtaren.system.configuration.JNDIEntryC.class.getName());
    	JNDIEntryC jndiEntry ;
    	for(int i=0;i<objectid.length;i++)
    	{
        	ef.setGuid(objectid[i]);
        	jndiEntry  = (JNDIEntryC)ef.getEntity();
        	JMSMBeanC.getInstance().refreshJNDIEntry(jndiEntry); 
    	}
    	
    }
    else if("ADDJNDIS".equals(event))
    {
    	String[] objectid = ((String)props.get("col")).split("XX@@@@XX"); 
    	ef.setClassName(com.galtaren.system.configuration.JNDIEntryC.class.getName());
    	JNDIEntryC jndiEntry ;
    	for(int i=0;i<objectid.length;i++)
    	{
        	ef.setGuid(objectid[i]);
        	jndiEntry = (JNDIEntryC)ef.getEntity();
        	JMSMBeanC.getInstance().addJNDIEntry(jndiEntry); 		
    	}	
    }
    else
    {
      if (log.isDebugEnabled())
        log.debug("Event value is not passed correctly.Passed event is not compatible.");
    }
  }
}
