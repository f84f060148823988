package com.galtaren.finance.fx;

/**
 * Has more precision than the normal FXRate
 *
 */
public interface FXMidRate  extends FXRate{

}
