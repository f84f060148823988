/*
 * Marker type for workflow-state classifications; adds nothing to its parent contract.
 */
package com.galtaren.workflow;

import com.galtaren.classification.HierarchicalClassification;

public interface WorkflowStateClassification extends HierarchicalClassification {

}
