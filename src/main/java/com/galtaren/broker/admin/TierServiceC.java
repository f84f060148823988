/*
 * Administers the Tiers of a Configuration: it adds and removes tiers and changes a tier's bid
 * limit, offer limit, minimum spread and spread bias. Every change runs inside a transaction from
 * the AdminFactory's TransactionService. Objects are swapped for their registered objects,
 * changed, announced to the remote NotificationObserver, and the transaction is committed, or
 * released in the catch block. Setters first check the argument and skip the transaction when the
 * value is unchanged, using isSame for the nullable limits. addTier and removeTier report failure
 * through a null or false result, while the two limit setters rethrow as IllegalStateException.
 */
package com.galtaren.broker.admin;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.ModelFactory;
import com.galtaren.broker.model.SpreadBias;
import com.galtaren.broker.model.Tier;
import com.galtaren.broker.notify.NotificationFactory;
import com.galtaren.broker.notify.NotificationObserver;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNullArgumentException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcTransaction;

import java.util.Collection;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The {@code TierServiceC} class is the service layer for operations related to a {@linkplain Tier}.
 *
 */
public class TierServiceC implements TierService {

    /** The log. */
    protected Log log = LogFactory.getLog(getClass());

    @Override
    public SpreadBias[] getSpreadBiases () {
        // Returns each SpreadBias constant in declaration order, as a new array on each call.
        return SpreadBias.values();
    }

    /**
     * Checks if the given values are the same.
     * @param d1 The value to check for sameness.
     * @param d2 The other value to check for sameness.
     * @return True if both are null or equal.
     */
    private boolean isSame(Double d1, Double d2) {
        // Null-safe equality. (null, null) gives true; (2.5, 2.5) gives true through equals;
        // (null, 2.5) and (2.5, null) give false, the second because equals(null) is false.
        return (d1 == null && d2 == null) || (d1 != null && d1.equals(d2));
    }

	@Override
	public Tier addTier(Configuration config) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addTier ");
			s.append("{ config = ").append(config);
			s.append('}');
			log.debug(s.toString());
		}

		// There is no argument check: a null config fails at getRegisteredObject inside the try,
		// lands in the catch, and the method returns null.
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		// Holds the tier handed back to the caller; it is reset to null in the catch, so a failed
		// add always returns null.
		Tier cacheTier = null;		
		try {
			// The new tier is created first, and then its registered object is given the sort
			// order and put into the configuration. The method returns this first object, not the
			// registered one.
			cacheTier = ModelFactory.getInstance().newTier();
			Tier cloneTier = (Tier) cacheTier.getRegisteredObject();
			config = (Configuration) config.getRegisteredObject();
			Collection<Tier> tiers = config.getTiers();
			// The sort order is the current tier count. For example, a configuration holding 3
			// tiers gives the new tier sort order 3.
			int size = tiers.size();
			cloneTier.setSortOrder(size);
			tiers.add(cloneTier);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			// The add is announced before commit, so a failure in the notification or in commit is
			// caught below.
			remote.notifyAdd(cloneTier);
			txService.commit(tx);
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addTier ");
			s.append("{ config = ").append(config);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
			cacheTier = null;
		}
		
		return cacheTier;
	}

	@Override
	public boolean removeTier(Tier tier) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".removeTier ");
			s.append("{ tier = ").append(tier);
			s.append('}');
			log.debug(s.toString());
		}

		boolean isRemoved = false;
		// A null tier throws instead of returning false, unlike failures that happen inside the
		// transaction.
		if (tier == null) {
			throw new IdcNullArgumentException(Tier.class);
		}

		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		try {
			// The deletion is registered with the current transaction's UnitOfWork using the tier
			// as passed in. This happens before the tier variable is replaced with its registered
			// object below.
			UnitOfWork uow = txService.get().getUOW();
			uow.deleteObject(tier);
			// The configuration is read from the registered tier and is then itself swapped for
			// its registered object, so the removal below happens on the registered configuration.
			tier = (Tier) tier.getRegisteredObject();
			Configuration config = tier.getConfiguration();
			config = (Configuration) config.getRegisteredObject();
			Collection<Tier> tiers = config.getTiers();
			// The result is true only if the collection held the registered tier; the notification
			// and commit still run when it is false.
			isRemoved = tiers.remove(tier);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			// The remove notification carries only the class and the object id, not the tier
			// itself.
			remote.notifyRemove(tier.getClass(), tier.getObjectId());
			txService.commit(tx);
		} catch (Exception e) {
			log.error(this + ".removeTier: " + tier, e);
			txService.release(tx);
			isRemoved = false;
		}
		
		return isRemoved;
	}

    @Override
    public void setBidLimit (Tier tier, Double amount) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setBidLimit ");
            s.append("{ tier = ").append(tier);
            s.append(", old amount = ").append(tier.getBidLimit());
            s.append(", new amount = ").append(amount);
            s.append('}');
            log.debug(s.toString());
        }

        // Null passes and is stored when it differs from the current limit. Zero and negatives are
        // refused, so 0.0 or -100.0 throw before any transaction starts.
        if ((amount != null) && (amount <= 0)) {
            throw new IdcIllegalArgumentException("Invalid bid limit " + amount + " for tier " + tier);
        }

        // isSame keeps null-to-null or equal values from opening a transaction; a change from null
        // to 1e6, or from 1e6 to null, counts as a change.
        if (!isSame(amount, tier.getBidLimit())) {
        	TransactionService txService = AdminFactory.getInstance().getTransactionService();
        	IdcTransaction tx = txService.start();
        	try {
        		tier = (Tier) tier.getRegisteredObject();
        		tier.setBidLimit(amount);
        		NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
        		remote.notifyUpdate(tier);
        		txService.commit(tx);
        	} catch (Exception e) {
        		StringBuilder s = new StringBuilder(200);
        		s.append(this).append(".setBidLimit ");
        		s.append("{ tier = ").append(tier);
        		s.append(", amount = ").append(amount);
        		s.append('}');
        		log.error(s.toString(), e);
        		txService.release(tx);
        		// Rethrown as IllegalStateException after the release, so the caller sees the
        		// failure.
        		throw new IllegalStateException(s.toString(), e);
        	}            
        }
    }

    @Override
    public void setOfferLimit (Tier tier, Double amount) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setOfferLimit ");
            s.append("{ tier = ").append(tier);
            s.append(", old amount = ").append(tier.getOfferLimit());
            s.append(", new amount = ").append(amount);
            s.append('}');
            log.debug(s.toString());
        }

        // Same rule as the bid limit: null is accepted, and values at or below zero are refused.
        if ((amount != null) && (amount <= 0)) {
            throw new IdcIllegalArgumentException("Invalid offer limit " + amount + " for tier " + tier);
        }

        if (!isSame(amount, tier.getOfferLimit())) {
        	TransactionService txService = AdminFactory.getInstance().getTransactionService();
        	IdcTransaction tx = txService.start();
        	try {
        		tier = (Tier) tier.getRegisteredObject();
        		tier.setOfferLimit(amount);
        		NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
        		remote.notifyUpdate(tier);
        		txService.commit(tx);
        	} catch (Exception e) {
        		StringBuilder s = new StringBuilder(200);
        		s.append(this).append(".setOfferLimit ");
        		s.append("{ tier = ").append(tier);
        		s.append(", amount = ").append(amount);
        		s.append('}');
        		log.error(s.toString(), e);
        		txService.release(tx);
        		throw new IllegalStateException(s.toString(), e);
        	}            
        }
    }

    @Override
    public void setSpreadMinimum (Tier tier, double spread) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setSpreadMinimum ");
            s.append("{ tier = ").append(tier);
            s.append(", old spread = ").append(tier.getSpreadMinimum());
            s.append(", new spread = ").append(spread);
            s.append('}');
            log.debug(s.toString());
        }

        // Zero is accepted as a minimum; only negatives such as -0.0001 are refused.
        if (spread < 0) {
            throw new IdcIllegalArgumentException("Invalid spread minimum " + spread + " for tier " + tier);
        }

        if (spread != tier.getSpreadMinimum()) {
        	TransactionService txService = AdminFactory.getInstance().getTransactionService();
        	IdcTransaction tx = txService.start();
        	try {
        		tier = (Tier) tier.getRegisteredObject();
        		tier.setSpreadMinimum(spread);
        		NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
        		remote.notifyUpdate(tier);
        		txService.commit(tx);
        	} catch (Exception e) {
        		// The failure is logged and the transaction released; nothing is rethrown, so the
        		// method returns normally.
        		StringBuilder s = new StringBuilder(200);
        		s.append(this).append(".setSpreadMinimum ");
        		s.append("{ tier = ").append(tier);
        		s.append(", spread = ").append(spread);
        		s.append('}');
        		log.error(s.toString(), e);
        		txService.release(tx);
        	}  
        }
    }

    @Override
    public void setSpreadBias (Tier tier, SpreadBias bias) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".setSpreadBias ");
            s.append("{ tier = ").append(tier);
            s.append(", old bias = ").append(tier.getSpreadBias());
            s.append(", new bias = ").append(bias);
            s.append('}');
            log.debug(s.toString());
        }

        // Null is refused with IdcNullArgumentException, which lets bias.equals below run without
        // a null check.
        if (bias == null) {
            throw new IdcNullArgumentException(SpreadBias.class);
        }

        // Because equals is called on the new bias, a tier whose current bias is null still counts
        // as changed.
        if (!bias.equals(tier.getSpreadBias())) {
        	TransactionService txService = AdminFactory.getInstance().getTransactionService();
        	IdcTransaction tx = txService.start();
        	try {
        		tier = (Tier) tier.getRegisteredObject();
        		tier.setSpreadBias(bias);
        		NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
        		remote.notifyUpdate(tier);
        		txService.commit(tx);
        	} catch (Exception e) {
        		// As in setSpreadMinimum, the catch logs and releases the transaction without
        		// rethrowing.
        		StringBuilder s = new StringBuilder(200);
        		s.append(this).append(".setSpreadBias ");
        		s.append("{ tier = ").append(tier);
        		s.append(", bias = ").append(bias);
        		s.append('}');
        		log.error(s.toString(), e);
        		txService.release(tx);
        	}  
        }
    }
}
