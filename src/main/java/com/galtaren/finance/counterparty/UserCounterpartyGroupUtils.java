package com.galtaren.finance.counterparty;

import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * UserCounterpartyGroup runtime helper methods.
 */

 public class UserCounterpartyGroupUtils {

  /**
   * get all sales dealer group for current tp;
   * @param lecpty LegalEntity
   * @param fiOrg FI Organization
   * @return collection of sales dealer groups
   */
  public static Collection getSalesDealerGroupsForTradingParty(LegalEntity lecpty, Organization fiOrg) {

    TradingParty tp   = lecpty.getTradingParty(fiOrg);

    Collection<User> userColl = fiOrg.getUsers();

    // A set, so a group reached through several users or listing the trading party more than once
    // is returned once.
    Collection sdgCollection = new HashSet();

    for (User usr : userColl) {
      // Only work groups that are UserCounterpartyGroup instances are inspected; any other kind is
      // skipped.
      Collection sdgColl = usr.getCurrentWorkGroups();

      Iterator sdgIter = sdgColl.iterator();
      while (sdgIter.hasNext()) {

        Object sdgObj = sdgIter.next();
        if (sdgObj instanceof UserCounterpartyGroup) {
          Collection<Counterparty> cptyColl = ((UserCounterpartyGroup)sdgObj).getCounterparties();

          for (Counterparty cpty : cptyColl) {
            // A group is kept as soon as any of its counterparties is the same as the trading
            // party for this organization.
            if (cpty.isSameAs(tp)) {
              sdgCollection.add(sdgObj);
            }
          }
        }
      }
    }

    return sdgCollection;
  }
}
