package com.galtaren.finance.settlement;

/**
 * A named group of settlement instructions that are relevant for a
 * counterparty.
 */
public interface SettlementInstructionsGroup extends NamedSettlementsEntity {
}
