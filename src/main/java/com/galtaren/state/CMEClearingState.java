/*
 * ACTIVE or INACTIVE flag for CME clearing, stored by StateHolder.
 */
package com.galtaren.state;

public enum CMEClearingState
{
  ACTIVE,INACTIVE;
}
