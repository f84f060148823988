/*
 * Stand-in for a JMS client's text message class that can't be had. It is a
 * javax.jms.TextMessage that hands on to the ActiveMQ client's text message.
 */
package progress.message.jimpl;

import org.apache.activemq.command.ActiveMQTextMessage;

public class TextMessage extends ActiveMQTextMessage
{
}
