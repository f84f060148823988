/*
 * Empty class implementing SerializationView; it declares no fields or methods.
 */
package com.galtaren.model.dealing.views;

import com.galtaren.spaces.serialize.SerializationView;

public class TradeResponseView implements SerializationView {

}
