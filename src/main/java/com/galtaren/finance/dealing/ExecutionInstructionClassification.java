package com.galtaren.finance.dealing;

import com.galtaren.classification.Classification;

/**
 * The base interface supported by all advanced order classifications.
 */
public interface ExecutionInstructionClassification extends Classification {
}
