package com.galtaren.finance.creditLimit.logger;

import com.galtaren.finance.creditLimit.CreditWorkflowMessage;

/**
 * A generic interface for workflow loggers
 *
 */
public interface CreditWorkflowLogger extends CreditLogger {

    /**
     * Log Message prior to take credit
     *
     * @param cwm The credit workflow message
     */
    public void logPreTakeCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message after take credit
     *
     * @param cwm The credit workflow message
     */
    public void logPostTakeCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message prior to undo credit
     *
     * @param cwm The credit workflow message
     */
    public void logPreUndoCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message after undo credit
     *
     * @param cwm The credit workflow message
     */
    public void logPostUndoCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message prior to update credit
     *
     * @param cwm The credit workflow message
     */
    public void logPreUpdateCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message prior to update amount credit
     *
     * @param cwm The credit workflow message
     */
    public void logPreUpdateAmountCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message prior to update multi-fill credit
     *
     * @param cwm The credit workflow message
     */
    public void logPreUpdateMultiFillCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message after update credit
     *
     * @param cwm The credit workflow message
     */
    public void logPostUpdateCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message after update amount credit
     *
     * @param cwm The credit workflow message
     */
    public void logPostUpdateAmountCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message after update multi-fill credit
     *
     * @param cwm The credit workflow message
     */
    public void logPostUpdateMultiFillCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message prior to reserve credit
     *
     * @param cwm The credit workflow message
     */
    public void logPreReserveCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message after reserve credit
     *
     * @param cwm The credit workflow message
     */
    public void logPostReserveCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message prior to Undo reserve credit
     *
     * @param cwm The credit workflow message
     */
    public void logPreUndoReserveCredit(CreditWorkflowMessage cwm);

    /**
     * Log Message after Undo reserve credit
     *
     * @param cwm The credit workflow message
     */
    public void logPostUndoReserveCredit(CreditWorkflowMessage cwm);
}
