package com.galtaren.broker.notify;

import com.galtaren.broker.model.Product;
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
 * Publishes product changes to every instance through the transaction's remote functors and relays
 * each committed change to the observers registered locally.
 */
public class ProductNotificationC implements RemoteTransactionNotification, ProductNotification {
  protected Log log = LogFactory.getLog(getClass());

  private enum Event { ADD, REMOVE, UPDATE };

  // Observers notified of product changes.
  private static final CopyOnWriteArrayList<ProductObserver> observers =
    new CopyOnWriteArrayList<ProductObserver>();

  /**
   * @see com.galtaren.broker.notify.ProductNotification#addObserver
   */
  public boolean addObserver(ProductObserver observer) {
    // A null observer is never stored, so addObserver(null) returns false.
    boolean isAdded = false;
    if (observer != null) {
      // addIfAbsent keeps the static list free of duplicates, so a second add of an equal observer
      // returns false and it is still notified only once.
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
   * @see com.galtaren.broker.notify.ProductNotification#removeObserver
   */
  public boolean removeObserver(ProductObserver observer) {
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
   * @see com.galtaren.broker.notify.ProductObserver#addProduct
   */
  public void addProduct(Product product) {
    // Only the object id is sent; the receiving instance loads the product again from the query
    // service.
    notifyRemote(product.getObjectId(), Event.ADD);
  }

  /**
   * @see com.galtaren.broker.notify.ProductObserver#removeProduct
   */
  public void removeProduct(long id) {
    notifyRemote(id, Event.REMOVE);
  }

  /**
   * @see com.galtaren.broker.notify.ProductObserver#updateProduct
   */
  public void updateProduct(Product product) {
    notifyRemote(product.getObjectId(), Event.UPDATE);
  }

  /**
   * Notifies remote product observers of a change to a product.
   *
   * @param id       The product id.
   * @param event    The type of change.
   */
  private void notifyRemote(long id, Event event) {
    // Create remote functor properties.
    HashMap<String, String> props = new HashMap<String, String>(2);
    // Both keys are class names, and onCommit reads them back the same way; renaming Product or
    // the nested Event enum changes the keys on both sides.
    props.put(Product.class.getName(), String.valueOf(id));
    // event.name() must match a constant of Event on the receiving side, or Event.valueOf throws
    // there.
    props.put(Event.class.getName(), event.name());

    // Register with session manager to notify all instances.
    String functor = getClass().getName();
    // The functor is attached to the current transaction, so observers hear of the change only
    // when that transaction commits.
    IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
    // The functor name is this class's name, so onCommit runs in an instance of this same class.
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
   * Notifies local product observers of changes to a product on commit.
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
    // A missing or unknown event name throws out of onCommit before the try, so no observer is
    // called.
    Event event = Event.valueOf(eventName);

    String idString = (String)props.get(Product.class.getName());
    // A missing or non-numeric id throws NumberFormatException here, also outside the try.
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
      log.error("Unable to find product " + id, e);
    }
  }

  /**
   * Notifies observers of a new product.
   *
   * @param id       The product id.
   */
  private void notifyAdd(long id) throws IdcNoSuchObjectException {
    // The product is loaded once and the same instance goes to every observer.
    Product product = findProduct(id);

    // Notify all interested observers in turn.
    for (ProductObserver observer : observers) {
      try {
        debug(Event.ADD, id, product, observer);
        observer.addProduct(product);
      } catch (Exception e) {
        info(Event.ADD, id, product, observer, e);
      }
    }
  }

  /**
   * Notifies observers of a removed product.
   *
   * @param id       The product id.
   */
  private void notifyRemove(long id) {
    // Notify all interested observers in turn.
    for (ProductObserver observer : observers) {
      try {
        // REMOVE carries no product, because the removed object may no longer be found.
        debug(Event.REMOVE, id, null, observer);
        observer.removeProduct(id);
      } catch (Exception e) {
        info(Event.REMOVE, id, null, observer, e);
      }
    }
  }

  /**
   * Notifies observers of a change to a product.
   *
   * @param id       The product id.
   */
  private void notifyUpdate(long id) throws IdcNoSuchObjectException {
    Product product = findProduct(id);

    // Notify all interested observers in turn.
    for (ProductObserver observer : observers) {
      try {
        debug(Event.UPDATE, id, product, observer);
        observer.updateProduct(product);
      } catch (Exception e) {
        info(Event.UPDATE, id, product, observer, e);
      }
    }
  }

  /**
   * Find a product by object id.
   *
   * @param id The object id.
   * @return   The product.
   * @throws IdcNoSuchObjectException
   */
  private Product findProduct(long id) throws IdcNoSuchObjectException {
    return (Product)QueryFactory.getQueryService().find(Product.class, id);
  }

  private void debug(Event event, long id, Product product, ProductObserver observer) {
    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(100);
      sb.append(this);
      sb.append("{ event = ").append(event);
      sb.append(", id = ").append(id);
      sb.append(", product = ").append(product);
      sb.append(", observer = ").append(observer);
      sb.append(" }");
      log.debug(sb.toString());
    }
  }

  /**
   * Logs at info level without an isInfoEnabled check, so the message is always built.
   */
  private void info(Event event, long id, Product product, ProductObserver observer, Throwable th) {
    StringBuilder sb = new StringBuilder(100);
    sb.append(this);
    sb.append("{ event = ").append(event);
    sb.append(", id = ").append(id);
    sb.append(", product = ").append(product);
    sb.append(", observer = ").append(observer);
    sb.append(" }");
    log.info(sb.toString(), th);
  }
}
