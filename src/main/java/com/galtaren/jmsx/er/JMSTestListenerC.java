/*
 * Subscribes to one or more JMS destinations and writes every received message as an XML-like
 * record, either to the log or to a file. setArguments fills the option fields. check calls login,
 * which registers this object as listener on each comma-separated destination, and from then on
 * onMessage runs once per message. onMessage builds a record from the message metadata, properties
 * and body, calling getMessageBodySize first when sizes are shown, and hands it to writeMsg, which
 * writes to the log, to one file or to a new file per record. The id counter and lastMsgTime carry
 * over from one onMessage call to the next.
 */
package com.galtaren.jmsx.er;

import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.monitor.DiagnosticC;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

/**
 * JMSTestListenerC tests listening for JMSMessages on a specified destination.
 */
public class JMSTestListenerC extends DiagnosticC implements MessageListener {
	// logger
	static Log slog = LogFactory.getLog(JMSTestListenerC.class);

	/**
	 * Comma-separated destination names from -destination; the tokenizer in login skips empty
	 * entries, so "A,,B" registers A and B.
	 */
	private String destinationList;

	/**
	 * When set, onMessage waits for a byte on standard input after writing each record.
	 */
	private boolean doBlock = false;
	/**
	 * Drops the jmsmsg wrapper, its attributes, the properties and the body tags, so only the body
	 * content is written.
	 */
	private boolean showContentOnly = false;
	private boolean showProp = true;
	private boolean shortText = false;
	private boolean showWait = false;
	private boolean showSize = false;
	/**
	 * Output path from -file or -rollingFile; null sends every record to the log instead.
	 */
	private String fileName = null;
	/**
	 * With -file the writer is opened once and kept open for the whole run; with -rollingFile it
	 * is replaced and closed on every write.
	 */
	private PrintWriter outputStream = null;
	private boolean rollFile = false;
	
    /**
     * Incremented before any processing, so the first record gets id 1 and an id is used even when
     * building the record fails.
     */
    private long numMessagesRec = 0;
    private long numMessageErrors = 0;
	private long startTime = 0;
	/**
	 * Time of the previous message for -showWait; it starts at 0, so the first reported wait
	 * equals the current epoch milliseconds.
	 */
	private long lastMsgTime = 0;

	/** Principal constructor:
	 */
	public JMSTestListenerC() {
		super( "JMSTestListener"
			, "JMS Message Listener"
			, "Tests listening for JMS Messages" );
	}

	/**
	 * Starts listening for messages and keeps the process alive.
	 */
	public static void main( String[] args ) {

		JMSTestListenerC test = new JMSTestListenerC();

		test.setArguments(args);
		
		slog.info("Start listening for messages...");
		test.run();
		
		// Keeps the main thread running indefinitely; the process ends only when killed or when
		// writeMsg exits on a file error.
		while ( true ) {
			try { Thread.sleep( 1000000 );
			} catch( Exception e ) { slog.error("exception...",e ); }
				
		}
	}

	/**
	 * Options that take a value (-destination, -file, -rollingFile) consume the next argument; if
	 * such an option is last, args[i] throws ArrayIndexOutOfBoundsException.
	 */
	protected void setArguments(String[] args){
		super.setArguments(args);

		// traverse the arguments, looking for
		// the destinations and the output options:
		for(int i=0;i<args.length;i++){
			if ( args[i].equalsIgnoreCase("-destination") ) {
				i++;
				destinationList = args[i];
			} else if ( args[i].equalsIgnoreCase("-noprop") ) {
    			showProp = false;
			} else if ( args[i].equalsIgnoreCase("-block") ) {
    			doBlock = true;
    		} else if ( args[i].equalsIgnoreCase("-short") ) {
    			shortText = true;
    		} else if ( args[i].equalsIgnoreCase("-showSize") ) {
    			showSize = true;
    		} else if ( args[i].equalsIgnoreCase("-showWait") ) {
    			showWait = true;
    		} else if ( args[i].equalsIgnoreCase("-showContentOnly") ) {
    			showContentOnly = true;
    		} else if ( args[i].equalsIgnoreCase("-file") ) {
				i++;
				fileName = args[i];
    		} else if ( args[i].equalsIgnoreCase("-rollingFile") ) {
				i++;
				fileName = args[i];
				rollFile = true;
    		}
		}
		// else ignore the argument
	}

	/**
	 * Only registers the listeners; the messages themselves are handled later in onMessage.
	 */
	public boolean check() {
		boolean passed = true;
		try {
			passed = login();
		} catch ( Exception e ) {
			passed = false;
			log.error("Exception...", e );
		}
		return passed;
	}

	/**
	 * Without -destination the list is null, the tokenizer constructor throws
	 * NullPointerException, and check catches it and returns false.
	 */
	public boolean login() {
		boolean passed = true;
		
		// iterate through the list of comma seperated list of destinations
		StringTokenizer st = new StringTokenizer(destinationList,",");
		while ( st.hasMoreTokens() ) {
			String destination = st.nextToken();
		           
			// try listening on the main channels
			// if we have a failure, we want to learn where the
			// problem occurs.
			try {
				// The bean lookup and standalone init run again before each destination is
				// registered.
				JMSDBMBeanC._getInstance();

				JMSManager.initStandalone();

				// A failure here clears passed but the loop goes on, so the remaining destinations
				// are still tried and the log shows which one failed.
				JMSManager.getInstance().setMessageListenerForDestination(destination, this, null);

				log.info("Initialized JMS listener to JNDI destination " + destination );
			} catch ( Exception e ) {
				passed = false;
				log.error( "Error initializing JMS listener to JNDI destination " + destination, e );
			}
		}

		startTime = System.currentTimeMillis();
		
		return( passed );
	}

	private void writeMsg(String msg){
		if ( fileName == null ) {
			log.info(msg);
		} else {
			if ( rollFile) {
				// always a new file
				// roll the file if needed
				String name = fileName + '.' + System.currentTimeMillis();
				// For example, fileName "out.xml" at 1234 ms gives "out.xml.1234"; two writes in
				// the same millisecond go to the same file because of the append flag.
				try {
					outputStream = new PrintWriter(new BufferedWriter(new FileWriter(name, true)));
				} catch( Exception e ) {
					log.error("Error opening output file "+ name, e );
					// An output file that cannot be opened stops the whole process with status 1.
					System.exit(1);
				}
			} else if ( outputStream == null ) {
				// open the file once
				try {
					// Without the append flag, an existing file of this name is truncated when it
					// is first opened.
					outputStream = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
				} catch( Exception e ) {
					log.error("Error opening output file "+ fileName, e );
					System.exit(1);
				}
			}
			
			// write the message
			outputStream.print(msg);
			// print adds no line separator, so successive records run together in one file; flush
			// makes each record visible at once.
			outputStream.flush();

			// roll the file if needed
			if ( rollFile ) {
				try{
					// After closing, outputStream stays non-null but closed; the rolling branch
					// always opens a new writer before the next print.
					outputStream.close();
				}catch(Exception e){
					// ignore for now
				}
			}
		}
	}
	
	public void onMessage(Message message) {
		// increment the stats
		numMessagesRec++;

		// get the current time
		long now = System.currentTimeMillis();
		if ( this.showWait ) {
			long waitTime = now - lastMsgTime;
			lastMsgTime = now;
			// The wait record is a separate writeMsg call, so with -rollingFile it lands in its
			// own file.
			writeMsg( "<wait>" + waitTime + "</wait>" );
		}

		try {

	        int msgBodySize = 0;

			if ( showSize) {
				// Sizing happens before the body is read for display; for bytes bodies
				// getMessageBodySize rewinds the stream so the display below still sees the
				// content.
				msgBodySize = getMessageBodySize(message);
			}
			
			String txt = null;
			if ( this.showContentOnly) {
				txt = "";
			} else {
				// For example, the third message with sizes shown starts as <jmsmsg id="3"
				// type="..." time="..." size="12"> .
				txt = new String("<jmsmsg id=\"" + numMessagesRec + "\"");
	        	txt = txt + " type=\"" + message.getClass().getName() + "\"";
	        	txt = txt + " time=\"" + now + "\"";
	        	if ( showSize ) {
		        	txt = txt + " size=\"" + msgBodySize + "\"";
	        	}
				txt = txt + "> ";

				if ( showProp ) {
					Enumeration propertyNames = message.getPropertyNames();
					while ( propertyNames.hasMoreElements()) {
						String key = (String) propertyNames.nextElement();
						// getStringProperty converts each property to a String, so the type
						// attribute is always java.lang.String, or NULL when the value is null.
						String value = message.getStringProperty(key);
						txt = txt + "<prop key=\"" + key + "\" type=\"" + (value == null ? "NULL" : value.getClass().getName()) + "\">" + value + "</prop> ";
					}
				}
			}

			if ( message instanceof TextMessage ) {
				TextMessage tm = (TextMessage)message;
				try {
					String msgText = tm.getText();
					if ( !showContentOnly ) {
						txt = txt + "<text>";
					}
					if( this.shortText ) {
						// Replacing newlines keeps a text record on one line, the form that
						// JMSTestPublisherC reads back line by line.
						txt = txt + msgText.replace('\n',' ');
					} else {
						txt = txt + msgText;
		        	}
				} catch( JMSException jmse ) {
					txt = txt + "ERROR: " + jmse;
				}
				if ( !showContentOnly ) {
					txt = txt + "</text>";
				}
			} else if ( message instanceof BytesMessage ) {
				BytesMessage bm = (BytesMessage)message;
				if ( !showContentOnly ) {
					txt = txt + "<byte>";
				}

				// Only the first 2000 bytes of the body are shown; the rest of a longer body is
				// not read.
				byte[] bmsg = new byte[2000];
				try {
					int len = bm.readBytes(bmsg);
					String smsg = null;
					try {
						 // readBytes returns -1 when no bytes remain, which Math.max turns into an
						 // empty string; the bytes are decoded with the platform default charset.
						 smsg = new String(bmsg,0,Math.max(len,0));
					} catch ( Exception e ) {
						 smsg = "ERROR reading byte message with length " + len;
					}
					txt = txt + smsg;
				} catch( JMSException jmse ) {
					txt = txt + "ERROR: " + jmse;
				}
				if ( !showContentOnly ) {
					txt = txt + "</byte>";
				}
			} else if ( message instanceof ObjectMessage ) {
                ObjectMessage om = (ObjectMessage)message;
                try {
					Object obj = om.getObject();
					if ( obj instanceof java.util.Map ) {
						if ( !showContentOnly ) {
							txt = txt + "<map>";
						}
						java.util.Map map = (java.util.Map) obj;
						Iterator keys = map.keySet().iterator();
						while ( keys.hasNext() ) {
							Object key = keys.next();
							Object value = map.get(key);
							// Entries are written as key=value pairs, each followed by a space, in
							// the map's iteration order.
							txt = txt + key + "=" + value + ' ';
						}
						if ( !showContentOnly ) {
							txt = txt + "</map>";
						}
					} else if ( obj instanceof java.util.List ) {
						if ( !showContentOnly ) {
							txt = txt + "<list>";
						}
						java.util.List lst = (java.util.List) obj;
						Iterator items = lst.iterator();
						while ( items.hasNext() ) {
							Object item = items.next();
							txt = txt + item + " ";
						}
						if ( !showContentOnly ) {
							txt = txt + "</list>";
						}
					// can not show other object types.
                	} else if ( obj == null  ) {
						if ( showContentOnly ) {
							txt = txt +  "NULL";
						} else {
							txt = txt + "<object>NULL</object>";
						}
                	} else {
						if ( showContentOnly ) {
							// Other object types are not rendered; only their class name and hash
							// code identify them.
							txt = txt + obj.getClass().getName() + '#' + obj.hashCode();
						} else {
							txt = txt +  "<object type=" + obj.getClass().getName() + "></object>";
						}
                	}
                } catch( JMSException jmse ) {
					if ( showContentOnly ) {
						txt = txt + jmse;
					} else {
						txt = txt + "<object>" + "error=" + jmse + "</object>";
					}
                }
			}

			if ( !showContentOnly ) {
				txt = txt + "</jmsmsg>";
			}
			
			writeMsg(txt);

			if ( this.doBlock ) {
				// wait for input line
			    writeMsg( "press any key to continue...");

			    try{
			        // Blocks this callback until one byte arrives, for example from pressing
			        // Enter, so handling of this message does not finish before then.
			        System.in.read();
			     }
			     catch(Exception ioe){
			        log.error("Exception: ", ioe);
			     }
			}
		} catch( JMSException e ) {
				// Errors from reading the property names or values end up here, and then no record
				// is written for this message.
				log.error("Exception: ", e);
		}
	}

	/**
	 * Returns the character count for text bodies, the bytes read (at most 2000) for bytes bodies,
	 * the serialized length for object bodies, and -1 for other types or when reading fails.
	 */
	private int getMessageBodySize(Message message) {
		int size = -1;
		if ( message instanceof TextMessage ) {
			TextMessage tm = (TextMessage)message;
			try {
				String msgText = tm.getText();
				size = msgText.length();
			} catch( JMSException jmse ) {
				log.error("Error getting size of message", jmse);
			}
		} else if ( message instanceof BytesMessage ) {
			BytesMessage bm = (BytesMessage)message;
			byte[] bmsg = new byte[2000];
			try {
				size = bm.readBytes(bmsg);
				// rewind so the body can still be read for display
				bm.reset();
			} catch( JMSException jmse ) {
				log.error("Error getting size of message", jmse);
			}
		} else if ( message instanceof ObjectMessage ) {
            ObjectMessage om = (ObjectMessage)message;
            try {
				Object obj = om.getObject();
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				// The serialized length includes the Java serialization stream header and class
				// descriptor, so it is larger than the object's raw data.
				ObjectOutputStream os = new ObjectOutputStream(ostream);
				os.writeObject(obj);
				os.flush();
				os.close();
				size = ostream.size();
            } catch( Exception jmse ) {
				log.error("Error getting size of message", jmse);
            }			
		}
		return size;
	}
}
