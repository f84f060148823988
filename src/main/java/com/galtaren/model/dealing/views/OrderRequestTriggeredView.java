/*
 * Empty class implementing SerializationView, contributing no state or behaviour of its own.
 */
package com.galtaren.model.dealing.views;

import com.galtaren.spaces.serialize.SerializationView;

public class OrderRequestTriggeredView implements SerializationView {

}
