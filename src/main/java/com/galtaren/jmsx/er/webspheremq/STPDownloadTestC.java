/*
 * Connects to one MQ queue as a JMS client, listens for messages, and saves the text of each trade
 * message to a file named after its transaction ID. main loads connection settings from the stp
 * resource bundle, logs in, and then parks the main thread while the provider calls onMessage on
 * its own thread. The connection, session, queue and receiver fields are shared state: login
 * creates them, logout tears them down, and onException rebuilds them when the connection reports
 * an error. Each delivered message, text or not, is acknowledged after handling.
 */
package com.galtaren.jmsx.er.webspheremq;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

public class STPDownloadTestC implements MessageListener, ExceptionListener {

    static Log log = LogFactory.getLog("com.galtaren.jmsx.er.webspheremq.STPDownloadTestC");
    /**
     * tradeLog gets the full body of each text message, while log gets progress and errors.
     */
    static Log tradeLog = LogFactory.getLog("com.galtaren.jmsx.er.webspheremq.STPDownloadTestC.Trade");
    private boolean verbose = true;

    private QueueConnection connection = null;
    private QueueSession session = null;
    private Queue queue = null;
    private QueueReceiver queueReceiver = null;

    private String brokerSslCipherSuite = null;
    private String brokerName = null;
    /**
     * These defaults stay in effect when the bundle cannot be read or reading stops before their
     * key.
     */
    private int brokerPort = 1000;
    private String brokerChannel = null;
    private String brokerQueueManager = null;
    private String queueName = null;
    private String userName = null;
    private String password = null;
    /**
     * Counts each delivered message, text or not.
     */
    private long msgCounter = 0;
    private String fileRoot = "c:/temp";

    /**
     * Properties must be loaded before connect. run only blocks when login created a receiver;
     * otherwise main returns right after the failed login.
     */
    public static void main(String[] args) {
        STPDownloadTestC test = new STPDownloadTestC();
        test.setArguments(args);
        log.info("Start reading STP queue messages...");
        test.connect();
        test.run();
    }

    protected void setArguments(String[] args) {
        // All settings come from the stp bundle first; the only flag checked afterwards is
        // -verbose, matched case-insensitively.
        readProperties();   //set default props
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-verbose")) {
                verbose = true;
            }
        }
    }

    /**
     * getString throws MissingResourceException for an absent key, so only the cipher suite and
     * user name are optional. A missing required key, or a port that makes parseInt throw, stops
     * reading at that point, and every field after it keeps its initial value.
     */
    private void readProperties() {
        try {
            ResourceBundle rb =
                    PropertyResourceBundle.getBundle("stp", Locale.getDefault(), this.getClass().getClassLoader());
            this.brokerSslCipherSuite = rb.containsKey("IDC.Broker.SSL.CipherSuite") ? rb.getString("IDC.Broker.SSL.CipherSuite") : null;
            this.brokerName = rb.getString("IDC.Broker.Name");
            String p = rb.getString("IDC.Broker.Port");
            if (p != null) {
                this.brokerPort = Integer.parseInt(p);
            }
            this.brokerChannel = rb.getString("IDC.Broker.Channel");
            this.brokerQueueManager = rb.getString("IDC.Broker.QueueManager");
            this.queueName = rb.getString("IDC.Broker.QueueName");
            this.userName = rb.containsKey("IDC.Broker.User.Name") ? rb.getString("IDC.Broker.User.Name") : null;
            this.password = rb.getString("IDC.Broker.User.Password");
            this.fileRoot = rb.getString("IDC.TradeOutputDirectory");
            // File names are built by plain concatenation, so for example /data/out becomes
            // /data/out/ and a trade file becomes /data/out/Trade-T42.out.
            if (! fileRoot.endsWith("/")) fileRoot += "/";  //append trailing slash if missing
        } catch (Throwable e) {
            log.error("Error when reading property file stp.properties", e);
        }
    }

    /**
     * login catches its own exceptions, so a failed login shows only as a null queueReceiver,
     * which run checks.
     */
    public boolean connect() {
        boolean passed = true;
        try {
            login();
        } catch (Exception e) {
            // caught exceptions here simply write error traces
            log.error("Exception...", e);
        }
        return passed;
    }

    public void login() {
        try {
            // MQEnvironment fields are static, so these values apply to the whole JVM; they are
            // set only when a cipher suite is configured.
            if (this.brokerSslCipherSuite != null) {
                MQEnvironment.hostname = this.brokerName;
                MQEnvironment.channel = this.brokerChannel;
                MQEnvironment.sslCipherSuite = this.brokerSslCipherSuite;
                log.info(" SSL initialized");
            }
            MQQueueConnectionFactory factory = new MQQueueConnectionFactory();
            log.info("Connecting to broker " + this.brokerName + ':' + this.brokerPort +
                "[channel=" + this.brokerChannel + ",queueManager=" + this.brokerQueueManager + ",user=" +
                this.userName + ",password=*****]...");
            factory.setHostName(this.brokerName);
            factory.setPort(this.brokerPort);
            factory.setChannel(this.brokerChannel);
            factory.setQueueManager(this.brokerQueueManager);
            factory.setTransportType(1);   // MQ client transport
            if (this.userName == null) {
                this.connection = factory.createQueueConnection();
            } else {
                this.connection = factory.createQueueConnection(this.userName, this.password);
            }
            log.info(" connection established");
            this.connection.start();
            log.info(" connection started");
            // Registered before the session exists, so errors from here on trigger onException and
            // a reconnect.
            this.connection.setExceptionListener(this);
            // With a non-transacted CLIENT_ACKNOWLEDGE session, a message leaves the queue only
            // when onMessage calls acknowledge, so a message whose handling dies before that point
            // can be redelivered.
            this.session = this.connection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
            log.info(" session created");
            this.queue = this.session.createQueue(this.queueName);
            log.info(" queue connection established for queue " + this.queueName);
            this.queueReceiver = this.session.createReceiver(this.queue);
            log.info(" queue receiver created");
            // This is the last step. If anything earlier throws, the catch below logs it and
            // queueReceiver stays null, because a fresh instance starts with null and logout
            // clears it before a reconnect.
            this.queueReceiver.setMessageListener(this);
            log.info(" queue listener registered");
        } catch (Exception e) {
            // caught exceptions here simply write error traces
            log.error("Error connecting to broker", e);
        }
    }

    /**
     * Releases resources in reverse order of creation: receiver, session, connection. Each step
     * has its own try so one failure does not stop the rest, and the fields are cleared either way
     * so the next login starts from nothing.
     */
    public void logout() {
        try {if (this.queueReceiver != null) this.queueReceiver.close();} catch (Exception e) {log.debug("error when closing queue receiver", e);}
        this.queueReceiver = null;
        log.info("closed queue receiver");

        try {if (this.session != null) this.session.close();} catch (Exception e) {log.debug("error when closing session", e);}
        this.session = null; 
        log.info("closed session");

        try {if (this.connection != null) this.connection.stop();} catch (Exception e) {log.debug("error when stopping connection", e);}
        log.info("stopped connection");

        try {
            if (this.connection != null) {
                this.connection.stop();
                this.connection.close();
            }
        } catch (Exception e) {log.debug("error when closing connection", e);}
        this.connection = null; 
        log.info("closed connection");
    }

    /**
     * Lists the messages currently on the queue without consuming them, using the session and
     * queue made by login. Any failure, including a null session, ends the listing with nothing
     * further logged. The browser is closed in the finally block whenever it was created.
     */
    public void browseMessages() {
        QueueBrowser browser = null;
        try {
            if (browser == null) {
                try {
                    browser = this.session.createBrowser(this.queue);
                } catch (javax.jms.IllegalStateException jmsse) {
                    throw jmsse;
                }
            }
            Object message;
            Enumeration ef = browser.getEnumeration();
            while (ef.hasMoreElements()) {
                message = ef.nextElement();
                log.info("messages already in queue: " + message);
            }
        } catch (Exception jmse) {
        } finally {
            if (browser != null) {
                try {
                    browser.close();
                } catch (Exception e) {
                }
                browser = null;
            }
        }
    }


    public void onMessage(Message msg) {
        this.msgCounter++;
        if (msg instanceof TextMessage) {
            log.info("Received jms text message <" + msg + '>');
            TextMessage tmsg = (TextMessage) msg;
            String tid = null;
            try {
                String text = tmsg.getText();
                tradeLog.info(text);

                //extract transaction ID
                String startToken = "transactionId=\"";
                String endToken = "\"";
                // Example: for the text <trade transactionId="T42" side="B">, rest begins with
                // T42", end is 3, and tid becomes T42.
                int start = text.indexOf(startToken);
                if (start >= 0) {
                    String rest = text.substring(start + startToken.length());
                    int end = rest.indexOf(endToken);
                    if (end >= 0) {
                        tid = rest.substring(0, end);
                    }
                } else if (text.charAt(0) == '\u001f') {   //check for FIX message
                    int delimiter = 30;
                    startToken = "" + (char) delimiter + "501" + (char) delimiter;
                    // Example: with X standing for the code-30 character, text containing X501X42X
                    // gives a rest beginning 42X and a tid of 42. A 501 field with no closing
                    // delimiter yields no tid.
                    start = text.indexOf(startToken);
                    if (start >= 0) {
                        String rest = text.substring(start + startToken.length());
                        int end = rest.indexOf((char) delimiter);
                        if (end >= 0) {
                            tid = rest.substring(0, end);
                        }
                    }
                }

                // Messages with no transaction ID go only to tradeLog; no file is written for
                // them.
                if (tid != null) {
                    // Example: fileRoot c:/temp/ and tid T42 give c:/temp/Trade-T42.out. A later
                    // message with the same tid overwrites that file, because FileWriter
                    // truncates.
                    String fileName = this.fileRoot + "Trade-" + tid + ".out";
                    log.info("  writing trade " + tid + " to file " + fileName);
                    try {
                        // The tid comes from message text, so a value such as ../x would resolve
                        // outside fileRoot; the check refuses it and only the warning below is
                        // logged.
                        if (!isInsideFolder(this.fileRoot, fileName)) {
                            throw new IOException("trade output file is outside of output directory " + this.fileRoot);
                        }
                        FileWriter out = new FileWriter(fileName);
                        BufferedWriter wr = new BufferedWriter(out);
                        wr.write(text);
                        wr.close();
                        out.close();
                    } catch (Exception ioe) {
                        log.warn(" error when writing trade output file " + fileName, ioe);
                    }
                }
            } catch (Exception e) {
                log.warn(" error when extracting text from jms text message", e);
            }
        } else {
            log.debug("Received jms message <" + msg + '>');
        }
        
        // Acknowledging after a failed write still removes the message from the queue. Under
        // CLIENT_ACKNOWLEDGE this also acknowledges every earlier message the session has
        // consumed.
        try {msg.acknowledge();} catch (Exception e) {}
    }

    /**
     * Reconnects in place: logout discards the broken objects, and login rebuilds them and
     * registers this object again as both message and exception listener. A login that fails is
     * only logged; there is no retry loop here.
     */
    public void onException(JMSException e) {
        log.info("JMS exception received...reconnecting", e);
        logout();
        login();
    }

    /**
     * Compares canonical paths, which resolve . and .. segments. The appended separator stops a
     * sibling such as /data/output/x from matching the base /data/out. If a path cannot be
     * canonicalised, this throws IOException, and onMessage treats that like a refused path.
     */
    private static boolean isInsideFolder(String folder, String fileName) throws IOException {
        String basePath = new File(folder).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return new File(fileName).getCanonicalPath().startsWith(basePath);
    }

    /**
     * Keeps the main thread from returning while messages arrive on the provider's thread; an
     * interrupted sleep is only logged before sleeping again. Returns at once when login produced
     * no receiver.
     */
    public void run() {
        if (this.queueReceiver != null) {
            while (true) {
                try {
                    Thread.sleep(1000000);
                } catch (Exception e) {
                    log.error("exception...", e);
                }
            }
        }
    }

}
