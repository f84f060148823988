/*
 * Turns trade-channel property changes into TradeChannelC records and passes each one to the trade
 * channel service. All input comes from the map supplied at construction rather than from the
 * handled message. Keys and values arrive as two strings joined with the same separator and are
 * split and walked in step. Only keys beginning with Idc.TradeChannel are used, and a
 * SystemPropertyDeleted event marks records with status 'D'; any other event gives 'A'.
 */
package com.galtaren.system.configuration;

import com.galtaren.admin.tradechannel.TradeChannelService;
import com.galtaren.admin.tradechannel.TradeChannelServiceImpl;
import com.galtaren.exception.IdcException;
import com.galtaren.finance.trade.TradeChannelC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;

import java.util.HashMap;

public class Property2DBSyncHandler implements MessageHandler
{
      protected Log log = LogFactory.getLog(getClass());
      /**
       * Read on every handle call; it must hold the entries event, shortName and values.
       */
      private HashMap<String,Object> propertiesMap = null;
      public TradeChannelService tradeChannelService = TradeChannelServiceImpl.getInstance();

      public Property2DBSyncHandler(HashMap<String,Object> propertiesMap)
      {
          this.propertiesMap=propertiesMap;
      }

      public Message handle(Message message) throws IdcException
      {
          try
          {
               log.warn("Property2DBSyncHandler.handle property change");
               if (log.isDebugEnabled())
               {
                   log.debug("Property2DBSyncHandler.handle.INFO : Property Key to DB entity Mapping Sync=" + propertiesMap.toString());
               }

               String event = (String)propertiesMap.get("event");

               // After both splits, the value at each position is paired with the key at the same
               // position.
               String[] keys =  ((String)propertiesMap.get("shortName")).split("XX@@@@XX");
               String[] values =  ((String)propertiesMap.get("values")).split("XX@@@@XX");

               String keyBegin = "Idc.TradeChannel";
               int len = keyBegin.length();


               for(int i=0;i<keys.length;i++)
               {
                   String key = keys[i];
                   String value = values[i];

                   if(!key.startsWith(keyBegin)) continue;

                   // The prefix is skipped plus one more character, so Idc.TradeChannel.Spot
                   // yields the channel name Spot.
                   String channel = key.substring(key.indexOf(keyBegin)+len+1);
                   String[] cols = value.split(",");
                   // A value with fewer than five comma-separated columns ends the whole call with
                   // null, so later keys in the same message are left unprocessed.
                   if (cols.length < 5)
                   {
                          log.error("Property2DBSyncHandler.handle.INFO : Invalid value input:"+value);
                          return null;
                   }

                   TradeChannelC tradeChannelC = new TradeChannelC(channel, cols[0], cols[1],cols[2], cols[3],cols[4]);

                   // An optional sixth column sets the product; any columns after the sixth are
                   // ignored.
                   if(cols.length > 5)
                      tradeChannelC.setProduct(cols[5]);

                   if("SystemPropertyDeleted".equals(event))
                       tradeChannelC.setStatus('D');
                   else tradeChannelC.setStatus('A');

                   tradeChannelService.set(tradeChannelC);
              }

          }
          catch(Exception e)
          {
             // Any exception, for example from a missing shortName or values entry, is logged
             // here, and the message is still returned.
             log.error("Property2DBSyncHandler.handle.INFO : Property Key to DB entity Mapping Sync - Error Occured", e);
          }
          return message;
      }
}
