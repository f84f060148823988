/*
 * Marks quote classifications as hierarchical classifications, adding no members of its own.
 */
package com.galtaren.finance.dealing;

import com.galtaren.classification.HierarchicalClassification;

public interface QuoteClassification extends HierarchicalClassification {
}
