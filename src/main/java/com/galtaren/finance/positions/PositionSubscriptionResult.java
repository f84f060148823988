package com.galtaren.finance.positions;

import java.util.List;

/**
 * 
 * 
 * This class encapsulates the result of a position subscription event:
 * the net position and the ids of the trades contributing to it.
 *
 */
public class PositionSubscriptionResult{
	FXNetPositionVOB position;
	List<String> txIds;
	/**
	 * The list is stored as given, not copied, so later changes by the caller show here.
	 */
	public PositionSubscriptionResult(FXNetPositionVOB aPosition, List<String> cptyTrades){
		position = aPosition;
		txIds = cptyTrades;
	}
	public FXNetPositionVOB getPosition(){
		return position;
	}
	public void setPosition(FXNetPositionVOB aPosition){
		position = aPosition;
	}
	public List<String> getTxIds(){
		return txIds;
	}
	public void setTxIds(List<String> cptyTrades){
		this.txIds = cptyTrades;
	}
	public String toString(){
		return position + ", List of cptyTrades are "+this.txIds;
	}
}
