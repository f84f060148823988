package com.galtaren.finance.positions.core;

import com.galtaren.finance.positions.FXNetPositionVOB;

import java.util.Collection;

/**
 * Callback for position updates; one call may carry several changed positions.
 */
public interface PositionVOBMessageHandler
{
    
    /**
     * Called with the positions that have changed.
     */
    public void onPositionChange(Collection<FXNetPositionVOB> pos);
}
