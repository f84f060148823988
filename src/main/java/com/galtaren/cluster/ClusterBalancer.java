package com.galtaren.cluster;

import com.galtaren.cluster.config.ClusterConfig;
import com.galtaren.cluster.message.ClusterMessageFactory;
import com.galtaren.cluster.message.InstanceHeartbeat;
import com.galtaren.cluster.transport.ClusterTransport;
import com.galtaren.cluster.transport.ClusterTransportFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ClusterBalancer {

	/**
	 * Build Holder to allow on-demand creation of the Singleton
	 */
	private final static class Holder {

		/**
		 * Holder idiom: the singleton, and its scheduler and heartbeat task, are built on the
		 * first getInstance call, with class-init locking making it thread safe.
		 */
		private final static ClusterBalancer instance = new ClusterBalancer();
	}

	/**
	 * The Logger
	 */
	private final static Log log = LogFactory.getLog(ClusterBalancer.class);

	/**
	 * Clusters in this Balancer.
	 */
	private final Map<String, Cluster> clusters;

	/**
	 * Instances in this Balancer.
	 */
	private final Set<ClusterInstance> registeredInstances;

	/**
	 * Scheduler running the cluster tasks.
	 */
	protected final ScheduledExecutorService scheduler;

	/**
	 * ClusterConfig Config
	 */
	protected final ClusterConfig config = ClusterConfig.ClusterConfigFactory.getInstance().getConfig();

	/**
	 * Cluster Transport
	 */
	protected final ClusterTransport transport;

	/**
	 * The Heartbeat Sender Task.
	 */
	private final HeartbeatSenderTask heartbeatSenderTask;

	/**
	 * Constructor, obtains the ClusterTransport and schedules a
	 * HeartbeatSenderTask.
	 */
	protected ClusterBalancer() {
		super();
		clusters = new Hashtable<String, Cluster>();
		// Synchronized set because the heartbeat thread iterates it while callers add to it.
		registeredInstances = Collections.synchronizedSet(new HashSet< ClusterInstance >());
		// Two threads for heartbeat sending and other cluster tasks scheduled on this executor.
		scheduler = Executors.newScheduledThreadPool(2);
		transport = ClusterTransportFactory.getInstance().getClusterTransport();
		final long delay = config.getInstanceHeartbeatInterval();
		heartbeatSenderTask = new HeartbeatSenderTask();
		// Fixed delay, so a slow send pushes the next heartbeat back rather than overlapping; the
		// first one waits one full interval.
		scheduler.scheduleWithFixedDelay(heartbeatSenderTask, delay, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Gets the ClusterBalancer Singleton.
	 *
	 * @return ClusterBalancer
	 */
	public static ClusterBalancer getInstance() {
		return Holder.instance;
	}

	/**
	 * Registers a ClusterInstance to a Cluster.
	 *
	 * @param aClusterId The Id of the Cluster we are joining to.
	 * @param anInstanceId Our ID.
	 * @return ClusterInstance, or null if the Cluster already has another registered instance.
	 */
	public ClusterInstance registerClusterInstance(final String aClusterId, final String anInstanceId) {
		// Double-checked lookup: the unlocked get is fast, the locked recheck stops two threads
		// creating the same cluster.
		Cluster cluster = clusters.get(aClusterId);
		if (cluster == null) {
			synchronized (this) {
				cluster = clusters.get(aClusterId);
				if (cluster == null) {
					cluster = new ClusterC(aClusterId, this);
					clusters.put(aClusterId, cluster);
				}
			}
		}
		ClusterInstance clusterNode = cluster.getRegisteredInstance();
		if (clusterNode == null) {
			synchronized (this) {
				clusterNode = cluster.getRegisteredInstance();
				if (clusterNode == null) {
					// Assumes every cluster stored here is a ClusterC, which both registration
					// methods guarantee.
					clusterNode = new ClusterInstanceC((ClusterC) cluster, anInstanceId, this);
					registeredInstances.add(clusterNode);
				}
			}
		}
		// A cluster holds one local instance; a second caller with a different id gets null rather
		// than a new instance.
		if (clusterNode.getInstanceId().equals(anInstanceId)) {
			return clusterNode;
		} else {
			return null;
		}
	}

	/**
	 * Registers a Cluster without registering an instance to it.
	 *
	 * @param aClusterId The Id of the Cluster.
	 * @return Cluster
	 */
	public Cluster registerCluster(final String aClusterId) {
		Cluster result = clusters.get(aClusterId);
		if (result == null) {
			synchronized (this) {
				result = clusters.get(aClusterId);
				if (result == null) {
					result = new ClusterC(aClusterId, this);
					clusters.put(aClusterId, result);
				}
			}
		}
		return result;
	}

	/**
	 * Prevents new messages from being sent or received
	 * by this Balancer and shuts it down.
	 *
	 * @return if this balancer was successfully shutdown
	 */
	public boolean shutdown() {
		// Always true; no step here reports failure.
		boolean result = true;
		// Heartbeats stop first so no send happens against the closed transport.
		heartbeatSenderTask.shutdown();
		transport.shutdown();
		for (Cluster cluster : clusters.values()) {
			cluster.shutdown();
		}
		clusters.clear();
		registeredInstances.clear();
		// Already-running tasks may finish; pending ones are dropped.
		scheduler.shutdown();
		return result;
	}

	/**
	 * Gets all the Registered Clusters
	 *
	 * @return returns the registered clusters.
	 */
	public Set<Cluster> getRegisteredClusters() {
		// Copy, so callers can iterate while clusters change.
		return new HashSet<Cluster>(clusters.values());
	}

	/**
	 * This Task runs on a schedule and sends Heartbeat Messages for all locally
	 * registered ClusterMember instances.
	 */
	private class HeartbeatSenderTask implements Runnable {

		/**
		 * Not volatile, so the scheduler thread may see the shutdown flag late.
		 */
		private boolean isAlive = true;

		/**
		 * Gets All locally registered Instances and sends out Heartbeat messages for them.
		 *
		 */
		public void run() {
			if (isAlive) {
				for (ClusterInstance instance : registeredInstances.toArray(new ClusterInstance[0])) {
					final InstanceHeartbeat message = ClusterMessageFactory.getInstance().getInstanceHeartbeat(
							instance.getCluster().getClusterId(),
							instance.getInstanceId());
					// an admin chosen leader is also flagged as leader
					switch (instance.getStatus()) {
					case ADMIN_CHOSEN_LEADER:
						message.setAdminChosen(true);
					case LEADER:
						message.setLeader();
						break;
					default:
					}
					try {
						transport.sendMessage(message);
					} catch (IOException e) {
						log.error("Transport error while sending heartbeat Message:" + message, e);
						if (!isAlive) {
							throw new RuntimeException("Shutdown called.", e);
						}
					}
				}
			} else {
				// Throwing from a scheduled task cancels all its later runs.
				throw new RuntimeException("Shutdown called.");
			}
		}

		public void shutdown() {
			isAlive = false;
		}
	}

	/**
	 * Registers an instance from the command line arguments and joins the leader.
	 *
	 * @param args cluster id, instance id and optionally the joinLeader flag
	 */
	public static void main(final String[] args) {
		final ClusterBalancer balancer = getInstance();
		// Returns null if the cluster already has another instance, which then fails at
		// joinLeader.
		final ClusterInstance clusterInstance = balancer.registerClusterInstance(args[0], args[1]);
		if (args.length < 3) {
			clusterInstance.joinLeader();
		} else {
			clusterInstance.joinLeader(Boolean.valueOf(args[2]));
		}
		synchronized (balancer) {
			try {
				// Blocks the main thread indefinitely to keep the process alive while the
				// scheduler threads run.
				balancer.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
