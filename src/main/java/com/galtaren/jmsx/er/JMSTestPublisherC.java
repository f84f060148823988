/*
 * Replays JMS text messages from a classpath resource in which each line is one XML instruction: a
 * jmsmsg element sends a message to the -destination, and a wait element pauses the replay. check
 * first runs login to set up the standalone JMS manager, then run2 reads the resource line by
 * line, passes each line to processInstruction, and stops the manager at the end. The jmsmsg
 * format, with prop elements and a text element, matches the records JMSTestListenerC writes, so
 * its output can be fed back in.
 */
package com.galtaren.jmsx.er;

import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.monitor.DiagnosticC;

import electric.xml.Children;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Text;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Publishes JMS messages described line by line in an xml resource file.
 */
public class JMSTestPublisherC extends DiagnosticC {

	// logger
	static Log slog = LogFactory.getLog(JMSTestPublisherC.class);

	// adjust this value to have the test "waits" to be as exact as possible.
	// may need to be adjusted when moving on different platforms
	private static long WAIT_COMPENSATION = 10;
	
	/**
	 * Every jmsmsg line is sent to this destination; the XML itself carries no destination.
	 */
	private String destination;

	private boolean showProp = true;
	private boolean shortText = false;
	private boolean showWait = false;

    private long numMessagesRec = 0;
    private long numMessageErrors = 0;
	private long startTime = 0;
	private long lastMsgTime = 0;
	/**
	 * Classpath resource name, not a filesystem path, because run2 loads it through the class
	 * loader.
	 */
	private String fileName = null;
	
	/** Principal constructor:
	 */
	public JMSTestPublisherC() {
		super( "JMSTestPublisher"
			, "JMS Message Publisher"
			, "Tests publishing JMS Messages" );
	}

	/**
	 * Publishes the messages described in the given file.
	 */
	public static void main( String[] args ) {

		JMSTestPublisherC test = new JMSTestPublisherC();

		test.setArguments(args);
		
		// run the class to send the messages
		slog.info("Start publishing messages...");
		test.run();
	}

	protected void setArguments(String[] args){
		super.setArguments(args);

		// traverse the arguments, looking for
		// the destination and the input file:
		for(int i=0;i<args.length;i++){
			if ( args[i].equalsIgnoreCase("-destination") ) {
				i++;
				destination = args[i];
    		} else if ( args[i].equalsIgnoreCase("-file") ) {
				i++;
				fileName = args[i];
    		}
		}
		// else ignore the argument
	}

	public boolean check() {
		boolean passed = true;
		try {
			passed = login();
			// run2 runs even when login reported a failure; each send then fails and is logged by
			// sendJMSMessage.
			run2();
		} catch ( Exception e ) {
			passed = false;
			log.error("Exception...", e );
		}
		return passed;
	}

	public boolean login() {
		boolean passed = true;
		
		// initialize the JMS connection
		try {
			JMSDBMBeanC._getInstance();

			JMSManager.initStandalone();

		} catch ( Exception e ) {
			passed = false;
			log.error( "JMSTestPublisher: Error initializing JMS connection ", e );
		}

		startTime = System.currentTimeMillis();
		
		return( passed );
	}

	public void run2() {
		// A missing resource yields null, the reader constructor then throws NullPointerException,
		// and check catches it.
		InputStream xmlStream = getClass().getClassLoader().getResourceAsStream(fileName);
		InputStreamReader xmlReader = new InputStreamReader(xmlStream);
		BufferedReader xmlFile = new BufferedReader(xmlReader);

		try{
			// Each line must hold a complete XML document; an element spread over several lines
			// fails to parse and is logged and skipped in processInstruction.
			String line = xmlFile.readLine();
			while(line != null) {
				processInstruction(line);
				line = xmlFile.readLine();
			}
		} catch( Exception e ) {
			log.error("JMSTestPublisher: error when reading xml file " + fileName, e);
 		}

		// stop the JMS manager
		HiPerfJMSManager.getInstance();
		// Reached both after the end of the file and after a read error, so the manager is stopped
		// in either case.
		JMSManager.stopInstance();
	}

	protected void processInstruction(String line) {
		log.debug("JMSTestPublisher: line = <" + line + '>');
		try {
			// Parse errors are caught per line, so one bad line does not stop the replay.
			Document xml = new Document(line);

			Element root = xml.getRoot();
            
            // check the instruction type
			if ( "jmsmsg".equals(root.getNodeName())) {
				sendJMSMessage(root);
			} else if ( "wait".equals(root.getNodeName())) {
				wait(root);
			} else {
				log.error("JMSTestPublisher: unrecognized xml node " + root.getName());
			}
		} catch ( Exception e ) {
			log.error("JMSTestPublisher: error parsing xml " + line, e);
		}
		log.debug("JMSTestPublisher: done processing xml file");
	}

	protected void sendJMSMessage(Element element) {
		log.info("SEND " + element );

		String msgType = element.getAttributeValue("type");
		// Only this one type string is accepted; any other type attribute is logged and the line
		// sends nothing.
		if ( "progress.message.jimpl.TextMessage".equals(msgType)) {
			// get the properties
			HashMap props = new HashMap();
			String msg = "";

			// Children are handled in order and each text-bearing child overwrites msg, so the
			// last one wins.
			Children children = element.getChildren();
			while ( children.hasMoreElements() ) {
				Object childN = children.nextElement();

				if ( childN instanceof Element ) {
					Element child = (Element) childN;

					log.debug("element " + child.getName());

					if ( "prop".equals(child.getName())) {
						String key = child.getAttributeValue("key");
						String type = child.getAttributeValue("type");
						// Only string properties are copied, which matches listener output, where
						// every property is shown as java.lang.String.
						if ( "java.lang.String".equals(type) ) {
							String value = child.getString();
							props.put(key,value);
						} else {
							log.error("JMSTestPublisher: unsupported jms property type " + type);
						}
					} else if ("text".equals(child.getName())) {
						log.debug("TEXT element " + child.getName());
						try {
							String body = child.getTextString();
							msg = body;
						} catch( Exception e ) {
							log.info("JMSTestPublisher: unsupported jms element " + child.getName(),e);
						}
						log.debug("TEXT element msg " + msg);
						// When the text element holds a nested element instead of character data,
						// the XML form of that first nested element is sent as the body.
						if ( msg == null ) {
							try {
								String body = child.getFirstElement().toString();
								msg = body;
							} catch( Exception e ) {
								log.info("JMSTestPublisher: unsupported jms element " + child.getName(),e);
							}
						}
						log.debug("TEXT element msg " + msg);
					} else {
						log.error("JMSTestPublisher: unsupported jms element " + child.getName() );
					}
				} else if ( childN instanceof Text ) {
					Text text = (Text) childN;
					msg = text.getString();
				}
			}
			
			// send the message;
			try {
				JMSManager jm = JMSManager.getInstance();
				// properties, deliveryMode, priority, timeToLive
				jm.sendMessage(destination, msg, props,-1,-1,-1L);
			} catch ( Exception e ) {
				log.error("JMSTestPublisher: error sending jms message", e );
			}
		} else {
			log.error("JMSTestPublisher: unsupported jms message type " + msgType);
		}
	}
	
	protected void wait(Element element) {
		// For example, <wait>250</wait> sleeps 240 ms after compensation; a value under 10 gives a
		// negative sleep, which Thread.sleep rejects with an exception that is swallowed, so there
		// is no pause.
		long waitTime = element.getLong();

		log.info("WAIT " + waitTime);
		
		// compensate for the processing overhead
		try {
			Thread.sleep(waitTime-WAIT_COMPENSATION);
		} catch( Exception e ) { }
	}
}
