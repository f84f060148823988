package com.galtaren.finance.dealing;

import com.galtaren.classification.ClassificationC;

/**
 * The default implementation of the advanced order classification.
 */
public class ExecutionInstructionClassificationC extends ClassificationC implements ExecutionInstructionClassification {
}
