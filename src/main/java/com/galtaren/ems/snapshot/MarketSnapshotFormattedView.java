package com.galtaren.ems.snapshot;

import com.galtaren.spaces.serialize.SerializationView;

/**
 * Marker interface for the purpose of gaining access to market snapshot internal data.
 */
public interface MarketSnapshotFormattedView extends SerializationView {}
