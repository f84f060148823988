/*
 * Static helpers for IBM MQ. getExceptionReason unpacks a JMSException into its error code and,
 * when an MQException is found, that exception's message and reason code. resetMQSeriesConnections
 * looks up the broker behind a JNDI name and resets its queue or topic connections. After a
 * two-second pause it also resets that broker's MDB connections and listeners.
 */
package com.galtaren.jmsx.er;

import com.ibm.mq.MQException;
import com.galtaren.jmsx.JMSMDBServiceManagerC;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.Triplet;

import javax.jms.JMSException;

/**
 * Utilty methods for IBM Websphere MQSeries
 */
public class MQSeriesUtils {
    private static Log log = LogFactory.getLog(MQSeriesUtils.class);

    /**
     * Try to extract error codes out of JMSException.
     * Return a Triplet with three detailed reason:
     * First: ErrorCode (as defined by JMSException)
     * Second: Reason
     * Third: MQSeries reason Code
     */
    public static Triplet<String, String, Integer> getExceptionReason(JMSException je) {
        // Null input yields null rather than an empty Triplet.
        if(je == null) return null;

        Triplet<String, String, Integer> returnCodes = new Triplet<String, String, Integer>();
        returnCodes.first = je.getErrorCode();
        // The linked exception is preferred; failing that, the JMSException itself is tested, so
        // second and third stay unset unless one of the two is an MQException.
        Exception exx = je.getLinkedException() != null ? je.getLinkedException() : je;
        if( exx instanceof MQException) {
            MQException mqex = (MQException) exx;
            returnCodes.second = mqex.getMessage();
            returnCodes.third = mqex.reasonCode;
        }
        return returnCodes;
    }

    /**
     * Reset connection to broker on which jndiName resides.
     */
    public static boolean resetMQSeriesConnections(String jndiName, String reason) {
        JNDIEntry di =HiPerfJMSManager.getInstance().getDestinationInfo(jndiName);
        // An unknown name returns false and resets nothing.
        if (di == null){
            log.error("Unable to retrive JNDIEntry from jndiName : " + jndiName);
            return false;
        }
        // Only one kind of connection is reset, chosen by whether the entry is a queue or a topic.
        if (di.isQueueEntry())
            HiPerfJMSManager.getInstance().resetQueueConnections(di.getJmsBroker().getShortName(), reason);
        else 
            HiPerfJMSManager.getInstance().resetTopicConnections(di.getJmsBroker().getShortName(), reason);
        
    	// Pauses between the connection reset and the MDB and listener resets; an interrupt is
    	// only logged, and the later resets still run.
    	try { Thread.sleep(2 * 1000);
    	}catch ( InterruptedException e){
    		log.error("Exception in resetMQSeriesConnections : ", e);
    	}  	
        JMSMDBServiceManagerC.getInstance().resetAllMDBConnections(di.getJmsBroker().getShortName());
        HiPerfJMSManager.getInstance().resetListenersForBroker(di.getJmsBroker().getShortName());
         	        
        return true;
    }
}
