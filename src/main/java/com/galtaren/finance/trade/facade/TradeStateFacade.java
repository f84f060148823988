package com.galtaren.finance.trade.facade;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.trade.Trade;
import com.galtaren.workflow.State;

/**
 * Facade that exposes trade state operations.
 * 
 * 
 */
public interface TradeStateFacade extends EntityFacade {

	/**
	 * Name under which this facade is registered with the facade factory at startup.
	 */
	public static final String TRADE_STATE_FACADE = "TradeStateFacade";

	/**
	 * Returns the underlying trade
	 * 
	 * @return trade
	 */
	public Trade getTrade();


	/**
	 * Sets the underlying trade
	 * 
	 * @param trade
	 */
	public void setTrade(Trade trade);


	/**
	 * Returns true if trade is in pending state.
	 * 
	 * @return true if trade is in pending state.
	 */
	public boolean isPending();


	/**
	 * Puts the trade into pending state.
	 */
	public void setPending();


	/**
	 * Returns true if trade is in created state.
	 * 
	 * @return true if trade is in created state.
	 */
	public boolean isCreated();


	/**
	 * Puts the trade into created state.
	 */
	public void setCreated();


	/**
	 * Returns true if trade is in downloaded state.
	 * 
	 * @return true if trade is in downloaded state.
	 */
	public boolean isDownloaded(Counterparty cpty);


	/**
	 * Puts the trade into downloaded state.
	 */
	public void setDownloaded(Counterparty cpty);


	/**
	 * Returns true if trade is in download pending state.
	 * 
	 * @return true if trade is in download pending state.
	 */
	public boolean isDownloadPending(Counterparty cpty);


	/**
	 * Puts the trade into download pending state.
	 */
	public void setDownloadPending(Counterparty cpty);


	/**
	 * Returns true if trade is in amended state.
	 * 
	 * @return true if trade is in amended state.
	 */
	public boolean isAmended();


	/**
	 * Puts the trade into amended state.
	 */
	public void setAmended();


	/**
	 * Returns true if trade is in accepted state.
	 * 
	 * @return true if trade is in accepted state.
	 */
	public boolean isAccepted();


	/**
	 * Puts the trade into accepted state.
	 */
	public void setAccepted();


	/**
	 * Returns true if trade is in cancelled state.
	 * 
	 * @return true if trade is in cancelled state.
	 */
	public boolean isCancelled();


	/**
	 * Puts the trade into cancelled state.
	 */
	public void setCancelled();


	/**
	 * Returns true if trade is in confirmed state.
	 * 
	 * @return true if trade is in confirmed state.
	 */
	public boolean isConfirmed();


	/**
	 * Puts the trade into confirmed state.
	 */
	public void setConfirmed();


	/**
	 * Returns true if trade is in new state.
	 * 
	 * @return true if trade is in new state.
	 */
	public boolean isNew();


	/**
	 * Puts the trade into new state.
	 */
	public void setNew();


	/**
	 * Returns true if trade is in verified state.
	 * 
	 * @return true if trade is in verified state.
	 */
	public boolean isVerified();


	/**
	 * Puts the trade into verified state.
	 */
	public void setVerified();


	/**
	 * Returns true if trade is in rejected state.
	 * 
	 * @return true if trade is in rejected state.
	 */
	public boolean isRejected();


	/**
	 * Puts the trade into rejected state.
	 */
	public void setRejected();


	/**
	 * Returns true if trade is in failed state.
	 * 
	 * @return true if trade is in failed state.
	 */
	public boolean isFailed();


	/**
	 * Puts the trade into failed state.
	 */
	public void setFailed();


	/**
	 * Returns true if trade is in manual state.
	 * 
	 * @return true if trade is in manual state.
	 */
	public boolean isManual();


	/**
	 * Puts the trade into manual state.
	 */
	public void setManual();


	/**
	 * Returns true if trade is in net state.
	 * 
	 * @return true if trade is in net state.
	 */
	public boolean isNet();


	/**
	 * Puts the trade into net state.
	 */
	public void setNet();


	/**
	 * Returns true if the trade is in netted state, which is separate from the net state checked
	 * by isNet.
	 */
	public boolean isNetted();


	/**
	 * Puts the trade into netted state.
	 */
	public void setNetted();


	/**
	 * Puts the trade into the given state.
	 * 
	 * @param state state to assign to the trade.
	 */
	public void setTradeState(State state);
}
