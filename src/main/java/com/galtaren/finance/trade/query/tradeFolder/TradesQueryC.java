/*
 * Builds a read-all query for trades filed in one trade folder, binding the folder's object ID as
 * a named parameter that the query expression compares against.
 */
package com.galtaren.finance.trade.query.tradeFolder;

import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeFolder;
import com.galtaren.query.NamedQueryC;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

public class TradesQueryC extends NamedQueryC {
  /**
   * This one key string names the parameter keys, the bound value, the expression parameter and
   * the query argument; all four must match for the ID to bind.
   */
  private String TRADE_FOLDER_ID_PARAM = "tradeFolderId";
  private String TRADE_FOLDERS_PROPERTY = "tradeFolders";
  public static final String QUERY_NAME = "tradeFolderTradesQuery";

  public TradesQueryC(TradeFolder tradeFolder) {
    // Calling this() first sets the data class and parameter keys before the folder ID is bound.
    this();
    setTradeFolder(tradeFolder);
  }

  public TradesQueryC() {
    super();
    setDataClass(Trade.class);
    String[] params = {TRADE_FOLDER_ID_PARAM};
    setParameterKeys(params);
  }

  public void setTradeFolder(TradeFolder tradeFolder) {
    setParameter(TRADE_FOLDER_ID_PARAM, new Long(tradeFolder.getObjectID()));
  }

  protected DatabaseQuery createQuery() {
    ExpressionBuilder eb = new ExpressionBuilder();
    // Matches trades where any of the trade's folders has the given id.
    Expression expr = eb.anyOf(TRADE_FOLDERS_PROPERTY).get("objectID").equal(eb.getParameter(TRADE_FOLDER_ID_PARAM));
    ReadAllQuery query = new ReadAllQuery();
    query.setReferenceClass(getDataClass());
    query.setSelectionCriteria(expr);
    query.addArgument(TRADE_FOLDER_ID_PARAM);
    return query;
  }
}
