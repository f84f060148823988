package com.galtaren.broker.admin;

import com.galtaren.message.WorkflowMessage;
import com.galtaren.user.User;

import java.util.Collection;

/**
 * Keeps MRFQs in a live map and a dead map, and tracks which users are believed live.
 */
public interface MRFQService {

    public void flush();

    public void addLive(MRFQ rfq);

    /**
     * Judging by the map comment on MRFQ, this likely moves an MRFQ from live to dead.
     */
    public void suicide(MRFQ rfq);

    /* 
       Returns the current live MRFQ for the string id 
       of a MRFQ
    */
    public MRFQ getRFQLive(String questationChainId);

    public MRFQ getRFQDead(String questationChainId);

    /**
     * The live and dead variants search one map each; this one is not limited to either.
     */
    public MRFQ getRFQ(String questationChainId);


    /*
      Returns a collection of MRFQ objects since the time given.
    */
    public Collection getRFQSinceLive(long lastTime);

    public Collection getRFQSinceDead(long lastTime);

    /**
     * alreadyHave is passed so that entries the caller already holds can be taken into account.
     */
    public Collection getRFQSince(Collection alreadyHave, long lastTime);


    public String getJSONRFQSinceLive(long lastTime);

    public String getJSONRFQSinceDead(long lastTime);

    public String getJSONRFQSince(Collection old, long lastTime);


    public void doWorkflow(String rfqChainId, WorkflowMessage wc);


    /**
     * The type and value strings select and parameterise an operation on the MRFQ with this chain
     * id; the result is returned as a string.
     */
    public String doWorkflowOperation(String rfqChainId, String type);
    public String doWorkflowOperation(String rfqChainId, String type, String value);


    public void setMRFQUpdateDistributor(MRFQUpdateDistributor mud);
    public MRFQUpdateDistributor getMRFQUpdateDistributor();


    // this can be used to send an update to mrfq's siblings
    // so they can refresh
    public void updateFor(MRFQ rfq);

    /**
     * Counterpart of knownLive; isDead reports the resulting state for a user.
     */
    public void maybeDead(User si);


    /*
        Inform the list that an RFQ was received from 
        this user.
    */
    public void knownLive(User si);

    public boolean isDead(User si);

    public int getMaybeLiveUserCount();

}
