/*
 * Declares the property keys and read-only getters for SMTP mail settings; Mail implements it by
 * reading each key once in initialize, and MailFactory hands out one lazily created instance.
 */
package com.galtaren.system.mail;

import com.galtaren.system.configuration.IdcMBean;

public interface MailMBean extends IdcMBean {
  public static final String MAIL_SENDER_THREAD_POOL_MIN_COUNT = "Idc.Mail.Sender.ThreadPool.Min.Count";

  public static final String MAIL_SENDER_THREAD_POOL_MAX_COUNT = "Idc.Mail.Sender.ThreadPool.Max.Count";

  public static final String MAIL_BOUNDED_BUFFER_COUNT = "Idc.Mail.Sender.BoundedBuffer.Size";

  public static final String MAIL_CONNECTION_TIMEOUT = "Idc.Mail.Sender.Connection.Timeout";

  public static final String MAIL_CONNECTION_IO_TIMEOUT = "Idc.Mail.Sender.SendEmail.Timeout";

  public static final String MAIL_FROM = "IDC.SMTP.From";

  public static final String MAIL_DEBUG_OVERRIDE = "IDC.SMTP.DebugOverride.Mailbox";

  public static final String MAIL_DEBUG = "IDC.SMTP.Debug";

  /**
   * Holds a comma-separated host list: for "a,b,c" the first entry "a" is the default host, and
   * "b" and "c" become the secondary hosts.
   */
  public static final String MAIL_HOST = "IDC.SMTP.Host";

  public String getDefaultSMTPHost();

  /**
   * Null when the host property is unset.
   */
  public String[] getSecondarySMTPHost();

  public String getSMTPSender();

  public String getSMTPOverrideMailbox();

  public boolean isMailDebug();

  public int getMailSenderThreadPoolMaxCount();

  public int getMailSenderThreadPoolMinCount();

  public int getMailBoundedBufferSize();

  public int getMailConnectionTimeout();

  public int getMailSocketIOTimeout();

}
