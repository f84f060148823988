package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.internal.descriptors.DescriptorIterator;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ClientSession;
import org.eclipse.persistence.sessions.server.ServerSession;

/**
 * This class does 3 passes of an entity.
 * The first pass will instantiate all the nodes of an entity.
 * The second pass will populate non private parts and the last pass will
 * notify the clone listener, if one is set.
 *
 */

public class CloneBuilderC extends DescriptorIterator
{
    /**
     * Null disables the third pass.
     */
    private CloneListener listener;
    /**
     * Maps each original to its copy by identity, not equals, so distinct but equal originals each
     * get their own copy.
     */
    private IdentityHashMap cloneParts;
    private Map<String, String> ignoreAttributes;
    private int pass;
    private Namespace namespace;
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Create a new CloneBuilderC
     * @param session the session to use
     */
    public CloneBuilderC(Session session)
    {
        // Only these three session types are accepted, matching the branches in setValidSession.
        if (!session.isDatabaseSession() && !session.isClientSession() &&
                !session.isUnitOfWork())
            throw new RuntimeException("CloneBuilder: unknown session type");

        setValidSession(session);
        initialize();
    }

    /**
     * Set a listener that will be notified after the clone
     * was finished.
     * @param aListener the listener to use.
     */
    public void setListener(CloneListener aListener)
    {
        this.listener = aListener;
    }

    /**
     * Add an attribute that needs to be ignored. Ignored attributes
     * are not set on the clones.
     * @param name the name of the attribute
     */
    public void addIgnoredAttribute(String name)
    {
        getIgnoreAttributes().put(name, name);        
    }

    /**
     * Set a namespace. If set, the namespace is applied to the
     * cloned entities and custom fields after cloning.
     * @param aNamespace the namespace to set on the clones
     */
    public void setNamespace(Namespace aNamespace)
    {
        this.namespace = aNamespace;
    }

    /**
     * Builds a copy of the object passed as argument.
     * @param object object to clone.
     * @return returns the cloned copy.
     */
    public Object buildClone(Object object)
    {
        // The clone can't be done in one pass. First iteration does all the
        // instantiation. Second iteration does the rest of the cloning. Last
        // iteration notifies the listener.

        setVisitedStack(new Stack());
        setVisitedObjects(new IdentityHashMap());
        pass = 1;
        startIterationOn(object);

        setVisitedStack(new Stack());
        setVisitedObjects(new IdentityHashMap());
        pass = 2;
        startIterationOn(object);

        // The result is read before pass 3 and the namespace reset, and the clone-part map is
        // cleared afterwards, so the builder can be reused for another clone.
        Object result = getResult();

        if (listener != null)
        {
            pass = 3;
            startIterationOn(object);
        }

        // Must run before cloneParts is cleared, because it walks that map.
        if (namespace != null)
            resetNamespace();

        setResult(null);
        cloneParts = null;

        if(log.isDebugEnabled())
            log.debug("CloneBuilder: cloned object " + object + " to copy " + result);
        
        return result;
    }

    protected Object getCopy(Object original)
    {
        // Null until the first domain object is copied in pass 1.
        if (cloneParts == null)
            return null;

        return cloneParts.get(original);
    }

    protected Map getIgnoreAttributes()
    {
        if (ignoreAttributes == null)
            setIgnoreAttributes(new ConcurrentHashMap());

        return ignoreAttributes;
    }

    /**
     * Configures the iteration so that primitives, indirection objects
     * and aggregates are iterated over as well.
     */
    public void initialize()
    {
        setShouldIterateOnPrimitives(true);
        setShouldIterateOverIndirectionObjects(true);
        // If the value holder is uninstantiated, clone the NULL reference
        setShouldIterateOverUninstantiatedIndirectionObjects(true);
        // Clone will ensure that all aggregates and transient objects will be cloned
        setShouldIterateOnAggregates(true);

        // Cascade over private parts.
        setCascadeDepth(2);
    }

    /**
     * Iterates over the reference object.
     * <b>NB</b> CloneBuilderC does 3 passes to clone an object.
     */
    protected void iterate(Object object)
    {
        if (pass == 1)
        {
            if (object == null)
                return;

            Object copy = object;

            // Only instantiate domain objects.
            if (getCurrentDescriptor() != null)
            {
                // Only objects with a descriptor are copied; anything else, such as a primitive
                // value, is shared with the clone as it is.
                copy = getCurrentDescriptor().getObjectBuilder().instantiateClone(object, null);
                putCopy(copy, object);
            }

            // The first non-null object iterated is the root, so its copy becomes the result.
            if (getResult() == null)
                setResult(copy);
            else
            {
                // When the parent was not copied, the value is dropped rather than set on the
                // original.
                Object parentCopy = getCopy(getVisitedParent());

                if (parentCopy != null)
                    setAttributeValue(parentCopy, copy);
            }
        }
        else if (pass == 2)
        {
            // Nothing to do on the second pass.
        }
        else if (pass == 3)
        {
            // Notify the listener for entities and dependents
            if (listener != null && (object instanceof Entity || object instanceof Dependent))
            {
                Object copy = getCopy(object);
                listener.postClone(object, copy);
            }

        }
    }

    /**
     * Iterates over the non private parts. On the second pass, the
     * parent copy gets the copy of the part, or the part itself if
     * it wasn't copied.
     * @param object the reference object
     */
    protected void iterateNonPrivatePart(Object object)
    {
        if (pass == 2)
        {
            Object parentCopy = getCopy(getVisitedParent());
            // A non-private reference gets its copy if pass 1 made one, or else the shared
            // original.
            Object copy = getCopy(object);

            if (parentCopy != null)
            {
                if (copy != null)
                    setAttributeValue(parentCopy, copy);
                else
                    setAttributeValue(parentCopy, object);
            }
        }
    }

    /**
     * Iterate on previously visited objects.
     * @param object reference object
     */
    protected void iteratePreviouslyVisitedObject(Object object)
    {
        if (pass == 1)
        {
            Object parentCopy = getCopy(getVisitedParent());
            Object copy = getCopy(object);

            // Cycles and shared references are wired to the copy made the first time the object
            // was seen.
            if (parentCopy == null || copy == null)
                return;

            setAttributeValue(parentCopy, copy);
        }
        else if (pass == 3)
            if (listener != null && (object instanceof Entity || object instanceof Dependent))
            {
                Object copy = getCopy(object);
                listener.postClone(object, copy);
            }

    }

    /**
     * Iterates over the reference object of the mapping.
     * @param referenceObject object to be iterated.
     * @param mapping mapping used to iterate.
     */
    public void iterateReferenceObjectForMapping(Object referenceObject, DatabaseMapping mapping)
    {
        // Mirrors the superclass check, but also routes non-private parts through
        // iterateNonPrivatePart.
        if ((!shouldCascadeAllParts() && !shouldCascadePrivateParts()))
            return;

        // Skip wrapped objects unless they should be iterated over.
        if (!shouldIterateOverWrappedObjects() && mapping.getReferenceDescriptor() != null &&
                mapping.getReferenceDescriptor().hasWrapperPolicy())

            return;

        // If the object is null, no need to iterate.
        if (referenceObject == null)
            return;

        // Ensure that all checks can be made based on the mapping.
        setCurrentMapping(mapping);

        // Set the descriptor of the reference object.
        setCurrentDescriptor(getDescriptorFor(referenceObject));

        if (shouldCascadePrivateParts() && !shouldCascadeAllParts() && !mapping.isPrivateOwned())
        {
            iterateNonPrivatePart(referenceObject);
            return;
        }

        // Iterate over parts.
        if (getVisitedObjects().containsKey(referenceObject))
            iteratePreviouslyVisitedObject(referenceObject);
        else
        {
            // Ensure that the context for this branch is available.
            getVisitedObjects().put(referenceObject, referenceObject);

            internalIterateReferenceObject(referenceObject);
            if (shouldBreak())
                setShouldBreak(false);
            else
            {
                iterateReferenceObjects(referenceObject);
            }
        }
    }

    protected void putCopy(Object copy, Object original)
    {
        if (cloneParts == null)
            cloneParts = new IdentityHashMap();

        cloneParts.put(original, copy);
    }

    protected void setAttributeValue(Object object, Object attributeValue)
    {
        // Ignored attributes are checked by mapping attribute name, so the same name is skipped on
        // every class.
        if (getIgnoreAttributes().get(getCurrentMapping().getAttributeName()) != null)
            return;

        // For foreign reference mappings, add the value to the existing
        // reference, creating the container or value holder if needed.
        if (getCurrentMapping().isForeignReferenceMapping())
        {
            ForeignReferenceMapping frm = (ForeignReferenceMapping)getCurrentMapping();
            Object referenceValue = frm.getAttributeValueFromObject(object);
            Object collection = referenceValue;
            // In the case of a collection mapping, build an empty container and add
            // the elements later when they are clones
            if (referenceValue == null)
            {
                // A null collection attribute gets a new empty container, so later elements are
                // added to it instead of replacing it.
                if (frm.isCollectionMapping())
                {
                    referenceValue = frm.getContainerPolicy().containerInstance();
                    collection = referenceValue;
                }
                // Support dynamic IndirectCollections or ValueHolders.
                if (frm.usesIndirection())
                    referenceValue = new ValueHolder(referenceValue);

                // referenceValue can still be null.
                if (referenceValue == null)
                    referenceValue = attributeValue;
            }

            if (frm.isCollectionMapping())
            {
                // Support dynamic IndirectCollections or ValueHolders.
                if (frm.usesIndirection())
                    collection = ((ValueHolder)referenceValue).getValue();

                // Collection elements are added one per call; the container is filled across calls
                // as each element copy is wired.
                frm.getContainerPolicy().addInto(attributeValue, collection, getSession());
            }
            else // Maybe it's ValueHolders without collections.
                if (frm.usesIndirection())
                    ((ValueHolder)referenceValue).setValue(attributeValue);

            if (referenceValue != null)
                frm.setAttributeValueInObject(object, referenceValue);
        }
        else
            getCurrentMapping().setAttributeValueInObject(object, attributeValue);
    }

    protected void setIgnoreAttributes(Map newIgnoreAttributes)
    {
        ignoreAttributes = newIgnoreAttributes;
    }

    /**
     * For aSession, extract the parent server session.
     * @param aSession the session to use
     */
    protected void setValidSession(Session aSession)
    {
        if (aSession.isDatabaseSession())
            setSession((ServerSession)aSession);
        else
            if (aSession.isClientSession())
                setSession(((ClientSession)aSession).getParent());
            else
                if (aSession.isUnitOfWork())
                    setValidSession(((UnitOfWork)aSession).getParent());
    }

    /**
     * Helper method for setting the namespace on the clones of
     * entities and custom fields.
     */
    private void resetNamespace()
    {
        if (cloneParts == null || namespace == null)
            return;

        Object value;
        for (Object key: cloneParts.entrySet())
        {
            if (key instanceof Entity || key instanceof CustomField)
            {
                value = cloneParts.get(key);
                if (log.isDebugEnabled())
                    log.debug("CloneBuilder: resetting namespace for " + key + " to " + namespace);
                ((Entity)value).setNamespace(namespace);
            }
            else
                if (key instanceof Map.Entry)
                {
                    Map.Entry entry = (Map.Entry)key;
                    key = entry.getKey();
                    if (key instanceof Entity || key instanceof CustomField)
                    {
                        value = entry.getValue();
                        if (log.isDebugEnabled())
                            log.debug("CloneBuilder: resetting namespace for " + value + " to " +
                                namespace);
                        ((Entity)value).setNamespace(namespace);
                    }
                }
        }
    }
}
