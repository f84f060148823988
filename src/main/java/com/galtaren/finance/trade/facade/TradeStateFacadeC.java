package com.galtaren.finance.trade.facade;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.facade.config.TradeStateMBean;
import com.galtaren.workflow.NamedWorkflowStateEntityFacadeC;
import com.galtaren.workflow.State;

import java.util.Date;

/**
 * Facade that exposes operations on trade state.
 * 
 */
public class TradeStateFacadeC extends NamedWorkflowStateEntityFacadeC implements TradeStateFacade {

	/**
	 * Trading state container.
	 */
	protected static TradeStateMBean tradeStateMBean = TradeFacadeFactory.getTradeStateMBean();

	/**
	 * Pending state.
	 */
	public static State PENDING_STATE = tradeStateMBean.getPendingState();

	/**
	 * Created state.
	 */
	public static State CREATED_STATE = tradeStateMBean.getCreatedState();

	/**
	 * Downloaded state.
	 */
	public static State DOWNLOADED_STATE = tradeStateMBean.getDownloadedState();

	/**
	 * Download pending state.
	 */
	public static State DOWNLOADPENDING_STATE = tradeStateMBean.getDownloadPendingState();

	/**
	 * Amended state.
	 */
	public static State AMENDED_STATE = tradeStateMBean.getAmendedState();

	/**
	 * Accepted state.
	 */
	public static State ACCEPTED_STATE = tradeStateMBean.getAcceptedState();

	/**
	 * Cancelled state.
	 */
	public static State CANCELLED_STATE = tradeStateMBean.getCancelledState();

	/**
	 * Confirmed state.
	 */
	public static State CONFIRMED_STATE = tradeStateMBean.getConfirmedState();

	/**
	 * Name of derived from workflow state for downloaded trades.
	 */
	public static String DOWNLOAD_WORKFLOW_STATE = tradeStateMBean.getDownloadWorkflowStateName();

	/**
	 * New state.
	 */
	public static State NEW_STATE = tradeStateMBean.getNewState();
	/**
	 * Verified state.
	 */
	public static State VERIFIED_STATE = tradeStateMBean.getVerifiedState();
	/**
	 * Rejected state.
	 */
	public static State REJECTED_STATE = tradeStateMBean.getRejectedState();
	/**
	 * Failed state.
	 */
	public static State FAILED_STATE = tradeStateMBean.getFailedState();
	/**
	 * Manual state.
	 */
	public static State MANUAL_STATE = tradeStateMBean.getManualState();
	/**
	 * Net state.
	 */
	public static State NET_STATE = tradeStateMBean.getNetState();

	/**
	 * Netted state
	 */
	public static State NETTED_STATE = tradeStateMBean.getNettedState();
	/**
	 * Returns the underlying trade
	 * 
	 * @return trade
	 */
	public Trade getTrade() {
		// Returns null when no entity is attached; otherwise the entity must be a Trade or the
		// cast fails.
		if (this.getEntity() != null) {
			return (Trade) this.getEntity();
		}

		return null;
	}


	/**
	 * Sets the underlying trade
	 * 
	 * @param trade
	 */
	public void setTrade(Trade trade) {
		this.setEntity(trade);
	}


	/**
	 * Sets the trade state to the given state.
	 * 
	 * @param workflowStateName derived from workflow state name.
	 * @param state new state of the trade.
	 */
	protected void setTradeState(String workflowStateName, State state) {
		// Names a workflow state other than the default, so download states can be tracked apart
		// from the main trade state.
		this.setEntityState(workflowStateName, state);
	}


	/**
	 * Sets the trade state to the given state.
	 * 
	 * @param state new state of the trade.
	 */
	public void setTradeState(State state) {
		this.setEntityState(state);
	}


	/**
	 * Returns true if trade is in given state.
	 * 
	 * @param workflowStateName derived from workflow state name.
	 * @param states to check for.
	 * @return true if trade is in given state.
	 */
	protected boolean isTradeInState(String workflowStateName, Object[] states) {
		return this.isEntityInState(workflowStateName, states);
	}


	/**
	 * Returns true if trade is in given state.
	 * 
	 * @param workflowStateName derived from workflow state name.
	 * @param state to check for.
	 * @return true if trade is in given state.
	 */
	protected boolean isTradeInState(String workflowStateName, State state) {
		// Wraps the single state so the array overload does the check.
		return this.isEntityInState(workflowStateName, new Object[] { state });
	}


	/**
	 * Returns true if trade is in any one of the given states.
	 * 
	 * @param states possible states of the trade.
	 * @return true if trade is in given state.
	 */
	protected boolean isTradeInState(String[] states) {
		return this.isEntityInState(states);
	}


	/**
	 * Returns true if trade is in given state.
	 * 
	 * @param state to check for.
	 * @return true if trade is in given state.
	 */
	protected boolean isTradeInState(State state) {
		return this.isEntityInState(state);
	}


	/**
	 * Returns true if trade is in given state.
	 * 
	 * @param workflowStateName derived from workflow state name.
	 * @param states to check for.
	 * @param pty used to derive context of workflow
	 * @return true if trade is in given state.
	 */
	protected boolean isTradeInState(String workflowStateName, String[] states, Counterparty pty) {
		return this.isEntityInState(workflowStateName, states, pty);
	}


	/**
	 * Returns true if trade is in given state.
	 * 
	 * @param workflowStateName derived from workflow state name.
	 * @param state to check for.
	 * @param pty used to derive context of workflow
	 * @return true if trade is in given state.
	 */
	protected boolean isTradeInState(String workflowStateName, State state, Counterparty pty) {
		// The counterparty selects whose workflow context is checked, so each counterparty has its
		// own download state.
		return this.isEntityInState(workflowStateName, new Object[] { state }, pty);
	}


	/**
	 * Sets the trade state to the given state.
	 * 
	 * @param workflowStateName derived from workflow state name.
	 * @param state new state of the trade.
	 * @param pty used to derive context of workflow
	 */
	protected void setTradeState(String workflowStateName, State state, Counterparty pty) {
		this.setEntityState(workflowStateName, state, pty);
	}


	/**
	 * Returns true if trade is in pending state.
	 * 
	 * @return true if trade is in pending state.
	 */
	public boolean isPending() {
		return this.isTradeInState(PENDING_STATE);
	}


	/**
	 * Puts the trade into pending state.
	 */
	public void setPending() {
		this.setTradeState(PENDING_STATE);
	}


	/**
	 * Returns true if trade is in created state.
	 * 
	 * @return true if trade is in created state.
	 */
	public boolean isCreated() {
		return this.isTradeInState(CREATED_STATE);
	}


	/**
	 * Puts the trade into created state.
	 */
	public void setCreated() {
		// Execution time is stamped after the state change, so it records when the trade entered
		// created state.
		this.setTradeState(CREATED_STATE);
		((Trade) this.getEntity()).setExecutionDateTime(new Date());
	}


	/**
	 * Returns true if trade is in downloaded state.
	 * 
	 * @param pty used to derive context of workflow
	 * 
	 * @return true if trade is in downloaded state.
	 */
	public boolean isDownloaded(Counterparty pty) {
		// A null counterparty always gives false, without consulting the workflow.
		return ((pty != null) && this.isTradeInState(DOWNLOAD_WORKFLOW_STATE, DOWNLOADED_STATE, pty));
	}


	/**
	 * Puts the trade into downloaded state.
	 * 
	 * @param pty used to derive context of workflow
	 */
	public void setDownloaded(Counterparty pty) {
		// Download state is kept per counterparty in the download workflow and does not change the
		// trade's main state.
		this.setTradeState(DOWNLOAD_WORKFLOW_STATE, DOWNLOADED_STATE, pty);
	}


	/**
	 * Returns true if trade is in download pending state.
	 * 
	 * @param pty used to derive context of workflow
	 * @return true if trade is in download pending state.
	 */
	public boolean isDownloadPending(Counterparty pty) {
		// As with isDownloaded, a null counterparty always gives false.
		return ((pty != null) && this.isTradeInState(DOWNLOAD_WORKFLOW_STATE, DOWNLOADPENDING_STATE, pty));
	}


	/**
	 * Puts the trade into download pending state.
	 * 
	 * @param pty used to derive context of workflow
	 */
	public void setDownloadPending(Counterparty pty) {
		this.setTradeState(DOWNLOAD_WORKFLOW_STATE, DOWNLOADPENDING_STATE, pty);
	}


	/**
	 * Returns true if trade is in amended state.
	 * 
	 * @return true if trade is in amended state.
	 */
	public boolean isAmended() {
		return this.isTradeInState(AMENDED_STATE);
	}


	/**
	 * Puts the trade into amended state.
	 */
	public void setAmended() {
		// Amending restamps execution time with the current time, replacing any earlier value.
		this.setEntityState(AMENDED_STATE);
		((Trade) this.getEntity()).setExecutionDateTime(new Date());
	}


	/**
	 * Returns true if trade is in accepted state.
	 * 
	 * @return true if trade is in accepted state.
	 */
	public boolean isAccepted() {
		return this.isTradeInState(ACCEPTED_STATE);
	}


	/**
	 * Puts the trade into accepted state.
	 */
	public void setAccepted() {
		// Unlike most transitions, accepting leaves the execution time unchanged.
		this.setEntityState(ACCEPTED_STATE);
	}


	/**
	 * Returns true if trade is in cancelled state.
	 * 
	 * @return true if trade is in cancelled state.
	 */
	public boolean isCancelled() {
		return this.isTradeInState(CANCELLED_STATE);
	}


	/**
	 * Puts the trade into cancelled state.
	 */
	public void setCancelled() {
		this.setEntityState(CANCELLED_STATE);
		((Trade) this.getEntity()).setExecutionDateTime(new Date());
	}


	/**
	 * Returns true if trade is in confirmed state.
	 * 
	 * @return true if trade is in confirmed state.
	 */
	public boolean isConfirmed() {
		return this.isTradeInState(CONFIRMED_STATE);
	}


	/**
	 * Puts the trade into confirmed state.
	 */
	public void setConfirmed() {
		// The trade is fetched before the state change; both timestamps come from separate Date
		// calls and may differ by a few milliseconds.
		Trade trade = ((Trade) this.getEntity());
		this.setEntityState(CONFIRMED_STATE);
		trade.setConfirmationDateTime(new Date());
		trade.setExecutionDateTime(new Date());
	}


	/**
	 * Returns true if trade is in new state.
	 * 
	 * @return true if trade is in new state.
	 */
	public boolean isNew() {
		return this.isTradeInState(NEW_STATE);
	}


	/**
	 * Puts the trade into new state.
	 */
	public void setNew() {
		// Entering new state leaves execution time unchanged.
		this.setEntityState(NEW_STATE);
	}


	/**
	 * Returns true if trade is in verified state.
	 * 
	 * @return true if trade is in verified state.
	 */
	public boolean isVerified() {
		return this.isTradeInState(VERIFIED_STATE);
	}


	/**
	 * Puts the trade into verified state.
	 */
	public void setVerified() {
		this.setEntityState(VERIFIED_STATE);
		((Trade) this.getEntity()).setExecutionDateTime(new Date());
	}


	/**
	 * Returns true if trade is in rejected state.
	 * 
	 * @return true if trade is in rejected state.
	 */
	public boolean isRejected() {
		return this.isTradeInState(REJECTED_STATE);
	}


	/**
	 * Puts the trade into rejected state.
	 */
	public void setRejected() {
		this.setEntityState(REJECTED_STATE);
		((Trade) this.getEntity()).setExecutionDateTime(new Date());
	}


	/**
	 * Returns true if trade is in failed state.
	 * 
	 * @return true if trade is in failed state.
	 */
	public boolean isFailed() {
		return this.isTradeInState(FAILED_STATE);
	}


	/**
	 * Puts the trade into failed state.
	 */
	public void setFailed() {
		this.setEntityState(FAILED_STATE);
		((Trade) this.getEntity()).setExecutionDateTime(new Date());
	}


	/**
	 * Returns true if trade is in manual state.
	 * 
	 * @return true if trade is in manual state.
	 */
	public boolean isManual() {
		return this.isTradeInState(MANUAL_STATE);
	}


	/**
	 * Puts the trade into manual state.
	 */
	public void setManual() {
		this.setEntityState(MANUAL_STATE);
		((Trade) this.getEntity()).setExecutionDateTime(new Date());
	}


	/**
	 * Returns true if trade is in net state.
	 * 
	 * @return true if trade is in net state.
	 */
	public boolean isNet() {
		return this.isTradeInState(NET_STATE);
	}


	/**
	 * Puts the trade into net state.
	 */
	public void setNet() {
		this.setEntityState(NET_STATE);
		((Trade) this.getEntity()).setExecutionDateTime(new Date());
	}


	/**
	 * Returns true if trade is in netted state.
	 * 
	 * @return true if trade is in netted state.
	 */
	public boolean isNetted() {
		return this.isTradeInState(NETTED_STATE);
	}


	/**
	 * Puts the trade into netted state.
	 */
	public void setNetted() {
				this.setEntityState(NETTED_STATE);
		((Trade) this.getEntity()).setExecutionDateTime(new Date());
	}


	/**
	 * Puts the entity into the given workflow state.
	 * 
	 * @param state new state that the entity should be in.
	 */
	protected void setEntityState(State state) {
		// Updates the workflow state first, then copies the state onto the trade itself so both
		// stay in step; every state setter without a workflow name ends here.
		super.setEntityState(state);

		Trade trade = (Trade) this.getEntity();
		// Fails with a NullPointerException if no trade has been set. Inside a transaction the
		// trade gets the registered state, as the workflow state map holds it.
		trade.setState(state != null && isInTransaction() ? (State) state.getRegisteredObject() : state);
	}
}
