package com.galtaren.finance.trade;

import com.galtaren.persistence.NamedEntity;

/**
 * TradeStatus subclasses that extend this interface are lists of possible
 * statuses for a Trade.
 */
public interface TradeStatus extends NamedEntity {

}
