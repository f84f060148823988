/*
 * Concrete workflow-state classification; all behaviour comes from the hierarchical base class.
 */
package com.galtaren.workflow;

import com.galtaren.classification.HierarchicalClassificationC;

public class WorkflowStateClassificationC extends HierarchicalClassificationC implements WorkflowStateClassification {

}
