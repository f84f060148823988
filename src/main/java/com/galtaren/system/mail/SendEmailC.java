package com.galtaren.system.mail;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.rule.SendEmailAction;
import com.galtaren.rule.SendEmailActionC;
import com.galtaren.system.notification.SendEmailThread;

import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.soap.util.mime.ByteArrayDataSource;

/**
 * Every member is static, so the pool, the cached Transport and the settings object are shared by
 * all callers of the class.
 */
public class SendEmailC {

    protected static Log log =
            LogFactory.getLog("com.galtaren.system.mail.SendEmailC");
    /**
     * Created by init. Its queue holds as many tasks as the configured maximum thread count, and a
     * task that finds both the queue and the maximum threads full runs on the caller through
     * rejectionHandler.
     */
    private static ThreadPoolExecutor eventsPool;
    /**
     * Lock object for every read and write of TRANSPORT_SESSION in getTransport and
     * resetTransport.
     */
    private static Object TrasnportSession_Singleton = new Object();
    /**
     * Source of every host, sender, timeout, debug and pool-size setting. It and rejectionHandler
     * are set before the static block below runs init, because static initialisers run in text
     * order.
     */
    private static MailMBean mailMBean = MailFactory.getMailMBean();
    private static RejectedExecutionHandler rejectionHandler = new SendMailRejectionExecutionHandlerC();

    static {
        // Runs when the class loads. If getSMTPHost throws inside init, the exception escapes the
        // static initialiser and the class fails to initialise.
        init();
    }

    /**
     * Transport shared by all direct sends. Once it is set, getTransport ignores the Session
     * passed to it, so sends go out over the connection made by whichever Session first created
     * this Transport.
     */
    private static Transport TRANSPORT_SESSION = null;

    public static ThreadPoolExecutor getEventsPool() {

        return eventsPool;
    }

    /**
     * A second call returns at once because eventsPool is set. The first call builds the pool
     * before the warm-up, so the pool exists even when the host setting is missing and init
     * throws.
     */
    public static void init() {

        // already initialized
        if (eventsPool != null) {
            return;
        }

        // Core size is the configured minimum and the ceiling is the configured maximum. Threads
        // above the core count stop after 120 idle seconds. Because ThreadPoolExecutor queues
        // tasks before growing past the core size, extra threads start only once the queue is
        // full. With min 2 and max 10, tasks 3 to 12 wait in the queue and the 13th busy task
        // starts a third thread.
        eventsPool = new ThreadPoolExecutor(mailMBean.getMailSenderThreadPoolMinCount(),
                mailMBean.getMailSenderThreadPoolMaxCount(), 120, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(mailMBean.getMailSenderThreadPoolMaxCount()),
                new SendEmailThreadFactory("SendEmailThreadGroup"));

        // In that example, once 10 threads run and 10 tasks wait, the next task is logged and then
        // run on the submitting thread.
        eventsPool.setRejectedExecutionHandler(rejectionHandler);


        // warm up
        String smtpHost = getSMTPHost();

        // The getSMTPHost call just above sits outside the try below, so a missing default host
        // throws out of init instead of being logged as a connection error.
        log.info("SendEmailC: creating mail session to SMTP host " + smtpHost);

        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.transport.protocol", "pop3");
        props.put("mail.host", smtpHost);
        props.put("mail.user", "Integral");
        props.put("mail.from", "nobody");
        props.put("mail.smtp.connectiontimeout", mailMBean.getMailConnectionTimeout());
        props.put("mail.smtp.timeout", mailMBean.getMailSocketIOTimeout());

        // Session.getInstance builds a new, unshared Session on each call, unlike
        // getDefaultInstance.
        Session session = Session.getInstance(props, null);

        try {
            long start = System.currentTimeMillis();
            // Only the connection attempt matters here. The returned Transport is discarded, and
            // the attempt is timed so that one taking over 5000 ms is logged as a warning.
            getTransport(session);
            long end = System.currentTimeMillis();
            long period = end - start;

            if (period > 5000) {
                log.warn("SendEmailC: creating mail session to SMTP host " + smtpHost +
                        " took " + period + " msec");
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so class loading still completes when no SMTP
            // server is reachable.
            log.error("SendEmailC: error creating mail session to SMTP host " + smtpHost, e);
        }
    }

    /**
     * The overloads from here to the private workers only supply a null cc or sender and a flag.
     * Each ends in one of the two private workers.
     */
    public static void sendEmail(String to,
            String subject,
            String body)
            throws MessagingException {

        sendEmail(to, null, subject, body, true);
    }

    public static void sendEmail(String to,
            String subject,
            String body,
            boolean sendASynchronusly)
            throws MessagingException {

        sendEmail(to, null, subject, body, sendASynchronusly);
    }

    public static void sendEmail(String to,
            String subject,
            BodyPart[] bodyParts)
            throws MessagingException {

        sendEmail(to, null, subject, bodyParts, true);
    }

    public static void sendEmail(String to,
            String subject,
            BodyPart[] bodyParts,
            boolean sendASynchronusly)
            throws MessagingException {

        sendEmail(to, null, subject, bodyParts, sendASynchronusly);
    }

    public static void sendEmail(String to,
            String cc,
            String subject,
            String body)
            throws MessagingException {
        // The null sender reaches the private String-body worker. On the queued path it is passed
        // unchanged to SendEmailActionC, and on the direct path it is replaced by the configured
        // SMTP sender.
        sendEmail(null, to, cc, subject, body, true);
    }

    public static void sendEmail(String to,
            String cc,
            String subject,
            String body,
            boolean sendASynchronusly)
            throws MessagingException {
        sendEmail(null, to, cc, subject, body, sendASynchronusly);
    }

    public static void sendEmail(String to,
            String cc,
            String subject,
            BodyPart[] bodyParts)
            throws MessagingException {
        // Resolves to the public from/to/cc/subject/bodyParts overload, which always queues the
        // mail.
        sendEmail(null, to, cc, subject, bodyParts);
    }

    public static void sendEmail(String to,
            String cc,
            String subject,
            BodyPart[] bodyParts,
            boolean sendASynchronusly)
            throws MessagingException {
        // Putting the flag first selects the public BodyPart overload that passes it on, with one
        // retry enabled.
        sendEmail(sendASynchronusly, null, to, cc, subject, bodyParts);
    }

    /**
     * The primary Transport is created and connected at most once and then reused until
     * resetTransport() clears it. If the primary connect fails, secondary hosts are tried in order
     * and the first one that connects is stored and returned, so later calls reuse it until
     * resetTransport() clears it. When no host
     * connects, the result is null and the caller gets a NullPointerException on sendMessage.
     */
    private static Transport getTransport(Session session) {

        // All callers serialise here, and the lock is held through a slow primary connect and
        // every secondary attempt, so other direct senders wait until that finishes.
        synchronized (TrasnportSession_Singleton) {

            if (TRANSPORT_SESSION == null) {
                log.info("SendEmailC: creating transport session");

                try {
                    // connect() with no arguments takes the host from the Session's mail.smtp.host
                    // property.
                    TRANSPORT_SESSION = session.getTransport("smtp");
                    TRANSPORT_SESSION.connect();

                } catch (Exception e) {
                    // Any exception from the primary host, not only MessagingException, leads to
                    // the secondary list. The exception itself is logged only when no secondary
                    // hosts are configured.
                    String secHosts[] = mailMBean.getSecondarySMTPHost();

                    // Establishg transport session on Secondary mail server
                    if (secHosts != null && secHosts.length > 0) {
                        log.warn("SendEmailC: Using Secondary mail Server for sending Mail.");

                        // Hosts are tried in configured order and the loop stops at the first that
                        // connects, so each failing host adds its own connect time before the next
                        // one is tried.
                        for (int i = 0; i < secHosts.length; i++) {
                            Transport secTransport = getSecondaryTransport(secHosts[i]);

                            if (secTransport != null) {
                                log.warn("SendEmailC: Secondary mail Server : " + secHosts[i]);
                                TRANSPORT_SESSION = secTransport;
                                return secTransport;
                            } else {
                                log.error("SendEmailC: error creating transport session on secondary server : " + secHosts[i]);
                            }
                        }
                    } else {
                        log.error("SendEmailC: error creating transport session", e);
                    }
                }
            }
        }

        return TRANSPORT_SESSION;
    }

    private static void resetTransport() {

        // Because getTransport takes the same lock, no caller of getTransport can receive the
        // Transport between its close and the reset to null.
        synchronized (TrasnportSession_Singleton) {
            try {
                if (TRANSPORT_SESSION != null) {
                    TRANSPORT_SESSION.close();
                    TRANSPORT_SESSION = null;
                }

            } catch (Exception e) {
                // The field is cleared even when close throws, so the next getTransport call
                // builds a new connection.
                TRANSPORT_SESSION = null;
                log.warn("SendEmailC: error closing transport session", e);
            }
        }
    }

    private static Transport getSecondaryTransport(String secHostName) {

        // Each secondary host gets its own Session with that host as mail.smtp.host, so the
        // returned Transport connects only to it.
        Properties props = new Properties();
        props.put("mail.smtp.host", secHostName);
        props.put("mail.transport.protocol", "pop3");
        props.put("mail.host", secHostName);
        props.put("mail.user", "Integral");
        props.put("mail.debug", mailMBean.isMailDebug());
        props.put("mail.smtp.connectiontimeout", mailMBean.getMailConnectionTimeout());
        props.put("mail.smtp.timeout", mailMBean.getMailSocketIOTimeout());

        try {
            Session session = Session.getInstance(props, null);

            Transport secTranport = session.getTransport("smtp");
            secTranport.connect();

            return secTranport;
        } catch (Exception e) {
            // Failures return null and are logged only at debug level. getTransport then logs the
            // host name at error level.
            if (log.isDebugEnabled()) {
                log.debug("SendEmailC: error getting Transport session from Secondary mail server ", e);
            }
        }

        return null;
    }

    private static String getSMTPHost()
            throws RuntimeException {
        // Read from the settings object on each call, both in init and on every direct send.
        String smtpHost = mailMBean.getDefaultSMTPHost();

        if (smtpHost == null) {
            throw new RuntimeException("SendEmailC: SMTP host not defined");
        }

        return smtpHost;
    }

    public static void sendEmail(String from,
            String to,
            String cc,
            String subject,
            String body)
            throws MessagingException {
        sendEmail(from, to, cc, subject, body, true, true);
    }

    public static void sendEmail(boolean sendASynchronusly,
            String from,
            String to,
            String cc,
            String subject,
            String body)
            throws MessagingException {

        // This is the only public String-body overload whose flag can reach the direct path. Retry
        // stays on.
        sendEmail(from, to, cc, subject, body, true, sendASynchronusly);
    }

    private static void sendEmail(String from,
            String to,
            String cc,
            String subject,
            String body,
            boolean retryOnFailure)
            throws MessagingException {
        // The direct path is never taken here. retryOnFailure is read only on the direct path.
        sendEmail(from, to, cc, subject, body, retryOnFailure, true);
    }

    static private void sendEmail(boolean sendASynchronusly,
            String from,
            String to,
            String cc,
            String subject,
            String body,
            boolean retryOnFailure)
            throws MessagingException {
        // The retry step calls this to re-enter the worker with retryOnFailure false.
        sendEmail(from, to, cc, subject, body, retryOnFailure, sendASynchronusly);
    }

    /**
     * String-body worker: it normalises separators, then either queues a SendEmailThread and
     * returns, or builds and sends a MimeMessage on this thread, retrying once after a reset when
     * that fails.
     */
    static private void sendEmail(String from,
            String to,
            String cc,
            String subject,
            String body,
            boolean retryOnFailure,
            boolean sendASynchronusly)
            throws MessagingException {

        // fix comma instead of semicolon separators
        if (null != to && to.indexOf(';') > -1) {
            to = to.replace(";", ",");
        }

        if (null != cc && cc.indexOf(';') > -1) {
            cc = cc.replace(";", ",");
        }

        if (null != from && from.indexOf(';') > -1) {
            from = from.replace(";", ",");
        }

        // On the queued path the host and sender checks below are skipped. The method returns once
        // the task is queued, or after the task runs here if the pool rejects it. Either way
        // exceptions are logged, not thrown.
        if (sendASynchronusly) {

            SendEmailAction emailAction = new SendEmailActionC();

            emailAction.setFrom(from);
            emailAction.setTo(to);
            emailAction.setCC(cc);
            emailAction.setSubject(subject);
            emailAction.setBody(body);
            emailAction.setSendEmailAsynchronously(false);

            try {
                //send mails synchroniously without any delay
                eventsPool.execute(new SendEmailThread(emailAction));
            } catch (Exception e) {
                // Only the exception's toString is logged, with no stack trace, and the method
                // still returns normally.
                log.error("Exception while executing Pooled thread and sending mails " + e);
            }

            return;

        } else {

            // Both configuration checks below throw before the try, so a missing host or sender is
            // never retried.
            String smtpHost = getSMTPHost();

            Properties props = new Properties();

            if (from == null) {

                // The resolved sender is also the value passed to the retry call.
                from = mailMBean.getSMTPSender();

                if (from == null) {

                    throw new RuntimeException("SMTP sender not defined");
                }
            }

            props.put("mail.smtp.host", smtpHost);
            props.put("mail.transport.protocol", "pop3");
            props.put("mail.host", smtpHost);
            props.put("mail.user", "Integral");
            props.put("mail.from", from);
            props.put("mail.debug", mailMBean.isMailDebug());
            props.put("mail.smtp.connectiontimeout", mailMBean.getMailConnectionTimeout());
            props.put("mail.smtp.timeout", mailMBean.getMailSocketIOTimeout());

            // A new Session is built for each send, but once TRANSPORT_SESSION exists this Session
            // only shapes the message, because getTransport ignores it.
            Session session = Session.getInstance(props, null);
            session.setDebug(mailMBean.isMailDebug());

            try {
                Message msg = new MimeMessage(session);

                msg.setFrom(new InternetAddress(from));

                String debugTo = mailMBean.getSMTPOverrideMailbox();

                // With an override mailbox set, every mail goes there and the real recipients are
                // appended to the subject. CC is dropped.
                if (debugTo != null) {
                    // use a debug email mailbox instead of intended user mailbox
                    subject += " (to: " + to + ')';
                    to = debugTo;
                    cc = null;
                }

                // Non-strict parsing also accepts addresses separated by spaces, not only by
                // commas.
                Address[] toAddress = InternetAddress.parse(to, false);
                msg.setRecipients(Message.RecipientType.TO, toAddress);

                // A null cc, including one cleared by the override mailbox, adds no CC header.
                if (cc != null) {
                    msg.setRecipients(Message.RecipientType.CC,
                            InternetAddress.parse(cc, false));
                }

                if (subject != null) {
                    msg.setSubject(subject);
                }

                 // render HTML content
                    if (body !=null && body.startsWith("<HTML>")){
                        // The check is case-sensitive and anchored, so a body starting with
                        // "<html>" or with leading whitespace is sent as plain text through
                        // setText.
                        msg.setDataHandler(new DataHandler(new ByteArrayDataSource(body, "text/html")));
                    } else {
                        msg.setText(body);
                    }

                

                msg.setHeader("X-Mailer", "msgsend");
                msg.setSentDate(new java.util.Date());
                // saveChanges must follow every header and content change. Sending through a
                // Transport's sendMessage, unlike the static Transport.send, does not call it.
                msg.saveChanges();

                long start = System.currentTimeMillis();

                // The message goes to every TO and CC recipient through the shared Transport. With
                // an override mailbox set, that is only the override address.
                getTransport(session).sendMessage(msg, msg.getAllRecipients());

                long end = System.currentTimeMillis();
                long period = end - start;

                if (period > 1000) {
                    log.warn("SendEmailC: sending email took " + period + " msec");
                }


            } catch (MessagingException e) {

                // On the first failure retryOnFailure is true, so the code falls through to reset
                // and resend. On the second pass the flag is false, and the subject, body and
                // addresses are logged before the exception is rethrown.
                if (!retryOnFailure) {
                    log.error(new StringBuilder(500).append("SendEmailC.sendEmail.ERROR : error sending mail. subject=").append(subject).append(",content=").append(body).append(",to=").append(to).append(",from=").append(from).toString(), e);
                    throw e;
                }

                // Closing the shared Transport makes the retry reconnect, to a secondary host if
                // the primary now fails. The retry reuses the local from, to, cc and subject as
                // they stand at this point.
                resetTransport();
                // retry once with a pristine Transport
                sendEmail(sendASynchronusly, from, to, cc, subject, body, false);
            } catch (RuntimeException e) {

                // Unchecked exceptions raised inside the try get the same single retry and, on a
                // second failure, the same log line before being rethrown.
                if (!retryOnFailure) {
                    log.error(new StringBuilder(500).append("SendEmailC.sendEmail.ERROR : error sending mail. subject=").append(subject).append(",content=").append(body).append(",to=").append(to).append(",from=").append(from).toString(), e);
                    throw e;
                }

                resetTransport();
                // retry once with a pristine Transport
                sendEmail(sendASynchronusly, from, to, cc, subject, body, false);
            }
        }
    }

    public static void sendEmail(String from,
            String to,
            String cc,
            String subject,
            BodyPart[] bodyParts)
            throws MessagingException {
        sendEmail(from, to, cc, subject, bodyParts, true, true);
    }

    public static void sendEmail(boolean sendASynchronusly,
            String from,
            String to,
            String cc,
            String subject,
            BodyPart[] bodyParts)
            throws MessagingException {

        sendEmail(from, to, cc, subject, bodyParts, true, sendASynchronusly);
    }

    /**
     * Multipart worker. It follows the String-body worker step for step, except that the content
     * is a MimeMultipart built from the caller's BodyPart objects.
     */
    static private void sendEmail(String from,
            String to,
            String cc,
            String subject,
            BodyPart[] bodyParts,
            boolean retryOnFailure,
            boolean sendASynchronusly)
            throws MessagingException {

        // fix comma instead of semicolon separators
        if (null != to && to.indexOf(';') > -1) {
            to = to.replace(";", ",");
        }

        if (null != cc && cc.indexOf(';') > -1) {
            cc = cc.replace(";", ",");
        }

        if (null != from && from.indexOf(';') > -1) {
            from = from.replace(";", ",");
        }

        if (sendASynchronusly) {

            SendEmailAction emailAction = new SendEmailActionC();

            emailAction.setFrom(from);
            emailAction.setTo(to);
            emailAction.setCC(cc);
            emailAction.setSubject(subject);
            emailAction.setBodyParts(bodyParts);

            emailAction.setSendEmailAsynchronously(false);

            try {
                //send mail synchroniously without any delay
                eventsPool.execute(new SendEmailThread(emailAction));
            } catch (Exception e) {
                log.error("Exception while executing Pooled thread and sending mails " + e);
            }

            return;

        } else {

            // As in the String-body worker, host and sender failures throw before the try and are
            // not retried.
            String smtpHost = getSMTPHost();

            Properties props = new Properties();

            if (from == null) {

                from = mailMBean.getSMTPSender();

                if (from == null) {

                    throw new RuntimeException("SMTP sender not defined");
                }
            }

            props.put("mail.smtp.host", smtpHost);
            props.put("mail.transport.protocol", "pop3");
            props.put("mail.host", smtpHost);
            props.put("mail.user", "Integral");
            props.put("mail.from", from);
            props.put("mail.debug", mailMBean.isMailDebug());
            props.put("mail.smtp.connectiontimeout", mailMBean.getMailConnectionTimeout());
            props.put("mail.smtp.timeout", mailMBean.getMailSocketIOTimeout());



            Session session = Session.getInstance(props, null);
            session.setDebug(mailMBean.isMailDebug());

            try {
                Message msg = new MimeMessage(session);

                msg.setFrom(new InternetAddress(from));

                String debugTo = mailMBean.getSMTPOverrideMailbox();

                if (debugTo != null) {
                    // use a debug email mailbox instead of intended user mailbox
                    subject += " (to: " + to + ')';
                    to = debugTo;
                    cc = null;
                }

                Address[] toAddress = InternetAddress.parse(to, false);
                msg.setRecipients(Message.RecipientType.TO, toAddress);

                if (cc != null) {
                    msg.setRecipients(Message.RecipientType.CC,
                            InternetAddress.parse(cc, false));
                }

                if (subject != null) {
                    msg.setSubject(subject);
                }

                MimeMultipart multipart = new MimeMultipart();

                // Parts are added in array order, which sets the order of the MIME sections. A
                // null array throws NullPointerException here, and that is retried once like any
                // other RuntimeException.
                for (int i = 0; i < bodyParts.length; i++) {
                    BodyPart bodyPart = bodyParts[i];
                    multipart.addBodyPart(bodyPart);
                }

                msg.setContent(multipart);

                msg.setHeader("X-Mailer", "msgsend");
                msg.setSentDate(new java.util.Date());
                msg.saveChanges();

                long start = System.currentTimeMillis();

                getTransport(session).sendMessage(msg, msg.getAllRecipients());

                long end = System.currentTimeMillis();
                long period = end - start;

                if (period > 1000) {
                    log.warn("SendEmailC: sending email took " + period + " msec");
                }
            } catch (MessagingException e) {

                // A second MessagingException logs only a generic message. A second
                // RuntimeException instead logs the subject, the addresses and the array's
                // toString.
                if (!retryOnFailure) {
                    log.error("SendEmailC: error sending mail", e);
                    throw e;
                }
                
                // Retries by calling this worker directly with retryOnFailure false and the same
                // sendASynchronusly value, which is false on this path.
                resetTransport();
                // retry once with a pristine Transport
                sendEmail(from, to, cc, subject, bodyParts, false, sendASynchronusly);
            } catch (RuntimeException e) {

                if (!retryOnFailure) {
                    log.error(new StringBuilder(500).append("SendEmailC.sendEmail.ERROR : error sending mail. subject=").append(subject).append(",content=").append(bodyParts).append(",to=").append(to).append(",from=").append(from).toString(), e);
                    throw e;
                }
                
                resetTransport();
                // retry once with a pristine Transport
                sendEmail(from, to, cc, subject, bodyParts, false, sendASynchronusly);
            }
        }
    }

    /**
    if multiple
    arg to: comtains email addresses then each email is addressed to comma seperated
    @param emails, comma separated string of email addresses
    @return true if all emails are valid and false if any one of the email is invalid
     */
    public static boolean validateEmails(String emails) {

        if (emails != null && emails.length() > 0) {

            if (emails.indexOf(';') > -1) {

                emails = emails.replace(";", ",");
            }

            StringTokenizer tk = new StringTokenizer(emails, ",");

            while (tk.hasMoreTokens()) {

                if (!validateEmail(tk.nextToken())) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Valid email should be like this: at least 1 char + @ + at least 1 char + . + at least 1 char
     * @param  email string
     * @return true or false
     */
    public static boolean validateEmail(String email) {

        boolean retVal = true;
        int atIndex = -1;
        String user = "";
        String domain = "";

        if (retVal == true) {

            if (email == null || email.length() < 5) {

                retVal = false;
            } else {

                atIndex = email.indexOf('@');

                if (atIndex < 1) {
                    retVal = false; // no at char found or its in the first pos

                } else if (email.indexOf(' ') != -1){

                    retVal = false; // a space in the email invalidates the address

                } else {

                    user = email.substring(0, atIndex);

                    if (user.length() < 1) {
                        retVal = false; // no chars in the username
                    } else {

                        domain = email.substring(atIndex + 1, email.length());

                        // Three characters is the shortest domain that holds a name, a dot and a
                        // suffix, as in "b.c".
                        if (domain.length() < 3) {
                            retVal = false; // domain name to short

                        } else if (domain.indexOf('@') != -1) {

                            retVal = false; // there are 2 at chars in here

                        } else {

                            // Only the first dot is examined, so the domain "b.c." passes because
                            // its first dot is at index 1, not at its last index 3.
                            int dotIndex = domain.indexOf('.');

                            if (dotIndex == -1) {
                                retVal = false; // domain has no dots at all

                            } else if (dotIndex < 1) {
                                retVal = false; // there is no 1 char domain name before the dot

                            } else if (dotIndex == domain.length() - 1) {
                                retVal = false; // there are no chars after the dot
                            }

                            ///////////////////////////////////////
                            // DNS lookup could be done to see   //
                            // if the domain really does exist  ///
                            // Assume it exists for the momment //
                        }
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * CallerRunsPolicy runs the rejected task on the thread that called execute, or discards it if
     * the pool has been shut down. This subclass only adds a warning before that.
     */
    private static class SendMailRejectionExecutionHandlerC
            extends ThreadPoolExecutor.CallerRunsPolicy {

        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // just log the event and execute task immediately
            log.warn(new StringBuilder(100).append("SendEmailC.rejectedExecution.WARN : Thread pool capacity reached. size=").append(eventsPool.getPoolSize()).append(",maxSize=").append(mailMBean.getMailSenderThreadPoolMaxCount()).toString());
            super.rejectedExecution(r, executor);
        }
    }

    private static class SendEmailThreadFactory implements ThreadFactory {

        /**
         * Starts at 1 and increments atomically, so threads are named SendEmailThread-1,
         * SendEmailThread-2 and so on, even when they are created concurrently.
         */
        final AtomicInteger threadNumber = new AtomicInteger(1);

        ThreadGroup tg = null;

        public SendEmailThreadFactory(String name) {
            // Every pool thread joins this one ThreadGroup, named SendEmailThreadGroup by init.
            tg = new ThreadGroup(name);
        }

        public Thread newThread(Runnable runnable) {

            // As with any new Thread, daemon status and priority are inherited from the thread
            // that creates the worker.
            return new Thread(tg, runnable, "SendEmailThread-" + threadNumber.getAndIncrement());
        }
    }
}
