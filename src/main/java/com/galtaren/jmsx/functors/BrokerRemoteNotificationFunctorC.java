/*
 * Applies a committed remote broker change to the JMSMBeanC singleton, chosen by the "event"
 * property. ADDBROKER and UPDATEBROKER resolve "guid" to a JMSBrokerC through an EntityReference
 * before adding or refreshing it, while DELBROKER removes by guid alone. Any other event value,
 * including a missing one, only writes a debug message.
 */
package com.galtaren.jmsx.functors;

import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.session.RemoteTransactionNotification;
import com.galtaren.system.configuration.JMSBrokerC;

import java.util.HashMap;

public class BrokerRemoteNotificationFunctorC implements RemoteTransactionNotification
{

  private Log log = LogFactory.getLog(BrokerRemoteNotificationFunctorC.class);

  public void onCommit(HashMap props)
  {
    String event = (String) props.get("event");
    EntityReference ef = MessageFactory.newEntityReference();   	
    if ("ADDBROKER".equals(event))
    {
    	String jndiEntryid = (String)props.get("guid");  	
    	// Class name and guid are both set before getEntity, so the reference names the JMSBrokerC
    	// to load.
    	ef.setClassName(com.galtaren.system.configuration.JMSBrokerC.class.getName());
    	ef.setGuid(jndiEntryid);
    	JMSBrokerC jmsBroker = (JMSBrokerC)ef.getEntity();
    	JMSMBeanC.getInstance().addBroker(jmsBroker);  
    }
    else if ("DELBROKER".equals(event))
    { 
       // Deletion needs no loaded entity, only the guid.
       JMSMBeanC.getInstance().removeBroker((String)props.get("guid"));  
    }
    else if ("UPDATEBROKER".equals(event))
    {
    	String jndiEntryid = (String) props.get("guid");  	
    	ef.setClassName(com.galtaren.system.configuration.JMSBrokerC.class.getName());
    	ef.setGuid(jndiEntryid);
    	JMSBrokerC jmsBroker = (JMSBrokerC)ef.getEntity();
    	JMSMBeanC.getInstance().refreshBroker(jmsBroker); 
    }
    else
    {
      if (log.isDebugEnabled())
        log.debug("Event value is not passed correctly.Passed event is not compatible.");
    }
  }
}
