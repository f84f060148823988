package com.galtaren.broker.model;

/**
 * Exposes both pre and post spread lookups, plus a view of either as a SpreadSimple.
 */
public interface SpreadComposite extends SpreadSimple, SpreadPost {
    /**
    * @param isPre boolean true for getting the spreadsimple for
    * pre spread, false for getting post spread
    */
    SpreadSimple getSpreadSimple(boolean isPre);
}
