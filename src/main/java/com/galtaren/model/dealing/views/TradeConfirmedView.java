/*
 * Empty class implementing SerializationView; it has no fields, constructors or methods.
 */
package com.galtaren.model.dealing.views;

import com.galtaren.spaces.serialize.SerializationView;

public class TradeConfirmedView implements SerializationView {
}
