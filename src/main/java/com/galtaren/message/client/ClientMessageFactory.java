/*
 * Creates client messages through one static instance built at class load. The public static
 * method delegates to an overridable protected method that returns a ClientMessageC.
 */
package com.galtaren.message.client;

import com.galtaren.util.Factory;

public class ClientMessageFactory extends Factory {

    protected ClientMessageFactory() {
    }

    protected static ClientMessageFactory current = null;

    static {
        current = new ClientMessageFactory();
    }

    public static ClientMessage newClientMessage() {
        return current._newClientMessage();
    }

    protected ClientMessage _newClientMessage() {
        return new ClientMessageC();
    }
}
