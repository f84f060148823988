package com.galtaren.finance.dealing;

/**
 * A contingency parameter carried by a {@link Request}; the request keeps a list of them
 * (see {@link Request#getContingencyParameters()}).
 */
public interface ContingencyParameter {
}
