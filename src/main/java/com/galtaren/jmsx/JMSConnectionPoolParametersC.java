package com.galtaren.jmsx;

/**
 * The limits of the JMS connection pools, set from JMSPropertiesMBeanC
 * (IDC.JMS.TOPIC.CONNECTION.POOL.MAXIMUM, IDC.JMS.QUEUE.CONNECTION.POOL.MAXIMUM) when the JMS
 * configuration is read.
 */
public class JMSConnectionPoolParametersC {
    private static final JMSConnectionPoolParametersC instance = new JMSConnectionPoolParametersC();

    /**
     * Both limits stay 0 until JMSDBMBeanC.init calls the setters, which store whatever int they
     * get. There is one instance, built when the class loads.
     */
    private int topicConnectionPoolMaximum;
    private int queueConnectionPoolMaximum;

    private JMSConnectionPoolParametersC() {
    }

    public static JMSConnectionPoolParametersC getInstance() {
        return instance;
    }

    public void setTopicConnectionPoolMaximum(int topicConnectionPoolMaximum) {
        this.topicConnectionPoolMaximum = topicConnectionPoolMaximum;
    }

    public void setQueueConnectionPoolMaximum(int queueConnectionPoolMaximum) {
        this.queueConnectionPoolMaximum = queueConnectionPoolMaximum;
    }
}
