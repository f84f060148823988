package com.galtaren.finance.dealing;

import com.galtaren.classification.HierarchicalClassification;

/**
 * Booking Classification 
 */
public interface BookingClassification extends HierarchicalClassification {
}
