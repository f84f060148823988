package com.galtaren.system.mail;

import com.galtaren.system.configuration.IdcMBeanC;

public class Mail extends IdcMBeanC implements MailMBean {
  private String defaultMailServer;

  private String[] secondaryMailServers;

  /** debug MailService flag.
   * The default is OFF (FALSE).
   *
   * @serial
   */
  private boolean mailDebug = false;

  /** From address sender
   *
   * @serial
   */
  private String smtpSender;

  /** When debugging, report who we really intended to send the message to.
   * If NULL, ignored.
   *
   * @serial
   */
  private String smtpOverrideMailBox;

  private int senderThreadPoolMaxCount;

  private int senderThreadPoolMinCount;

  private int boundedBufferSize;

  private int connectionTimeout;

  private int socketIOTimeout;

  public Mail() {
    super("com.galtaren.system.mail.IdcMailMBean");
  }

  public void initialize() {
    // The superclass must initialize first so the property getters below can read values.
    super.initialize();

    _setMailServers();
    smtpSender = getStringProperty(MAIL_FROM, null);
    smtpOverrideMailBox = getStringProperty(MAIL_DEBUG_OVERRIDE, null);
    mailDebug = getBooleanProperty(MAIL_DEBUG, false);

    //setup the thread pool and timeout properties
    senderThreadPoolMaxCount =
        getIntProperty(MAIL_SENDER_THREAD_POOL_MAX_COUNT, 50);
    senderThreadPoolMinCount =
        getIntProperty(MAIL_SENDER_THREAD_POOL_MIN_COUNT, 10);
    // Defaults: 50 to 10 sender threads, a buffer of 10, and timeouts of 10000 each, presumably
    // milliseconds.
    boundedBufferSize = getIntProperty(MAIL_BOUNDED_BUFFER_COUNT, 10);
    connectionTimeout = getIntProperty(MAIL_CONNECTION_TIMEOUT, 10000);
    socketIOTimeout = getIntProperty(MAIL_CONNECTION_IO_TIMEOUT, 10000);
  }

  // The first host in the comma separated list is the default, the rest are secondary.
  private void _setMailServers() {
    String s = getStringProperty(MAIL_HOST, null);
    String[] tempStr;
    // A missing host property leaves both the default and the secondary list null, so callers must
    // handle null.
    if (s == null) {
      defaultMailServer = null;
      secondaryMailServers = null;
      return;
    }
    // A value with no commas gives one element, so the secondary array is empty rather than null;
    // "a,b,c" gives default "a" and secondaries ["b","c"].
    tempStr = s.split(",");
    // split on a non-null string returns at least one element unless the string is only commas, in
    // which case both server fields keep their previous values.
    if (tempStr.length > 0) {
      defaultMailServer = tempStr[0];
      secondaryMailServers = new String[tempStr.length - 1];
      System.arraycopy(tempStr, 1, secondaryMailServers, 0,
          tempStr.length - 1);
    }
  }

  /**
   * returns String "MBean Name": this value will be used as the UI display name
   */
  public String getMBeanName() {
    return "Mail";
  }

  /**
   * returns String "MBean Type": this value will be used as the UI display type
   */
  public String getMBeanType() {
    return "ServerConfig";
  }

  /**
   * returns String "MBean Description": this value will be used as the UI display description
   */
  public String getMBeanDescription() {
    return "Management interface of the Integral5 Mail MBean";
  }

  public String getDefaultSMTPHost() {
    return defaultMailServer;
  }

  public String[] getSecondarySMTPHost() {
    return secondaryMailServers;
  }

  public String getSMTPSender() {
    return smtpSender;
  }

  public String getSMTPOverrideMailbox() {
    return smtpOverrideMailBox;
  }

  public boolean isMailDebug() {
    return mailDebug;
  }

  public int getMailSenderThreadPoolMaxCount() {
    return senderThreadPoolMaxCount;
  }

  public int getMailSenderThreadPoolMinCount() {
    return senderThreadPoolMinCount;
  }

  public int getMailBoundedBufferSize() {
    return boundedBufferSize;
  }

  public int getMailConnectionTimeout() {
    return connectionTimeout;
  }

  public int getMailSocketIOTimeout() {
    return socketIOTimeout;
  }
}
