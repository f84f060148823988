/*
 * Tracks the membership and leader of one cluster from messages that the transport delivers to
 * messageReceived, and reports changes to cluster listeners and to the single registered local
 * instance. Heartbeats from other instances fill the members map. A periodic liveliness task drops
 * members whose last heartbeat is stale, and it starts an election when the dropped member was the
 * leader. An election sends a LeaderElection nomination and waits for the configured nomination
 * interval; acceptLeader clears the nomination, and if it is still set when the wait ends, this
 * instance announces itself with LeaderChosen. registerClusterInstance must be called before any
 * election, because startElection and setRegisteredInstanceLeader dereference the registered
 * instance.
 */
package com.galtaren.cluster;

import com.galtaren.cluster.config.ClusterConfig;
import com.galtaren.cluster.message.ClusterMessage;
import com.galtaren.cluster.message.ClusterMessageFactory;
import com.galtaren.cluster.message.InstanceHeartbeat;
import com.galtaren.cluster.message.LeaderChosen;
import com.galtaren.cluster.message.LeaderElection;
import com.galtaren.cluster.transport.ClusterMessageReceiver;
import com.galtaren.cluster.transport.ClusterTransport;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.util.internal.ConcurrentHashMap;

public class ClusterC implements ClusterMessageReceiver, Cluster {

    private static final Log log = LogFactory.getLog(ClusterC.class);
    
    /**
     * In milliseconds. It serves three purposes: the delay between liveliness checks, the age at
     * which a member counts as gone, and the minimum gap after leaderSince before a leader
     * heartbeat is acted on again.
     */
    private final long heartbeatTimeOut;

    /**
     * Holds the latest heartbeat per remote instance id. The registered instance's own messages
     * return early in messageReceived, so it is never stored here; getMembers adds it separately.
     */
    private final ConcurrentMap<String, InstanceHeartbeat> members;
    private final String clusterId;
    private String leaderInstanceId;
    /**
     * Taken from the sender's getTimeSent, not from the local clock.
     */
    private long leaderSince;
    /**
     * Separate from leaderInstanceId: that field records who was announced as leader, while this
     * one records who this cluster last agreed to follow.
     */
    private String acceptedLeaderInstanceId;
    private final Set<ClusterChangeListener> listeners;
    private ClusterInstanceC registeredInstance;
    private final ClusterTransport transport;
    /**
     * Non-null only while this instance's own nomination is outstanding. It is volatile because
     * the nomination timer reads it on a scheduler thread.
     */
    private volatile LeaderElection myNomination;
    private final ClusterConfig config;
    private final ScheduledExecutorService scheduler;
    /**
     * SimpleDateFormat is not thread-safe, so every use goes through the synchronized formatDate.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    public ClusterC(String clusterId,ClusterBalancer balancer) {
        this.clusterId = clusterId;
        this.listeners = Collections.synchronizedSet(new HashSet<ClusterChangeListener>());
        this.members = new ConcurrentHashMap<String, InstanceHeartbeat>();

        this.transport = balancer.transport;
        this.transport.registerMessageReceiver(clusterId,this);
        this.config = balancer.config;
        this.heartbeatTimeOut = config.getInstanceHeartbeatTimeOutInterval();
        this.scheduler = balancer.scheduler;
            
        //register for heartbeat time outs
        this.scheduler.scheduleWithFixedDelay(
            new ClusterLivelinessCheckTask(), heartbeatTimeOut, 
            heartbeatTimeOut,TimeUnit.MILLISECONDS
        );
    }

     @Override
    public String getClusterId() {
        return clusterId;
    }

    protected void registerClusterInstance(ClusterInstanceC node) {
        this.registeredInstance = node;
    }
    
    @Override
    public void addClusterListener(ClusterChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public ClusterInstance getRegisteredInstance() {
        return this.registeredInstance;
    }

    @Override
    public String getLeaderInstanceId() {
        return leaderInstanceId;
    }

    @Override
    public Set<String> getMembers() {
        // Returns a fresh set, so callers can change it freely and later heartbeats do not alter
        // it.
        HashSet<String> set = new HashSet<String>(members.keySet());
        if(registeredInstance != null) set.add(registeredInstance.getInstanceId());
        return set;
    }

    @Override
    public void shutdown() {
        if (registeredInstance != null) registeredInstance.shutdown();
        // Delivered synchronously so the SHUTDOWN event reaches every listener before the set is
        // cleared below.
        notifyListeners(
            new ClusterChangeListener.ClusterEvent(null,ClusterChangeListener.ClusterEventType.SHUTDOWN),
            false
        );
        transport.unRegisterMessageReceiver(clusterId, this);
        listeners.clear();
    }
    
    /**
     * Handle Message Event triggered by Remote Instance.
     *
     */
    @Override
    public void messageReceived(ClusterMessage message) {
        
        if(log.isDebugEnabled()) log.debug("ClusterMessage Received:"+message);
        
        final String instanceId = message.getInstanceId();
        // Messages carrying the registered instance's own id are echoes of what it sent. They are
        // handled here and never reach the member or election logic below.
        if(registeredInstance != null && 
            registeredInstance.getInstanceId().equals(instanceId)){
            switch(message.getMessageType()){
                case LEADER_ELECTION :
                    LeaderElection le = (LeaderElection)message;
                    // A non-admin self-nomination is ignored here. Only the startElection timer
                    // may turn it into a LeaderChosen.
                    if(le.isAdminChosen()) {
                        log.info("Admin selected this instance to be the leader:"+instanceId);
                        //Only an admin election can force a message
                        //generated by this instance to be obeyed.
                        setRegisteredInstanceLeader(true);
                    }
                    //ignore this message.
                    break;
                case LEADER_CHOSEN : 
                     // The announcement that this instance sent comes back here, and that echo is
                     // what makes it leader locally, with its send time becoming leaderSince.
                     LeaderElection lc = (LeaderElection)message;
                     //msg sent by me.
                     setLeader(instanceId,lc.isAdminChosen(),message.getTimeSent());
                    break;
                default : //do nothing ;ignore.
            }
            return;
        }
        switch(message.getMessageType()){
            case INSTANCE_HEARTBEAT:
                InstanceHeartbeat ih = (InstanceHeartbeat) message;
                    //update the time left on existing instance or add it to members for new instance
                if(members.replace(instanceId, ih) == null){
                    synchronized(this){
                        if(members.putIfAbsent(instanceId,ih) == null){
                            //new member 
                            notifyListeners(
                                new ClusterChangeListener.ClusterEvent(instanceId,
                                    ClusterChangeListener.ClusterEventType.INSTANCE_JOINED),true
                            );
                        }
                    }
                }
                //a leader has been elected. 
                if(ih.isLeader() && 
                    (ih.getTimeSent() - leaderSince) > heartbeatTimeOut
                    ){
                    boolean adminChosen = ih.isAdminChosen();
                    //this was someone elses nomination and he has missed
                    //to send me leader chosen message
                    if(!instanceId.equals(leaderInstanceId))
                        setLeader(instanceId,adminChosen,ih.getTimeSent());
                    if(!instanceId.equals(acceptedLeaderInstanceId)){
                        /*
                         * if participation in election is set in ClusterInstance,
                         * this msg will nt send the same election message
                         * out as message from another instance  
                         * This enables another registered Instance to accept 
                         * the leaderChosen.
                         */
                        acceptLeader(instanceId,adminChosen);
                    }
                }
                
                break;       
            case LEADER_ELECTION:
                // A nomination from another instance. acceptLeader may reject it and start a
                // counter-election.
                LeaderElection le = (LeaderElection)message;
                acceptLeader(instanceId,le.isAdminChosen());
                break;
            case LEADER_CHOSEN:
                LeaderChosen lc = (LeaderChosen)message;
                boolean adminChosen = lc.isAdminChosen();
                // Recorded first, then possibly contested by acceptLeader, so listeners can see a
                // leader that this instance later opposes.
                setLeader(instanceId, adminChosen,message.getTimeSent());
                acceptLeader(instanceId,adminChosen);
                break;
        }
    }
    
    //may be an async call.
    private void setLeader(String instanceId,boolean isAdminChosen,long timeStamp){
        // Overwrites the current leader without comparing against it. The last announcement
        // processed wins.
        leaderInstanceId = instanceId;
        leaderSince = timeStamp;
        log.info("Cluster:"+clusterId+", New Leader Chosen:"+instanceId+", AdminChosen:"+isAdminChosen);
        if(registeredInstance != null){
            if(registeredInstance.getInstanceId().equals(instanceId))
                registeredInstance.setLeader(isAdminChosen);
            else 
                registeredInstance.setFollower(instanceId);
        }
        // When there are no listeners, no async task is queued at all.
        if(!listeners.isEmpty())
            notifyListeners(
                new ClusterChangeListener.ClusterEvent(instanceId,ClusterChangeListener.ClusterEventType.LEADER_CHOSEN),
                true
            );
    }
    
    /** If this instance is participating in election process 
     * the instanceId is compared with its own instanceId using hashCode
     * If its id is lower than the leader, the leader is accepted.
     */
    private boolean acceptLeader(String instanceId,boolean adminChosen){
        // Defaults to accepting whenever there is no registered instance or it does not contend.
        boolean acceptLeader = true;
        //is this instance participating in the election ?
        if(registeredInstance != null && registeredInstance.doContendCurrentLeader()){
            if(adminChosen){
                //admin selected leader has precedence.
                acceptLeader = true;
            }else if(instanceId.hashCode() < registeredInstance.getInstanceId().hashCode()) {
                //The nominee ranks lower than this instance.
                //This ensures that a incumbent leader's 
                //tenure is not permanent
                acceptLeader = false;
                //fresh elections
                startElection();
            }else{	
                //cannot do anything about this node, 
                //tenure of new leader is not permanent 
                acceptLeader = true;
            }
        }
        
        // Clearing myNomination here cancels, in effect, any pending self-announcement by the
        // startElection timer.
        if(acceptLeader){
            log.info("Cluster:"+clusterId+", Accepted Leader:"+instanceId+", AdminChosen:"+adminChosen);
            myNomination = null;
            acceptedLeaderInstanceId = instanceId;
        }
        return acceptLeader;
    }
    /*
     * Start an election and nominate this instance.
     */
    protected void startElection(){
        // Only one nomination is outstanding at a time. Calls made while one is pending do
        // nothing.
        if(myNomination == null){
            try {
                myNomination = ClusterMessageFactory.getInstance().getLeaderElection(clusterId, registeredInstance.getInstanceId());
                transport.sendMessage(myNomination);
                // After the wait, a nomination that no acceptLeader cleared turns into a non-admin
                // LeaderChosen for this instance.
                ClusterBalancer.getInstance().scheduler.schedule(
                    new Runnable(){
                        @Override
                        public void run() {
                            if(myNomination != null){
                                //No one accepted my nomination
                                setRegisteredInstanceLeader(false);
                            }
                        }    			
                    }, config.getElectionNominationWaitInterval(), TimeUnit.MILLISECONDS
                );
            } catch (IOException ex) {
                // On a send failure myNomination stays set, yet no timer was scheduled, so later
                // startElection calls also do nothing until acceptLeader clears it.
                log.error("Error sending leader election message for cluster:"+clusterId,ex);
            }
        }
    }
    /*
     * Send a message announcing this instance as leader.
     */
    private void setRegisteredInstanceLeader(boolean isAdminChosen){
        final String instanceId = this.registeredInstance.getInstanceId();
        try {
            LeaderChosen leaderChosen = ClusterMessageFactory.getInstance().getLeaderChosen(clusterId, instanceId);
            // Local leadership is not set here. It follows when the echo of this message reaches
            // the own-message LEADER_CHOSEN branch.
            leaderChosen.setAdminChosen(isAdminChosen);
            transport.sendMessage(leaderChosen);
        } catch (IOException ex) {
            log.error("Error while sending ellection message for cluster:"+clusterId,ex);
        }
    } 
    /*
     * Removes members whose heartbeat has timed out.
     */
    private class ClusterLivelinessCheckTask implements Runnable{

        @Override
        public void run() {
            long now = System.currentTimeMillis();
            for(InstanceHeartbeat heatBeat : members.values()){
                // Staleness compares the local clock with the sender's timestamp. Example with a
                // timeout of 5000: at now 20000, a heartbeat sent at 14000 is 6000 old and is
                // removed.
                if((now - heatBeat.getTimeSent()) > heartbeatTimeOut){
                    String instanceId = heatBeat.getInstanceId();
                    synchronized(this){
                        members.remove(instanceId);
                        notifyListeners(
                            new ClusterChangeListener.ClusterEvent(instanceId,
                            ClusterChangeListener.ClusterEventType.INSTANCE_LEFT),true
                        );
                    }
                    //leader has left.
                    if(instanceId.equals(leaderInstanceId) && registeredInstance != null){
                        startElection();
                    }
                }
            }
        }        
    }
    //may be an async call
    private void notifyListeners(final ClusterChangeListener.ClusterEvent clusterEvent,boolean async){
        log.info("Cluster:"+clusterId+" notifying Event:"+clusterEvent);
        // Listeners are copied now, so additions or a clear that happen during delivery do not
        // affect this event.
        final ClusterChangeListener[] cplisteners = listeners.toArray(new ClusterChangeListener[0]);
        if(async)
            scheduler.execute(new Runnable(){
                @Override
                public void run() {
                    notifyListeners(cplisteners, clusterEvent);
                }
            });
        else	
            notifyListeners(cplisteners, clusterEvent);
    }
	
    private void notifyListeners(ClusterChangeListener[] listeners,final ClusterChangeListener.ClusterEvent clusterEvent){
        for(final ClusterChangeListener listener:listeners){
            // Each listener is isolated, so one throwing does not stop the rest from being
            // notified.
            try{
                listener.notifyClusterEvent(this,clusterEvent);
            }catch(Exception ex){
                log.error("Error while notifying listener of change in cluster:"+clusterId,ex);
            }
        }
    }
    
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ClusterC");
        sb.append("{members=").append(getMembers());
        sb.append(", clusterId='").append(clusterId).append('\'');
        sb.append(", leaderInstanceId='").append(leaderInstanceId).append('\'');
        sb.append(", leaderSince=").append(formatDate(leaderSince));
        sb.append(", registeredInstance=").append(registeredInstance);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Serialises access to the shared dateFormat.
     */
    private synchronized String formatDate(long timeStamp) {
        return dateFormat.format(new Date(timeStamp));
    }
	
	
}
