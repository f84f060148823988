/*
 * Plain stand-in for part of a JMS broker's management API that can't be had. No such broker
 * is reachable from here, so connecting always fails and callers take their error paths.
 */
package com.sonicsw.mq.mgmtapi.config;

import java.util.Collection;

import com.sonicsw.ma.mgmtapi.config.MgmtException;

/**
 * The configured queues of a broker.
 */
public interface IQueuesBean
{
    IQueuesSetType getQueues() throws MgmtException;

    interface IQueuesSetType
    {
        Collection<String> getKeyNames() throws MgmtException;

        /**
         * @throws MgmtException when there is no queue of that name
         */
        IQueueAttributes getQueue(String name) throws MgmtException;

        IQueueAttributes createQueue() throws MgmtException;

        void addQueue(String name, IQueueAttributes queue) throws MgmtException;

        void deleteQueue(String name) throws MgmtException;
    }

    interface IQueueAttributes
    {
        String getQueueName() throws MgmtException;

        void setQueueName(String name) throws MgmtException;

        String getQueueType() throws MgmtException;

        boolean getGlobal() throws MgmtException;

        void setGlobal(boolean global) throws MgmtException;

        boolean getReadExclusive() throws MgmtException;

        void setReadExclusive(boolean readExclusive) throws MgmtException;

        int getQueueMaxSize() throws MgmtException;

        void setQueueMaxSize(int maxSize) throws MgmtException;

        int getQueueSaveThreshold() throws MgmtException;

        void setQueueSaveThreshold(int saveThreshold) throws MgmtException;
    }
}
