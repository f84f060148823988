/*
 * Delivers notifications off the caller's thread, either to a local notification service or to
 * each configured remote service, and publishes JSON notifications to a JMS topic. The public
 * sendMessage overloads check the enabled flag and queue a NotificationProcessor on a bounded
 * sender pool. When that task runs, its mode picks one of the sendNotificationMessage routines,
 * which chooses local or per-URL remote delivery from configuration and retries once on
 * connection-type failures. JMS notifications go through a second pool, whose tasks serialize the
 * payload and send it. Both pools belong to the single shared instance and are built once by its
 * private constructor, and exceptions are logged rather than thrown to callers.
 */
package com.galtaren.system.notification;

import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.system.notification.configuration.NotificationConfigurationFactory;
import com.galtaren.system.notification.configuration.NotificationConfigurationMBean;
import com.galtaren.system.notification.ejb.NotificationService;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.JMSException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * This class allows the user to send notification message.
 *
 */
public class NotificationSenderC {
    /**
     * The enabled flags and the remote URL list are queried from this object on every send, while
     * the pool sizes are read from it only once, in the constructor.
     */
    private NotificationConfigurationMBean
        notificationConfigMBean = NotificationConfigurationFactory.getNotificationConfigurationMBean();
    protected Log log = LogFactory.getLog(this.getClass());
    /**
     * Runs NotificationProcessor tasks; jmsSenderPool below runs JMS tasks. Because each pool has
     * its own queue, a backlog in one cannot fill the other.
     */
    private ThreadPoolExecutor senderPool = null;
    private ThreadPoolExecutor jmsSenderPool = null;

    /**
     * Mode codes stored in NotificationProcessor.mode. run() switches on them to pick the routine:
     * EVENT_FILTER uses filter and event, FILTER_MESSAGE uses filter and workflow message, and
     * MESSAGE uses the workflow message alone.
     */
    private static final int EVENT_FILTER = 0;
    private static final int FILTER_MESSAGE =1;
    private static final int MESSAGE = 2;
    /**
     * Built eagerly during class initialization, so both pools and their prestarted core threads
     * exist as soon as the class is first used, and getInstance returns this same object every
     * time.
     */
    private static NotificationSenderC _notificationSender = new NotificationSenderC();

    /**
     * NotificationSenderC constructor.
     *
     */
    private NotificationSenderC() {
        // With a bounded queue, extra threads start only once the queue is full. Example: min 2,
        // max 5, queue 100. Tasks run on the 2 prestarted threads, and up to 100 more wait in the
        // queue. The next one starts a third thread, and so on up to 5. With 5 threads busy and
        // 100 queued, a further task goes to the rejection handler. Idle threads beyond the core
        // count end after 120 seconds.
        senderPool = new ThreadPoolExecutor(
            notificationConfigMBean.getNotificationSenderThreadPoolMinCount(),
            notificationConfigMBean.getNotificationSenderThreadPoolMaxCount(),
            120, TimeUnit.SECONDS,
            new LinkedBlockingQueue(notificationConfigMBean.getNotificationSenderThreadPoolQueueSize()),
            new NotificationSenderThreadFactory("NotificationSenderThreadGroup"));
        // Replaces the default abort policy, so a full pool never throws
        // RejectedExecutionException out of execute. The task is logged and discarded instead, and
        // sendMessage still returns normally.
        senderPool.setRejectedExecutionHandler(new NotificationServiceRejectionExecutionHandlerC());
        // Creates the core threads now rather than on the first submissions.
        senderPool.prestartAllCoreThreads();

        // Same shape as senderPool, but sized from the JMS settings. Its factory builds its own
        // thread group under the same name and keeps its own counter, so both pools can have a
        // thread named NotificationSenderThread-1.
        jmsSenderPool = new ThreadPoolExecutor(
            notificationConfigMBean.getJMSNotificationSenderThreadPoolMinCount(),
            notificationConfigMBean.getJMSNotificationSenderThreadPoolMaxCount(),
            120, TimeUnit.SECONDS,
            new LinkedBlockingQueue(notificationConfigMBean.getJMSNotificationSenderThreadPoolQueueSize()),
            new NotificationSenderThreadFactory("NotificationSenderThreadGroup"));
        jmsSenderPool.setRejectedExecutionHandler(new NotificationServiceRejectionExecutionHandlerC());
        jmsSenderPool.prestartAllCoreThreads();
    }

    /**
     * Get the instance of NotificationSenderC.
     *
     * @return The NotificationSenderC instance.
     */
    public static NotificationSenderC getInstance() {
        return _notificationSender;
    }

    /**
     * Get the sender pool.
     *
     * @return The java.util.concurrent.ThreadPoolExecutor object.
     */
    public ThreadPoolExecutor getSenderPool() {
        return senderPool;
    }

    /**
     * Send notification message to notification service.
     *
     * @param filter The NotificationEventFilter object.
     * @param event The com.galtaren.system.notification.NotificationEvent object.
     * @param severity The Severity.
     */
    public void sendMessage(NotificationEventFilter filter, NotificationEvent event, int severity) {
        // Runs on the caller's thread and only queues the work; delivery happens later on a pool
        // thread. The enabled flag is checked only here, because the EVENT_FILTER routine does not
        // check it again when the task runs.
        try {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(200)
                        .append("NS.sendMessage : Send notification. event=").append(event)
                        .append(",filter=").append(filter)
                        .append(",severity=").append(severity)
                        .append(",poolSize=").append(senderPool.getPoolSize())
                        .toString());
            }
            if (notificationConfigMBean.isNotificationServiceEnabled()) {
                senderPool.execute(new NotificationProcessor(filter, event, null, severity, EVENT_FILTER));
            }
            else {
                log.info("NS.sendMessage : Notification service is not enabled.");
            }
        }
        catch (Exception e) {
            // Rejections go to the pool's handler rather than being thrown, so this catch sees
            // failures from reading configuration or from execute itself. They are logged and
            // swallowed.
            log.warn(new StringBuilder(200)
                .append("NS.sendMessage : Error sending notification. event=").append(event)
                .append(",filter=").append(filter)
                .append(",severity=").append(severity)
                .toString(),e);
        }
    }

    /**
     * Runs on a sender pool thread for EVENT_FILTER tasks. It delivers locally when remote EJB
     * notification is off. Otherwise it sends to each URL in turn on this same thread. Per-URL
     * failures are caught inside the remote sendMessage, so one failing URL does not stop the
     * later ones. A null URL collection throws NullPointerException in the loop, which the catch
     * below logs.
     */
    private void sendNotificationMessage(
            NotificationEventFilter filter,
            NotificationEvent event,
            int severity) {
        try {
            if (!notificationConfigMBean.isRemoteEJBNotificationEnabled()) {
                sendMessageLocally(filter, event, severity);
            }
            else {
                Collection<String>
                    remoteUrls = notificationConfigMBean.getRemoteNotificationServiceUrls();
                // Null or empty entries are skipped and the loop goes on to the next URL.
                for(String remoteUrl : remoteUrls) {
                    if(null != remoteUrl && remoteUrl.length() > 0) {
                        sendMessage(remoteUrl, filter, event, severity);
                    }
                    else if (log.isDebugEnabled()){
                        log.debug("NS.sendMessage : No notification service for " + remoteUrl);
                    }
                }
            }
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200)
                .append("NS.sendNotificationMessage : Error sending notification. event=").append(event)
                .append(",filter=").append(filter)
                .append(",severity=").append(severity)
                .toString(),
                e);
        }
    }

    /**
     * Looks up the service for this URL string through NotificationServiceFactory, whose
     * remoteNotificationServiceCache is keyed by the same string. Only ConnectException,
     * RemoteException and InvocationTargetException trigger a retry, and there is exactly one.
     * Other exceptions are logged without a retry. Example: a cached reference throws
     * RemoteException, the entry is evicted, the lookup is redone and the send repeats. If that
     * second attempt fails too, a warning is logged and the notification is not tried again.
     */
    private void sendMessage(
            String remoteNotificationServiceProperties,
            NotificationEventFilter filter,
            NotificationEvent event,
            int severity) {
        try {
            NotificationService notificationService =
                NotificationServiceFactory.getNotificationService(
                        remoteNotificationServiceProperties);
            notificationService.sendMessage(filter, event, severity);
        }
        catch(Exception e) {
            if (e instanceof ConnectException
                            || e instanceof RemoteException
                            || e instanceof InvocationTargetException) {
                try {
                    log.info(new StringBuilder(200)
                            .append("NS.sendMessage : Remote exception. Attempting to retry. event=").append(event)
                            .append(", remoteNotificationServiceProperties=").append(remoteNotificationServiceProperties)
                            .append(",exception=").append(e)
                            .append(",poolSize=").append(senderPool.getPoolSize())
                            .toString());
                    // The cached entry is evicted before the second lookup, so the retry does not
                    // reuse the cache entry that just failed.
                    NotificationServiceFactory.current.remoteNotificationServiceCache.remove(
                            remoteNotificationServiceProperties);
                    NotificationService notificationService =
                        NotificationServiceFactory.getNotificationService(remoteNotificationServiceProperties);
                    notificationService.sendMessage(filter, event,
                            severity);
                }
                catch (Exception ex) {
                    // Logs whatever the cache holds for this URL after the retry lookup, which
                    // shows whether a new reference was stored.
                    log.warn(new StringBuilder(200)
                        .append("NS.sendMessage : Error on retry. Remote Reference=")
                        .append(NotificationServiceFactory.current.remoteNotificationServiceCache.get(
                                remoteNotificationServiceProperties))
                        .append(",poolSize=").append(senderPool.getPoolSize())
                        .toString(),ex);
                }
            }
            else {
                log.warn("NS.sendMessage : Error sending notification. Event : " + event,e);
            }
        }
    }

    /**
     * Local delivery. No cache is involved: on the same three exception types it simply fetches
     * the local service again and retries once. Any other exception, or a second failure, is
     * logged and the notification is dropped.
     */
    private void sendMessageLocally(
            NotificationEventFilter filter,
            NotificationEvent event,
            int severity) {
        try {
            NotificationService notificationService =
                NotificationServiceFactory.getLocalNotificationService();
            notificationService.sendMessage(filter, event, severity);
        }
        catch (Exception e) {
            if (e instanceof ConnectException
                            || e instanceof RemoteException
                            || e instanceof InvocationTargetException) {
                try {
                    log.info(new StringBuilder(200)
                            .append("NotificationSenderC.sendMessageLocally : Exception. " +
                                    "Attempting to retry. event=").append(event)
                            .append(",exception=").append(e)
                            .toString());
                    NotificationService notificationService =
                        NotificationServiceFactory.getLocalNotificationService();
                    notificationService.sendMessage(filter, event, severity);
                }
                catch(Exception ex) {
                    log.warn("NS.sendMessageLocally : Error on retry. Event : " + event,ex);
                }
            }
            else {
                log.warn("NS.sendMessageLocally : Error sending notification. Event : " + event,e);
            }
        }
    }

    /**
     * Send notification message to notification service.
     *
     * @param filter The NotificationEventFilter object.
     * @param message The com.galtaren.message.WorkflowMessage object.
     * @param severity The Severity.
     */
    public void sendMessage(NotificationEventFilter filter, WorkflowMessage message, int severity) {
        // Same submission rules as the event overload: the enabled flag is checked now, not when
        // the FILTER_MESSAGE task runs.
        try {
            if (notificationConfigMBean.isNotificationServiceEnabled()) {
                senderPool.execute(new NotificationProcessor(filter, null, message, severity, FILTER_MESSAGE));
            }
            else {
                log.info("NS.sendMessage : Notification service is not enabled.");
            }
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200)
                .append("NS.sendMessage : Error sending message. filter=").append(filter)
                .append(",workflowMessage=").append(message)
                .append(",severity=").append(severity)
                .append(",poolSize=").append(senderPool.getPoolSize())
                .toString(),e);
        }
    }

    /**
     * Same routing as the event overload, but for a WorkflowMessage with a filter. Remote URLs are
     * served one after another on the pool thread, and null or empty entries are skipped.
     */
    private void sendNotificationMessage(
            NotificationEventFilter filter,
            WorkflowMessage message,
            int severity) {
        try {
            if (!notificationConfigMBean.isRemoteEJBNotificationEnabled()) {
                sendMessageLocally(filter, message, severity);
            }
            else {
                Collection<String> remoteUrls =
                    notificationConfigMBean.getRemoteNotificationServiceUrls();
                for(String remoteUrl : remoteUrls) {
                    if(null != remoteUrl && remoteUrl.length() > 0) {
                        sendMessage(remoteUrl, filter, message, severity);
                    }
                    else if (log.isDebugEnabled()) {
                        log.debug("NS.sendMessage : No notification service for " + remoteUrl);
                    }
                }
            }
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200)
                    .append("NS.sendNotificationMessage : Error sending notification. filter=").append(filter)
                    .append(",severity=").append(severity)
                    .append(",poolSize=").append(senderPool.getPoolSize())
                    .toString(),e);
        }
    }

    /**
     * Local delivery of a filtered WorkflowMessage. It refetches the local service and retries
     * once on connection-type exceptions, with no cache eviction.
     */
    private void sendMessageLocally(
            NotificationEventFilter filter,
            WorkflowMessage message,
            int severity) {
        try {
            NotificationService notificationService =
                NotificationServiceFactory.getLocalNotificationService();
            notificationService.sendMessage(filter,message,severity);
        }
        catch (Exception e) {
            if (e instanceof ConnectException
                            || e instanceof RemoteException
                            || e instanceof InvocationTargetException) {
                try {
                    log.info(new StringBuilder(200)
                            .append("NS.sendMessageLocally : Remote exception. Attempting to retry. Message=").append(message)
                            .append(",exception=").append(e)
                            .toString());
                    NotificationService notificationService =
                        NotificationServiceFactory.getLocalNotificationService();
                    notificationService.sendMessage(filter, message, severity);
                }
                catch(Exception ex) {
                    log.warn("NS.sendMessageLocally : Error on retry. Message : " + message,ex);
                }
            }
            else {
                log.warn("NS.sendMessageLocally : Error sending notification. Message : " + message,e);
            }
        }
    }

    /**
     * Unlike the other remote senders, this one also retries on any IOException. ConnectException
     * and RemoteException are IOException subclasses, so here the retry set is IOException or
     * InvocationTargetException.
     */
    private void sendMessage(
            String remoteNotificationServiceProperties,
            NotificationEventFilter filter,
            WorkflowMessage message,
            int severity) {
        try {
            NotificationService notificationService =
                NotificationServiceFactory.getNotificationService(
                        remoteNotificationServiceProperties);
            notificationService.sendMessage(filter, message, severity);
        }
        catch(Exception e) {
            // Logged at info for every failure, whatever its type, before deciding whether to
            // retry.
            log.info("NS.sendMessage : There was a problem sending message: " + message + " to url: " + remoteNotificationServiceProperties + " due to: " + e.getMessage());
            if (e instanceof IOException
                            || e instanceof ConnectException
                            || e instanceof RemoteException
                            || e instanceof InvocationTargetException) {
                try {
                    log.info(new StringBuilder(200)
                            .append("NS.sendMessage : Remote exception. Attempting to retry. message=").append(message)
                            .append(", remoteNotificationServiceProperties=").append(remoteNotificationServiceProperties)
                            .append(",exception=").append(e)
                            .toString());
                    NotificationServiceFactory.current.remoteNotificationServiceCache.remove(
                            remoteNotificationServiceProperties);
                    NotificationService notificationService =
                        NotificationServiceFactory.getNotificationService(remoteNotificationServiceProperties);
                    notificationService.sendMessage(filter, message, severity);

                }
                catch (Exception ex) {
                    log.warn("NS.sendMessage : Error on retry. Remote Reference : " +
                        NotificationServiceFactory.current.remoteNotificationServiceCache.get(
                        		remoteNotificationServiceProperties),ex );
                }
            }
            else {
                log.warn("NS.sendMessage : Error sending notification. message : " + message + " to url: " + remoteNotificationServiceProperties,e);
            }
        }
    }

    /**
     * Send notification message to notification service.
     *
     * @param message The com.galtaren.message.WorkflowMessage object.
     * @param severity The Severity.
     */
    public void sendMessage(WorkflowMessage message, int severity) {
        // Queues a MESSAGE task. Unlike the other two modes, the routine that task calls checks
        // the enabled flag again when it runs.
        try {
            if (notificationConfigMBean.isNotificationServiceEnabled()) {
                senderPool.execute(new NotificationProcessor(null, null, message, severity, MESSAGE));
            }
            else {
                log.info("NS.sendMessage : Notification service is not enabled.");
            }
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200)
                .append("NS.sendMessage : Error sending notification. message=").append(message)
                .append(",severity=").append(severity)
                .toString(),
                e);
        }
    }

    /**
     * Public and synchronous: called directly, it delivers on the caller's thread, and it is also
     * what MESSAGE tasks run. It checks the enabled flag again, so a task queued while the service
     * was enabled is skipped if the flag reads false when it runs. When enabled, remote delivery
     * takes priority and the local service is used only when remote EJB notification is off.
     */
    public void sendNotificationMessage(WorkflowMessage message, int severity) {
        try {
            if (!notificationConfigMBean.isNotificationServiceEnabled()) {
                log.info("NS.sendMessage : Notification service is not enabled.");
            }
            else if (notificationConfigMBean.isRemoteEJBNotificationEnabled()) {
                Collection<String> remoteUrls = notificationConfigMBean.getRemoteNotificationServiceUrls();
                for(String remoteUrl : remoteUrls) {
                    if(null != remoteUrl && remoteUrl.length() > 0) {
                        sendMessage(remoteUrl, message, severity);
                    }
                    else {
                        if (log.isDebugEnabled()) {
                            log.debug("NS.sendMessage : No notification service for " + remoteUrl);
                        }
                    }
                }
            }
            else{
                sendMessageLocally(message, severity);
            }
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200)
                .append("NS.sendNotificationMessage : Error sending notification. message=").append(message)
                .append(",severity=").append(severity)
                .toString(),
                e);
        }
    }

    /**
     * Remote delivery of an unfiltered WorkflowMessage. It uses the same retry rule as the event
     * overload: the cache entry is evicted and one retry is made on ConnectException,
     * RemoteException or InvocationTargetException.
     */
    private void sendMessage(String remoteNotificationServiceProperties, WorkflowMessage message,
            int severity) {
        try {
            NotificationService notificationService =
                NotificationServiceFactory.getNotificationService(
                        remoteNotificationServiceProperties);
            notificationService.sendMessage(message, severity);
        }
        catch (Exception e) {
            if (e instanceof ConnectException
                    || e instanceof RemoteException
                    || e instanceof InvocationTargetException) {
                try {
                    log.info(new StringBuilder(200)
                            .append("NS.sendMessage : Remote exception. Attempting to retry. message=").append(message)
                            .append(", remoteNotificationServiceProperties=").append(remoteNotificationServiceProperties)
                            .append(",exception=").append(e)
                            .append(",poolSize=").append(senderPool.getPoolSize())
                            .toString());
                    NotificationServiceFactory.current.remoteNotificationServiceCache.remove(
                            remoteNotificationServiceProperties);
                    NotificationService notificationService =
                        NotificationServiceFactory.getNotificationService(remoteNotificationServiceProperties);

                    notificationService.sendMessage(message, severity);

                }
                catch (Exception ex) {
                    log.warn("NS.sendMessage : Error on retry. Remote Reference : " +
                            NotificationServiceFactory.current.remoteNotificationServiceCache.get(
                            		remoteNotificationServiceProperties),ex );
                }
            }
            else {
                log.warn("NS.sendMessage : Error sending notification. message : " + message,e);
            }
        }
    }

    /**
     * Local delivery of an unfiltered WorkflowMessage, with one retry using a freshly fetched
     * local service.
     */
    private void sendMessageLocally(WorkflowMessage message,
                                                int severity) {
        try {
            NotificationService notificationService =
                NotificationServiceFactory.getLocalNotificationService();
            notificationService.sendMessage(message,severity);
        }
        catch (Exception e) {
            if (e instanceof ConnectException
                    || e instanceof RemoteException
                    || e instanceof InvocationTargetException) {
                try {
                    log.info(new StringBuilder(200)
                            .append("NS.sendMessageLocally : Remote exception. Attempting to retry. message=").append(message)
                            .append(",exception=").append(e)
                            .toString());
                    NotificationService notificationService =
                        NotificationServiceFactory.getLocalNotificationService();
                    notificationService.sendMessage(message, severity);
                }
                catch(Exception ex) {
                    log.warn("NS.sendMessageLocally : Error on retry. message : " + message,ex);
                }
            }
            else {
                log.warn("NS.sendMessageLocally : Error sending notification. message : " + message,e);
            }
        }
    }

    /**
     * Convenience overload that passes a null users list, which ends up as a JSON null in the
     * published payload.
     */
    public void sendJMSNotificationMessage(Map jmsProperties, String messageContent,
            Map messageProps, int severity) {
         sendJMSNotificationMessage(jmsProperties, messageContent, messageProps, severity, null);
    }

    /**
     * Does not check isNotificationServiceEnabled, so JMS notifications are queued regardless of
     * that flag. Only submission happens here, and serialization and sending run later on
     * jmsSenderPool.
     */
    public void sendJMSNotificationMessage(Map jmsProperties, String messageContent,
            Map messageProps, int severity, List<String> usersList) {
        try{
            jmsSenderPool.execute(new JMSNotificationSenderProcessor(jmsProperties,
                    messageContent,messageProps, severity, usersList));
        }
        catch(Exception e) {
            log.warn(new StringBuilder(200)
                    .append("NS.sendJMSNotificationMessage : Error sending notification. message=").append(messageContent)
                    .append(",msgProperties=").append(messageProps)
                    .append(",severity=").append(severity)
                    .toString(),
                    e);
        }
    }


    /**
     * Holds one queued notification. Fields not used by the chosen mode are null, for example
     * event is null for FILTER_MESSAGE and MESSAGE.
     */
    private class NotificationProcessor implements Runnable{
        private NotificationEvent event = null;
        private NotificationEventFilter filter = null;
        private WorkflowMessage workflowMessage = null;
        private int severity;
        private int mode;

        NotificationProcessor(NotificationEventFilter notifFilter,
                NotificationEvent evt, WorkflowMessage wm, int aSeverity, int aMode) {

            this.event = evt;
            this.filter = notifFilter;
            this.workflowMessage = wm;
            this.severity = aSeverity;
            this.mode = aMode;
        }

        public void run() {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(200)
                    .append("NS.run : event=").append(event)
                    .append(",filter=").append(filter)
                    .append(",workflowMessage=").append(workflowMessage)
                    .append(",severity=").append(severity)
                    .toString());
            }
            // There is no default branch, so a mode value other than the three constants makes the
            // task finish without sending anything.
            switch(mode) {
                case EVENT_FILTER:
                    sendNotificationMessage(filter, event, severity);
                    break;
                case FILTER_MESSAGE:
                    sendNotificationMessage(filter, workflowMessage, severity);
                    break;
                case MESSAGE:
                    sendNotificationMessage(workflowMessage, severity);
                    break;
            }
        }

        /**
         * Used by the rejection handler to describe a dropped task in its warning.
         */
        public String getMessageDetails() {
            StringBuilder builder = new StringBuilder(100);
            builder.append("Notification event=").append(event)
                    .append(",filter=").append(filter)
                    .append(",workflowMessage=").append(workflowMessage)
                    .append(",severity=").append(severity);

            return builder.toString();
        }
    }

    /**
     * Each factory makes its own ThreadGroup. The AtomicInteger gives unique, increasing numbers
     * within one factory, even if its pool creates threads from several threads at once.
     */
    private class NotificationSenderThreadFactory implements ThreadFactory {
        final AtomicInteger threadNumber = new AtomicInteger(1);
        ThreadGroup tg = null;

        public NotificationSenderThreadFactory(String name) {
            tg = new ThreadGroup(name);
        }

        public Thread newThread(Runnable runnable) {
            return (new Thread(tg, runnable,
                               "NotificationSenderThread-" + threadNumber.getAndIncrement()));
        }
    }

    /**
     * Called by the thread that invoked execute when the pool and its queue are full. It logs the
     * two known task types with their details, then the DiscardPolicy superclass drops the task. A
     * Runnable of any other type is dropped without a log line.
     */
    private class NotificationServiceRejectionExecutionHandlerC extends ThreadPoolExecutor.DiscardPolicy {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (r instanceof JMSNotificationSenderProcessor) {
                JMSNotificationSenderProcessor processor =
                    (JMSNotificationSenderProcessor)r;
                log.warn(new StringBuilder(100)
                        .append("NS.rejectedExecution : Dropping JMS message. ")
                        .append(processor.getMessageDetails())
                        .toString());
            }
            else if (r instanceof NotificationProcessor) {
                NotificationProcessor processor = (NotificationProcessor)r;
                log.warn(new StringBuilder(100)
                        .append("NS.rejectedExecution : Dropping Sender message. ")
                        .append(processor.getMessageDetails())
                        .toString());
            }
            super.rejectedExecution(r, executor);
        }
    }

    /**
     * Serializes one JMS notification and publishes it on a jmsSenderPool thread. A failure is
     * logged and the message is not resent.
     */
    private class JMSNotificationSenderProcessor implements Runnable {
        private static final String TOPIC_NOTIFICATION_SERVICE = "TOPIC.NOTIFICATION.SERVICE";
        private Map jmsProperties = null;
        private String messageContent = null;
        private Map messageProps = null;
        private int severity;
        private List<String> usersList = null;

        public JMSNotificationSenderProcessor(Map _jmsProperties, String _messageContent,
                                                                Map _messageProps,int _severity,
                                                                List<String> _usersList) {
            jmsProperties = _jmsProperties;
            messageContent = _messageContent;
            messageProps = _messageProps;
            severity = _severity;
            usersList = _usersList;
        }

        public void run() {
            ObjectMapper mapper = new ObjectMapper();
            StringWriter writer = new StringWriter();

            try{
                // The order of this array is the wire format, since it is serialized as a
                // positional JSON array. Example: content "hi", props {a=b}, severity 3 and a null
                // users list become ["hi",{"a":"b"},3,null].
                Object[] objects = {messageContent,messageProps,new Integer(severity), usersList};
                mapper.writeValue(writer, objects);
                writer.close();

                // Takes the JSON text from the writer's buffer, which Jackson has filled
                // completely by the time writeValue returns.
                String jsonContent = writer.getBuffer().toString();
                // Published as text to the TOPIC.NOTIFICATION.SERVICE topic with the caller's
                // jmsProperties. The debug line after it is reached only if the send returns
                // without an exception.
                HiPerfJMSManager.getInstance().sendMessage
                    (TOPIC_NOTIFICATION_SERVICE,jsonContent,jmsProperties,-1,-1,-1L);
                if(log.isDebugEnabled()){
                    log.debug(new StringBuilder(200).append("NS.run : ")
                            .append(getMessageDetails())
                            .toString());
                }
            }
            catch(IOException e) {
                // Jackson reports serialization problems as IOException subclasses, so this branch
                // covers a payload that could not be turned into JSON, and JMSException below
                // covers send failures.
                log.warn("NS.sendJMSNotificationMessage : Error in serializing message. ", e);
            }
            catch (JMSException e) {
                log.warn("NS.sendJMSNotificationMessage : Error in sending Message. ", e);
            }
            catch(Exception e) {
                log.warn(new StringBuilder(200)
                        .append("NS.sendJMSNotificationMessage : Error sending notification.")
                        .append("severity=").append(severity)
                        .append(",poolSize=").append(senderPool.getPoolSize()).toString(),e);
            }
        }

        /**
         * Describes the task for the debug log after a send and for the rejection handler's drop
         * warning.
         */
        public String getMessageDetails(){
            StringBuilder builder = new StringBuilder( 100);
            builder.append("Notification message=").append(messageContent)
                   .append(",msgProperties=").append(messageProps)
                   .append(",jmsProperties=").append(jmsProperties)
                   .append(",severity=").append(severity)
                   .append(",usersList=").append(usersList);

            return builder.toString();
        }
    }
}
