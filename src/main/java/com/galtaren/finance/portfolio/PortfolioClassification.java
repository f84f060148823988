package com.galtaren.finance.portfolio;

import com.galtaren.classification.Classification;

/**
 * An interface for attaching a classification to a Portfolio.
 * portfolio is used for the purpose of categorizing and organizing.
 *
 */

public interface PortfolioClassification extends Classification {
}
