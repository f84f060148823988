package com.galtaren.staging;

import com.galtaren.spaces.serialize.SerializationView;

/**
 * Serialization View to be used for updating an order. Only given properties should be updated
 * 
 */
public class OrderUpdateView implements SerializationView {

}
