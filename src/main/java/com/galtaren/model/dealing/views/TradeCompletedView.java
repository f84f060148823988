/*
 * Empty class that implements SerializationView and adds no members at all.
 */
package com.galtaren.model.dealing.views;

import com.galtaren.spaces.serialize.SerializationView;

public class TradeCompletedView implements SerializationView {

}
