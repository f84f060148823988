package com.galtaren.finance.trade;

import com.galtaren.persistence.NamedEntityC;

/**
 * Default implementation of TradeStatus, a possible status for a Trade.
 */
public class TradeStatusC extends NamedEntityC implements TradeStatus {

}
