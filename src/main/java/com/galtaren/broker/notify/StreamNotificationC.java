package com.galtaren.broker.notify;

import com.galtaren.broker.model.Stream;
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
 * Publishes stream changes to every instance through the transaction's remote functors and relays
 * each committed change to the observers registered locally.
 */
public class StreamNotificationC implements RemoteTransactionNotification, StreamNotification {
  protected Log log = LogFactory.getLog(getClass());

  private enum Event { ADD, REMOVE, UPDATE };

  // Observers notified of stream changes.
  private static final CopyOnWriteArrayList<StreamObserver> observers =
    new CopyOnWriteArrayList<StreamObserver>();

  /**
   * @see com.galtaren.broker.notify.StreamNotification#addObserver
   */
  public boolean addObserver(StreamObserver observer) {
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
   * @see com.galtaren.broker.notify.StreamNotification#removeObserver
   */
  public boolean removeObserver(StreamObserver observer) {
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
   * @see com.galtaren.broker.notify.StreamObserver#addStream
   */
  public void addStream(Stream stream) {
    // Only the object id is sent; the receiving instance loads the stream again.
    notifyRemote(stream.getObjectId(), Event.ADD);
  }

  /**
   * @see com.galtaren.broker.notify.StreamObserver#removeStream
   */
  public void removeStream(long id) {
    notifyRemote(id, Event.REMOVE);
  }

  /**
   * @see com.galtaren.broker.notify.StreamObserver#updateStream
   */
  public void updateStream(Stream stream) {
    notifyRemote(stream.getObjectId(), Event.UPDATE);
  }

  /**
   * Notifies remote stream observers of a change to a stream.
   *
   * @param id       The stream id.
   * @param event    The type of change.
   */
  private void notifyRemote(long id, Event event) {
    // Create remote functor properties.
    HashMap<String, String> props = new HashMap<String, String>(2);
    // Keys are the Stream and nested Event class names, which onCommit reads back; renaming either
    // changes both sides.
    props.put(Stream.class.getName(), String.valueOf(id));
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
   * Notifies local stream observers of changes to a stream on commit.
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

    String idString = (String)props.get(Stream.class.getName());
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
      log.error("Unable to find stream " + id, e);
    }
  }

  /**
   * Notifies observers of a new stream.
   *
   * @param id       The stream id.
   */
  private void notifyAdd(long id) throws IdcNoSuchObjectException {
    // Loaded once; every observer receives the same stream instance.
    Stream stream = findStream(id);

    // Notify all interested observers in turn.
    for (StreamObserver observer : observers) {
      try {
        debug(Event.ADD, id, stream, observer);
        observer.addStream(stream);
      } catch (Exception e) {
        info(Event.ADD, id, stream, observer, e);
      }
    }
  }

  /**
   * Notifies observers of a removed stream.
   *
   * @param id       The stream id.
   */
  private void notifyRemove(long id) {
    // Notify all interested observers in turn.
    for (StreamObserver observer : observers) {
      try {
        // REMOVE passes only the id, because the stream may no longer be found.
        debug(Event.REMOVE, id, null, observer);
        observer.removeStream(id);
      } catch (Exception e) {
        info(Event.REMOVE, id, null, observer, e);
      }
    }
  }

  /**
   * Notifies observers of a change to a stream.
   *
   * @param id       The stream id.
   */
  private void notifyUpdate(long id) throws IdcNoSuchObjectException {
    Stream stream = findStream(id);

    // Notify all interested observers in turn.
    for (StreamObserver observer : observers) {
      try {
        debug(Event.UPDATE, id, stream, observer);
        observer.updateStream(stream);
      } catch (Exception e) {
        info(Event.UPDATE, id, stream, observer, e);
      }
    }
  }

  /**
   * Find a stream by object id.
   *
   * @param id The object id.
   * @return   The stream.
   * @throws IdcNoSuchObjectException
   */
  private Stream findStream(long id) throws IdcNoSuchObjectException {
    return (Stream)QueryFactory.getQueryService().find(Stream.class, id);
  }

  private void debug(Event event, long id, Stream stream, StreamObserver observer) {
    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(100);
      sb.append(this);
      sb.append("{ event = ").append(event);
      sb.append(", id = ").append(id);
      sb.append(", stream = ").append(stream);
      sb.append(", observer = ").append(observer);
      sb.append(" }");
      log.debug(sb.toString());
    }
  }

  /**
   * Always builds and logs the message; there is no level check.
   */
  private void info(Event event, long id, Stream stream, StreamObserver observer, Throwable th) {
    StringBuilder sb = new StringBuilder(100);
    sb.append(this);
    sb.append("{ event = ").append(event);
    sb.append(", id = ").append(id);
    sb.append(", stream = ").append(stream);
    sb.append(", observer = ").append(observer);
    sb.append(" }");
    log.info(sb.toString(), th);
  }
}
