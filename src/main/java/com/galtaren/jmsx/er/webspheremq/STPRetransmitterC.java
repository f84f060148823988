/*
 * Reads messages from one MQ queue and forwards each to a queue on a second broker, while also
 * saving the text of each trade message to a file named after its transaction ID. MQSeriesDetails
 * holds one broker's settings, read under keys prefixed IDC.<brokerID>., plus the JMS objects its
 * login creates; the isSender flag chosen at construction decides whether login makes a sender or
 * a receiver. main builds a receiving instance for Broker1 and a sending instance for Broker2,
 * logs both in, and hands both to an STPListener registered on the receiver. Each instance
 * reconnects itself through its own onException.
 */
package com.galtaren.jmsx.er.webspheremq;

import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

public class STPRetransmitterC {

    static Log log = LogFactory.getLog("com.galtaren.jmsx.er.webspheremq.STPRetransmitterC");
    static Log tradeLog = LogFactory.getLog("com.galtaren.jmsx.er.webspheremq.STPRetransmitterC.Trade");
    private boolean verbose = true;

    // Class to contain the MQ Series properties
    private static class MQSeriesDetails implements ExceptionListener {

        /**
         * connection and session are set by login and cleared by logout; they are null until a
         * login succeeds.
         */
        private QueueConnection connection = null;
        private QueueSession session = null;
        private Queue queue = null;

        private String brokerName = null;
        private int brokerPort = 1000;
        private String brokerChannel = null;
        private String brokerQueueManager = null;
        private String queueName = null;
        private String userName = null;
        private String password = null;
        private QueueReceiver queueReceiver = null;
        private QueueSender queueSender = null;
        /**
         * Fixed at construction: true makes login create queueSender and leave queueReceiver null,
         * and false does the reverse.
         */
        private boolean isSender = false;
        /**
         * Kept so that onException can put the same listener back on the receiver created by a
         * reconnect.
         */
        private MessageListener listener = null;

        /**
         * Each instance needs its own TradeOutputDirectory key, but STPListener writes only under
         * the receiving instance's directory.
         */
        private String fileRoot = "c:/temp";

        /**
         * Example: brokerID Broker1 reads IDC.Broker1.Name, IDC.Broker1.Port and so on from the
         * stp bundle. A missing required key makes getString throw; the catch logs it, and that
         * field and every one after it keep their initial values. Only the user name is optional.
         */
        public MQSeriesDetails(String brokerID, boolean _isSender) {
            isSender = _isSender;
            try {
                ResourceBundle rb =
                        PropertyResourceBundle.getBundle("stp", Locale.getDefault(), this.getClass().getClassLoader());
                this.brokerName = rb.getString("IDC." + brokerID + ".Name");
                String p = rb.getString("IDC." + brokerID + ".Port");
                if (p != null) {
                    this.brokerPort = Integer.parseInt(p);
                }
                this.brokerChannel = rb.getString("IDC." + brokerID + ".Channel");
                this.brokerQueueManager = rb.getString("IDC." + brokerID + ".QueueManager");
                this.queueName = rb.getString("IDC." + brokerID + ".QueueName");
                this.userName = rb.containsKey("IDC." + brokerID + ".User.Name") ? rb.getString("IDC." + brokerID + ".User.Name") : null;
                this.password = rb.getString("IDC." + brokerID + ".User.Password");
                this.fileRoot = rb.getString("IDC." + brokerID + ".TradeOutputDirectory");
                if (! fileRoot.endsWith("/")) fileRoot += "/";  //append trailing slash if missing
            } catch (Throwable e) {
                log.error("Error when reading property file stp.properties", e);
            }
        }

        public QueueConnection getConnection() {
            return connection;
        }

        public QueueSession getSession() {
            return session;
        }

        public Queue getQueue() {
            return queue;
        }

        public String getBrokerName() {
            return brokerName;
        }

        public int getBrokerPort() {
            return brokerPort;
        }

        public String getBrokerChannel() {
            return brokerChannel;
        }

        public String getBrokerQueueManager() {
            return brokerQueueManager;
        }

        public String getQueueName() {
            return queueName;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }

        public QueueReceiver getQueueReceiver() {
            return queueReceiver;
        }

        public QueueSender getQueueSender() {
            return queueSender;
        }

        public boolean isSender() {
            return isSender;
        }

        public String getFileRoot() {
            return fileRoot;
        }

        /**
         * Follows the same steps as the single-queue client, but applies no SSL settings and
         * registers no message listener; the caller adds the listener through setListener. Any
         * exception is logged and stops login before the sender or receiver is made.
         */
        public void login() {
            try {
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
                // Registered before the session exists, so a later connection failure runs
                // onException on this instance.
                this.connection.setExceptionListener(this);
                // Under CLIENT_ACKNOWLEDGE, a received message leaves the queue only when
                // STPListener calls acknowledge. The acknowledge mode has no effect on what the
                // sending instance sends.
                this.session = this.connection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
                log.info(" session created");
                this.queue = this.session.createQueue(this.queueName);
                log.info(" queue connection established for queue " + this.queueName);
                if (this.isSender) {
                    this.queueSender = this.session.createSender(this.queue);
                    log.info(" queue sender created");
                } else {
                    this.queueReceiver = this.session.createReceiver(this.queue);
                    log.info(" queue receiver created");

                }
            } catch (Exception e) {
                // caught exceptions here simply write error traces
                log.error("Error connecting to broker", e);
            }
        }

        /**
         * Needs a receiving instance that has logged in. On a sending instance, or after a failed
         * login, queueReceiver is null: the listener is stored but the next line throws
         * NullPointerException.
         */
        public void setListener(MessageListener listener) throws JMSException {
            this.listener = listener;
            this.queueReceiver.setMessageListener(listener);
            log.info(" queue listener registered");
        }

        public void sendMessage(Message msg) {
            try {
                if (this.isSender) {
                    this.queueSender = this.session.createSender(queue);
                    log.info(" queue sender created");
                } else {
                    log.error("Unable to send message. Sender no created.");
                }
            } catch (JMSException e) {

                e.printStackTrace();
            }
        }

        /**
         * Closes the receiver, session and connection in turn, each in its own try so one failure
         * does not stop the rest. queueSender and queue are not cleared here; login replaces them
         * when it gets that far.
         */
        public void logout() {
            try {
                if (this.queueReceiver != null) this.queueReceiver.close();
            } catch (Exception e) {
                log.debug("error when closing queue receiver", e);
            }
            this.queueReceiver = null;
            log.info("closed queue receiver");

            try {
                if (this.session != null) this.session.close();
            } catch (Exception e) {
                log.debug("error when closing session", e);
            }
            this.session = null;
            log.info("closed session");

            try {
                if (this.connection != null) this.connection.stop();
            } catch (Exception e) {
                log.debug("error when stopping connection", e);
            }
            log.info("stopped connection");

            try {
                if (this.connection != null) {
                    this.connection.stop();
                    this.connection.close();
                }
            } catch (Exception e) {
                log.debug("error when closing connection", e);
            }
            this.connection = null;
            log.info("closed connection");
        }

        /**
         * Reconnection rebuilds the session and sender or receiver. For a receiving instance, the
         * listener set through setListener is registered again after this.
         */
        public void onException(JMSException e) {
            log.info("JMS exception received...reconnecting", e);
            logout();
            login();
            // queueReceiver is null on a sending instance or after a failed login, so nothing is
            // registered in those cases.
            if (this.listener != null && this.queueReceiver != null) {
                try {
                    setListener(this.listener);
                } catch (JMSException ex) {
                    log.error("Unable to register listener after reconnect", ex);
                }
            }
        }
    }

    /**
     * Handles each message from the receiving instance. It forwards the message unchanged through
     * the other instance's sender, then, for text messages, extracts a transaction ID and writes
     * the text under the receiving instance's output directory, and finally acknowledges the
     * message. Both MQSeriesDetails objects are shared with main and are read through their
     * getters on the provider's delivery thread.
     */
    private static class STPListener implements MessageListener {

        /**
         * Counts each delivered message, text or not.
         */
        public int msgCounter = 0;

        private MQSeriesDetails origMQSeriesDetails;
        private MQSeriesDetails mvMQSeriesDetails;

        public STPListener(MQSeriesDetails _origMQSeriesDetails, MQSeriesDetails _mvMQSeriesDetails) {
            this.origMQSeriesDetails = _origMQSeriesDetails;
            this.mvMQSeriesDetails = _mvMQSeriesDetails;
        }

        public void onMessage(Message msg) {
            this.msgCounter++;

            // Forwarding comes first, and a failure there is only logged, so file writing and the
            // acknowledgement still happen. When the sending instance has no sender, for example
            // after a failed login, the message is not forwarded at all.
            try {
                if (mvMQSeriesDetails != null && mvMQSeriesDetails.getQueueSender() != null) {
                    mvMQSeriesDetails.getQueueSender().send(msg);
                }
            } catch (Exception e) {
                log.error("Unable to retransmit messages ", e);
            }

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
                    // Example: a body containing transactionId="A7" gives tid A7 and, with a
                    // fileRoot of /data/out/, the file /data/out/Trade-A7.out.
                    int start = text.indexOf(startToken);
                    if (start >= 0) {
                        String rest = text.substring(start + startToken.length());
                        int end = rest.indexOf(endToken);
                        if (end >= 0) {
                            tid = rest.substring(0, end);
                        }
                    } else if (text.charAt(0) == '\u001f') {   //check for FIX message
                        int delimiter = 30;
                        // The field is the tag 501 with a code-30 character on each side. The tid
                        // runs up to the next code-30 character, and no tid results when none
                        // follows.
                        startToken = "" + (char) delimiter + "501" + (char) delimiter;
                        start = text.indexOf(startToken);
                        if (start >= 0) {
                            String rest = text.substring(start + startToken.length());
                            int end = rest.indexOf((char) delimiter);
                            if (end >= 0) {
                                tid = rest.substring(0, end);
                            }
                        }
                    }

                    if (tid != null) {
                        // A repeated tid overwrites the earlier file, because FileWriter
                        // truncates.
                        String fileName = this.origMQSeriesDetails.getFileRoot() + "Trade-" + tid + ".out";
                        log.info("  writing trade " + tid + " to file " + fileName);
                        try {
                            // A tid such as ../x resolves outside the directory, so no file is
                            // written and only a warning is logged.
                            if (!isInsideFolder(this.origMQSeriesDetails.getFileRoot(), fileName)) {
                                throw new IOException("trade output file is outside of output directory "
                                        + this.origMQSeriesDetails.getFileRoot());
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

            // Acknowledged whatever happened above, so a message that failed to forward is still
            // removed from the source queue. Under CLIENT_ACKNOWLEDGE this covers every message
            // the session has consumed so far.
            try {msg.acknowledge();} catch (Exception e) {}
        }



    }

    /**
     * Broker1 and Broker2 are the key prefixes in the stp bundle for the source and the
     * destination. When the source login produced no receiver, main returns without registering
     * anything; otherwise the main thread sleeps in a loop while messages are handled on the
     * provider's thread.
     */
    public static void main(String[] args) {
        STPRetransmitterC test = new STPRetransmitterC();
        test.setArguments(args);
        MQSeriesDetails origQueueMQ = new MQSeriesDetails("Broker1", false);
        MQSeriesDetails mvQueueMQ = new MQSeriesDetails("Broker2", true);

        log.info("Start reading STP queue messages...");
        origQueueMQ.login();
        // Both logins run before the listener is set, so the destination sender exists before the
        // first message arrives if its login succeeded. If it failed, messages are still written
        // and acknowledged but not forwarded.
        mvQueueMQ.login();
        if (origQueueMQ.getQueueReceiver() != null) {
            STPListener listener = new STPListener(origQueueMQ, mvQueueMQ);
            try {
                origQueueMQ.setListener(listener);
            } catch (JMSException e) {
                log.error("Unable to create Listener ", e);
            }
            while (true) {
                try {
                    Thread.sleep(1000000);
                } catch (Exception e) {
                    log.error("exception...", e);
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve . and .. segments. The appended separator stops
     * /data/output/x from matching the base /data/out. Throws IOException if a path cannot be
     * canonicalised, and the caller treats that as a refused path.
     */
    private static boolean isInsideFolder(String folder, String fileName) throws IOException {
        String basePath = new File(folder).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return new File(fileName).getCanonicalPath().startsWith(basePath);
    }

    /**
     * No properties are read here; each MQSeriesDetails reads its own keys when constructed.
     */
    protected void setArguments(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-verbose")) {
                verbose = true;
            }
        }
    }

}
