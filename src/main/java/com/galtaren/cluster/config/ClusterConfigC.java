/*
 * Implements ClusterConfig on top of IdcMBeanC property lookups and exposes one eagerly built
 * instance. The three timing values are read once in initialize and cached in fields. Port, host
 * and buffer size are looked up again on every getter call, each passing the interface default as
 * the fallback value.
 */
package com.galtaren.cluster.config;

import com.galtaren.system.configuration.IdcMBeanC;

/**
 * Property-backed singleton implementation of the cluster settings.
 *
 */
public class ClusterConfigC extends IdcMBeanC implements ClusterConfig {

    private static ClusterConfigC instance = new ClusterConfigC();

    private long instanceHeartbeatInterval;
    private long instanceHeartbeatTimeoutInterval;
    private long electionWaitInterval;

    static {
        // Static initializers run in textual order, so the instance field is already assigned when
        // initialize is called here.
        instance.initialize();
    }

    private ClusterConfigC(){}

    @Override
    public void initialize() {
        // Parent initialization runs before the cached timings below are read through its property
        // getters.
        super.initialize();

        // initialize derived attributes
        electionWaitInterval = getLongProperty(CLUSTER_CONFIG_INSTANCE_ELECTION_WAIT_INTERVAL, DEFAULT_ELECTION_WAIT_INTERVAL);
        instanceHeartbeatTimeoutInterval = getLongProperty(CLUSTER_CONFIG_INSTANCE_HEARTBEAT_TIMEOUT_INTERVAL, DEFAULT_HEARTBEAT_TIMEOUT_INTERVAL);
        instanceHeartbeatInterval = getLongProperty(CLUSTER_CONFIG_INSTANCE_HEARTBEAT_INTERVAL, DEFAULT_HEARTBEAT_INTERVAL);
    }

    public static ClusterConfig getInstance() {
        return instance;
    }

    @Override
    public int getClusterMulticastPort() {
        return getIntProperty(CLUSTER_CONFIG_MULTICAST_PORT, DEFAULT_MULTICAST_PORT);
    }

    @Override
    public String getCluserMulticastHost() {
        return getStringProperty(CLUSTER_CONFIG_MULTICAST_HOST, DEFAULT_MULTICAST_HOST);
    }

    @Override
    public int getMessageBufferSize() {
        return getIntProperty(CLUSTER_CONFIG_MESSAGE_BUFFER_SIZE, DEFAULT_BUFFER_SIZE);
    }

    @Override
    public long getInstanceHeartbeatInterval() {
        // Returns the value cached by the last initialize call; a changed property shows up here
        // only after initialize runs again.
        return instanceHeartbeatInterval;
    }

    @Override
    public long getInstanceHeartbeatTimeOutInterval() {
        return instanceHeartbeatTimeoutInterval;
    }

    @Override
    public long getElectionNominationWaitInterval() {
        return electionWaitInterval;
    }

}
