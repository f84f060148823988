package com.galtaren.finance.currency;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * CurrencyPairGroupRemoteTransactionFunctorC class.
 */
public class CurrencyPairGroupRemoteTransactionFunctorC implements RemoteTransactionNotification
{
  /**  The log. */
  private Log log = LogFactory.getLog(CurrencyPairGroupRemoteTransactionFunctorC.class);

  /** The key for the transient HashMap property ccyPairGrpName. */
  public static final String CCY_PAIR_GRP_NAME = "ccyPairGrpName";

  /**
   * Invoked after a transaction has been committed on a
   * remote server. This will allow clients
   * to update their local cache properly
   */
  @SuppressWarnings("unchecked")
public void onCommit(HashMap props) {
    try  
     {
      String ccyPairGrpName = (String)props.get(CCY_PAIR_GRP_NAME);
      if( log.isDebugEnabled() )
        log.debug("CurrencyPairGroupRemoteTransactionFunctorC.onCommit() Invoked for currency pair group " + ccyPairGrpName);
        
      // Every currency pair group is reset, whatever the group name; the name is used only for
      // logging.
      Collection<CurrencyPairGroupC> ccyPairGroups = getCurrencyPairGroups();
      if( null == ccyPairGroups )
       {
        log.error("CurrencyPairGroupRemoteTransactionFunctorC.onCommit() Error while getting the currenyPairGroup.");
        return;
       }
       
      // Here we are only resetting the transients
      for(CurrencyPairGroupC ccyPairGroup: ccyPairGroups )
        ccyPairGroup.resetTransients();
     }
   catch(Exception exc )
    {
     // All failures are logged and swallowed so the notification caller never receives an
     // exception.
     log.error("CurrencyPairGroupRemoteTransactionFunctorC.onCommit() Error " + exc);
    }      
  }


  @SuppressWarnings("unchecked")
private Collection getCurrencyPairGroups()
   {
    try 
     {
      // Read all the currency pair groups using a new session
      Session uow = PersistenceFactory.newSession();
      ReadAllQuery raq = new ReadAllQuery();
      raq.setReferenceClass(CurrencyPairGroupC.class);

      return (Vector<CurrencyPairGroupC>)uow.executeQuery(raq);
     }
    catch(Exception exc )
     {
      log.error("CurrencyPairGroupRemoteTransactionFunctorC.getCurrencyPairGroups Error "+exc );
     }
    // Null means the read failed, and onCommit then logs and returns.
    return null;
    
   }

}
