package com.galtaren.broker.notify;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.message.EntityReferenceC;
import com.galtaren.persistence.Entity;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link NotificationObserver} implementation for sending Entity
 * notifications to remote observers.
 */
public class RemoteNotificationC implements NotificationObserver<Entity>, RemoteTransactionNotification {
  /**
   * Sends generic entity changes to remote instances as entity reference properties and hands
   * committed changes to the local NotificationHandler.
   */
  protected Log log = LogFactory.getLog(getClass());

  private enum Event { ADD, REMOVE, UPDATE };
  private static final String CLASS_NAME = "className";
  private static final String GUID = "guid";
  private static final String ACTION = "action";
 
  /**
   * @see com.galtaren.broker.notify.NotificationObserver#notifyAdd
   */
  public void notifyAdd(Entity entity) {
    // Create EntityReference for entity.
    EntityReference entityRef = new EntityReferenceC();
    // The reference derives class name, namespace, object id and guid from the entity; onCommit
    // rebuilds the entity from them.
    entityRef.setEntity(entity);

    HashMap props = getEntityRefProperties(Event.ADD, entityRef);
    notify(props);
  }

  /**
   * @see com.galtaren.broker.notify.NotificationObserver#notifyRemove
   */
  public void notifyRemove(Class clazz, long id) {
    // Create EntityReference for class and id.
    EntityReference entityRef = new EntityReferenceC();
    // For a removal only the class and id are set, since the entity itself may be gone.
    entityRef.setClassName(clazz.getName());
    entityRef.setObjectId(id);

    HashMap props = getEntityRefProperties(Event.REMOVE, entityRef);
    notify(props);
  }

  /**
   * @see com.galtaren.broker.notify.NotificationObserver#notifyUpdate
   */
  public void notifyUpdate(Entity entity) {
    // Create EntityReference for entity.
    EntityReference entityRef = new EntityReferenceC();
    entityRef.setEntity(entity);

    HashMap props = getEntityRefProperties(Event.UPDATE, entityRef);
    notify(props);
  }

  /**
   * @see com.galtaren.broker.notify.NotificationObserver#notifyUpdate
   */
  public void notifyUpdate(Entity entity, Action action) {
    // Create EntityReference for entity.
    EntityReference entityRef = new EntityReferenceC();
    entityRef.setEntity(entity);

    // Get entity reference mapped to properties.
    HashMap props = getEntityRefProperties(Event.UPDATE, entityRef);
    // Add the action if present.
    put(props, ACTION, action);

    notify(props);
  }

  /**
   * Gets an entity reference mapped to a set of properties.
   */
  @SuppressWarnings("unchecked")
  private HashMap<String, String> getEntityRefProperties(Event event, EntityReference entityRef) {
    // Get entity reference mapped to properties.
    HashMap<String, String> props = new HashMap<String, String>(5);
    // Only non-null values are stored, so absent reference fields are simply missing from the map
    // rather than set to "null".
    put(props, Event.class.getName(), event.name());
    put(props, CLASS_NAME, entityRef.getClassName());
    put(props, "namespace", entityRef.getNamespacePath());
    // The id is stored as text; getId parses it back with Long.valueOf.
    put(props, "objectID", entityRef.getObjectId());
    put(props, GUID, entityRef.getGuid());

    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(32);
      sb.append(this).append(".getEntityRefProperties ");
      sb.append("{ event = ").append(event);
      sb.append(", entityRef = ").append(entityRef);
      sb.append(", props = ").append(props);
      sb.append(" }");
      log.debug(sb.toString());
    }

    return props;
  }

  /**
   * Notifies remote observers of an entity change.
   * 
   * @param props Remote functor properties.
   */
  private void notify(HashMap<String, String> props) {
    // Register with session manager to notify all instances.
    String functor = getClass().getName();
    IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
    // Registered on the current transaction, so remote observers hear of the change only after
    // commit.
    tx.addRemoteFunctor(functor, props);

    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(32);
      sb.append(this).append(".notify ");
      sb.append(", functor = ").append(functor);
      sb.append(", tx = ").append(tx);
      sb.append(" }");
      log.debug(sb.toString());
    }
  }

  /**
   * Puts a value into a map. A null-safe implementation of Map.put().
   */
  private void put(Map<String, String> props, String key, Object value) {
    // Null props, key or value are ignored silently instead of throwing.
    if (props != null && key != null && value != null) {
      props.put(key, value.toString());
    }
  }

  /**
   * Notifies local observers of entity changes on commit.
   * 
   * @param props Remote functor properties.
   */
  @SuppressWarnings("unchecked")
  public void onCommit(HashMap props) {
    // Every failure, including a bad event name, an unknown class or a missing id, is caught and
    // logged, so onCommit never throws.
    try {
      NotificationHandler handler = NotificationFactory.getInstance().getNotificationHandler();
      Event event = findEvent(props);

      switch (event) {

      case ADD:
        handler.notifyAdd(getEntity(props));
        break;

      case REMOVE:
        // Class.forName needs the removed class to be loadable on the receiving instance.
        handler.notifyRemove(getClass(props), getId(props));
        break;

      case UPDATE:
        // Get an action if present.
        String action = (String)props.get(ACTION);
        // A missing action means a plain update, matching the one-argument notifyUpdate sender.
        if (null == action) {
          // Notify a simple update.
          handler.notifyUpdate(getEntity(props));
        } else {
          // Notify an update with an action.
          handler.notifyUpdate(getEntity(props), Action.valueOf(action));
        }
        break;

      default:
        break;
      }

      if (log.isDebugEnabled()) {
        StringBuilder sb = new StringBuilder(32);
        sb.append(this).append(".onCommit: ");
        sb.append("{ props = ").append(props);
        sb.append(", event = ").append(event);
        sb.append(", handler = ").append(handler);
        sb.append(" }");
        log.debug(sb.toString());
      }

    } catch (Exception e) {
      log.error(this + ".onCommit " + props, e);
    }
  }

  /**
   * Finds the entity reference event.
   */
  private Event findEvent(HashMap props) {
    String eventName = (String)props.get(Event.class.getName());
    // A missing event key gives null, and Event.valueOf(null) throws; the caller's catch logs it.
    return Event.valueOf(eventName);
  }

  /**
   * Finds the reference entity.
   */
  @SuppressWarnings("unchecked")
  private Entity getEntity(Map<String, String> props) {
    EntityReference entityRef = getEntityReference(props);
    return entityRef.getEntity();
  }

  /**
   * Finds the reference class.
   */
  @SuppressWarnings("unchecked")
  private Class getClass(Map<String, String> props) throws ClassNotFoundException {
    String className = props.get(CLASS_NAME);
    return Class.forName(className);
  }

  /**
   * Finds the reference id.
   */
  @SuppressWarnings("unchecked")
  private long getId(Map<String, String> props) {
    String idString = props.get("objectID");
    // Long.valueOf on a missing "objectID" throws NumberFormatException, so every event needs an
    // object id.
    return Long.valueOf(idString);
  }

  /**
   * Finds the generic entity reference.
   */
  @SuppressWarnings("unchecked")
  private EntityReference getEntityReference(Map<String, String> props) {
    // Get entity reference properties.
    String className = props.get(CLASS_NAME);
    String namespace = props.get("namespace");
    long objectId = getId(props);
    String guid = props.get(GUID);

    EntityReference entityRef = new EntityReferenceC();
    entityRef.setClassName(className);
    entityRef.setNamespacePath(namespace);

    // A positive object id takes priority; the guid is used only when the id is zero or negative,
    // e.g. id 0 with guid present resolves by guid.
    if (objectId > 0) {
      entityRef.setObjectId(objectId);
    } else if (guid != null) {
      entityRef.setGuid(guid);
    }

    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(32);
      sb.append(this).append(".getEntityReference: ");
      sb.append("{ props = ").append(props);
      sb.append(", className = ").append(className);
      sb.append(", namespace = ").append(namespace);
      sb.append(", objectId = ").append(objectId);
      sb.append(", guid = ").append(guid);
      sb.append(", entityRef = ").append(entityRef);
      sb.append(" }");
      log.debug(sb.toString());
    }

    return entityRef;
  }
}
