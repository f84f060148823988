package com.galtaren.finance.dealing;

import com.galtaren.finance.portfolio.PortfolioC;

/**
 * RequestPortfolioC
 * 
 *
 */
public class RequestPortfolioC extends PortfolioC implements RequestPortfolio
{

}
