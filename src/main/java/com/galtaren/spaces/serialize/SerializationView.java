package com.galtaren.spaces.serialize;

/**
 * A view names the subset of fields that is written for one kind of event; the view classes are
 * markers.
 */
public interface SerializationView {
}
