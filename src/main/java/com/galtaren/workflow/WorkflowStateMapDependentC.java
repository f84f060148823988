/*
 * Holds a workflow error for an object used as a dependent, where the parent, classification,
 * counterparty, work group and named-state lookups return null and their setters throw
 * UnsupportedOperationException. Only one error, workflowError, is a plain field; the
 * WorkflowErrors view is transient and rebuilt on demand. Each change made through that view
 * writes its first error back into workflowError, so after resetTransients the rebuilt view holds
 * just that one error.
 */
package com.galtaren.workflow;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.workgroup.WorkGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public abstract class WorkflowStateMapDependentC
    extends WorkflowStateMapC
    implements Dependent {

  protected WorkflowError workflowError;
  /**
   * Built lazily by getWorkflowErrors and dropped by resetTransients; when rebuilt it starts from
   * workflowError alone.
   */
  protected transient WorkflowErrors workflowErrors;

  public void resetTransients() {
    super.resetTransients();
    workflowErrors = null;
  }

  public WorkflowStateClassification getClassification() {
    return null;
  }

  public void setClassification(WorkflowStateClassification clsf) {
    throw new UnsupportedOperationException(
        "Classification cannot be set on workflow dependent.");
  }

  public WorkflowState getParent() {
    return null;
  }

  public void setParent(WorkflowState workflowState) {
    throw new UnsupportedOperationException(
        "Parent cannot be set on workflow dependent.");
  }

  public void setOwner(Entity e) {
  }

  public NamedWorkflowState getWorkflowState(String workflowStateId) {
    return null;
  }

  public Map getMap() {
    return null;
  }

  public Collection getWorkflowStates() {
    return null;
  }

  protected boolean supportsCustomFieldFeature() {
    return false;
  }

  public void addWorkflowState(NamedWorkflowState workflowState) {
    throw new UnsupportedOperationException(
        "WorkflowState cannot be set on workflow dependent.");
  }

  public void setWorkflowState(String key, NamedWorkflowState state) {
    throw new UnsupportedOperationException(
        "WorkflowState cannot be set on workflow dependent.");
  }

  public Counterparty getCounterparty() {
    return null;
  }

  public void setCounterparty(Counterparty cpty) {
    throw new UnsupportedOperationException(
        "Counterparty cannot be set on workflow dependent.");
  }

  public WorkGroup getWorkGroup() {
    return null;
  }

  public void setWorkGroup(WorkGroup wg) {
    throw new UnsupportedOperationException(
        "WorkGroup cannot be set on workflow dependent.");
  }

  public Entity getRegisteredObject() {
    return this;
  }

  /**
   * Example: after two addError calls and then resetTransients, this returns a view with one
   * entry, the first error added.
   */
  public WorkflowErrors getWorkflowErrors() {
    if (workflowErrors == null) {
      workflowErrors = new _WorkflowErrorsC();
      if (workflowError != null) {
        workflowErrors.getErrors().add(workflowError);
      }
    }
    return workflowErrors;
  }

  /**
   * Copies the given errors into this object's own view instead of keeping the given object, so
   * each entry is recreated and workflowError stays tied to the first one; null clears both the
   * view and the persisted error.
   */
  public void setWorkflowErrors(WorkflowErrors workflowErrors) {
    if (workflowErrors != null) {
      if (this.workflowErrors == null) {
        this.workflowErrors = new _WorkflowErrorsC();
      }
      this.workflowErrors.setErrors(workflowErrors.getErrors());
    } else {
      this.workflowErrors = null;
      this.workflowError = null;
    }
  }

  /**
   * Keeps the persisted workflowError in step with the first error held.
   */
  private class _WorkflowErrorsC
      extends WorkflowErrorsC
      implements WorkflowErrors {

    ArrayList errors = new ArrayList(1);

    public Collection getErrors() {
      return errors;
    }

    public void setErrors(Collection errors) {
      if (errors != null) {
        // The argument may be this same list, as when the view is passed back to
        // setWorkflowErrors, so it is copied before clear() empties the list.
        errors = new ArrayList(errors);
      }
      clear();
      if (errors != null) {
        Iterator itr = errors.iterator();
        while (itr.hasNext()) {
          WorkflowError wrkflowErr = (WorkflowError) itr.next();
          // Each error is rebuilt from its code and parameters rather than added as given.
          addError(wrkflowErr.getErrorCode(), wrkflowErr.getErrorParameters());
        }
      }
      if (this.errors.size() > 0) {
        WorkflowStateMapDependentC.this.workflowError = (WorkflowError) this.errors.get(0);
      }
    }

    public void addError(String errorCode, String[] parms) {
      WorkflowError error = new WorkflowErrorDependentC();
      error.setErrorCode(errorCode);
      error.setErrorParameters(parms);
      getErrors().add(error);
      // Always points workflowError at the first entry, not at the one just added.
      WorkflowStateMapDependentC.this.workflowError = (WorkflowError) errors.get(0);
    }

    public void addError(String errorCode) {
      WorkflowError error = new WorkflowErrorDependentC();
      error.setErrorCode(errorCode);
      getErrors().add(error);
      WorkflowStateMapDependentC.this.workflowError = (WorkflowError) errors.get(0);
    }

    public boolean isSuccessful() {
      return getErrors().isEmpty();
    }

    /**
     * Clearing also drops the persisted error, so an empty list leaves workflowError null.
     */
    public void clear() {
      getErrors().clear();
      WorkflowStateMapDependentC.this.workflowError = null;
    }
  }
}
