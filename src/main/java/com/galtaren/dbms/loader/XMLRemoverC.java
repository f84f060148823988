/*
 * Empties a named rule set, market data set or data set inside one transaction opened for the
 * configured user. main calls setOptions, which records the set name through setDataFileName and
 * the set kind in the type field, and then calls run. load(aFileName) checks the user and opens
 * the transaction in tx, then hands the name to removeRuleSet. removeRuleSet finds the container
 * in the user's namespace, registers it with the transaction's unit of work, deletes each child
 * and clears the collection. load then commits on true or releases on false, so removeRuleSet
 * depends on load having set tx first.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.persistence.Namespace;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.data.DataSet;
import com.galtaren.system.data.DataSetObject;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

import java.util.Iterator;

/**
 * 
 * <b> Generic Loader that removes the contents of the specified rulesets, mdses, and datasets.</b><br>
 *
 */
    
public class XMLRemoverC extends FileLoaderC implements DataLoader {

    public static final String RULESETNAME_KEY = "Name";
    public static final String REMOVER_KEY = "Remover";

    /**
     * Chooses the removeRuleSet branch by a case-insensitive match against "RuleSet", "MDS" or
     * "DataSet"; it stays null when no -t/-type flag is given, and then the set is rejected as an
     * unknown type.
     */
    String type = null;

    /**
     * Set only by load, and read by removeRuleSet for registering and deleting; if removeRuleSet
     * runs with tx still null on a non-empty set, the resulting exception is caught there and it
     * returns false.
     */
    IdcTransaction tx = null;

    public XMLRemoverC() {
        super("XMLRemoverC");
    }
        
    /**
     * Parses the options and runs the remover
     */
    public static void main (String[] args) {
        XMLRemoverC loader = new XMLRemoverC();
        
        try {
            // Options must be parsed before run so that the set name and type are in place.
            loader.setOptions(args);
            loader   .run();
        } catch (Exception e) {
            // Any exception from option parsing or the run is logged here and not rethrown, so
            // main ends normally.
            loader.logError("Error loading users", e);
        }
    }

    protected void setOptions(String[] args) {
        // The base class handles its own options first; this loop then scans the same array again
        // for the two flags it adds.
        super.setOptions(args);
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-n") || args[i].equalsIgnoreCase("-name")) {
                // Skipping past the value stops it from being read as a flag; if a flag is the
                // last argument, the next access runs past the end of the array and throws.
                i++;
                String xmlName = args[i];
                // The value is the name of the set to empty; load passes its argument straight to
                // removeRuleSet as that name.
                setDataFileName(xmlName);
            } else if (args[i].equalsIgnoreCase("-t") || args[i].equalsIgnoreCase("-type")) {
                i++;
                type = args[i];
            }
        }
    }
    
    public boolean load(String aFileName) {
        boolean passed = false;
        try {
            log.info("XMLRemoverC: start removing XML " + aFileName + " of type " + type + " as user " + getUserName());

            // Without a user name no user lookup is made and no transaction is opened, so load
            // returns false with nothing to release.
            if (getUserName() == null) {
                log.error("XMLRemoverC: user name is not specified.");
                passed = false;
            } else {
                User user = UserFactory.getUser(getUserName());
            
                if (user == null) {
                    log.error("XMLRemoverC: user " + getUserName() + " cannot be found");
                    passed = false;
                } else {
                    // The session context and the transaction are both looked up under the same
                    // user name that was checked above.
                    IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext(getUserName());
                    tx = IdcSessionManager.getInstance().newTransaction(ctx); 

                    // A true result commits the deletions; false releases the transaction, so a
                    // missing set (for example type "MDS" with an unknown name) leaves the
                    // database as it was.
                    passed = removeRuleSet(aFileName);
                    if (passed) {
                        tx.commit();
                    } else {
                        tx.release();
                    }
                }
            }

        } catch (Exception e) {
            log.info("XMLRemoverC: error removing XML " + aFileName + " using user " + getUserName(), e);
            // tx is only set after the user is found, so a failure before that leaves nothing to
            // release; passed is set to false here.
            passed = false;
            if (tx != null) { 
                tx.release();
            } 
        }
        return passed;
    }

    /**
     * Removes all rules, market data elements or data set objects from the named
     * rule set, market data set or data set, depending on the configured type.
     * 
     * @param aFileName name of the rule set, market data set or data set
     * @return true if the removal is successful
     */
    public boolean removeRuleSet(String aFileName) {
        // Stays true on the early exits for empty sets, so an empty set counts as success and load
        // commits a transaction with no changes.
        boolean result = true;

        try {
            String rulesetName = aFileName;

            if ("RuleSet".equalsIgnoreCase(type)) {
                RuleSet rs = findRuleSet(rulesetName);

                // The finders also return null when the lookup throws, so a query failure is
                // reported here as "not found".
                if (rs == null) {
                    log.error("Ruleset "+rulesetName+" not found");
                    return false;
                }
                // Checked before registration, so an empty rule set never enters the unit of work.
                if (rs.getRules().size() == 0) {
                    log.info("\trule set "+rs.getShortName()+" does not have any rules");
                    return result;
                }
                
                // The instance returned by registration replaces rs, so the loop and setRules
                // below act on the object the transaction tracks.
                rs = (RuleSet)tx.getUOW().registerObject(rs);

                for (Iterator iter = rs.getRules().iterator(); iter.hasNext();) {
                    Rule rule = (Rule)iter.next();
                    log.info("\tremoving rule " + rule.getObjectID() + " from rule set " + rs.getShortName());
                    // Each rule is only marked for deletion in the unit of work; it is not removed
                    // from the collection being iterated.
                    tx.getUOW().deleteObject(rule);
                }
                // Cleared only after the loop, because nulling the collection first would leave no
                // rules to iterate and delete.
                rs.setRules(null);
            } else if ("MDS".equalsIgnoreCase(type)) {
                // Market data branch: same order as the rule set branch, working on market data
                // elements.
                MarketDataSet mds = findMarketDataSet(rulesetName);

                if (mds == null) {
                    log.error("MarketDataSet "+rulesetName+" not found");
                    return false;
                }
                if (mds.getMarketDataElements().size() == 0) {
                    log.info("\tmarket data set "+mds.getShortName()+" does not have any market data elements");
                    return result;
                }
                
                mds = (MarketDataSet)tx.getUOW().registerObject(mds);

                for (Iterator iter = mds.getMarketDataElements().iterator(); iter.hasNext();) {
                    MarketDataElement mde = (MarketDataElement)iter.next();
                    log.info("\tremoving MDE " + mde.getObjectID() + " from MDS " + mds.getShortName());
                    tx.getUOW().deleteObject(mde);
                }
                mds.setMarketDataElements(null);
            } else if ("DataSet".equalsIgnoreCase(type)) {
                // Data set branch: same order again, working on data set objects.
                DataSet ds = findDataSet(rulesetName);

                if (ds == null) {
                    log.error("DataSet "+rulesetName+" not found");
                    return false;
                }
                if (ds.getObjects().size() == 0) {
                    log.info("\tdata set "+ds.getShortName()+" does not have any data set objects");
                    return result;
                }
                
                ds = (DataSet)tx.getUOW().registerObject(ds);

                for (Iterator iter = ds.getObjects().iterator(); iter.hasNext();) {
                    DataSetObject dso = (DataSetObject)iter.next();
                    log.info("\tremoving data set object " + dso.getObjectID() + " from data set " + ds.getShortName());
                    tx.getUOW().deleteObject(dso);
                }
                ds.setObjects(null);
            } else {
                // Reached for any other type string, including null.
                log.error("XML Type " + type + " not recognized");
                return false;
            }
        } catch (Exception e) {
            // Any exception during lookup or deletion becomes false, so load releases the
            // transaction.
            logError("Error removing ruleset", e);
            return result = false;
        }
        
        return result;
    }

    private RuleSet findRuleSet(String name) {
        RuleSet rs = null;
        
        // The namespace lookup sits outside the try and dereferences the user directly; it relies
        // on load having confirmed that this user exists.
        Namespace ns = UserFactory.getUser(getUserName()).getNamespace();
        
        try {
            // Any exception from the query service is turned into null, which the caller treats as
            // a missing rule set.
            rs = (RuleSet)QueryFactory.getQueryService().find(ns, RuleSet.class, name);                    
        } catch (Exception e) {
            rs = null;
        }
        
        return rs;
    }

    private MarketDataSet findMarketDataSet(String name) {
        MarketDataSet mds = null;
        
        Namespace ns = UserFactory.getUser(getUserName()).getNamespace();
        
        try {
            // Same pattern as findRuleSet, for market data sets in the user's namespace.
            mds = (MarketDataSet)QueryFactory.getQueryService().find(ns, MarketDataSet.class, name);                    
        } catch (Exception e) {
            mds = null;
        }
        
        return mds;
    }

    private DataSet findDataSet(String name) {
        DataSet mds = null;
        
        Namespace ns = UserFactory.getUser(getUserName()).getNamespace();
        
        try {
            // Same pattern again, for data sets; the local name mds is reused here for a DataSet.
            mds = (DataSet)QueryFactory.getQueryService().find(ns, DataSet.class, name);                    
        } catch (Exception e) {
            mds = null;
        }
        
        return mds;
    }
}
