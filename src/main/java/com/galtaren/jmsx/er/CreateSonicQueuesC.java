package com.galtaren.jmsx.er;

import com.galtaren.jmsx.JMSBroker;
import com.galtaren.system.configuration.XMLConfigLoader;
import com.galtaren.system.monitor.DiagnosticC;
import com.sonicsw.ma.mgmtapi.config.MgmtException;
import com.sonicsw.mq.mgmtapi.config.IBrokerBean;
import com.sonicsw.mq.mgmtapi.config.IQueuesBean;
import com.sonicsw.mq.mgmtapi.config.MQMgmtBeanFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * This class creates SonicMQ queues. Creation of the queues is done
 * via SonicMQ management calls. If the SonicMQ domain offers a
 * commit() method (SonicMQ 6.1), it is called through reflection,
 * otherwise the commit is skipped.
 * 
 * Queues can be created from a command file or directly using the
 * <code>createQueue()</code> and <code>createQueues()</code> methods.
 * This class is based on the DiagnosticC class in order to allow
 * this to be treated like a diagnostic.
 */
public class CreateSonicQueuesC extends DiagnosticC {
    
    /** The name of the command file, set from the command line arguments.*/
    private String fileName = null;
    
    private MQMgmtBeanFactory domain = null;
    private IBrokerBean broker = null;
    private int counter = 0;
    private String handleBrokerConnectionStr = "";
    
    private static int commitItr = 1000;
    
    public boolean testMode = false;
    
    /**
     * Constructor for the class.
     */
    public CreateSonicQueuesC() {
        super("CreateSonicQueuesC", "Create Sonic Queues", "Creates SonicMQ queues from a command script file");
    }

    /**
     * Method used to disconnect the SonicMQ broker agents.
     */
    public void disConnectAgent() {
       try {
          if (domain == null) {
             return;
          }
          domainCommit();
          domain.disconnect();
          domain = null;
       }
       catch (Exception e)
       {
          log.error("Error in diconnecting domain.", e);
       }
    }

    /**
     * Method for taking a command line invocation.
     * 
     * @param args command line arguments
     */
    public static void main(String[] args) {
        CreateSonicQueuesC test = new CreateSonicQueuesC();
        test.setArguments(args);
        test.run();
    }
    
    /**
     * Parses the command line arguments.
     *
     * @param args an <code>String[]</code> value
     */
    protected void setArguments(String[] args) {
        super.setArguments(args);
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-file")) {
                fileName = args[++i];
            }
            if (args[i].equalsIgnoreCase("-commitAfter") ){
                commitItr = Integer.parseInt(args[++i]);
            }
            if (args[i].equalsIgnoreCase("-test")){
                this.testMode = true;
            }
        }
    }
    
    /**
     * Processes the command file.
     *
     * @return a <code>boolean</code> value
     */
    public boolean check() {
        boolean passed = true;
        try {
            File f =new File(fileName);
            parseFile(f);
        } catch (Exception e)
        {
            log.error("CreateSonicQueuesC: error during processing.", e);
            passed = false;
        }
        return passed;
    }
    
    
    /**
     * Method to read the Command File for SonicMQ.
     *
     * @param configFile a <code>File</code> value
     */
    public void parseFile(File configFile) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(configFile));
            String s = null;
            while ((s = br.readLine()) != null) {
                log.debug("CreateSonicQueuesC: processing line: " + s);
                if (s.trim().length() == 0) {
                    // nothing to do
                } else if (s.toLowerCase().startsWith("connect broker")) {
                    handleBrokerConnection(s);
                } else if (s.toLowerCase().startsWith("set queue")) { 
                    setQueue(s);
                } else if (s.toLowerCase().startsWith("show queues")) { 
                    showQueues(s);
                } else if (s.toLowerCase().startsWith("bye")) {
                    domainCommit();
                    System.exit(0);
                } else {
                    log.warn("CreateSonicQueuesC: unsupported command file line " + s);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            log.error("CreateSonicQueuesC: command file " + fileName + " not found", e);
            System.exit(-5);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("CreateSonicQueuesC: error reading command file " + fileName, e);
            System.exit(-5);
        }
    }

    
    /**
     * Method to connect to the SonicMQ broker itself.
     *
     * @param line a <code>String</code> value
     */
    public void handleBrokerConnection(String line) {
        if (this.testMode) return;
        
        log.debug("CreateSonicQueuesC: parsing Broker connection: " + line);
        
        this.handleBrokerConnectionStr = line;
        
        String domainName = "Domain1";
        String location = "tcp://localhost:2506";
        String user = "Administrator";
        String password = "Administrator";
        String view = "/Brokers/Broker1";
        String[] result1 = splitParameters(line, "connect broker "); 
        if (result1.length == 5) {
            domainName = result1[3];
            location = "tcp://" + result1[0];
            user = result1[1];
            password = result1[2];
            view = result1[4];
        } else {
            log.error("CreateSonicQueuesC: error in parsing the Connection entry, will exit the application");
            System.exit(-6);
        }
        try {     
            log.info("CreateSonicQueuesC: connecting to broker " + domainName + " on " + location + 
                    " using view " + view + " as user " + user);
            domain = new MQMgmtBeanFactory();
            domain.connect(domainName, location, user, password);
            log.info("CreateSonicQueuesC: connected to domain");
            broker = domain.getBrokerBean(view);
            log.info("CreateSonicQueuesC: connected to broker");
        } catch (Exception e) {
            log.error("CreateSonicQueuesC: error connecting to broker", e);
        }
        log.debug("CreateSonicQueuesC: end parsing Broker connection");
    }
    
    
    /**
     * This method prints the parameters of each of the queues
     * known to the SonicMQ broker for informational purposes only.
     * It is called for the "show queues" command file line.
     *
     * @param line a <code>String</code> value
     */
    public void showQueues(String line) {
        log.debug("CreateSonicQueuesC: show queues: \n" + line);
        
        log.info("CreateSonicQueuesC: existing queues:");
        log.info("\tQueue Name,Type,Global,Exclusive,Max Size,Save Threshold");
        
        TreeSet names = new TreeSet();
        try {
            IQueuesBean.IQueuesSetType queues =
                broker.getQueuesBean().getQueues();
            Iterator keys = queues.getKeyNames().iterator();
            while (keys.hasNext()) {
                String queueName = (String) keys.next();
                names.add(queueName);
            }
        } catch (Exception e) {
            log.error("CreateSonicQueuesC: error printing queues", e);
        }

        try {
            IQueuesBean.IQueuesSetType queues =
                broker.getQueuesBean().getQueues();
            Iterator keys = names.iterator();
            while (keys.hasNext()) {
                String queueName = (String) keys.next();
                IQueuesBean.IQueueAttributes queue =
                    queues.getQueue(queueName);
                printQueueInfo(queue);
            }
        } catch (Exception e) {
            log.error("CreateSonicQueuesC: error printing queues", e);
        }
        
        log.debug("CreateSonicQueuesC: end show queues");
    }
    
    
    /**
     * Method which is called by the <code>showQueues()</code> method.
     *
     * @param queue a <code>IQueueAttributes</code> value
     */
    private void printQueueInfo(IQueuesBean.IQueueAttributes queue) {
        try {
            log.info(new StringBuilder(70) .
                        append('\t').append(queue.getQueueName()).
                        append(",").append(queue.getQueueType()).
                        append(",").append(queue.getGlobal()).
                        append(",").append(queue.getReadExclusive()).
                        append(",").append(queue.getQueueMaxSize()).
                        append(",").append(queue.getQueueSaveThreshold()).
                        append(",").
                     toString());
        } catch (MgmtException e) {
            log.error("CreateSonicQueuesC: error getting queue infomation", e);
        }        
    }
    
    
    /**
     * Method called to create a Queue if needed and set its maximum
     * size, save threshold, exclusivity and global properties.
     *
     * @param line a <code>String</code> value
     */
    public void setQueue(String line) {
        if (this.testMode) return;
        
        log.debug("CreateSonicQueuesC: parsing queue: \n" + line);
        counter++;
        if (counter % commitItr == 0) {
            disConnectAgent();
            handleBrokerConnection(this.handleBrokerConnectionStr);
        }
        String[] result1 = splitParameters(line, "set queue ");
        String[] result2 = removeCommaVariables(result1[result1.length - 1]);

        String queueName = result1[0];
        
        int maxSize = Integer.parseInt(result2[2]);
        int saveHold = Integer.parseInt(result2[1]);

        String local = result1[1];
        String exclusive = result1[2];
                    
        try {
            IQueuesBean.IQueuesSetType queues =
                broker.getQueuesBean().getQueues();
            
            IQueuesBean.IQueueAttributes queue = null;
            try {
                queue = queues.getQueue(queueName);
                log.info("CreateSonicQueuesC: " + queueName + " already exists");
            } catch (MgmtException e) {
                log.info("CreateSonicQueuesC: " + queueName + " doesn't exist - creating it");
                queue = queues.createQueue();
                queue.setQueueName(queueName);
                queues.addQueue(queueName, queue);
            }

            log.info("CreateSonicQueuesC: setting queue " + queueName + " parameters to"
                    + " maxSize=" + maxSize
                    + ", saveHold=" + saveHold
                    + ", local=" + local
                    + ", exclusive=" + exclusive
                    );

            queue.setQueueMaxSize(maxSize);
            queue.setQueueSaveThreshold(saveHold);
            
            if ("shared".equalsIgnoreCase(exclusive)) {
                queue.setReadExclusive(false);
            } else {
                queue.setReadExclusive(true);
            }
            
            if ("local".equalsIgnoreCase(local)) {
                queue.setGlobal(false);
            } else {
                queue.setGlobal(true);
            }
            
            domain.saveBean(broker);
            
        } catch (Exception e) {
            log.error("CreateSonicQueuesC: error printing queues", e);
        }
        log.debug("CreateSonicQueuesC: end parsing queue");
    }

    
    /**
     * Commits any changes performed on the SonicMQ broker.
     */
    private void domainCommit()
    {
       if( !this.testMode )
       {
          Class clz = domain.getClass();
          try
          {
                Method domainCommit = clz.getMethod("commit");
                domainCommit.invoke(domain);
                log.debug("CreateSonicQueuesC: SonicMQ 6.1 - domain committed");
          }
          catch (Exception e)
          {
                log.debug("CreateSonicQueuesC: non SonicMQ 6.1 - domain commit skipped", e);
          }
       }
       else {
          System.out.println("$$$$$$$$$$Test Mode - Not commiting.");
       }
    }
    
    
    /**
     * Helper method used by string processing routines. 
     *
     * @param line a <code>String</code> value
     * @param prefix a <code>String</code> value
     * @return a <code>String[]</code> value
     */
    private String[] splitParameters(String line, String prefix) {
        ArrayList result = new ArrayList();
        StringTokenizer tok = new StringTokenizer(line.substring(prefix.length()), " ");
        while (tok.hasMoreTokens()) {
            String t = tok.nextToken();
            result.add(t);
        }
        
        String[] resultType = new String[0];
        return (String[]) result.toArray(resultType);
    }
    
    
    /**
     * Helper method used by string processing routines. 
     * This splits a comma separated value into its parts.
     * 
     * @param line a <code>String</code> value
     * @return a <code>String[]</code> value
     */
    private String[] removeCommaVariables(String line) {
        ArrayList result = new ArrayList();
        StringTokenizer tok = new StringTokenizer(line, ",");
        while (tok.hasMoreTokens()) {
            String t = tok.nextToken();
            result.add(t);
        }
        
        String[] resultType = new String[0];
        return (String[]) result.toArray(resultType);
    }
    
    
    /**
     * Method that will create a queue based on the parameters provided.
     *
     * @param domainName A <code>String</code> value that represents the name of the broker domain that contains the queue.
     * @param hostUrl A <code>String</code> value that represents URL of machine containing the broker that contains the queue.
     * @param userName A <code>String</code> value that represents the user name authorizing the connection to the queue.
     * @param password A <code>String</code> value that represents the password authorizing the connection to the queue.
     * @param queueName A <code>String</code> value that represents the queue name.
     * @param view A <code>String</code> value representing the broker that contains the queue.
     */
    public void createQueue(String domainName,  String hostUrl, String userName, String password, String queueName, String view) {
        String connectStr = new StringBuilder(50).
            append("connect broker ").
            append(hostUrl).append(' ').
            append(userName).append(' ').
            append(password).append(' ').
            append(domainName).append(' ').
            append(view).
            toString();
        String queueStr = "set queue " + queueName + "  local shared 1200,1400,1000";
        System.out.println(connectStr);
        handleBrokerConnection(connectStr);
        System.out.println(queueStr);
        setQueue(queueStr);
        disConnectAgent();
    }

    /**
     * Method that will create a queue based on the parameters provided.
     *
     * @param broker A <code>JMSBroker</code> instance that represents the broker that contains the queue.
     * @param queueName A <code>String</code> value that represents the queue name.
     */
    public void createQueue(JMSBroker broker, String queueName) {
        String bURL = XMLConfigLoader.getInstance().resolveReferences(broker.getBeanProperty("brokerURL"));
        String hostNameURL = "";
        if (bURL != null) {
            hostNameURL = bURL.substring(6);
        }
        String dName = broker.getBeanProperty("brokerDomain");
        String view = broker.getBeanProperty("brokerViewName").substring(9);
        String user = broker.getBeanProperty("brokerAdminUserName");
        String password = broker.getBeanProperty("brokerAdminUserPassword");
        broker.getBeanProperty("brokerDomain");
        createQueue(dName, hostNameURL, user, password, queueName, view);
    }

    
    /**
     * Method that will create queues based on the parameters provided.
     *
     * @param broker A <code>JMSBroker</code> instance that represents the broker that contains the queue.
     * @param queues A <code>Collection</code> value that represents the queue names.
     */
    public void createQueues(JMSBroker broker, Collection <String> queues) {
        String bURL = XMLConfigLoader.getInstance().resolveReferences(broker.getBeanProperty("brokerURL"));
        String hostNameURL = "";
        if (bURL != null) {
            hostNameURL = bURL.substring(6);
        }
        broker.getBeanProperty("brokerDomain");
        String view = broker.getBeanProperty("brokerViewName").substring(9);
        String user = broker.getBeanProperty("brokerAdminUserName");
        String password = broker.getBeanProperty("brokerAdminUserPassword");
        String domainName = broker.getBeanProperty("brokerDomain");
        createQueues(hostNameURL, user, password, view, domainName, queues);
    }
    
    
    /**
     * Method that will create queues based on the parameters provided.
     *
     * @param hostNameURL A <code>String</code> value that represents URL of machine containing the broker that contains the queue.
     * @param user A <code>String</code> value that represents the user name authorizing the connection to the queue.
     * @param password A <code>String</code> value that represents the password authorizing the connection to the queue.
     * @param view A <code>String</code> value representing the broker that contains the queue.
     * @param domainName A <code>String</code> value that represents the name of the broker domain that contains the queue.
     * @param queues A <code>Collection</code> <code>String</code> value that represents the queue names.
     */
    public void createQueues(String hostNameURL,
                             String user,
                             String password,
                             String view,
                             String domainName,
                             Collection <String> queues) {
        
        String connectStr = new StringBuilder(50).
            append("connect broker ").
            append(hostNameURL).append(' ').
            append(user).append(' ').
            append(password).append(' ').
            append(domainName).append(' ').
            append(view).
            toString();
        System.out.println(connectStr);
        handleBrokerConnection(connectStr);
        Iterator queueNames = queues.iterator();
        while (queueNames.hasNext()) {
            String queueName = (String) queueNames.next();
            String queueStr = "set queue " + queueName + "  local shared 1200,1400,1000";
            System.out.println(queueStr);
            setQueue(queueStr);
        }
        disConnectAgent();
    }
    
}
