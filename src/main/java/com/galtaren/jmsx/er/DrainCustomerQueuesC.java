/*
 * Drains JMS messages and prints them. check() first reads the inbound destinations of
 * ExternalSystem rows from persistence, then registers this object as the JMS listener on each
 * one. onMessage() turns every message into an XML-like line, shaped by the command-line flags,
 * and hands it to writeMsg(). writeMsg() sends the line to the log or to a plain or rolling output
 * file. The message counter, last-message time and open output stream are shared across all
 * deliveries. setArguments() must run before messages arrive, and getDestinations() must run
 * before login().
 */
package com.galtaren.jmsx.er;

import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.monitor.DiagnosticC;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * This is a JMS listener that listens in on all messages being
 * posted to the customer queues and writes them to the log or to
 * an output file. Optionally it also writes the time between messages.
 * All messages received by this program are consumed.
 */
public class DrainCustomerQueuesC extends DiagnosticC implements MessageListener {
    
    /** Local logging.*/
    static Log slog = LogFactory.getLog(DrainCustomerQueuesC.class);
    
    /**
     * Holds the destination names found by getDestinations(). It stays null until that method
     * runs, so login() depends on it being called first; it is an empty list if the query failed.
     */
    private ArrayList destinationList;
    
    /**
     * When set, the jmsmsg wrapper, properties and inner tags are all left out, so only the body
     * text (or its error text) is written.
     */
    private boolean showContentOnly = false;
    private boolean showProp = true;
    private boolean shortText = false;
    /**
     * When set, each message is preceded by a wait element holding the milliseconds since the
     * previous message, measured in onMessage().
     */
    private boolean showWait = false;
    /**
     * When set, a size attribute taken from getMessageBodySize() is added to the message header.
     */
    private boolean showSize = false;
    
    /**
     * Null means output goes to the log; otherwise it names the output file, or the base name of
     * the rolling files.
     */
    private String fileName = null;
    private PrintWriter outputStream = null;
    /**
     * When true, writeMsg() opens, writes and closes a separate timestamped file for every
     * message.
     */
    private boolean rollFile = false;
    
    
    /** Count of number of messages received */
    private long numMessagesRec = 0;
    
    /** Count of JMS errors encounted. */
    private long numMessageErrors = 0L;
    
    /** Time the listeners were started. */
    private long startTime = 0;
    
    /** Time the last message was received. */
    private long lastMsgTime = 0;
    
    /**
     * Constructor for the class.
     */
    public DrainCustomerQueuesC() {
        super("DrainCustomerQueuesC", "Drain Customer Queues", "Drains all messsages written to customer queues");
    }
    
    
    /**
     * Method for running this as a standalone class from the command line.
     *
     * @param args a <code>String[]</code> value
     */
    public static void main(String args[]) {
        // Arguments are applied before run() so that the flags are already set when messages start
        // arriving.
        DrainCustomerQueuesC test = new DrainCustomerQueuesC();
        test.setArguments(args);
        slog.info("Start draining customer queue messages...");
        test.run();
        // Loops forever so main never returns; an interrupted sleep is logged and the loop simply
        // continues.
        while (true) {
            try {
                Thread.sleep(1000000);
            } catch (Exception ex) {
                slog.error("exception...", ex);
            }
        }
    }
    
    
    /**
     * Parses the command line arguments.
     *
     * @param args a <code>String[]</code> value
     */
    protected void setArguments(String[] args)
    {
        super.setArguments(args);
        // Every flag is case-insensitive, and an unknown argument is ignored here.
        for (int i=0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-noprop")) {
                showProp = false;
            } else if (args[i].equalsIgnoreCase("-short")) {
                shortText = true;
            } else if (args[i].equalsIgnoreCase("-showSize")) {
                showSize = true;
            } else if (args[i].equalsIgnoreCase("-showWait")) {
                showWait = true;
            } else if (args[i].equalsIgnoreCase("-showContentOnly")) {
                showContentOnly = true;
            
            } else if (args[i].equalsIgnoreCase("-file")) {
                // -file and -rollingFile consume the next argument by advancing i, so that value
                // is never tested as a flag. A later -file replaces the name but leaves rollFile
                // true if -rollingFile came earlier.
                fileName = args[++i];
            } else if (args[i].equalsIgnoreCase("-rollingFile")) {
                fileName = args[++i];
                rollFile = true;
            
            }
        }
    }
    
    
    /**
     * Reads the destinations and starts listening on them.
     *
     * @return a <code>boolean</code> value
     */
    public boolean check() {
        boolean passed = true;
        try
        {
            // getDestinations() catches its own errors, so the result depends only on login();
            // with no destinations, login() returns true and nothing is listened to.
            getDestinations();
            passed = login();
        }
        catch (Exception e) {
            passed = false;
            log.error("Exception...", e);
        }
        return passed;
    }
    
    
    /**
     * Method used to obtain the list of the destinations from the
     * database.
     */
    public void getDestinations() {
        destinationList = new ArrayList();
        try {
            //get the destination list from the database
            ExpressionBuilder eb = new ExpressionBuilder();
            // Selects only systems with a non-null inDestination whose shortName equals DOWNLOAD;
            // each match adds its inDestination string, duplicates included.
            Expression expr1 = eb.get ("inDestination").notNull();
            Expression expr2 = eb.get ("shortName").equal("DOWNLOAD");
            Expression expr  = expr1.and (expr2);
            Vector dList = PersistenceFactory.newSession().readAllObjects (ExternalSystem.class, expr);
            for (Iterator dIt = dList.iterator(); dIt.hasNext(); ) {
                ExternalSystem extSys = (ExternalSystem)dIt.next();
                String destination = extSys.getInDestination();
                log.info("DrainCustomerQueuesC: draining customer queue destination " + destination);
                destinationList.add(destination);
            }
        }
        catch (Exception e) {
            log.error("DrainCustomerQueuesC: error obtaining customer queue list", e);
        }
    }
    
    
    /**
     * Logs into all of the destinations.
     *
     * @return true if all listeners were initialized.
     */
    public boolean login() {
        boolean passed = true;
        // A failure on one destination sets passed to false but does not stop the loop, so the
        // remaining destinations still get listeners.
        for (Iterator dIt = destinationList.iterator(); dIt.hasNext(); ) {
            String destination = (String)dIt.next();
            try {
                // These two setup calls sit inside the loop, so they are made once per destination
                // rather than once overall.
                JMSDBMBeanC._getInstance();
                
                // initialize JMSMgr support
                JMSManager.initStandalone();
                
                // initialize listener
                JMSManager.getInstance(true).setMessageListenerForDestination(destination, this , null);
                log.error("DrainCustomerQueuesC: Initialized JMS listener to JNDI destination " + destination);
            } catch (Exception e) {
                passed = false;
                log.error("DrainCustomerQueuesC: Error initializing JMS listener to JNDI destination " + destination, e);
            }
        }
        
        // Taken after the loop ends, so it marks the point after every registration was attempted,
        // whether or not it succeeded.
        startTime = System.currentTimeMillis();
        
        return passed;
    }
    
    
    private void writeMsg(String msg)
    {
        
        // Three cases: no file name logs the text, rolling mode uses one file per call, otherwise
        // one file stays open for the life of the process.
        if (fileName == null)
        {
            log.info(msg);
        }
        else
        {
            if (rollFile)
            {
                // open a new file for each message when rolling
                String name = fileName + '.' + System.currentTimeMillis();
                try
                {
                    outputStream = new PrintWriter(new BufferedWriter(new FileWriter(name, true)));
                }
                catch (Exception e)
                {
                    log.error("DrainCustomerQueuesC: Error opening output file " + name, e);
                    // Failing to open an output file ends the whole process with status 1 instead
                    // of dropping the message.
                    System.exit(1);
                }
            }
            else
            {
                if (outputStream == null)
                {
                    try
                    {
                        // The non-rolling file is opened without append, so an existing file is
                        // truncated on the first message and then reused.
                        outputStream = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
                    }
                    catch (Exception e)
                    {
                        log.error("DrainCustomerQueuesC: Error opening output file " + fileName, e);
                        System.exit(1);
                    }
                }
            }
            // No line separator is added, so consecutive writes run together in the file unless
            // the text contains its own newline.
            outputStream.print(msg);
            // Flushing after each message keeps the file current, because the non-rolling stream
            // is never closed.
            outputStream.flush();
            if (rollFile)
            {
                try
                {
                    outputStream.close();
                }
                catch(Exception e)
                {
                    // ignore
                }
            }
        }
    }

    
    /**
     * Called on receipt of a message.
     * <br>
     * The message is formatted and written out.
     *
     * @param message a <code>Message</code> value
     */
    public void onMessage(Message message) {
        // Incremented before formatting, so the first message gets id 1; the count also includes
        // messages that later fail with a JMSException.
        numMessagesRec++;
        long now = System.currentTimeMillis();
        
        if (showWait)
        {
            // Example: if the previous message came at 5000 ms and this one at 5250 ms, the output
            // is <wait>250</wait>. The first wait is measured from 0, because lastMsgTime starts
            // at 0.
            long waitTime = now - lastMsgTime;
            lastMsgTime = now;
            writeMsg("<wait>" + waitTime + "</wait>");
        }
        
        try {
            int msgBodySize = 0;
            if (showSize)
            {
                // The size is computed before the body is read for output; getMessageBodySize()
                // resets a BytesMessage so it can be read again below.
                msgBodySize = getMessageBodySize(message);
            }
            String txt = null;
            if (showContentOnly)
            {
                txt = "";
            }
            else
            {
                // Builds a header such as <jmsmsg id="3" type="..." time="1234" size="45"> ; the
                // quote closing the time or size value is added by the next step.
                txt = new String( "<jmsmsg" +
                                  " id=\"" + numMessagesRec + "\"" + 
                                  " type=\"" + message.getClass().getName() + "\"" +
                                  " time=\"" + now);
                if (showSize)
                {
                    txt = txt +
                          "\" size=\"" + msgBodySize;
                }
                txt = txt + "\"> ";
                if (showProp)
                {
                    // Each property is read through getStringProperty, so the reported type is the
                    // class of that converted value, or NULL when it has no value.
                    for (Enumeration propNames = message.getPropertyNames();
                         propNames.hasMoreElements();
                        ) {
                        String key = (String)propNames.nextElement();
                        String value = message.getStringProperty(key);
                        txt = txt +
                              "<prop key=\"" + key + "\"" +
                              " type=\"" + ((value == null) ? "NULL": value.getClass().getName()) + "\">" + value +"</prop> ";
                    }
                }
            }
            if (message instanceof TextMessage) {
                TextMessage tm = (TextMessage)message;
                try
                {
                    String msgText = tm.getText();
                    if (!showContentOnly)
                    {
                        txt = txt + "<text>";
                    }
                    if (shortText)
                    {
                        // In short mode, newlines become spaces so one text message fits on a
                        // single output line; other control characters are kept.
                        txt = txt + msgText.replace('\n', ' ');
                    }
                    else
                    {
                        txt = txt + msgText;
                    }
                }
                catch (JMSException jmse)
                {
                    txt = txt + "ERROR: " + jmse;
                }
                if (!showContentOnly)
                {
                    txt = txt + "</text>";
                }
            }
            else if (message instanceof BytesMessage) {
                BytesMessage bm = (BytesMessage)message;
                if (!showContentOnly)
                {
                    txt = txt + "<byte>";
                }
                // At most 2000 bytes are shown. Longer bodies are cut off, and readBytes returning
                // -1 on an empty body is clamped to length 0.
                byte[] bmsg = new byte[2000];
                try
                {
                    int len = bm.readBytes(bmsg);
                    String smsg = null;
                    try
                    {
                        // Decodes the bytes with the platform default charset.
                        smsg = new String(bmsg, 0, Math.max(len, 0));
                    }
                    catch (Exception e)
                    {
                        smsg = "ERROR reading byte message with length " + len;
                    }
                    txt = txt + smsg;
                }
                catch (JMSException jmse)
                {
                    txt = txt + "ERROR: " + jmse;
                }
                if (!showContentOnly)
                {
                    txt = txt + "</byte>";
                }
            }
            else if (message instanceof ObjectMessage) {
                ObjectMessage om = (ObjectMessage)message;
                try {
                    Object obj = om.getObject();
                    // Object bodies are checked in order: Map, then List, then null, then any
                    // other type, which is shown only by class name (and hash code in content-only
                    // mode).
                    if (obj instanceof Map)
                    {
                        if (!showContentOnly)
                        {
                            txt = txt + "<map>";
                        }
                        Map map = (Map)obj;
                        for ( Iterator keys = map.keySet().iterator();
                              keys.hasNext(); )
                        {
                            Object key = keys.next();
                            Object value = map.get(key);
                            // Entries appear in the map's own iteration order, each written as
                            // key=value followed by a space.
                            txt = txt + key + "=" + value + ' ';
                        }
                        if (!showContentOnly)
                        {
                            txt = txt + "</map>";
                        }
                    }
                    else if (obj instanceof List)
                    {
                        if (!showContentOnly)
                        {
                            txt = txt + "<list>";
                        }
                        List lst = (List)obj;
                        for ( Iterator items = lst.iterator();
                              items.hasNext(); )
                        {
                            Object item = items.next();
                            txt = txt + item + " ";
                        }
                        if (!showContentOnly)
                        {
                            txt = txt + "</list>";
                        }
                    }
                    else if(obj == null)
                    {
                        if (showContentOnly)
                        {
                            txt = txt + "NULL";
                        }
                        else
                        {
                            txt = txt + "<object>NULL</object>";
                        }
                    }
                    else
                    {
                        if (showContentOnly)
                        {
                            txt = txt + obj.getClass().getName() + '#' + obj.hashCode();
                        }
                        else
                        {
                            txt = txt + "<object type=" + obj.getClass().getName() + "></object>";
                        }
                    }
                    
                } catch (JMSException jmse) {
                    if (showContentOnly)
                    {
                        txt = txt + jmse;
                    }
                    else
                    {
                        txt = txt + "<object>error=" + jmse + "</object>";
                    }
                }
            }
            // The closing tag mirrors the opening header; both are left out in content-only mode.
            if (!showContentOnly)
            {
                txt = txt + "</jmsmsg>";
            }
            writeMsg(txt);
            
        } catch (JMSException e) {
            // A JMSException here, for example from reading properties, drops the whole message,
            // so nothing is written for it.
            log.error("DrainCustomerQueuesC: Exception: ", e);
        }
    }
    
    
    private int getMessageBodySize(Message message)
    {
        // Stays -1 for message types other than text, bytes or object, and when reading the body
        // fails.
        int size = -1;
        if (message instanceof TextMessage) {
            TextMessage tm = (TextMessage)message;
            try
            {
                String msgText = tm.getText();
                // This counts characters, not encoded bytes.
                size = msgText.length();
            }
            catch (JMSException jmse)
            {
                log.error("DrainCustomerQueuesC: Error getting size of message", jmse);
            }
        }
        else if (message instanceof BytesMessage) {
            BytesMessage bm = (BytesMessage)message;
            byte[] bmsg = new byte[2000];
            try
            {
                // Like the output path, this reads at most 2000 bytes, so larger bodies report
                // 2000.
                size = bm.readBytes(bmsg);
                // rewind so the body can be read again for output
                bm.reset();
            }
            catch (JMSException jmse)
            {
                log.error("DrainCustomerQueuesC: Error getting size of message", jmse);
            }
        }
        else if (message instanceof ObjectMessage) {
            ObjectMessage om = (ObjectMessage)message;
            try {
                Object obj = om.getObject();
                // Reports the length of the Java-serialized object, stream header included, rather
                // than the size of the message body itself.
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                ObjectOutputStream os = new ObjectOutputStream(ostream);
                os.writeObject(obj);
                os.flush();
                os.close();
                size = ostream.size();
            } catch (Exception jmse) {
                log.error("DrainCustomerQueuesC: Error getting size of message", jmse);
            }
        }
        return size;
    }
    
}
