/*
 * Keeps a schedule's fees in a list behind a value holder and hands callers a wrapper collection
 * built from that list on first access. addFee links both sides by adding the fee once and
 * pointing the fee back at this schedule.
 */
package com.galtaren.user;

import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Fee schedule specifies the fees to be paid by a particular
 * participant.
 *
 */
public class FeeScheduleC extends EntityC implements FeeSchedule {

    private ValueHolderInterface fees;
    /**
     * Transient cache of the wrapper; resetTransients clears it so the next getFees rebuilds it
     * from the value holder.
     */
    private transient OwnedEntityCollectionC oFees;

    public FeeScheduleC(){
        super();
        this.fees = new ValueHolder(new ArrayList());
    }

    public void resetTransients() {
        super.resetTransients();
        this.oFees = null;
    }

    public void addFee(Fee aFee){
        // Null and already contained fees are ignored, so adding the same fee twice leaves one
        // entry and does not reset its back-reference.
        if( (aFee != null) && !getFees().contains(aFee)) {
            getFees().add(aFee);
            aFee.setFeeSchedule(this);
        }
    }

    public void removeFee(Fee aFee){
        //unimplemented method
    }
    public Collection getFees(){
        if( this.oFees == null ) {
        this.oFees = new OwnedEntityCollectionC(this, (Collection)fees.getValue(), true);
        }
        return this.oFees;
    }
}
