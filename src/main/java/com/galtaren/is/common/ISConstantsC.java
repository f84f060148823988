package com.galtaren.is.common;

import com.galtaren.is.ISCommonConstants;

/**
 * See <code>ISCommonConstants</code>
 */
public interface ISConstantsC extends ISCommonConstants {

}
