/*
 * Margin entry carrying a leverage factor and a link to its template.
 */
package com.galtaren.finance.creditLimit;

public interface Margin
{
	public Double getLeverageFactor();
	public void setLeverageFactor(Double leverageFactor);
	MarginTemplate getMarginTemplate();
	void setMarginTemplate(MarginTemplate marginTemplate);
}
