/*
 * ACTIVE or INACTIVE flag for DTCC reporting, stored by StateHolder.
 */
package com.galtaren.state;

public enum DTCCReportingState
{
  ACTIVE,INACTIVE;
}
