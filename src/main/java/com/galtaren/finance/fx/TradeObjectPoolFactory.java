/*
 * Keeps one shared pool of FXSingleLeg objects. Callers borrow with getFXSingleLeg and hand
 * objects back with returnFXSingleLeg, which blanks the trade fields, its payment fields and the
 * workflow map before the object goes back into the pool. New objects are made by the inner
 * factory as FXSingleLegC instances, and a metrics reporter registered in the constructor exposes
 * the pool's size.
 */
package com.galtaren.finance.fx;

import com.galtaren.pipeline.metrics.Metrics;
import com.galtaren.pipeline.metrics.MetricsManager;
import com.galtaren.pool.ArrayListObjectPool;
import com.galtaren.pool.PoolFactory;

public class TradeObjectPoolFactory {

  /**
   * This field is declared before instance, so the static initializer has already set it to 10
   * when the singleton's pool is built; placed below instance, the pool would be built with 0.
   */
  private static int DEFAULT_POOL_SIZE = 10;

  private ArrayListObjectPool<FXSingleLeg> fxSingleLegPool = new ArrayListObjectPool<FXSingleLeg>(
      new FXSingleLegFactory(),
      DEFAULT_POOL_SIZE);
  private static TradeObjectPoolFactory instance = new TradeObjectPoolFactory();

  private TradeObjectPoolFactory() {
    TradeObjectPoolMetrics topm = new TradeObjectPoolMetrics();
    MetricsManager.instance().register(topm);
  }

  public static TradeObjectPoolFactory getInstance() {
    return instance;
  }

  public FXSingleLeg getFXSingleLeg() {
    FXSingleLeg fxSingleLeg = fxSingleLegPool.syncBorrowObject();
    return fxSingleLeg;
  }

  public void returnFXSingleLeg(FXSingleLeg trade) {
    // Clear the trade's state before it goes back to the pool
    trade.setNamespace(null);
    trade.setCounterpartyA(null);
    trade.setTransactionID(null);
    trade.setCounterpartyB(null);
    FXLeg fxLeg = trade.getFXLeg();
    FXPaymentParameters fxPayment = fxLeg.getFXPayment();
    fxPayment.setValueDate(null);
    fxPayment.setCurrency1(null);
    fxPayment.setCurrency2(null);
    fxPayment.setFXRate(null);
    fxPayment.setCurrency1Amount(0.0);
    fxPayment.setCurrency2Amount(0.0);
    trade.setTradeDate(null);
    trade.setWorkflowStateMap(null);
    // recycle in FXSingleLegFactory does nothing, so the reset above is what clears a pooled leg
    // before its next borrower gets it.
    fxSingleLegPool.syncReturnObject(trade);
  }

  private class TradeObjectPoolMetrics implements Metrics {
    @Override
    public StringBuilder report() {
      StringBuilder sb = new StringBuilder("TOP: ");
      // Produces a line such as TOP: T[n], with n taken from the pool's getSize().
      sb.append("T[").append(fxSingleLegPool.getSize()).append("]");
      return sb;
    }
  }

  private class FXSingleLegFactory implements PoolFactory<FXSingleLeg> {

    @Override
    public FXSingleLeg make() {
      return new FXSingleLegC();
    }

    @Override
    public void recycle(FXSingleLeg pooled) {
    }
  }
}
