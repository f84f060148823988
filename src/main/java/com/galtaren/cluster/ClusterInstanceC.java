/*
 * Holds the status of the one local instance registered with a ClusterC and reports each status
 * change to its status listeners. The cluster drives it through setLeader and setFollower, and
 * every status change passes through updateStatus, which also keeps the isLeader flag in step.
 * joinLeader schedules, one heartbeat timeout later, an election start that runs only if the
 * instance is still a PARTICIPANT.
 */
package com.galtaren.cluster;

import com.galtaren.cluster.config.ClusterConfig;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClusterInstanceC implements ClusterInstance {
    
    private static final Log log = LogFactory.getLog(ClusterInstanceC.class);
    
    private final ClusterC cluster;
    //this is the id of this instacnce
    //managed by this instance.
    private final String instanceId;
    
    private ClusterInstanceStatus currentStatus; 
    private final Set<ClusterInstanceStatusListener> listeners;
    /**
     * Mirrors currentStatus: true only for LEADER or ADMIN_CHOSEN_LEADER. It lets isLeader() read
     * without taking the lock.
     */
    private final AtomicBoolean isLeader = new AtomicBoolean();
    /**
     * Read and then set to true by doContendCurrentLeader, and written by joinLeader.
     */
    private boolean doContendCurrentLeader;
    private final ScheduledExecutorService scheduler;
    
    public ClusterInstanceC(final ClusterC cluster,final String instanceId, final ClusterBalancer balancer){
        this.instanceId = instanceId;
        this.cluster = cluster;
        // Overwrites whatever instance the cluster held before, because the cluster keeps only one
        // registration.
        this.cluster.registerClusterInstance(this);
        this.scheduler = balancer.scheduler;
        // Starts as PARTICIPANT, and the joinLeader task acts only in this state.
        this.currentStatus = ClusterInstanceStatus.PARTICIPANT;
        this.listeners = Collections.synchronizedSet(new HashSet<ClusterInstanceStatusListener>(5));
    }
    
    @Override
    public String getInstanceId() {
        return instanceId;
    }

    @Override
    public ClusterInstanceStatus getStatus() {
        return currentStatus;
    }
    
    @Override
    public boolean isLeader() {
        return isLeader.get();
    }
    protected void setLeader(boolean isAdminChosen) {
        if(isAdminChosen){
            updateStatus(ClusterInstanceStatus.ADMIN_CHOSEN_LEADER,true);
        }else{
            updateStatus(ClusterInstanceStatus.LEADER,true);
        }
    }
    private synchronized void updateStatus(ClusterInstanceStatus newStatus,boolean async){
        final ClusterInstanceStatus oldStatus = currentStatus;
        // Setting the current status again does nothing, so repeated setFollower calls from
        // successive leader announcements do not notify listeners again.
        if (!oldStatus.equals(newStatus)) {
            currentStatus = newStatus;
            if (currentStatus.equals(ClusterInstanceStatus.LEADER)
                || currentStatus.equals(ClusterInstanceStatus.ADMIN_CHOSEN_LEADER)) {
                isLeader.set(true);
            } else {
                isLeader.set(false);
            }
            log.info("Cluster instance status Changed. Instance:"+instanceId+", old Status:"+oldStatus+", newStatus:"+newStatus);
            // The copy is taken while the monitor is held, but async delivery runs later on the
            // scheduler, possibly after further status changes.
            final ClusterInstanceStatusListener[] cpListeners = listeners.toArray(new ClusterInstanceStatusListener[0]);
            if(async){
                scheduler.execute(new Runnable(){
                    @Override
                    public void run() {
                        notifyListeners(cpListeners, oldStatus,newStatus);
                    }
                });
            }else
                notifyListeners(cpListeners, oldStatus,newStatus);
        }
    }   
    
    private void notifyListeners(ClusterInstanceStatusListener[] listeners,ClusterInstanceStatus oldStatus,ClusterInstanceStatus newStatus){
        for (ClusterInstanceStatusListener listener : listeners) {
            try{
                listener.notifyStatusChanged(ClusterInstanceC.this, oldStatus, newStatus);
            }catch(Exception ex){
                log.error("Encountered Exception while Notifying Status Change. ClusterId:"+cluster.getClusterId()+", InstanceId:"+instanceId,ex);
            }
        }
        
    }
    protected void setFollower(String leaderInstanceId) {
        // Always moves the status to FOLLOWER, delivered asynchronously.
        updateStatus(ClusterInstanceStatus.FOLLOWER,true);
    }
    
    @Override
    public Cluster getCluster(){
        return cluster;
    }
    
    @Override
    public void registerStatusListener(ClusterInstanceStatusListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Returns the flag as it was, then sets it to true. Example after joinLeader(false): the first
     * acceptLeader call gets false and accepts, and every later call gets true and contends.
     */
    protected boolean doContendCurrentLeader(){
        boolean result = doContendCurrentLeader;
        doContendCurrentLeader = true;
        return result;
    }
    /**
     * Makes this Instance a participant(a candidate for future leader).
     */
    @Override
    public void joinLeader(){
        joinLeader(true);
    }
    @Override
    public void joinLeader(boolean doContendCurrentLeader){
        // The flag is set at once, but the election waits one heartbeat timeout read from the
        // global config.
        this.doContendCurrentLeader = doContendCurrentLeader;
        //async on delay.
        ClusterBalancer.getInstance().scheduler.schedule(
            new Runnable(){
                @Override
                public void run(){
                    // If a leader announcement has already made this instance a FOLLOWER or a
                    // leader by then, no election starts.
                    if(currentStatus.equals(ClusterInstance.ClusterInstanceStatus.PARTICIPANT)){
                        //make this contender
                        doContendCurrentLeader();
                        cluster.startElection();
                    }
                }
            }, ClusterConfig.ClusterConfigFactory.getInstance().getConfig().getInstanceHeartbeatTimeOutInterval(), TimeUnit.MILLISECONDS
        );
    }

    @Override
    public void shutdown() {
        // Synchronous, so the change to CLOSED reaches listeners before they are cleared.
        updateStatus(ClusterInstanceStatus.CLOSED,false);
        listeners.clear();
    }
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ClusterInstanceC");
        sb.append("{cluster=").append(cluster.getClusterId());
        sb.append(", instanceId='").append(instanceId).append('\'');
        sb.append(", currentStatus=").append(currentStatus);
        sb.append('}');
        return sb.toString();
    }
}
