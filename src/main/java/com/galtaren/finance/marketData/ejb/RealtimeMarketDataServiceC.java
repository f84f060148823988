package com.galtaren.finance.marketData.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcUnimplementedMethodException;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMask;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.session.ServiceSubscriptionC;
import com.galtaren.time.IdcDateTime;

import java.rmi.RemoteException;

/**
 * Realtime market data service that hands out JMS subscriptions filtered by currency pair; saving
 * and rolling are not supported here.
 */
public class RealtimeMarketDataServiceC extends MarketDataServiceC
{
   private static final String CCY_PAIR = "currencyPair=";
   private static final String QUOTE = "'";   

   /**
    * Log instance.
    */   
   private Log log = LogFactory.getLog(getClass());
   
   /** Subscribe to the default JMS destination and mask the data set based on the mask.
     * @param mds the market data set to subscribe to.
     * @param mdMask the mask for the messages from the mds.
     * @param handler the message handler.
     * @return the subscription
     */
    public ServiceSubscription subscribe
    (MarketDataSet mds, MarketDataElementMask mdMask, MessageHandler handler)
    {
       // Delegates with the service's own JMS destination, so callers of this overload cannot
       // choose the destination.
       return subscribe(getJMSDestination(), mds, mdMask, handler);
    }


    /** Subscribe to the JMS destination and mask the data set based on the mask.
      * @param jmsDestination the jms destination name.
      * @param mds the data set to subscribe to.
      * @param mdMask the mask for the messages from the data set.
      * @param handler the message handler.
      * @return the subscription
      */
    public ServiceSubscription subscribe
    (String jmsDestination, MarketDataSet mds, MarketDataElementMask mdMask, MessageHandler handler)
    {
       // A null selector is passed through unchanged when the mask is not an FXMask, carries no
       // currency pair, or building the selector fails.
       String selector = getSelector(mdMask);
       return subscribe(jmsDestination,mds, selector, handler);
    }


    /** Subscribe to the JMS destination using the given selector.
      * @param jmsDestination the jms destination name.
      * @param mds the data set to subscribe to.
      * @param jmsSelector the selector for the messages from the data set.
      * @param handler the message handler.
      * @return the subscription
      */
     public ServiceSubscription subscribe(String jmsDestination,
                                          MarketDataSet mds,
                                          String jmsSelector,
                                          MessageHandler handler)
     {
       if(log.isDebugEnabled())
          log.debug("RealtimeMarketDataServiceC.subscribe- destination is  " +
                     jmsDestination + " jmsSelector is " + jmsSelector);
        // Only the destination, selector and handler are kept; the market data set argument is not
        // used by this overload.
        return new ServiceSubscriptionC(jmsDestination, jmsSelector, handler);
     }  
 
   
   /**
    * Builds a JMS message selector of the form currencyPair='EUR/USD' from an FXMask, for example
    * 15 characters of prefix plus quotes and name. Returns null for any other mask type, a missing
    * pair or pair name, or any exception, so callers must accept a null selector.
    */
   private String getSelector(MarketDataElementMask mdMask)
   {
      String   selector = null;
      
      try
      {   
         if( mdMask instanceof FXMask )
         {
            FXMask fxMask = (FXMask)mdMask;
            
            StringBuilder   buff = new StringBuilder(25);
            String          ccyPair = null;
            
            CurrencyPair ccyPairObj = fxMask.getCurrencyPair();
            if( ccyPairObj != null )
            {            
              ccyPair = ccyPairObj.getName();
              if( ccyPair != null )
              {
                  // The pair name is appended as is between single quotes; a name containing a
                  // quote would change the selector's meaning.
                  buff.append(CCY_PAIR);
                  buff.append(QUOTE);
                  buff.append(ccyPair);
                  buff.append(QUOTE);
                  selector = buff.toString();
              }
              else
              { 
                  log.warn("RealtimeMarketDataServiceC.getSelector- " +
                  "currencyPair object is not null, but ccyPair name is null " + ccyPairObj);  
              }
            }
            if( log.isDebugEnabled() )
               log.debug("RealtimeMarketDataServiceC.getSelector- selector is " + selector);
         }
         else
         {
           log.warn("RealtimeMarketDataServiceC.getSelector- Not a FXMask, returning null for selector");
         }
      }
      catch( Exception e ) 
      {  
         // Exceptions are swallowed and only logged without the cause, so a failure shows up
         // solely as a null selector.
         log.error("RealtimeMarketDataServiceC.getSelector- error getting selector, returning null ");
      }

  
      return selector;
   }


   /**
    * Not supported by this service; always throws an unimplemented exception.
    * @param mds the market data set to save.
    * @throws java.rmi.RemoteException if a distributed error occurred.
    */
   public void save(final MarketDataSet mds) throws RemoteException
   {
      throw new IdcUnimplementedMethodException();
   }


   /**
    * Not supported by this service; always throws an unimplemented exception.
    * @param mds the market data set to roll.
    * @param effectiveDateTime the effective date & time.   
    * @throws com.galtaren.exception.IdcException if error occurred
    * @throws java.rmi.RemoteException if a distributed error occurred.
    */
    @Override
    public void roll(final MarketDataSet mds, final IdcDateTime effectiveDateTime) throws IdcException, RemoteException
    {
      throw new IdcUnimplementedMethodException();
    }  
}
