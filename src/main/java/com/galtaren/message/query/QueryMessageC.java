/*
 * Implements QueryMessage on top of MessageC by holding the request's QueryCriteria and the
 * response's QueryResult in two fields. Both stay null until set, and each setter stores the given
 * reference as is.
 */
package com.galtaren.message.query;

import com.galtaren.message.MessageC;

public class QueryMessageC extends MessageC implements QueryMessage {

   private QueryCriteria queryCriteria;
   private QueryResult queryResult;

   public QueryCriteria getQueryCriteria() {
      return queryCriteria;
   }

   public void setQueryCriteria(QueryCriteria qc) {
      this.queryCriteria = qc;
   }

   public QueryResult getQueryResult() {
      return queryResult;
   }

   public void setQueryResult(QueryResult qr) {
      this.queryResult = qr;
   }

}
