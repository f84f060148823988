/*
 * Defines the operations on FX net position records: reading them per organization, posting a
 * batch, applying a trade event, running an initial load for a subscription, and clearing the
 * in-memory store either fully or for one organization.
 */
package com.galtaren.finance.positions.service;

import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.event.TradeEvent;
import com.galtaren.finance.positions.exception.DataServiceException;
import com.galtaren.user.Organization;

import java.sql.SQLException;
import java.util.List;

/**
 * DataService defines all the basic data management functions which needs to be provided.
 */
public interface DataService {
   /**
    * Declared to throw any Exception, unlike the other methods, which narrow to SQLException and
    * DataServiceException, so callers must catch broadly.
    */
   public List<FXNetPositionVOB> getRecords(Organization org) throws Exception;
   public void postData(List<FXNetPositionVOB> inputData) throws SQLException;
   public void updateData(TradeEvent te) throws SQLException, DataServiceException;
   public boolean initializeDataLoad(PositionSubscriptionInfo subscriberInfo) throws SQLException, DataServiceException;
   public void truncateMemoryDB() throws SQLException, DataServiceException;
   public void clearMemoryDBForOrg(Organization org) throws DataServiceException, SQLException;
}
