/*
 * Stand-in for a JMS client's topic connection factory that can't be had. It is a
 * javax.jms.TopicConnectionFactory that hands on to the ActiveMQ client for the given broker URL.
 */
package progress.message.jclient;

import org.apache.activemq.ActiveMQConnectionFactory;

public class TopicConnectionFactory extends ActiveMQConnectionFactory
{
    public TopicConnectionFactory(String brokerURL)
    {
        super(brokerURL);
    }
}
