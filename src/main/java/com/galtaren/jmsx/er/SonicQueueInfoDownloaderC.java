/*
 * Command-line tool that reads queue settings from a Sonic broker through SonicMQManagementC and
 * writes them out as a script. The script is one connect line, one "set queue" line per queue, and
 * a closing "bye". setArguments overrides the defaults from flag and value pairs. main then builds
 * the management object, opens the output, and starts the management connection. It writes the
 * lines, stops the connection and exits the JVM.
 */
package com.galtaren.jmsx.er;

import com.galtaren.jmsx.management.QueueInfo;
import com.galtaren.jmsx.management.SonicMQManagementC;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.Map;

public class SonicQueueInfoDownloaderC {
    
    /**
     * Defaults used unless setArguments replaces them.
     */
    private String domain = "Domain1";    
    private String container = "Container1";
    private String brokerURL = "tcp://localhost:2506";
    private String brokerID = "Broker1";
    private String fileName = "";
	private String user = "";
    private String password = "";
        
	public static void main(String[] args) {
		SonicQueueInfoDownloaderC downloader = new SonicQueueInfoDownloaderC();
		downloader.setArguments(args);
		
		SonicMQManagementC management = new SonicMQManagementC(downloader.brokerURL,
		                                                       downloader.user,
															   downloader.password,
															   downloader.domain,
															   downloader.container,
															   downloader.brokerID);
		
		BufferedWriter out = new BufferedWriter(new StringWriter());
		// Without -file, the output goes to an in-memory writer and is discarded.
		if(downloader.fileName.length() > 0) {
			try {
				out = new BufferedWriter(new FileWriter(downloader.fileName));
			} catch (Exception e){
				e.printStackTrace();
				// If the file cannot be opened, the JVM exits with status 0 before any broker
				// connection is made.
				System.exit(0);
			}			
		}
		
		try {
			// If the connection does not start, nothing is written, yet the output is still closed
			// and the completion message still printed.
			if(management.startManagementConnection()){
				out.write(new StringBuilder(20).append("connect broker ").append(downloader.brokerURL.substring(6)).append(' ').append(downloader.user).append(' ').append(downloader.password).append(' ').append(downloader.domain).append(" /Brokers/").append(downloader.brokerID).append('\n').toString());				
				Map<String, QueueInfo> col = management.getQueueInfo();						

				for (Map.Entry<String, QueueInfo> entry : col.entrySet())	{
					// Each line holds the queue name, its access and read-exclusive values, the
					// fixed text " 1200,1400," and the queue's maximum size; no newline is
					// appended here, so the next write adds it.
					out.write(new StringBuilder(50).append("set queue ").append(entry.getValue().getQueueName()).append(' ').append(entry.getValue().getAccess()).append(' ').append(entry.getValue().getReadExclusive()).append(" 1200,1400,").append(entry.getValue().getQueueMaxSize()).toString());
					out.write("\n");
				}
				
				out.write("bye");
				out.write("\n");
			}
			
			management.stopManagementConnection();
			
			out.flush();
			out.close();
									
			System.out.println("SonicQueueInfoDownloaderC.main() : " +
			"Program successfully downloaded all Queue information.");
			
		} catch (Exception e){
			e.printStackTrace();
		}			
		// Exits on every path that reaches here, including after a caught exception.
		System.exit(0);
	}	
		
	/**
	 * Flags match case-insensitively and each consumes the following argument; unknown arguments
	 * are skipped. A flag given last with no value throws ArrayIndexOutOfBoundsException out of
	 * main.
	 */
	private void setArguments(String[] args) {
		for(int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-domain")) {
				domain = args[++i];
			} else if (args[i].equalsIgnoreCase("-file")) {
				fileName = args[++i];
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
			}
		}
	}
}
