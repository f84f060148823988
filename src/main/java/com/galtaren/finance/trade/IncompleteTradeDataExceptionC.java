package com.galtaren.finance.trade;

/**
 * Concrete incomplete trade exception
 *
 */
public class IncompleteTradeDataExceptionC extends IncompleteDataExceptionA
{
       /**
        * dataCategory = Trade
        * @param description
        */

 public IncompleteTradeDataExceptionC (String description){

	 // Always uses the category "Trade".
	 super("Trade",description);
 }
}
