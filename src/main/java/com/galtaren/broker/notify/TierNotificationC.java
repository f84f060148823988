package com.galtaren.broker.notify;

import com.galtaren.broker.model.Tier;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Publishes tier changes to every instance through the transaction's remote functors and relays
 * each committed change to the observers registered locally.
 */
public class TierNotificationC implements RemoteTransactionNotification, TierNotification {
  protected Log log = LogFactory.getLog(getClass());

  private enum Event { ADD, REMOVE, UPDATE };

  // Observers notified of tier changes.
  private static final CopyOnWriteArrayList<TierObserver> observers =
    new CopyOnWriteArrayList<TierObserver>();

  /**
   * @see com.galtaren.broker.notify.TierNotification#addObserver
   */
  public boolean addObserver(TierObserver observer) {
    boolean isAdded = false;
    if (observer != null) {
      // Null observers are rejected and addIfAbsent prevents duplicates, so each observer is
      // notified at most once.
      isAdded = observers.addIfAbsent(observer);
    }

    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(100);
      sb.append(this).append(".addObserver ");
      sb.append("{ isAdded = ").append(isAdded);
      sb.append(", observer = ").append(observer);
      sb.append(", observers = ").append(observers);
      sb.append(" }");
      log.debug(sb.toString());
    }

    return isAdded;
  }

  /**
   * @see com.galtaren.broker.notify.TierNotification#removeObserver
   */
  public boolean removeObserver(TierObserver observer) {
    boolean isRemoved = false;
    if (observer != null) {
      // Removes by equals(), so an equal instance removes the registered one.
      isRemoved = observers.remove(observer);
    }

    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(100);
      sb.append(this).append(".removeObserver ");
      sb.append("{ isRemoved = ").append(isRemoved);
      sb.append(", observer = ").append(observer);
      sb.append(", observers = ").append(observers);
      sb.append(" }");
      log.debug(sb.toString());
    }

    return isRemoved;
  }

  /**
   * @see com.galtaren.broker.notify.TierObserver#addTier
   */
  public void addTier(Tier tier) {
    // Only the object id is sent; the receiving instance loads the tier again.
    notifyRemote(tier.getObjectId(), Event.ADD);
  }

  /**
   * @see com.galtaren.broker.notify.TierObserver#removeTier
   */
  public void removeTier(long id) {
    notifyRemote(id, Event.REMOVE);
  }

  /**
   * @see com.galtaren.broker.notify.TierObserver#updateTier
   */
  public void updateTier(Tier tier) {
    notifyRemote(tier.getObjectId(), Event.UPDATE);
  }

  /**
   * Notifies remote tier observers of a change to a tier.
   *
   * @param id       The tier id.
   * @param event    The type of change.
   */
  private void notifyRemote(long id, Event event) {
    // Create remote functor properties.
    HashMap<String, String> props = new HashMap<String, String>(2);
    // Keys are the Tier and nested Event class names, which onCommit reads back; renaming either
    // changes both sides.
    props.put(Tier.class.getName(), String.valueOf(id));
    props.put(Event.class.getName(), event.name());

    // Register with session manager to notify all instances.
    String functor = getClass().getName();
    IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
    // The functor name is this class's name, so onCommit runs in this same class after the
    // transaction commits.
    tx.addRemoteFunctor(functor, props);

    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(32);
      sb.append(this).append(".onUpdate ");
      sb.append("{ id = ").append(id);
      sb.append(", event = ").append(event);
      sb.append(", props = ").append(props);
      sb.append(", functor = ").append(functor);
      sb.append(", tx = ").append(tx);
      sb.append(" }");
      log.debug(sb.toString());
    }
  }

  /**
   * Notifies local tier observers of changes to a tier on commit.
   *
   * @param props Remote functor properties.
   */
  @SuppressWarnings("unchecked")
  public void onCommit(HashMap props) {
    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(32);
      sb.append(this).append(".onCommit: ").append(props);
      log.debug(sb.toString());
    }

    String eventName = (String)props.get(Event.class.getName());
    // A missing or unknown event name throws out of onCommit before the try, and no observer is
    // called.
    Event event = Event.valueOf(eventName);

    String idString = (String)props.get(Tier.class.getName());
    // A missing or non-numeric id throws NumberFormatException here, outside the try.
    long id = Long.valueOf(idString);
    try {
      switch (event) {
      case ADD:
        notifyAdd(id);
        break;
      case REMOVE:
        notifyRemove(id);
        break;
      case UPDATE:
        notifyUpdate(id);
        break;
      default:
        log.error("Unexpected event" + event);
        break;
      }
    } catch (IdcNoSuchObjectException e) {
      log.error("Unable to find tier " + id, e);
    }
  }

  /**
   * Notifies observers of a new tier.
   *
   * @param id       The tier id.
   */
  private void notifyAdd(long id) throws IdcNoSuchObjectException {
    // Loaded once; every observer receives the same tier instance.
    Tier tier = findTier(id);

    // Notify all interested observers in turn.
    for (TierObserver observer : observers) {
      try {
        debug(Event.ADD, id, tier, observer);
        observer.addTier(tier);
      } catch (Exception e) {
        info(Event.ADD, id, tier, observer, e);
      }
    }
  }

  /**
   * Notifies observers of a removed tier.
   *
   * @param id       The tier id.
   */
  private void notifyRemove(long id) {
    // Notify all interested observers in turn.
    for (TierObserver observer : observers) {
      try {
        // REMOVE passes only the id, because the tier may no longer be found.
        debug(Event.REMOVE, id, null, observer);
        observer.removeTier(id);
      } catch (Exception e) {
        info(Event.REMOVE, id, null, observer, e);
      }
    }
  }

  /**
   * Notifies observers of a change to a tier.
   *
   * @param id       The tier id.
   */
  private void notifyUpdate(long id) throws IdcNoSuchObjectException {
    Tier tier = findTier(id);

    // Notify all interested observers in turn.
    for (TierObserver observer : observers) {
      try {
        debug(Event.UPDATE, id, tier, observer);
        observer.updateTier(tier);
      } catch (Exception e) {
        info(Event.UPDATE, id, tier, observer, e);
      }
    }
  }

  /**
   * Find a tier by object id.
   *
   * @param id The object id.
   * @return   The tier.
   * @throws IdcNoSuchObjectException
   */
  private Tier findTier(long id) throws IdcNoSuchObjectException {
    return (Tier)QueryFactory.getQueryService().find(Tier.class, id);
  }

  private void debug(Event event, long id, Tier tier, TierObserver observer) {
    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(100);
      sb.append(this);
      sb.append("{ event = ").append(event);
      sb.append(", id = ").append(id);
      sb.append(", tier = ").append(tier);
      sb.append(", observer = ").append(observer);
      sb.append(" }");
      log.debug(sb.toString());
    }
  }

  /**
   * Always builds and logs the message; there is no level check.
   */
  private void info(Event event, long id, Tier tier, TierObserver observer, Throwable th) {
    StringBuilder sb = new StringBuilder(100);
    sb.append(this);
    sb.append("{ event = ").append(event);
    sb.append(", id = ").append(id);
    sb.append(", tier = ").append(tier);
    sb.append(", observer = ").append(observer);
    sb.append(" }");
    log.info(sb.toString(), th);
  }
}
