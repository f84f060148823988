/*
 * Declares the property keys, defaults and accessors for the cluster's multicast address, message
 * buffer size, heartbeat timing and election wait. It also supplies a holder that hands out one
 * shared implementation. Callers get settings through
 * ClusterConfigFactory.getInstance().getConfig(), which starts out as the ClusterConfigC singleton
 * and can be swapped with setConfig.
 */
package com.galtaren.cluster.config;

/**
 * Defines the settings needed to control the operation of service clustering. All cluster settings should be externalised through this
 * interface.
 *
 */
public interface ClusterConfig {

    static final String CLUSTER_CONFIG_MULTICAST_PORT        = "IDC.Cluster.Multicast.Port";
    static final String CLUSTER_CONFIG_MULTICAST_HOST        = "IDC.Cluster.Multicast.Host";
    static final String CLUSTER_CONFIG_MESSAGE_BUFFER_SIZE   = "IDC.Cluster.Message.Buffer.Size";
    static final String CLUSTER_CONFIG_INSTANCE_HEARTBEAT_INTERVAL = "IDC.Cluster.Instance.Heartbeat.Interval";
    static final String CLUSTER_CONFIG_INSTANCE_HEARTBEAT_TIMEOUT_INTERVAL = "IDC.Cluster.Instance.Heartbeat.Interval.Timeout";
    static final String CLUSTER_CONFIG_INSTANCE_ELECTION_WAIT_INTERVAL = "IDC.Cluster.Instance.Election.Interval.Wait";

    static final int    DEFAULT_MULTICAST_PORT    = 5646;
    static final String DEFAULT_MULTICAST_HOST    = "229.9.9.9";
    /**
     * 2*1024 gives a default message buffer size of 2048.
     */
    static final int    DEFAULT_BUFFER_SIZE       = 2*1024;
    static final long   DEFAULT_HEARTBEAT_INTERVAL = 1_000;
    /**
     * The default timeout is three default heartbeat intervals: 3_000 / 1_000 = 3.
     */
    static final long   DEFAULT_HEARTBEAT_TIMEOUT_INTERVAL = 3_000;
    static final int    DEFAULT_ELECTION_WAIT_INTERVAL = 2_000;

    int getClusterMulticastPort();
    String getCluserMulticastHost();
    int getMessageBufferSize();
    long getInstanceHeartbeatInterval();
    long getInstanceHeartbeatTimeOutInterval();
    long getElectionNominationWaitInterval();

    /**
     * Factory class to get access to the cluster config singleton.
     *
     */
    static class ClusterConfigFactory {
        private ClusterConfig config;
        private static final ClusterConfigFactory instance = new ClusterConfigFactory();

        private ClusterConfigFactory() {
            // The config is bound when the factory class loads, so the first getInstance call also
            // forces ClusterConfigC to load and run its static initialization.
            config = ClusterConfigC.getInstance();
        }

        public static ClusterConfigFactory getInstance() {
            return instance;
        }

        public ClusterConfig getConfig() {
            return config;
        }

        public void setConfig(ClusterConfig config) {
            // Replaces the config for every later getConfig caller, because the factory is a
            // single shared instance; a null passed here is simply returned by getConfig.
            this.config = config;
        }

    }
}
