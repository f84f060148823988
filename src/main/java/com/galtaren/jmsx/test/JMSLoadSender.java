package com.galtaren.jmsx.test;

import com.galtaren.jmsx.JMSMessageSender;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.monitor.DiagnosticC;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.jms.TextMessage;

/**
 * This is a sample to test sending JMS Messages.
 * It can send a larger volume of JMS Messages using the loop argument.
 * e.g. -loop
 * The Thread option allows it to spawn multiple threads:
 * e.g. -threads 3
 * The file given by -file holds the XML message to be sent to the JMS destination.
 * There can include substitution text in the XML such as
 * $datetime for a date time string
 * $date for a date string
 * $date+1 for tomorrow's date (single digit offset)
 * Each of these is substituted at its first occurrence only.
 * The string to substitute is fixed in length so 
 * <pre>
 * other text $date more text  $datetime end
 * becomes
 * other text 2016-04-01 more text 2016-04-01 07:47:18 PM GMT end
 * </pre>
 */
public class JMSLoadSender extends DiagnosticC {
	static Log slog = LogFactory.getLog(JMSLoadSender.class);

	// Properties
	private String name = "JMSLoadSender";
	/**
	 * Static, so the -loop flag set in main applies to every sender thread.
	 */
	private static boolean doLoop = false;
	private long _numMessagesSent = 0;
	private long _numMessageErrors = 0;
	boolean _isStopped = false;
	private String xmlFile;
	private String destination;
	private String topicName;
	private String jmsHeader;
	
	public JMSLoadSender() {
		super(
				"JMSLoadSender",
				"JMS Message Sender Test using the jmx framework",
				"Tests sending JMS Messages");
	}
	
	public void setName(String aName) {		name = aName;}

	public static void main(String[] args) {
		ArrayList threads = new ArrayList();
		ArrayList tests = new ArrayList();
		int numThreads = 1;
		for (int i=0;i<args.length;i++) {
			// -threads must be followed by a number; otherwise parsing throws or the index runs
			// past the end.
			if (args[i].equalsIgnoreCase("-threads"))
				numThreads = new Integer(args[i+1]).intValue();
			else if (args[i].equalsIgnoreCase("-loop")) 
				doLoop = true;
		}
		for (int i=0;i<numThreads;i++) {
			JMSLoadSender jmsls = new JMSLoadSender();
			jmsls.setName("JMSLoadSender-" + i);
			Thread t = new Thread(jmsls);
			// Each sender reads the full argument list itself, for -file, -destination and
			// -jmsheader.
			jmsls.setArguments(args);
			threads.add(t);
			tests.add(jmsls);
		}
		// Run for each thread.
		for (int i=0;i<numThreads;i++) {
			Thread t = (Thread)threads.get(i);
			t.start();
			slog.info("Thread: " + i + " started.");
		}
		// Wait for a quit command while looping.
		while (doLoop) {
		   	// Without -loop this is skipped, and each sender sends once before main stops and
		   	// joins them.
		   	BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		   	// If readLine throws, this default makes the check below treat the input as quit.
		   	String cmd = new String("quit");

		   	try {
		   		cmd = reader.readLine();
		   	} catch (IOException e) {
		   		slog.error("Exception...", e);
		   	}
		 	
		   	// End of input is treated as quit
		   	if ( cmd == null || cmd.toUpperCase().startsWith("Q") ) 
		   		break;
		}
		// Stop the loop for each thread.
		for (int i=0;i<tests.size();i++) {
			JMSLoadSender jmsLoadSender = (JMSLoadSender)tests.get(i);
			jmsLoadSender.stop();
			slog.info("Thread: " + i + " stopped.");
		}
		// Check number of message sent successfully and not.
		long numMsgs = 0;
		long numMsgErrs = 0;
		for (int i=0;i<tests.size();i++) {
			Thread t = (Thread)threads.get(i);
			JMSLoadSender jmsLoadSender = (JMSLoadSender)tests.get(i);
			try {
				// Counts are read only after join, so each thread's final totals are seen.
				t.join();
			} catch (InterruptedException e) {
				slog.error("Exception...", e);
			}
			numMsgs += jmsLoadSender._numMessagesSent;
			numMsgErrs += jmsLoadSender._numMessageErrors;
		}
		if (slog.isInfoEnabled()) {
			slog.info("Number of threads created: " +  numThreads);
			slog.info("Total number of messages sent successfully: " + numMsgs);
			slog.info("Total number of message errors: " + numMsgErrs);
			slog.info("Done.");
		}
 
		// This makes sure that the VM dies.
		System.exit(0); 
	}
	
	public void stop() { _isStopped = true; }
	
	protected void setArguments(String[] args) {
		super.setArguments(args);
		for (int i = 0; i<args.length; i++) {
			if (args[i].equalsIgnoreCase("-file"))
				xmlFile = args[++i];
			else if (args[i].equalsIgnoreCase("-destination"))
				destination = args[++i];
			else if (args[i].equalsIgnoreCase("-jmsheader"))
				jmsHeader = args[++i];	
		}
	}

	public boolean check() {
		// Reset on entry, so a stop() that comes before check starts is overwritten.
		_isStopped = false;
		boolean flag = false;
		while (!_isStopped) {
			flag = checkImpl();
			if (flag)
				_numMessagesSent++;
			else
				_numMessageErrors++;
			try {
				// Paces each thread to at most one message a second, e.g. 3 threads send about 3 a
				// second.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				slog.error("Exception...", e); 
			}
			// Without -loop the body runs once, so one message is sent per thread.
			if (!doLoop) _isStopped = true;
		}
		return flag;
	}

	private boolean checkImpl() {
		// Check the XML file and load it.  Load it from file
		// If it's not found load it as a resource
		try {
			// A file path is tried first; if it cannot be opened, the name is looked up as a
			// classpath resource.
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(xmlFile));
				log.info("Loading " + xmlFile + " as file");
			}
			catch (Exception ioe) {
				/* error handled below */
			}
			if (in == null) {
				URL input = this.getClass().getClassLoader().getResource(xmlFile);
				log.info("Loading " + xmlFile + " as URL resource: " + input);
				if (input != null)
					in = new BufferedInputStream(input.openStream());
			}

			if (in == null) {
				log.error("File " + xmlFile + " not found");
				return false;
			}

			StringBuilder buf = new StringBuilder();
			// Each byte becomes one char, so only single-byte text such as ASCII comes through
			// unchanged.
			for (int ch = in.read(); ch != -1; ch = in.read())
				buf.append((char)ch);
			in.close();
			String text = buf.toString();
			text = expandMetaCharacters(text);
			// A new sender is made for every message.
			JMSMessageSender msgSender = new JMSMessageSender(destination);
			TextMessage tm = msgSender.createTextMessage();
			tm.setText(text);
			setMessageProperties(tm,text);

			slog.info(name + ": sending jms message");
			msgSender.sendMessage(tm);

			return true;
		} catch (Exception e1) {
			slog.error("Exception: ", e1);
		}
		return false;
	}
	
	private String expandMetaCharacters(String text)
	{
		String result = new String(text);
		int pos;
		
		// handle $datetime
		pos = result.indexOf("$datetime");
		// $datetime and $date+ are replaced before $date, since "$date" would also match their
		// start.
		if (pos >= 0) {
			log.info("called expandMetaCharacters using datetime at " + pos);
			Date dt = new Date();
 			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a zzz");
 			String dateString = formatter.format(dt);
			// 9 is the length of "$datetime".
			result = result.substring(0, pos) + dateString + result.substring(pos+9);
		}
		
		// Handle  $date+n
		pos = result.indexOf("$date+");
		if (pos >= 0) {
			// Only one digit is read. A non-digit leaves num at 0, giving today's date. If
			// "$date+" ends the text, substring throws and the send fails.
			String numS = result.substring(pos+6,pos+7);
			int num = 0;
			try {
				num = Integer.valueOf(numS).intValue();
			} catch (Exception ex) {
				
			}
			log.info("called expandMetaCharacters using date at " + pos + " with period " + numS);
			// e.g. num 2 adds 2*24*60*60*1000 = 172,800,000 ms. The largest, 9, still fits in an
			// int.
			Date dt = new Date(new Date().getTime()+(num * 24 /*hours*/ * 60 /*mins*/* 60 /*sec*/ * 1000 /*milliseconds*/));
 			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
 			String dateString = formatter.format(dt);
			// 7 covers "$date+" and its digit.
			result = result.substring(0, pos) + dateString + result.substring(pos+7);
		}
		
		// Handle  $date
		pos = result.indexOf("$date");
		if (pos >= 0) {
			log.info("called expandMetaCharacters using date at " + pos);
			Date dt = new Date();
 			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
 			String dateString = formatter.format(dt);
			// 5 is the length of "$date".
			result = result.substring(0, pos) + dateString + result.substring(pos+5);
		}
		return result;
	}
	
	private void setMessageProperties(TextMessage msg, String text) {
		// "-jmsheader off", in any case, skips every property.
		if (null != jmsHeader && jmsHeader.equalsIgnoreCase("off")) {
			log.info("No JMS header property set.");
			return;
		}
		
		try {
			// Only spaces and line feeds are removed below; tabs and carriage returns stay in the
			// text.
			String sXML = new String();
			
			// strip blanks and line feeds
			for (int i=0; i<text.length(); i++) {
				char ch = text.charAt(i);
				if (ch != ' ' && ch != '\n')
					sXML = sXML + ch;
			}
				
			int start = sXML.indexOf("<to>");
			int end = sXML.indexOf("</to>");
			// start must be above 0, so a tag at the very start of the text is ignored.
			if (start > 0 && end > 0 && start < end) {
				// 4, 6 and 13 are the lengths of "<to>", "<from>" and "<referenceId>".
				String senderInfo=sXML.substring(start+4, end);
				setJMSProperties(msg,senderInfo,"com_galtaren_message_to_className", "com_galtaren_message_to_namespace", "com_galtaren_message_to_shortName");
			}
			start = sXML.indexOf("<from>");
			end = sXML.indexOf("</from>");
			if (start > 0 && end > 0 && start < end) { 
				String senderInfo = sXML.substring(start+6, end);
				setJMSProperties(msg,senderInfo,"com_galtaren_message_from_className", "com_galtaren_message_from_namespace", "com_galtaren_message_from_shortName");
			}
			start = sXML.indexOf("<referenceId>");
			end = sXML.indexOf("</referenceId>");
			if (start > 0 && end > 0 && start < end) {
				String senderInfo = sXML.substring(start+13, end);
				msg.setStringProperty("com_galtaren_message_referenceId", senderInfo);
				log.info("\tsetting JMS property com_galtaren_message_referenceId to " + senderInfo);
			}
			
		} catch (Exception e) {
			log.error("Error setting message properties: " + e);
			e.printStackTrace();
		}
	}
	
	private void setJMSProperties(TextMessage msg, String xmlStr, String classPropName, 
			String namespacePropName, String 
			shortNamePropName) throws Exception {
		// className and shortName must both be present. A missing one makes indexOf return -1 and
		// substring throw, which setMessageProperties catches, keeping properties already set.
		// namespace is optional.
		int start = xmlStr.indexOf("<className>");
		int end = xmlStr.indexOf("</className>");
		// 11 is the length of "<className>", "<namespace>" and "<shortName>" alike.
		String senderClassName = xmlStr.substring(start + 11, end);
		log.info("\tsetting JMS property " + classPropName + " to " + senderClassName);
		msg.setStringProperty(classPropName, senderClassName);
		start = xmlStr.indexOf("<namespace>");
		if (start >= 0) {
			end = xmlStr.indexOf("</namespace>");
			String senderNamespace = xmlStr.substring(start + 11, end);
			log.info("\tsetting JMS property " + namespacePropName + " to " + senderNamespace);
			msg.setStringProperty(namespacePropName, senderNamespace);
		}
		start = xmlStr.indexOf("<shortName>");
		end = xmlStr.indexOf("</shortName>");
		String senderName = xmlStr.substring(start + 11, end);
		log.info("\tsetting JMS property " + shortNamePropName + ' ' + senderName);
		msg.setStringProperty(shortNamePropName, senderName);
	}
}
