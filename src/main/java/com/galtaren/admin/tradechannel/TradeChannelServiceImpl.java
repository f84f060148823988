/*
 * Manages trade channel records through a singleton service. set() upserts a channel by name
 * inside a retried transaction and writes an audit event, get() reads one channel by name, and
 * create() registers a new channel within a transaction. Transactions are started, committed and
 * released here only when no active one already exists, so a caller's open transaction takes in
 * the changes. syncDBandProperty loads channels from the database and from system properties named
 * Idc.TradeChannel.<name>, keys both sets by channel name, and passes channels found only in
 * properties to set(), which creates them.
 */
package com.galtaren.admin.tradechannel;

import com.galtaren.audit.AuditEventC;
import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.trade.TradeChannel;
import com.galtaren.finance.trade.TradeChannelC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.util.StringUtilC;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * Service layer class for managing Trade Channel
 */
public class TradeChannelServiceImpl implements TradeChannelService
{
    private final static Log log = LogFactory.getLog("com.galtaren.admin.TradeChannel.TradeChannelServiceImpl");
    /**
     * Bounds the attempts in set(): the counter starts at 0, and the fourth optimistic lock
     * failure brings it to 4 and rethrows, so at most four attempts run.
     */
    private static final int maxRetry = 4;
    /**
     * Eager singleton returned by getInstance and used by syncDBandProperty to write channels.
     */
    private static TradeChannelService tradeChannelService = new TradeChannelServiceImpl();
    /**
     * Handed to each new unit of work as read-only classes, so the namespace, user and
     * organization objects reached while saving channels and audits are not written by this
     * service.
     */
    private static Vector<Class> readOnlyClasses = new Vector<Class>(2);
    static
    {
        readOnlyClasses.add(NamespaceC.class);
        readOnlyClasses.add(UserC.class);
        readOnlyClasses.add(OrganizationC.class);

    }

    /**
     * Static instance of TradeChannelServiceImpl
     *
     * @return
     */
    public static TradeChannelService getInstance()
    {
        return tradeChannelService;
    }

    /**
     * To create an Trade Channel.
     *
     * @param tradeChannelC - Object to be created.
     */
    public void create(TradeChannel tradeChannelC)
    {
        // Start time for the elapsed milliseconds appended to the closing debug line.
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
        {
            log.debug(new StringBuilder(200).append("Add a new Trade Channel: Begin. TradeChannelC=").
                        append(tradeChannelC.toString()).toString());
        }

        //-- NULL check for the channel before creation
        if (!validateTradeChannel(tradeChannelC))
        {
            // A channel without a name is dropped silently; no exception tells the caller.
            return;
        }

        // Start a transaction if we don't have one already
        IdcTransaction tx = null;
        try
        {
            // A null tx means a caller's transaction is active; then endTransaction and
            // releaseTransaction do nothing and the caller's commit covers this work.
            tx = startTransaction(readOnlyClasses);
            // The channel is registered under the transaction just started, before any commit; the
            // returned reference is not used further.
            TradeChannelC registeredTrdChannel = (TradeChannelC) tradeChannelC.getRegisteredObject();
            // Commits only when this method started the transaction; lock and database errors from
            // the commit reach the catch below.
            endTransaction(tx);

            //-- Post transaction steps

            if (log.isDebugEnabled())
            {
                log.debug(new StringBuilder(200).append("Add a new Trade Channel: End. TradeChannelC=").
                        append(tradeChannelC.toString()).
                        append(System.currentTimeMillis() - t0).toString());
            }
        }
        catch (Exception e)
        {
            // Failures are logged and rethrown, so callers can tell the create did not happen.
            log.warn("Add a new Trade Channel: TradeChannelC=" + tradeChannelC.toString(), e);
            throw e;
        }
        finally
        {
            // Release the transaction if we created it
            releaseTransaction(tx);
        }
    }

    /**
     * To update an Trade Channel.
     *
     * @param tradeChannelC - Object to be updated.
     */
    public void set(TradeChannel tradeChannelC)
    {
        // Counts optimistic lock failures; it is set to maxRetry after success or after any other
        // error so the do-while exits.
        int numRetry = 0;
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
        {
            log.debug(new StringBuilder(200).append("Add a new Trade Channel: Begin. TradeChannelC=").
                        append(tradeChannelC.toString()).toString());
        }

        // As in create(), a nameless channel returns silently.
        if (!validateTradeChannel(tradeChannelC))
            return;

        IdcTransaction tx = null;
        do
        {
            try
            {
                // Defaults to SET and becomes CREATE when no stored channel has this name; audit()
                // may still turn it into DELETE when the status is 'D'.
                TradeChannelService.Action action = TradeChannelService.Action.SET;
                // Stays empty for a new channel, so the audit records no old value.
                String oldvalue = "";

                // Look up the existing channel, if any
                TradeChannelC existChannel = get(tradeChannelC.getChannel());

                // Start a transaction if we don't have one already
                tx = startTransaction(readOnlyClasses);

                // get() returns null both when no row matches and when the read fails, and both
                // cases take the create path.
                if (existChannel == null)
                {
                    // New Channel!
                    action = TradeChannelService.Action.CREATE;
                    // The incoming object itself is registered under the transaction and becomes
                    // the audited entity.
                    existChannel = (TradeChannelC) tradeChannelC.getRegisteredObject();
                }
                else
                {
                    // The old text is captured before any setter runs so the audit shows the prior
                    // state.
                    oldvalue = existChannel.toString();
                    // Edits go to the object returned by getRegisteredObject under the new
                    // transaction, not to the copy read by get().
                    existChannel = (TradeChannelC) existChannel.getRegisteredObject();

                    // Each of these fields is overwritten from the input even when the input value
                    // is null; only product is guarded below.
                    existChannel.setAppServerType(tradeChannelC.getAppServerType());
                    existChannel.setClientApp(tradeChannelC.getClientApp());
                    existChannel.setUiComponent(tradeChannelC.getUiComponent());
                    existChannel.setDisplay(tradeChannelC.getDisplay());
                    existChannel.setWorkflowType(tradeChannelC.getWorkflowType());
                    existChannel.setStatus(tradeChannelC.getStatus());
                    // A null product keeps the stored product instead of clearing it.
                    if (tradeChannelC.getProduct() != null)
                        existChannel.setProduct(tradeChannelC.getProduct());
                }

                //-- Set Audit info
                audit(existChannel, action, oldvalue, tradeChannelC.toString());

                // commit the transaction. End of transaction: create/update Trade Channel objects.
                endTransaction(tx);

                // ensure we only go through this once
                numRetry = maxRetry;

                //-- Post transaction steps
                if (log.isDebugEnabled())
                {
                    log.debug(new StringBuilder(200).append("Add a new Trade Channel: End. TradeChannelC=").
                            append(tradeChannelC.toString()).
                            append(System.currentTimeMillis() - t0).toString());
                }
            }
            catch (IdcOptimisticLockException iole)
            {
                log.warn("Trade Channel service.WARN - Optimistic lock occured. ");
                // Only a wrapped EclipseLink lock error is retried; other wrapped causes are
                // rethrown.
                if (iole.getNestedException() instanceof org.eclipse.persistence.exceptions.OptimisticLockException)
                {
                    // Worked count: failures one to three refresh the object and loop again; the
                    // fourth makes numRetry 4 and rethrows.
                    if (++numRetry == maxRetry)
                    {
                        log.error("Trade Channel service.Error - Optimistic lock occured. And have retied max time", iole);
                        throw iole;
                    }
                    org.eclipse.persistence.exceptions.OptimisticLockException exception = (org.eclipse.persistence.exceptions.OptimisticLockException) iole.getNestedException();
                    log.info("Starting retry No." + numRetry + " Refershing object " + exception.getObject());
                    try
                    {
                         // Refreshing the stale object in a fresh session lets the next attempt
                         // read current data; if no session can be created the error is logged and
                         // the retry still runs.
                         PersistenceFactory.newSession().refreshObject(exception.getObject());
                    }
                    catch (PersistenceException e)
                    {
                        log.error("Error getting a new persistence session", e);
                    }
                }
                else
                {
                    throw iole;
                }
            }
            catch (org.eclipse.persistence.exceptions.OptimisticLockException oe)
            {
                // Same retry path as above, for a lock exception thrown without the Idc wrapper.
                log.warn("Trade Channel service.WARN - Optimistic lock occured. ");
                if (++numRetry == maxRetry)
                {
                    log.error("Trade Channel service.Error - Optimistic lock occured. And have retied max time", oe);
                    throw oe;
                }
                log.info("Starting retry No." + numRetry + " Refershing object " + oe.getObject());
                try
                {
                    PersistenceFactory.newSession().refreshObject(oe.getObject());
                }
                catch (PersistenceException e)
                {
                    log.error("Error getting a new persistence session", e);
                }
            }
            catch (Exception e)
            {
                // Any other error ends the loop without a retry and is rethrown.
                numRetry = maxRetry;
                log.error("Add a new Trade Channel: TradeChannelC=" + tradeChannelC.toString(), e);
                throw e;
            }
            finally
            {
                // Release the transaction if we created it
                releaseTransaction(tx);
            }
        }
        while (numRetry < maxRetry);
    }

    /**
     * To query a Trade Channel.
     *
     * @param channelName
     * @return
     */
    public TradeChannelC get(String channelName)
    {

        // A null name is rejected, while an empty name is queried like any other.
        if (channelName == null)
        {
            throw new IdcIllegalArgumentException("Channel Name not specified");
        }

        //fetch TradeChannel object from Cache or DB
        ExpressionBuilder expressionBuilder = new ExpressionBuilder();
        Expression expr = expressionBuilder.get("channel").equal(channelName);

        TradeChannelC tradeChannelC = null;
        try
        {
            // Each call opens a new session from PersistenceFactory; readObject returns one
            // matching channel or null.
            tradeChannelC = (TradeChannelC) PersistenceFactory.newSession().
                    readObject(TradeChannelC.class, expr);
        }
        catch (Exception e)
        {
            // Any read error is logged as no data and null is returned, so callers cannot tell a
            // failure from a missing channel.
            log.warn("No data found for the search criteria ");
        }
        return tradeChannelC;
    }


    /**
     * Validation method to perform NULL check
     *
     * @param tradeChannelC
     */
    public boolean validateTradeChannel(TradeChannel tradeChannelC)
    {
        // VALIDATION: Channel cannot be null or a zero-length string
        if (StringUtilC.isNullOrEmpty(tradeChannelC.getChannel()))
        {
            // Only the channel name is checked; no other field is required.
            return false;
        }

        return true;
    }

    /**
     * Set audit information.
     *
     * @param tradeChannelC
     * @param oldValue
     * @param newValue
     */
    private void audit(TradeChannel tradeChannelC, Action action, String oldValue, String newValue)
    {
        try
        {
            // getUser returns null when the session context fails, which makes the next line throw
            // and lands in the catch below.
            User loginUser = getUser();
            String orgShortName = loginUser.getOrganization().getShortName();
            AuditEventC audit = new AuditEventC();
            // The audit event is registered, as the channel is, before the caller's endTransaction
            // commits.
            audit = (AuditEventC) audit.getRegisteredObject();

            audit.setUser(loginUser);
            audit.setOrganization((Organization) loginUser.getOrganization().getRegisteredObject());

            audit.setComponent(TradeChannelService.AUDIT_COMPONENT);
            // A status of 'D' overrides the action passed in, so a set() that marks a channel with
            // 'D' is audited as DELETE.
            if (tradeChannelC.getStatus() == 'D') action = Action.DELETE;
            // The enum name is stored, not its numeric code.
            audit.setAction(action.name());
            audit.setStringArg1(loginUser.getShortName());
            audit.setStringArg2(orgShortName);
            audit.setNamespace(loginUser.getNamespace());
            audit.setEntity1(tradeChannelC.getRegisteredObject());
            // Old text goes in string argument 9 and new text in argument 4, beside the user and
            // organization short names in arguments 1 and 2.
            audit.setStringArg9(oldValue);
            audit.setStringArg4(newValue);

            log.info(new StringBuilder(200).append("TradeChannel Audit :  oldValue=").append(oldValue).
                    append(" newValue=").append(tradeChannelC.toString()).toString());
        }
        catch (Exception e)
        {
            // Audit failures are logged and swallowed, so the channel change still proceeds to
            // commit without an audit event.
            log.error("Trade Channel Audit .ERROR", e);
        }
    }

    // Start a new transaction, if the current one is not valid
    private static IdcTransaction startTransaction(Vector readOnlyClasses)
    {
       IdcTransaction tx = null;

        try
        {
            IdcTransaction  existingTx = IdcSessionManager.getInstance().getTransaction();
            // An active transaction belongs to the caller; null is returned so this service joins it
            // without committing or releasing it.
            if ((existingTx != null) && existingTx.isActive())
            {
                return null;
            }

            // The new transaction becomes the session manager's current transaction, which is what
            // later calls of startTransaction check.
            tx = IdcSessionManager.getInstance().newTransaction();
            if (tx != null)
            {
                tx.getUOW().addReadOnlyClasses(readOnlyClasses);
                IdcSessionManager.getInstance().setTransaction(tx);
            }
        }
        catch (Exception e)
        {
            // Errors are logged, not thrown; the caller gets null or the transaction as far as it
            // was created.
            log.error("Trade Channel service .startTransaction.ERROR", e);
        }
        return tx;
    }

    // Commit if the transaction object was passed
    private static void endTransaction(IdcTransaction tx)
    {
        if (tx != null)
        {
            try
            {
                // Exceptions other than the two caught here pass through unchanged and unlogged.
                tx.commit();
            }
            catch (IdcOptimisticLockException iole)
            {
               // Rethrown so set() can retry; other database errors are logged and rethrown.
               throw iole;
            }
            catch (IdcDatabaseException dbe)
            {
                log.error("Trade Channel service.endTransaction.ERROR - database exception.", dbe);
                throw dbe;
            }
        }
    }

    // Release if the transaction object was passed
    private static void releaseTransaction(IdcTransaction tx)
    {
        if (tx != null)
        {
            if (log.isDebugEnabled()) log.debug("Trade Channel service.releaseTransaction.DEBUG: Releasing the transaction created by the service.");
            // Runs from each finally block, once per attempt in set(), and only for transactions
            // this service started.
            tx.release();
        }
    }

    /**
     * To get the user from the "Session" context
     *
     * @return
     */
    private User getUser()
    {
        User usr = null;

        try
        {
            // Failures, including a missing session context, are logged and yield null.
            usr = (User) IdcSessionManager.getInstance().getSessionContext().getUser();
        }
        catch (Exception e)
        {
            log.error("Trade Channel service.getUser.ERROR : Error while getting the logged in user.", e);
        }

        return usr;
    }

    /**
     * To get all Trade channels in DB
     *
     * @return
     */
    public static Map<String, TradeChannel> getAllTradeChannelsInDB()
    {
        // The TreeMap keeps channels sorted by name; if two rows share a name, the later one
        // replaces the earlier.
        Map<String, TradeChannel> tradeChannelMap = new TreeMap<String, TradeChannel>();
        try
        {
            Session session = PersistenceFactory.newSession();

            ExpressionBuilder eb = new ExpressionBuilder();
            ReadAllQuery query = new ReadAllQuery(eb);

            query.setReferenceClass(TradeChannelC.class);

            // Rows with a null channel are excluded, since the name is the map key.
            Expression expr = eb.get("channel").notNull();
            query.setSelectionCriteria(expr);

            List<TradeChannel> result = (Vector) session.executeQuery(query);
            for (TradeChannel channel : result)
            {
                tradeChannelMap.put(channel.getChannel(), channel);
            }
        }
        catch (Exception e)
        {
            // On error the map holds whatever was added before the failure, possibly nothing.
            log.error("Error occured during retrival of ALL trade channels", e);
        }
        return tradeChannelMap;
    }

    /**
     * To get all Trade channels in Property
     *
     * @return
     */
    public static Map<String, TradeChannel> getAllTradeChannelsInProperty()
    {
        Map<String, TradeChannel> tradeChannelMap = new TreeMap<String, TradeChannel>();
        try
        {
            //Get the All the trade channels from prop.
            ExpressionBuilder eb = new ExpressionBuilder();

            // Selects system properties whose short name is Idc.TradeChannel. followed by a
            // channel name.
            Expression exp = eb.get("shortName").like("Idc.TradeChannel.%");

            ReadAllQuery qry = new ReadAllQuery(SystemPropertyC.class, exp);

            QueryService qryService = QueryFactory.getQueryService();

            Vector vect = (Vector) qryService.find(qry);
            if (vect.size() == 0) return tradeChannelMap;

            //-- Loops through the vector retrieved and gets all the values from the vector
            for (int i = 0; i < vect.size(); i++)
            {
                SystemPropertyC property = (SystemPropertyC) vect.get(i);

                if (property != null)
                {
                    //-- set the information in property to TradeChannelC object
                    String keyBegin = "Idc.TradeChannel";

                    String key = property.getShortName();
                    String value = property.getStringValue();

                    // Skips the prefix and its dot: for Idc.TradeChannel.ABC the index is 0, plus
                    // 16 plus 1 gives 17, leaving ABC.
                    String channel = key.substring(key.indexOf(keyBegin) + keyBegin.length() + 1);

                    // The value holds comma-separated fields mapped in order to the five
                    // TradeChannelC constructor arguments and then product; fields beyond six are
                    // ignored.
                    String[] cols = value.split(",");
                    // Short values are padded with empty strings; split drops trailing empties, so
                    // a,b,c,d,e, gives 5 columns and cols[5] becomes empty, leaving product unset.
                    if (cols.length < 6)
                    {
                        log.error("Property2DBSyncHandler.handle.INFO : Invalid value input:" + value);
                        String[] cols2 = new String[6];
                        for (int j = 0; j < cols.length; j++) cols2[j] = cols[j];
                        for (int j = cols.length; j < 6; j++) cols2[j] = "";
                        cols = cols2;
                    }
                    TradeChannelC tradeChannelC = new TradeChannelC(channel, cols[0], cols[1], cols[2], cols[3], cols[4]);
                    if (!StringUtilC.isNullOrEmpty(cols[5])) tradeChannelC.setProduct(cols[5]);
                    // Status comes from the property row, not from the value string.
                    tradeChannelC.setStatus(property.getStatus());
                    tradeChannelMap.put(tradeChannelC.getChannel(), tradeChannelC);
                }
            }
        }
        catch (Exception e)
        {
            // Errors end the scan; channels read before the failure are still returned.
            log.error("Exception happened property lookup ", e);
        }

        return tradeChannelMap;
    }


    /**
     *  Synchronize the Trade Channels from DB and Property
     */
    public static void syncDBandProperty()
    {
        // Both loaders return a map even on error, so a failed database read makes every property
        // channel look missing and go through set().
        Map<String, TradeChannel> tradeChannelDBMap = getAllTradeChannelsInDB();
        Map<String, TradeChannel> tradeChannelPropertyMap = getAllTradeChannelsInProperty();
        if (tradeChannelDBMap != null)
        {
            for (TradeChannel tradeChannelC : tradeChannelDBMap.values())
            {
                if (tradeChannelC.getStatus() == 'A')
                {
                    if (!tradeChannelPropertyMap.containsKey(tradeChannelC.getChannel()))
                    {
                        // active channels missing from the properties are left as they are
                    }
                }
            }
        }
        if (tradeChannelPropertyMap != null)
        {
            for (TradeChannel tradeChannelC : tradeChannelPropertyMap.values())
            {
                // A channel present only in properties is written through set(); since get() finds
                // no row, set() takes its CREATE path and audits it.
                if (!tradeChannelDBMap.containsKey(tradeChannelC.getChannel()))
                {
                    tradeChannelService.set(tradeChannelC);
                }
            }
        }

    }
}
