/*
 * Empty class implementing SerializationView, with no fields or methods of its own.
 */
package com.galtaren.model.dealing.views;

import com.galtaren.spaces.serialize.SerializationView;

public class OrderRequestResumedView implements SerializationView {

}
