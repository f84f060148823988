/*
 * Keeps process-wide, lazily loaded caches of active provider and standard rejection messages and
 * maps incoming provider error text to a standard rejection message. getStandardRejectionMessage
 * first checks a concurrent map of earlier results keyed by the trimmed text. On a miss it scans
 * the provider messages in collection order and returns the first one whose search attribute
 * matches. add, remove and modify update the caches as needed and each clears the result map, so
 * later lookups rescan. All static state is shared by every caller.
 */
package com.galtaren.message;

import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.PersistenceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * A class for initializing the rejection messages.
 */
public abstract class RejectionMessageC extends EntityC implements RejectionMessage
{
    /**
     * Text returned by getErrorMessage; for provider messages it is the pattern compared,
     * lowercased, against incoming text.
     */
    String errorMessage;

    /**
     * Null means not loaded yet, or the last load failed; the getter below then tries to load
     * again on its next call.
     */
    private static Collection<ProviderRejectionMessage> providerRejMesgs = null;
    private static Collection<StandardRejectionMessage> standardRejMesgs = null;
    /**
     * Keys are trimmed incoming text with case kept, while matching ignores case, so "Price
     * expired" and "price expired" become separate entries for the same result. Only successful
     * matches are stored.
     */
    private static final Map<String, StandardRejectionMessage> mappedMessages
                        = new ConcurrentHashMap<String, StandardRejectionMessage>(20);

    public RejectionMessageC()
    {
        super();
    }

    public static void add(RejectionMessage mesg)
    {
        // A message of neither subtype is not stored, but the lookup map is still cleared below.
        if(mesg instanceof ProviderRejectionMessage) {
            getProviderRejectionMessages().add((ProviderRejectionMessage)mesg);
        } else if (mesg instanceof StandardRejectionMessage) {
            getStandardRejectionMessages().add((StandardRejectionMessage)mesg);
        }
        //clear the map of already found messages.
        mappedMessages.clear();
    }

    /**
     * Removal depends on equals between the given messages and the cached instances.
     */
    public static void remove(List<RejectionMessage> mesgs)
    {
        for (RejectionMessage mesg : mesgs) {
            if(mesg instanceof ProviderRejectionMessage) {
                getProviderRejectionMessages().remove(mesg);
            } else if (mesg instanceof StandardRejectionMessage) {
                getStandardRejectionMessages().remove(mesg);
            }
        }
        //clear the map of already found messages.
        mappedMessages.clear();
    }

    /**
     * The list is never read, so the null passed by callers is accepted; only the lookup map is
     * dropped, forcing rescans.
     */
    public static void modify(List<RejectionMessage> mesgs)
    {
        //clear the map of already found messages.
        mappedMessages.clear();
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    /**
     * Read-only views over the cached collections rather than copies, so later add or remove calls
     * show through.
     */
    public static Collection<ProviderRejectionMessage> getAllProviderMessages()
    {
        return Collections.unmodifiableCollection(getProviderRejectionMessages());
    }

    public static Collection<StandardRejectionMessage> getAllStandardMessages()
    {
        return Collections.unmodifiableCollection(getStandardRejectionMessages());
    }
    
    /**
     * The text must not be null, since trim is called on it. Misses are not stored, so each
     * unmatched text scans the whole provider list again.
     */
    public static StandardRejectionMessage getStandardRejectionMessage(String providerMessage)
    {
        providerMessage = providerMessage.trim();
        String providerMessageLC = providerMessage.toLowerCase();
        StandardRejectionMessage stdMessage = mappedMessages.get(providerMessage);
        if(stdMessage == null) {
            // The first match wins. For example, stored "price" with CONTAINS ahead of stored
            // "price expired" with EXACT means incoming "Price Expired" resolves through the
            // CONTAINS entry.
            for (ProviderRejectionMessage provMesg : getProviderRejectionMessages()) {
                // Attribute values other than 0 to 3 never match.
                int attr = provMesg.getSearchAttribute();
                String provMesgLC = provMesg.getErrorMessage().toLowerCase();
                // The test is on the incoming text: STARTS_WITH matches when the incoming text
                // starts with the stored provider text. For example, stored
                // "price expired" with STARTS_WITH matches incoming "price expired for quote".
                if((attr == RejectionMessage.SEARCH_ATTRIBUTE_EXACT && provMesgLC.equals(providerMessageLC))
                   || (attr == RejectionMessage.SEARCH_ATTRIBUTE_STARTS_WITH && providerMessageLC.startsWith(provMesgLC))
                   || (attr == RejectionMessage.SEARCH_ATTRIBUTE_ENDS_WITH && providerMessageLC.endsWith(provMesgLC))
                   || (attr == RejectionMessage.SEARCH_ATTRIBUTE_CONTAINS && providerMessageLC.indexOf(provMesgLC) >= 0)) {
                    // The scan stops here even if this provider message has no standard message,
                    // and then null is returned and nothing is cached.
                    stdMessage = provMesg.getStandardRejectionMessage();
                    break;
                }
            }
            //put it in the map; the concurrent map does not accept null values.
            if(stdMessage != null) {
                mappedMessages.put(providerMessage, stdMessage);
            }
        }
        return stdMessage;
    }

    /**
     * On failure the error is logged and the field stays null, so a new empty list is returned and
     * the next call retries the read.
     */
    private static Collection<ProviderRejectionMessage> getProviderRejectionMessages()
    {
        if(providerRejMesgs == null) {
            try {
                // Restricts the read to rows whose status is 'A'.
                Expression activeStatusExpr = new ExpressionBuilder().get("status").equal('A');
                providerRejMesgs = PersistenceFactory.newSession().readAllObjects(ProviderRejectionMessage.class, activeStatusExpr);
            } catch (Exception e) {
                slog.error("RejectionMessageC.getProviderRejectionMessages.ERROR : Exception while initializing the provider rejection messages.", e);
            }
        }
        return providerRejMesgs != null ? providerRejMesgs : new ArrayList<ProviderRejectionMessage>();
    }

    /**
     * Loads the same way as the provider list, with the same retry-on-null behaviour and
     * empty-list fallback.
     */
    private static Collection<StandardRejectionMessage> getStandardRejectionMessages()
    {
        if(standardRejMesgs == null) {
            try {
                Expression activeStatusExpr = new ExpressionBuilder().get("status").equal('A');
                standardRejMesgs = PersistenceFactory.newSession().readAllObjects(StandardRejectionMessage.class, activeStatusExpr);
            } catch (Exception e) {
                slog.error("RejectionMessageC.getStandardRejectionMessages.ERROR : Exception while initializing the standard rejection messages.", e);
            }
        }
        return standardRejMesgs != null ? standardRejMesgs : new ArrayList<StandardRejectionMessage>();
    }
}
