/*
 * Applies enable or disable messages for rates, logins and trades to the shared server runtime
 * MBean. onMessage accepts only VirtualServerStatusC and logs it. It then uses the type string to
 * pick the MBean setter, passing select, persist and an audit map from getLogMessageMap. Finally
 * it sets the matching manually-disabled flag.
 */
package com.galtaren.management.virtualServerMsg.serverStatus;

import com.galtaren.management.virtualServerMsg.AbstractVirtualServerMsgHandlerC;
import com.galtaren.management.virtualServerMsg.VirtualServerMsg;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.runtime.ServerRuntimeMBean;

import java.util.HashMap;
import java.util.Map;

public class VirtualServerStatusMsgHandlerC extends AbstractVirtualServerMsgHandlerC
{
    
    /**
     * Fetched once when the class loads and shared by every handler instance.
     */
    private static ServerRuntimeMBean mbean = RuntimeFactory.getServerRuntimeMBean();

    public void onMessage(VirtualServerMsg msg)
    {
        if (msg instanceof VirtualServerStatusC)
        {
            VirtualServerStatusC serverMsg = (VirtualServerStatusC)msg;
            log.warn("VirtualServerStatusMsgHandlerC.onMessage :" + serverMsg.toString());
                        
            // A type matching none of the three strings makes no MBean call; only the earlier warn
            // line records it.
            if ("IDC.SERVER.RATESENABLED".equals(serverMsg.getType()))
            {
                mbean.setRatesEnabled(serverMsg.isSelect(),serverMsg.isPersist(),getLogMessageMap(serverMsg));
                // Set to true after every rates message, whatever select holds; the logins and
                // trades branches do the same.
                mbean.setRatesDisabledManually(true);
            }
            else if ("IDC.SERVER.LOGINSENABLED".equals(serverMsg.getType()))
            {
            	mbean.setLoginsEnabled(serverMsg.isSelect(),serverMsg.isPersist(),getLogMessageMap(serverMsg));               
               mbean.setLoginsDisabledManually(true);
            }
            
            else if ("IDC.SERVER.TRADESENABLED".equals(serverMsg.getType()))
            {
                mbean.setTradesEnabled(serverMsg.isSelect(),serverMsg.isPersist(),getLogMessageMap(serverMsg));     
                mbean.setTradesDisabledManually(true);
            }            
            
        }
        else
        {
            log.error("VirtualServerStatusMsgHandlerC : #################Unable to process the message. Message passed is not of type VirtualServerStatusC");
        }
    }

    /**
     * Records who started the change and from where. Reason follows initiatedByGM, so a message
     * parsed without that pair, which defaults to false, reports the jsp reason.
     */
    private Map getLogMessageMap(VirtualServerStatusC msg)
    {
        Map propMap = new HashMap(5);
        propMap.put("GM.UserName",msg.getUserName());
        propMap.put("intiated.ip",msg.getInitiatingIPAddress());
        propMap.put("intiated.VS",msg.getInitiatingVS());
        propMap.put("intiatedByGM",msg.isInitiatedByGM());
        if(msg.isInitiatedByGM())
        {
        	propMap.put("Reason","Action from GridMon");	
        }
        else
        {
        	propMap.put("Reason","Action from client using EnableDisableWorkFlow jsp");
        }
       
        return propMap;    
    }
    
}
