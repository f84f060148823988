package com.galtaren.finance.trade.query.tradeFolder;

import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeFolder;
import com.galtaren.query.NamedQuery;
import com.galtaren.query.NamedQueryC;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * <CODE>AllTradesQueryC</CODE> is used to query for all trades which belong to 
 * any of the given trade folders.
 *
 */
public class AllTradesQueryC extends NamedQueryC implements NamedQuery {
  /**
   * Public so callers can supply the folder id list directly instead of calling setTradeFolders.
   */
  public static final String TRADE_FOLDER_IDS_PARAM = "tradeFolderIds";
  /**
   * Must match the mapped collection attribute on Trade, or the expression fails to resolve.
   */
  private String TRADE_FOLDERS_PROPERTY = "tradeFolders";
  public static final String QUERY_NAME = "tradeFolderAllTradesQuery";

   /**
    * <CODE>AllTradesQueryC</CODE> constructor.
	*
	* @param tradeFolders the <CODE>Collection</CODE> of <CODE>TradeFolder</CODE>s
	* 	which are tested against.
	*/
  public AllTradesQueryC(Collection tradeFolders) {
    this();
    setTradeFolders(tradeFolders);
  }

  /**
   * <CODE>AllTradesQueryC</CODE> constructor.
   */
  public AllTradesQueryC() {
    super();
    setDataClass(Trade.class);
    String[] params = {TRADE_FOLDER_IDS_PARAM};
    // The parameter key must equal the argument added in createQuery so the bound id list reaches
    // the query.
    setParameterKeys(params);
  }

  /**
   * Sets the <CODE>TradeFolder</CODE>s which are tested against. 
   * @param tradeFolders the <CODE>Collection</CODE> of <CODE>TradeFolder</CODE>s
   * 	which are tested against.
   */
  public void setTradeFolders(Collection tradeFolders) {
	// A null collection throws here; an empty one binds an empty id list, which selects no trades.
	Iterator iter = tradeFolders.iterator();
	Vector ids = new Vector();
	while(iter.hasNext()){
		TradeFolder folder = (TradeFolder)iter.next();
		// Ids are wrapped as Long so the list compares against the objectID attribute; duplicates
		// are kept and do not change the result.
		ids.add(new Long(folder.getObjectID()));
	}
    setParameter(TRADE_FOLDER_IDS_PARAM, ids);
  }

  /**
   * Builds a query for trades in any of the folders whose IDs are passed as parameter.
   * @return DatabaseQuery
   */
  protected DatabaseQuery createQuery() {
    ExpressionBuilder eb = new ExpressionBuilder();
    
    // anyOf joins through the folder collection, so a trade in two matching folders satisfies the
    // condition through either one.
    Expression expr = eb.anyOf(TRADE_FOLDERS_PROPERTY).
                          get("objectID").in(eb.getParameter
                                           (TRADE_FOLDER_IDS_PARAM));

    
    ReadAllQuery query = new ReadAllQuery();
    query.setReferenceClass(getDataClass());
    query.setSelectionCriteria(expr);
    // Declares the argument that the in() parameter reads; leaving this out leaves the parameter
    // unbound at run time.
    query.addArgument(TRADE_FOLDER_IDS_PARAM);
    return query;
  }
}
