/*
 * Stand-in for a JMS client's queue connection factory that can't be had. It is a
 * javax.jms.QueueConnectionFactory that hands on to the ActiveMQ client for the given broker URL.
 */
package progress.message.jclient;

import org.apache.activemq.ActiveMQConnectionFactory;

public class QueueConnectionFactory extends ActiveMQConnectionFactory
{
    public QueueConnectionFactory(String brokerURL)
    {
        super(brokerURL);
    }
}
