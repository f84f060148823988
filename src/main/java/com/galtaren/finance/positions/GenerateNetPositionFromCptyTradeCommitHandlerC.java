/*
 * Runs after a counterparty trade commits. It first passes the trade workflow object to
 * NetPositionPersistenceTaskC. It then sends a VERIFY notification for the trade, but only if this
 * instance was built with the send flag and the position service configuration enables both JMS
 * notifications and post-commit sending. Any exception is logged with the trade, and the incoming
 * message is returned unchanged.
 */
package com.galtaren.finance.positions;

import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean;
import com.galtaren.finance.positions.handlers.SendRemoteNotificationsHandlerC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeWorkflowObjectC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;

public class GenerateNetPositionFromCptyTradeCommitHandlerC implements MessageHandler {
    protected static Log log = LogFactory.getLog(GenerateNetPositionFromCptyTradeCommitHandlerC.class);
    TradeWorkflowObjectC obj;
  private boolean sendJMSMessage =false;
  /**
   * Fetched once when the class loads and shared by every instance; its flags are read again on
   * each handle call.
   */
  private static PositionServiceConfigurationMBean positionServiceMBean =PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean();

    public GenerateNetPositionFromCptyTradeCommitHandlerC(TradeWorkflowObjectC obj,boolean sendJMSMessageFlag) {
        this.obj=obj;this.sendJMSMessage=sendJMSMessageFlag;

    }

    public Message handle(Message message) {
        try {
            // An exception from this call skips the notification step below.
            NetPositionPersistenceTaskC.addCptyTrade(obj);

          if(sendJMSMessage  && positionServiceMBean.isSendJMSNotifications() && positionServiceMBean.isPostCommitJMSSendEnabled()){
            Trade trd=obj.getTrd();
            if(trd!=null) {
              SendRemoteNotificationsHandlerC.sendNotification(trd,"VERIFY");
            } else {
              log.info ("GenerateNetPositionFromCptyTradeCommitHandlerC.handle : trade is null. message="+ message);
            }
          }
        } catch (Exception e) {
            log.error("GenerateNetPositionFromCptyTradeCommitHandlerC.handle : " + this +", trade is "+obj.getTrd(),e);
        }
        return message;
    }
}
