/*
 * Administers the settings of a Spread: it lists the SpreadType and CalculationBasis constants to
 * choose from, and changes one setting at a time on a given Spread. Each setter runs the same
 * steps in order. It logs the old and new value at debug level and rejects a null value. When the
 * value differs it opens a transaction from the AdminFactory's TransactionService, changes the
 * spread's registered object, sends a remote update notification and commits. On any exception the
 * transaction is released and the error is rethrown as a RuntimeException carrying the logged
 * message; the logger is the only state kept.
 */
package com.galtaren.broker.admin;

import com.galtaren.broker.model.CalculationBasis;
import com.galtaren.broker.model.Spread;
import com.galtaren.broker.model.SpreadType;
import com.galtaren.broker.notify.NotificationFactory;
import com.galtaren.broker.notify.NotificationObserver;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcTransaction;

/**
 * The {@code SpreadServiceC} class is a concrete implementation of {@linkplain SpreadService}.
 */
public class SpreadServiceC implements SpreadService {

    /** The log. */
    protected Log log = LogFactory.getLog(getClass());

    @Override
    public SpreadType[] getSpreadTypes () {
        // Returns every SpreadType constant in declaration order; Enum.values() builds a new array
        // on each call, so a caller may change the returned array without affecting later calls.
        return SpreadType.values();
    }

    @Override
    public CalculationBasis[] getCalculationBasis () {
        // Returns every CalculationBasis constant; like getSpreadTypes, a fresh array each call.
        return CalculationBasis.values();
    }

    @Override
    public void setType (Spread spread, SpreadType type) {
        // The message is built only when debug is enabled, so the StringBuilder work is skipped
        // otherwise; it reads spread.getType(), so it runs before the type is checked for null.
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setType ");
            s.append("{ Spread = ").append(spread);
            s.append(", old type = ").append(spread.getType());
            s.append(", new type = ").append(type);
            s.append('}');
            log.debug(s.toString());
        }

        // A null type is rejected before any transaction is started, so this path has nothing to
        // release; the message then reads "Invalid type null for spread ...".
        if (type == null) {
            throw new IdcIllegalArgumentException("Invalid type " + type + " for spread " + spread);
        }

        // SpreadType is an enum, so identity comparison is value comparison; setting the type a
        // spread already has opens no transaction and sends no notification.
        if (type != spread.getType()) {
            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            // Started before the spread is looked up, so the lookup, the change and the
            // notification all happen while it is open; every path after this either commits it or
            // releases it.
            IdcTransaction tx = txService.start();
            try {
                // Reassigning the parameter means the change, the notification and the error
                // message below all use the object returned by getRegisteredObject.
                spread = (Spread) spread.getRegisteredObject();
				spread.setType(type);
                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                // The notification is sent before commit, so a failure in either one ends in the
                // same catch block.
                remote.notifyUpdate(spread);
                txService.commit(tx);
            } catch (Exception e) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setType ");
                s.append("{ spread = ").append(spread);
                s.append(", type = ").append(type);
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
                throw new RuntimeException(s.toString(), e);
            }
        }
    }

    @Override
    public void setCalculationBasis (Spread spread, CalculationBasis calculationBasis) {

        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setCalculationBasis ");
            s.append("{ Spread = ").append(spread);
            s.append(", old calculationBasis = ").append(spread.getCalculationBasis());
            s.append(", new calculationBasis = ").append(calculationBasis);
            s.append('}');
            log.debug(s.toString());
        }

        // Same rule as setType: null is refused before a transaction starts, and the error text
        // uses the word "type" for the basis.
        if (calculationBasis == null) {
            throw new IdcIllegalArgumentException("Invalid type " + calculationBasis + " for spread " + spread);
        }

        // CalculationBasis is an enum, so this identity check skips the transaction when the basis
        // is unchanged.
        if (calculationBasis != spread.getCalculationBasis()) {
            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction tx = txService.start();
            try {
                // As in setType, the basis is set on the registered object, and that object is
                // what gets notified and committed.
                spread = (Spread) spread.getRegisteredObject();
				spread.setCalculationBasis(calculationBasis);
                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                remote.notifyUpdate(spread);
                txService.commit(tx);
            } catch (Exception e) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setCalculationBasis ");
                s.append("{ spread = ").append(spread);
                s.append(", calculationBasis = ").append(calculationBasis);
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
                throw new RuntimeException(s.toString(), e);
            }
        }
    }

    @Override
    public void setBidSpread (Spread spread, Double bidSpread) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setBidSpread ");
            s.append("{ Spread = ").append(spread);
            s.append(", old spread = ").append(spread.getBidSpread());
            s.append(", new spread = ").append(bidSpread);
            s.append('}');
            log.debug(s.toString());
        }

        // Only null is refused here; zero and negative bid spreads pass through to the model
        // unchanged.
        if (bidSpread == null) {
            throw new IdcIllegalArgumentException("Invalid bid spread " + bidSpread + " for spread " + spread);
        }

        if (bidSpread != spread.getBidSpread()) {
            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction tx = txService.start();
            try {
                // The registered spread takes the new bid value; the same sequence of change,
                // notify and commit follows as in the other setters.
                spread = (Spread) spread.getRegisteredObject();
                spread.setBidSpread(bidSpread);
                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                remote.notifyUpdate(spread);
                txService.commit(tx);
            } catch (Exception e) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setBidSpread ");
                s.append("{ spread = ").append(spread);
                s.append(", bid spread = ").append(bidSpread);
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
                throw new RuntimeException(s.toString(), e);
            }
        }
    }

    @Override
    public void setOfferSpread (Spread spread, Double offerSpread) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setOfferSpread ");
            s.append("{ Spread = ").append(spread);
            s.append(", old spread = ").append(spread.getOfferSpread());
            s.append(", new spread = ").append(offerSpread);
            s.append('}');
            log.debug(s.toString());
        }

        // Only null is refused; no range is enforced on the offer spread by this method.
        if (offerSpread == null) {
            throw new IdcIllegalArgumentException("Invalid offer spread " + offerSpread + " for spread " + spread);
        }

        if (offerSpread != spread.getOfferSpread()) {
            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction tx = txService.start();
            try {
                spread = (Spread) spread.getRegisteredObject();
                spread.setOfferSpread(offerSpread);
                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                remote.notifyUpdate(spread);
                txService.commit(tx);
            } catch (Exception e) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setOfferSpread ");
                s.append("{ spread = ").append(spread);
                s.append(", offer spread = ").append(offerSpread);
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
                throw new RuntimeException(s.toString(), e);
            }
        }
    }

    @Override
    public void setMidSpread (Spread spread, Double midSpread) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setMidSpread ");
            s.append("{ Spread = ").append(spread);
            s.append(", old spread = ").append(spread.getMidSpread());
            s.append(", new spread = ").append(midSpread);
            s.append('}');
            log.debug(s.toString());
        }

        // Only null is refused; any other mid spread value passes to the registered spread.
        if (midSpread == null) {
            throw new IdcIllegalArgumentException("Invalid mid spread " + midSpread + " for spread " + spread);
        }

        if (midSpread != spread.getMidSpread()) {
            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction tx = txService.start();
            try {
                spread = (Spread) spread.getRegisteredObject();
                spread.setMidSpread(midSpread);
                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                remote.notifyUpdate(spread);
                txService.commit(tx);
            } catch (Exception e) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setMidSpread ");
                s.append("{ spread = ").append(spread);
                s.append(", mid spread = ").append(midSpread);
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
                throw new RuntimeException(s.toString(), e);
            }
        }
    }

    @Override
    public void setOneWaySpread (Spread spread, Double oneWaySpread) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setOneWaySpread ");
            s.append("{ Spread = ").append(spread);
            s.append(", old spread = ").append(spread.getOneWaySpread());
            s.append(", new spread = ").append(oneWaySpread);
            s.append('}');
            log.debug(s.toString());
        }

        // Only null is refused; the one-way value is otherwise passed through unchecked.
        if (oneWaySpread == null) {
            throw new IdcIllegalArgumentException("Invalid one-way spread " + oneWaySpread + " for spread " + spread);
        }

        if (oneWaySpread != spread.getOneWaySpread()) {
            TransactionService txService = AdminFactory.getInstance().getTransactionService();
            IdcTransaction tx = txService.start();
            try {
                spread = (Spread) spread.getRegisteredObject();
                spread.setOneWaySpread(oneWaySpread);
                NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
                remote.notifyUpdate(spread);
                txService.commit(tx);
            } catch (Exception e) {
                StringBuilder s = new StringBuilder(200);
                s.append(this).append(".setOneWaySpread ");
                s.append("{ spread = ").append(spread);
                s.append(", one-way spread = ").append(oneWaySpread);
                s.append('}');
                log.error(s.toString(), e);
                txService.release(tx);
                // The failure is surfaced to the caller, like every setter in this class, after
                // the transaction has been released.
                throw new RuntimeException(s.toString(), e);
            }
        }
    }
}
