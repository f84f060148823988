/*
 * Plain stand-in for part of a JMS broker's management API that can't be had. No such broker
 * is reachable from here, so connecting always fails and callers take their error paths.
 */
package com.sonicsw.mq.mgmtapi.runtime;

import java.util.ArrayList;

import com.sonicsw.mq.common.runtime.IQueueData;

public interface IBrokerProxy
{
    /**
     * @param queueName a queue name, or null for all queues
     */
    ArrayList<IQueueData> getQueues(String queueName);

    void deleteQueueMessages(ArrayList<String> queueNames);
}
