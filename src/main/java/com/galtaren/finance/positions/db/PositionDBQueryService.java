/*
 * Declares reads that return net positions for a subscription as FXNetPositionVOB lists, either
 * from the subscription alone or with a currency pair and position date as further inputs. Both
 * reads can raise SQLException or PositionSubscriptionException.
 */
package com.galtaren.finance.positions.db;

import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.finance.positions.service.PositionSubscriptionInfo;
import com.galtaren.time.IdcDate;

import java.sql.SQLException;
import java.util.List;

public interface PositionDBQueryService
{

    /**
     * @param subscriptionInfo
     * @throws SQLException 
     * @throws PositionSubscriptionException 
     */
    public List<FXNetPositionVOB> getDetailedValues(PositionSubscriptionInfo subscriptionInfo) throws SQLException, PositionSubscriptionException;

    /**
     * @param subscriptionInfo
     * @param cp
     * @param positionDate
     * @throws PositionSubscriptionException 
     * @throws SQLException 
     */
    public List<FXNetPositionVOB> getDetailedValues(PositionSubscriptionInfo subscriptionInfo, String cp, IdcDate positionDate) throws SQLException, PositionSubscriptionException;

}
