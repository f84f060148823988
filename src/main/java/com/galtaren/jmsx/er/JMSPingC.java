package com.galtaren.jmsx.er;

import com.galtaren.jmsx.IJMSManager;
import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.monitor.DiagnosticC;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/**
 * A JMS utility used to send and test receive jms messages to a specified
 * destinations at regular intervals.
 */
public class JMSPingC extends DiagnosticC implements MessageListener {
	// logger
	static Log slog = LogFactory.getLog(JMSPingC.class);

	/**
	 * The same destination is listened on and sent to, so this process receives its own pings.
	 */
	private final static String PINGDESTINATION = "TestTopic";
    private long numMessagesRec = 0;
    
	private long pingNumber=0;
	
	/**
	 * 0 means run without limit; a positive value is set with -n.
	 */
	private int maxPingNumber=0;
	/**
	 * In seconds; set with -t. Both -n and -t take their value from the next argument.
	 */
	private int pingInterval=60;
	
	/** 
	 * Principal constructor:
	 */
	public JMSPingC() {
		super( "JMSPingC"
			, "JMS Ping"
			, "Sends JMS Pings" );
	}

	/**
	 * Starts sending JMS pings and keeps the process alive.
	 */
	public static void main( String[] args ) {

		JMSPingC test = new JMSPingC();

		test.setArguments(args);
		
		// run the class to send the messages
		slog.info("JMSPingC: Start sending JMS pings...");
		test.run();
		
		while ( true ) {
			try { Thread.sleep( 1000000 );
			} catch( Exception e ) { slog.error("JMSPingC: exception...",e ); }
				
		}
	}

	protected void setArguments(String[] args){
		super.setArguments(args);

		for(int i=0;i<args.length;i++){
			if ( args[i].equalsIgnoreCase("-n") ) {
				i++;
				maxPingNumber = Integer.parseInt( args[i] );
			} else if ( args[i].equalsIgnoreCase("-t") ) {
				i++;
				pingInterval = Integer.parseInt( args[i] );
			}
		}
		// else ignore the argument
	}

	/**
	 * Starts listening on the ping destination
	 * and starts a thread that sends the pings.
	 */
	public boolean check() {
		boolean passed = true;
		try {
			// Listening starts before the sender thread, so the first ping can already be
			// received.
			passed = login();
			JMSPingerC pinger = new JMSPingerC();
			Thread th=new Thread(pinger);
			th.start();
		} catch ( Exception e ) {
			passed = false;
			log.error("Exception...", e );
		}
		return passed;
	}

	public boolean login() {
		boolean passed = true;
		
		// try listening the ping destination
		try {
			JMSDBMBeanC._getInstance();

			JMSManager.initStandalone();

			JMSManager.getInstance().setMessageListenerForDestination( PINGDESTINATION, this, null );

			log.info( "JMSPingC: Initialized JMS listener to JMS ping destination " + PINGDESTINATION );
		} catch ( Exception e ) {
			passed = false;
			log.error( "JMSPingC: Error initializing JMS listener to JMS ping destination " + PINGDESTINATION, e );
		}

		return( passed );
	}

	public class JMSPingerC implements Runnable {
		/**
		 * Sends a numbered ping carrying the send time, then sleeps for the ping interval.
		 */
		public void run(){
			// Example: the default of 60 gives 60000 ms between pings.
			long sleepTime=JMSPingC.this.pingInterval*1000;

			try {
				while(true){
					long now = System.currentTimeMillis();
					String msg = Long.toString(now);
 
	                IJMSManager jmsManager = JMSManagerFactory.getNonTransactionalJMSManager();
	                
	                // send it to the ping destination
	                TextMessage jmsMsg = jmsManager.createTextMessage(PINGDESTINATION);
					// The sequence number starts at 0 and goes up by one per ping.
					jmsMsg.setLongProperty("PING", pingNumber);
					jmsMsg.setText( msg );
					pingNumber++;

					JMSManager.getInstance().sendMessage(PINGDESTINATION,jmsMsg );
					try {Thread.sleep(sleepTime);}
					catch(Exception e){slog.error("JMSPingC: exception...",e);}
				}
			}catch( Exception e ){
				log.error("JMSPingC: error when sending jms ping: ",e);
			}
		}
	}
	
	public void onMessage(Message message) {
		// increment stats
		numMessagesRec++;

        long now = System.currentTimeMillis();

		TextMessage tm = (TextMessage)message;

		try {
			String msgText = tm.getText();
			long num = tm.getLongProperty("PING");
			// The body holds the send time in milliseconds. Sender and receiver share a clock, so
			// now - timeSent is the round trip.
			long timeSent = Long.parseLong(msgText);
			
			// we are listening on the same process
			// so we don't have to make exact measures.
			log.info("JMSPingC: jms ping #" + num + " took " + (now-timeSent) + "msec.");

		} catch( Exception e ) {
			log.error("JMSPingC: error when receiving jms ping: ",e);
		}
		
		// exit if needed
		if ( maxPingNumber > 0 && numMessagesRec > maxPingNumber ) {
			System.exit(0);
		}
	}
}
