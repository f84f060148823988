/*
 * Reads a command script line by line and applies each command to an MQ queue manager through PCF.
 * main fills the shared queue-type map, parses the -file argument and calls run, which drives
 * parseFile through check. A connect broker line creates the static PCFAgent that later set queue
 * and show queues lines send through, so a connect line must come before them. A bye line ends the
 * process with status 0.
 */
package com.galtaren.jmsx.er;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.pcf.MQCFH;
import com.ibm.mq.pcf.MQCFIN;
import com.ibm.mq.pcf.MQCFSL;
import com.ibm.mq.pcf.MQCFST;
import com.ibm.mq.pcf.PCFAgent;
import com.ibm.mq.pcf.PCFParameter;
import com.galtaren.system.monitor.DiagnosticC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Creates one or many queues on an MQSeries server from a command script file.
 */

public class CreateMQSeriesQueuesC extends DiagnosticC
{
  /**
   * Set only by handleBrokerConnection and null until a connect line is processed; until then,
   * sends fail with an exception that the catch blocks report.
   */
  private static PCFAgent agent=null;
  /**
   * Maps the queue type word on a set queue line to the integer sent. It is filled only in main,
   * so an unknown word yields null and setQueue fails inside its try.
   */
  private static HashMap map = new HashMap();
  private String fileName = null;

  public CreateMQSeriesQueuesC()
  {
    super("CreateMQSeriesQueuesC", "Create MQSeries Queues", "Creates MQSeries queues from a command script file");
  }


  /**
   * Main
   * @param args command line arguments.
   */

  public static void main(String args[])
  {
    // queue type names mapped to PCF queue type values
    map.put("local",    1);
    map.put("remote",   2);
    map.put("alias",    3);
    map.put("model",    6);

    CreateMQSeriesQueuesC test = new CreateMQSeriesQueuesC();
    test.setArguments(args);
    test.run();
  }

  /**
   * parses the arguments
   */
  @Override
  protected void setArguments(String[] args){
    super.setArguments(args);
    // The value follows the flag, so i is moved past it; a trailing -file with no value throws
    // ArrayIndexOutOfBoundsException.
    for (int i=0; i<args.length; i++) {
      if (args[i].equalsIgnoreCase("-file")) {
        fileName = args[++i];
      }
    }
  }

  /**
   * processes the command file
   */
  @Override
  public boolean check(){
    // Returns false when processing throws, for example when no -file was given and fileName is
    // still null. Read errors inside parseFile end the process instead.
    boolean passed = true;

    // process the command file
    try {
      File f = new File(fileName);
      parseFile(f);
    }
    catch(Exception e){
      log.error("CreateMQSeriesQueuesC: error during processing.", e);
      passed = false;
    }
    return passed;
  }

  /**
   * Reads the command file and executes each supported command line.
   */

  public void parseFile(File configFile)
  {
    String s;

    try {

      BufferedReader br = new BufferedReader(new FileReader(configFile));

      while((s=br.readLine())!=null)
      {
        log.debug("CreateMQSeriesQueuesC: processing line: "+s);
        if (s.trim().length() == 0)
          continue;
        // Commands are matched case-insensitively by prefix in this order, and the first match
        // wins; a line such as SET QUEUE Q1 local 1 2 goes to setQueue.
        if (s.toLowerCase().startsWith("connect broker"))
          handleBrokerConnection(s);
        else
        if (s.toLowerCase().startsWith("set queue"))
          setQueue(s);
        else
        if (s.toLowerCase().startsWith("show queues"))
          showQueues(s);
        else
        if (s.toLowerCase().startsWith("bye"))
          System.exit(0);
        else
          log.warn("CreateMQSeriesQueuesC: unsupported command file line "+s);
      }

    }

    catch (FileNotFoundException e) {
      e.printStackTrace();
      log.error("CreateMQSeriesQueuesC: command file "+fileName+" not found", e);
      System.exit(-5);
    }

    catch (IOException e) {
      e.printStackTrace();
      log.error("CreateMQSeriesQueuesC: error reading command file "+fileName, e);
      System.exit(-5);
    }



  }

  /**
   * Create agent instance
   */

  public void handleBrokerConnection(String line)
  {
    // connect broker <host>
    // connect broker <host> <port> <channel>
    try
    {
      log.debug("CreateMQSeriesQueuesC: parsing Broker connection: "+line);

      // Counts the tokens after the prefix: one means host only, three mean host, port and
      // channel, so connect broker h 5000 CH gives [h, 5000, CH]. Any other count, or a connection
      // failure, exits with status -6.
      String[] result1 = splitParameters(line, "connect broker ");

      if (result1.length == 1){
        agent = new PCFAgent(result1[0]);
      }

      else
      if (result1.length == 3){
        agent = new PCFAgent(result1[0], Integer.parseInt(result1[1]),result1[2]);
      }

      else {
        log.error("CreateMQSeriesQueuesC: error in parsing the Connection entry, will exit the application");
        System.exit(-6);
      }
    }
    catch (Exception e) {
      log.error("CreateMQSeriesQueuesC: Unable to connect to broker", e);
      System.exit(-6);
    }

    log.debug("CreateMQSeriesQueuesC: Connected");

  }

  public void showQueues(String line)
  {
    // show queues
    log.debug("CreateMQSeriesQueuesC: show queues: \n"+line);
    // Asks for all queue names using the wildcard *; the first reply message holds the list when
    // its reason code is zero.
    PCFParameter[] parameters = { new MQCFST(2016,"*"),
                                  new MQCFIN(20,1001)
                                };
    try
    {
      MQMessage[] responses = agent.send(18,parameters);
      MQCFH cfh = new MQCFH(responses[0]);
      if (cfh.reason == 0)
      {
        log.info("Queue names:");
        MQCFSL cfsl = new MQCFSL(responses[0]);
        for (int i=0;i<cfsl.strings.length;i++)
          log.info ("\t" + cfsl.strings[i]);
      }
      else
      {
        // On a nonzero reason, the header and each of its parameters are output instead of names.
        System.out.println(cfh);
        for (int i=0;i<cfh.parameterCount;i++)
          log.info(PCFParameter.nextParameter(responses[0]).toString());
      }
    }
    // If an MQException is raised, report it
    catch (MQException mqe)
    {
       System.err.println(mqe);
    }
    // If an IOException is raised, report it
    catch (IOException ioe)
    {
       System.err.println(ioe);
    }
    // If a generic exception is raised, report it
    catch (Exception e)
    {
      log.error("Error in showing List of Queues - ",e);
    }
    log.debug("CreateMQSeriesQueuesC: end show queues");
  }

  public void setQueue(String line)
  {
    // set queue <name> <type> <value> <value>
    log.debug("CreateMQSeriesQueuesC: creating queue: \n"+line);

    String[] result1 = splitParameters(line, "set queue ");
    try
    {

      // Tokens map to name, type word, then two integers, so set queue Q1 local 1200 1400 gives
      // [Q1, local, 1200, 1400]. Fewer than four tokens, or a non-numeric value, throws and is
      // logged by the generic catch.
      PCFParameter[] parameters = { new MQCFST(2016,result1[0]),
                                    new MQCFIN(20,((Integer)map.get(result1[1])).intValue()),
                                    new MQCFIN(5,Integer.parseInt(result1[2])),
                                    new MQCFIN(15,Integer.parseInt(result1[3])),
                                  };

      // Create the queue
      MQMessage[] responses = agent.send(11,parameters);
      MQCFH cfh = new MQCFH(responses[0]);

      // Only the reason code of the first response decides which message is logged; the queue name
      // is echoed either way.
      if(cfh.reason == 0 )
       log.info("Created Queue == " + result1[0]);
      else
       log.info("Error in Creating Queue == " + result1[0]);
    }

    catch (MQException mqe)
    {
       System.err.println(mqe);
    }
    // If an IOException is raised, report it
    catch (IOException ioe)
    {
       System.err.println(ioe);
    }
    // If a generic exception is raised, report it
    catch (Exception e)
    {
      log.error("Error in creating Queue - ",e);
    }

    log.debug("CreateMQSeriesQueuesC: end creating queue");
  }


  /****************************************************************************************/
  /**
   * Splits the text after the prefix into space separated tokens.
   */

  private String[] splitParameters(String line, String prefix)
  {
    ArrayList result = new ArrayList();

    // Strips the prefix by its length without checking its text, so callers must pass the prefix
    // their line was matched on; runs of spaces produce no empty tokens.
    StringTokenizer tok = new StringTokenizer(line.substring(prefix.length()), " ");
    while (tok.hasMoreTokens()) {
      String t = tok.nextToken();
      result.add(t);
    }

    String[] resultType=new String[0];

    return (String[]) result.toArray(resultType);
  }
}
