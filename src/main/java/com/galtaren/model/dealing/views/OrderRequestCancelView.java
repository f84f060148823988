/*
 * Empty class that implements SerializationView without declaring any fields or methods.
 */
package com.galtaren.model.dealing.views;

import com.galtaren.spaces.serialize.SerializationView;

public class OrderRequestCancelView implements SerializationView {
}
