package com.galtaren.spaces.serialize;

/**
 * A field listed with this view is written in every view.
 */
public class AllViews implements SerializationView {
}
