/*
 * Declares the shared event constants that messages carry, each built through
 * MessageFactory.newMessageEvent as a fresh MessageEventC holding only its name. Interface fields
 * are implicitly public static final and are created when the interface is first initialized,
 * which also initializes MessageFactory. The factory does not cache events, so a message's event
 * is matched to these constants by MessageEventC.equals, which compares names.
 */
package com.galtaren.message;

/**
 * MessageEvents that are situation or message normalized.
 * One situation might create multiple messages
 * that have the same MessageEvent.
 */

public interface MessageEvent {

    /* normalized MessageEvents, any transport/transaction can use.
    */

    MessageEvent CREATE         = MessageFactory.newMessageEvent("CREATE");
    /**
     * MessageC.setEventName("READ") builds a separate instance, so comparing it with READ must use
     * equals; == would be false.
     */
    MessageEvent READ           = MessageFactory.newMessageEvent("READ");
    MessageEvent UPDATE         = MessageFactory.newMessageEvent("UPDATE");
    MessageEvent UPDATEALL      = MessageFactory.newMessageEvent("UPDATEALL");
    MessageEvent DELETE         = MessageFactory.newMessageEvent("DELETE");
    MessageEvent INDICATE       = MessageFactory.newMessageEvent("INDICATE");
    MessageEvent SEND           = MessageFactory.newMessageEvent("SEND");
    MessageEvent ACCEPT         = MessageFactory.newMessageEvent("ACCEPT");
    MessageEvent REJECT         = MessageFactory.newMessageEvent("REJECT");
    MessageEvent WITHDRAW       = MessageFactory.newMessageEvent("WITHDRAW");
    /**
     * The field name and the event name differ; code matching by name must use WITHDRAWALL.
     */
    MessageEvent MSG_EVENT_WITHDRAW_ALL   = MessageFactory.newMessageEvent("WITHDRAWALL");
    MessageEvent EXPIRE         = MessageFactory.newMessageEvent("EXPIRE");
    MessageEvent ACTIVATE       = MessageFactory.newMessageEvent("ACTIVATE");
    MessageEvent SUSPEND        = MessageFactory.newMessageEvent("SUSPEND");
    MessageEvent TAKEBACK       = MessageFactory.newMessageEvent("TAKEBACK");
    MessageEvent PASSTO         = MessageFactory.newMessageEvent("PASSTO");
    // specific to instrument indications
    MessageEvent CONFIRM        = MessageFactory.newMessageEvent("CONFIRM");
    MessageEvent OPEN           = MessageFactory.newMessageEvent("OPEN");
    // specific to instrument subscription
    MessageEvent SUBSCRIBE      = MessageFactory.newMessageEvent("SUBSCRIBE");
    // specific to indicate
    MessageEvent PRICE          = MessageFactory.newMessageEvent("PRICE");
    MessageEvent DECLINE        = MessageFactory.newMessageEvent("DECLINE");
    /*specific to StandardTransactionRequest
    */
    MessageEvent EXECUTE        =  MessageFactory.newMessageEvent("EXECUTE");
    /*specific to order entry
    */
    MessageEvent PENDINGNEW     = MessageFactory.newMessageEvent("PENDINGNEW");
    /**
     * PENDINGNEW and NEW are distinct names, so they never compare equal.
     */
    MessageEvent NEW            = MessageFactory.newMessageEvent("NEW");
    MessageEvent REPLACE        = MessageFactory.newMessageEvent("REPLACE");
    MessageEvent AMEND          = MessageFactory.newMessageEvent("AMEND");
    MessageEvent OUOUPDATE      = MessageFactory.newMessageEvent("OUOUPDATE");
    MessageEvent RESTATED       = MessageFactory.newMessageEvent("RESTATED");
    MessageEvent ALLOCATED      = MessageFactory.newMessageEvent("ALLOCATED");
    MessageEvent RESUME         = MessageFactory.newMessageEvent("RESUME");
    /**
     * Names are case-sensitive: MessageEventC compares them with String.equals, so an event named
     * "cancel" would not match CANCEL.
     */
    MessageEvent CANCEL         = MessageFactory.newMessageEvent("CANCEL");

    /**
     * Retrieve the name.
     * @return the name.
     */
    String getName();

}
