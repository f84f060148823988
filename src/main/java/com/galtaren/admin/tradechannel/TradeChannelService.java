/*
 * Declares the trade channel service: create, upsert and lookup by channel name. It also defines
 * the audit component tag and the actions CREATE, SET and DELETE, whose names go into audit
 * events.
 */
package com.galtaren.admin.tradechannel;

import com.galtaren.finance.trade.TradeChannel;
import com.galtaren.finance.trade.TradeChannelC;

public interface TradeChannelService
{
    public static String AUDIT_COMPONENT = "TRADECHANNEL";
    public enum Action {
        CREATE(0),
        SET(1),
        DELETE(2);

        private int code;

        Action(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    };
    
    public void create(TradeChannel tc);
    public void set(TradeChannel tc);
    public TradeChannelC get(String channel);
}
