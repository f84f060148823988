/*
 * Plain holder with one field per message kind, each read and written independently; nothing stops
 * several from being set at once or requires any to be set.
 */
package com.galtaren.cache.distributed;

public class CacheMessageHolder {
  /**
   * Package-private, so classes in this package can set the fields directly without the setters.
   */
  PutMessage putMessage;
  RemoveMessage removeMessage;
  PingMessage pingMessage;
  PongMessage pongMessage;
  Message message;
  
  public PutMessage getPutMessage() {
    return this.putMessage;
  }
  
  public void setPutMessage(PutMessage putMessage){
    this.putMessage = putMessage;
  }
  
  public RemoveMessage getRemoveMessage() {
    return this.removeMessage;
  }
  
  public void setRemoveMessage(RemoveMessage removeMessage){
    this.removeMessage = removeMessage;
  }
  
  public PingMessage getPingMessage() {
    return this.pingMessage;
  }
  
  public void setPingMessage(PingMessage pingMessage){
    this.pingMessage = pingMessage;
  }
  
  public PongMessage getPongMessage() {
    return this.pongMessage;
  }
  
  public void setPongMessage(PongMessage pongMessage){
    this.pongMessage = pongMessage;
  }
  
  public Message getMessage() {
    return this.message;
  }
  
  public void setMessage(Message message){
    this.message = message;
  }
}
