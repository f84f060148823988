/*
 * Entity that exposes the position it refers to.
 */
package com.galtaren.finance.positions;

import com.galtaren.persistence.Entity;

public interface TradePosition extends Entity
{
  public Position getPosition();
}
