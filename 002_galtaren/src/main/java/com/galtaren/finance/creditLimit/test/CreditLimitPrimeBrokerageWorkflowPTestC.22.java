package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditUtilC;

import org.eclipse.persistence.sessions.UnitOfWork;

/*
 * Prime brokerage workflow helpers that switch the prime brokerage credit
 * flag on the taker and maker trading parties, each in its own unit of work.
 */
public class CreditLimitPrimeBrokerageWorkflowPTestC
    extends CreditLimitServicePTestC {

  protected void setupTakerPBOnly() {

    // Skips the write when prime brokerage credit already resolves only on the taker side, so
    // repeated setup calls do not open and commit a unit of work.
    if ((CreditUtilC.getCreditPrimeBrokerTradingparty(takerTpForMaker) != null)
        && (CreditUtilC.getCreditPrimeBrokerTradingparty(makerTpForTaker) == null)) {
      return;
    }

    UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
    // TradingPartyC is read-only in this session; without removing it, changes to the registered
    // clones would not be committed.
    uow.removeReadOnlyClass(TradingPartyC.class);

    // Changes must go to the unit-of-work clone returned by registerObject; setting the flag on
    // takerTpForMaker itself would not be written by commit.
    TradingParty takerTpForMakerCopy = (TradingParty) uow
        .registerObject(takerTpForMaker);
    takerTpForMakerCopy.setPrimeBrokerageCreditUsed(true);

    TradingParty makerTpForTakerCopy = (TradingParty) uow
        .registerObject(makerTpForTaker);
    makerTpForTakerCopy.setPrimeBrokerageCreditUsed(false);

    // Both flags are committed together, so the taker-only state is never stored half-applied.
    uow.commit();
  }

  protected void setupMakerPBOnly() {

    // Mirror of the taker-only check: returns when prime brokerage credit resolves only on the
    // maker side.
    if ((CreditUtilC.getCreditPrimeBrokerTradingparty(takerTpForMaker) == null)
        && (CreditUtilC.getCreditPrimeBrokerTradingparty(makerTpForTaker) != null)) {
      return;
    }

    UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
    uow.removeReadOnlyClass(TradingPartyC.class);

    TradingParty takerTpForMakerCopy = (TradingParty) uow
        .registerObject(takerTpForMaker);
    takerTpForMakerCopy.setPrimeBrokerageCreditUsed(false);

    TradingParty makerTpForTakerCopy = (TradingParty) uow
        .registerObject(makerTpForTaker);
    makerTpForTakerCopy.setPrimeBrokerageCreditUsed(true);

    uow.commit();
  }

  protected void disableBothPBs() {

    // Returns when neither party resolves a prime brokerage trading party, since both flags would
    // already be off.
    if ((CreditUtilC.getCreditPrimeBrokerTradingparty(takerTpForMaker) == null)
        && (CreditUtilC.getCreditPrimeBrokerTradingparty(makerTpForTaker) == null)) {
      return;
    }

    UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
    uow.removeReadOnlyClass(TradingPartyC.class);

    TradingParty takerTpForMakerCopy = (TradingParty) uow
        .registerObject(takerTpForMaker);
    takerTpForMakerCopy.setPrimeBrokerageCreditUsed(false);

    TradingParty makerTpForTakerCopy = (TradingParty) uow
        .registerObject(makerTpForTaker);
    makerTpForTakerCopy.setPrimeBrokerageCreditUsed(false);

    uow.commit();
  }
}
