package com.galtaren.management.portfolio;

import java.util.HashMap;
import java.util.Map;

/*
 * PortfolioManager keeps track of portfolios by name, through the
 * addEntry(), contains() and remove() APIs.
 */
public class PortfolioManager
{

  /**
   * Private so that only the shared instance below exists.
   */
  private PortfolioManager()
  {
    portfolioMap = new HashMap();
  }

  public static PortfolioManager get()
  {
    return _singleton;
  }

  /*
  * Single shared instance
  */
  private static PortfolioManager _singleton = new PortfolioManager();

  private Map portfolioMap;

  /*
   * add a new entry in map
   */
  public synchronized void addEntry(PortfolioManagementObject pmo)
  {
    // Keyed by name and storing the status. Adding a name that is already present replaces its
    // status and keeps one entry.
    portfolioMap.put(pmo.getName(), pmo.getStatus());
  }

  /*
   * check if the named portfolio is already in the cache
   */
  public synchronized boolean contains(PortfolioManagementObject pmo)
  {
    // Matches by name only; the stored status is not compared.
    return portfolioMap.containsKey(pmo.getName());
  }

  /*
   * remove a cached entry given the key- the named portfolio
   */
  public synchronized void remove(PortfolioManagementObject pmo)
  {
    portfolioMap.remove(pmo.getName());
  }
}
