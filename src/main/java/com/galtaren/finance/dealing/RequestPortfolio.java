package com.galtaren.finance.dealing;

import com.galtaren.finance.portfolio.Portfolio;

/**
 * RequestPortfolio is a portfolio associated with a request.
 * 
 *
 */
public interface RequestPortfolio extends Portfolio
{
}
