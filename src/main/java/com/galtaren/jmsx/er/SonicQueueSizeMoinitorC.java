/*
 * Command-line tool that prints the name and depth of each queue on a Sonic broker whose depth is
 * at least minDepth. setArguments overrides the connection defaults and the threshold from flag
 * and value pairs. main then starts the management connection, fetches the map of queue depths and
 * prints the matching entries. It stops the connection and exits the JVM.
 */
package com.galtaren.jmsx.er;

import com.galtaren.jmsx.management.SonicMQManagementC;

import java.util.Map;

public class SonicQueueSizeMoinitorC {
    
    private String domain = "Domain1";    
    private String container = "Container1";
    private String brokerURL = "tcp://localhost:2506";
    private String brokerID = "Broker1";
	private String user = "";
    private String password = "";
	/**
	 * Inclusive lower bound: with -minDepth 5 a queue of depth 5 prints and one of depth 4 does
	 * not.
	 */
	private int minDepth = 0;
	
	public static void main(String[] args){
		SonicQueueSizeMoinitorC monitor = new SonicQueueSizeMoinitorC();
		monitor.setArguments(args);
		
		SonicMQManagementC management = new SonicMQManagementC(monitor.brokerURL,
		                                                       monitor.user,
															   monitor.password,
															   monitor.domain,
															   monitor.container,
															   monitor.brokerID);
		
		try {
			if(management.startManagementConnection()){	
				Map<String,Integer> col = management.getQueueDepth();				 
				 for (Map.Entry<String, Integer> entry : col.entrySet()){
		    	   Integer curDepth = entry.getValue();    	   
		    	   // Unboxing a null depth would throw NullPointerException, which the catch below
		    	   // prints.
		    	   if ( curDepth >= monitor.minDepth) { 
		    		   System.out.println(new StringBuilder(100)
                                      .append("QueueName: ")
                                      .append(entry.getKey())
                                      .append(" Depth: ")
                                      .append(curDepth)
                                      .toString());
		    	   }
				}
			}
			// Stop is called even when the start returned false.
			management.stopManagementConnection();
		} catch(Exception e){
			e.printStackTrace();
		}		
		
		System.exit(0);
	}
	
	/**
	 * -minDepth must be followed by an integer; otherwise parseInt throws NumberFormatException
	 * out of main before any connection is made.
	 */
	private void setArguments(String[] args){
		for(int i = 0; i < args.length; i++) {		
			if (args[i].equalsIgnoreCase("-domain")) {
				domain = args[++i];				
			} else if (args[i].equalsIgnoreCase("-container")) {
				container = args[++i];				
			} else if (args[i].equalsIgnoreCase("-brokerURL")) {
				brokerURL = args[++i];				
			} else if (args[i].equalsIgnoreCase("-brokerID")) {
				brokerID = args[++i];				
			} else if (args[i].equalsIgnoreCase("-user")) {
				user = args[++i];				
			} else if (args[i].equalsIgnoreCase("-password")) {
				password = args[++i];
			} else if (args[i].equalsIgnoreCase("-minDepth")) {
				minDepth = Integer.parseInt(args[++i]);
			}
		}    	
    }
}
