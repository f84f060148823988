package com.galtaren.persistence.cache;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.CachePolicy;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * <strong>Persistence-Layer Internal Use Only</strong>
 * <p>Maintains an in-memory cache of shortnames of instances of NamedEntity subclasses.
 * This class provides real-time indexing of instances based on their 
 * ShortName and Namespace properties.  
 *
 * <p>The classes to index are taken from the persistence cache policy.
 * Warning: building the index is not free - only index NamedEntity
 * sublasses that do feed the following criterias:
 * <ul>
 *   <li> Will be referenced a lot (performance)
 *   <li> Business requirement does not accept deleted cached changes
 * </ul>
 */
// Event registration is left to the subclasses through registerEvents(),
// which is called from initialize() after the index has been built.
public abstract class ShortnameIndex
{
	// support for roots: instances are indexed under the root class of their hierarchy;
	// this implementation takes advantage of the fact that most NamedEntity 
	// and interface implementers don't have much subclasses, so we can get away
	// with a general approach
	
	// Persistence logging facility: created using the qualified java class name of this instance
	protected Log log = LogFactory.getLog(getClass()); 
	/**
	 * Logger for the static entry points, which have no instance logger to use.
	 */
	protected static Log slog = LogFactory.getLog("com.galtaren.persistence.cache.ShortnameIndex"); 

	// Map<Class rootClass,Map<String name,Map<Namespace,Map<Class,NamedEntity>>>> 
	protected Map cachedClasses;
	
	// Map<Class,Class[]> implementors|subclasses of a cached class or interface
	protected Map cachedImplementors;
	
	//Map<Class,Class[]> 
	// - indexed by class and interface to store root implementors of NamedEntity and their subclasses. 	
	// - roots of interface are populated lazily when calling get roots
	protected static Map class2rootClass = new HashMap(); 
	
	// for faster access to the main Namespace
	private Namespace mainNamespace = null;

	// set in the static initializer
	protected static ShortnameIndex current = new ReadOptimizedSynchronizedIndexC();

	/**
	 * Each instance starts with empty index maps; class2rootClass is static and is replaced
	 * wholesale by initializeCachedImplementors().
	 */
	public ShortnameIndex() 
	{
		cachedClasses = new HashMap();
		cachedImplementors = new HashMap();
	}

	// registers the events that keep the index coherent with the persisted instances
	protected abstract void registerEvents() throws PersistenceException;
	
	// --------------------------------------------------------------------------------------------------------

	public abstract Object _findByShortName(Class aClass,String shortName,List namespacesList) throws IdcNoSuchObjectException;

	public abstract void _insert(NamedEntity namedEntity);

	abstract void _update(BatchUpdatePerformer batchUpdatePerformer,Object changes);

	public abstract void _delete(NamedEntity namedEntity);
	
	// --------------------------------------------------------------------------------------------------------

	// utility for subclasses
	protected Object add(NamedEntity namedEntity) 
	{
		// get the root class of the entity
		Class[] roots = lookupRoots(namedEntity.getClass());
		if (roots == null) 
		{
			if (log.isDebugEnabled() == true)
				log.debug("Persistence: ShortnameIndex - class "+namedEntity.getClass().getName()+" is not cached");
			return null;
		}
		// Only the first root is used; a concrete class is always mapped to exactly one root by
		// buildRootClasses() and getRoots().
		return add(roots[0],namedEntity);
	}
	
	/**
	 * Returns the instance previously indexed under the same root, shortname, namespace and
	 * concrete class, or null. A second instance with the same keys replaces the first.
	 */
	private Object add(Class rootClass, NamedEntity namedEntity)
	{
		// recall shortname are unique on namespace and name. Hence:
		// Map<String name,Map<Namespace,Map<Class,NamedEntity>>> 
		Map distinctShortnamesOfAClass = (Map)cachedClasses.get(rootClass);
		if (distinctShortnamesOfAClass == null)
		{
			distinctShortnamesOfAClass = new HashMap();
			cachedClasses.put(rootClass,distinctShortnamesOfAClass);
		}
		// Map<Namespace,Map<Class,NamedEntity>>
		String shortName = namedEntity.getShortName();
		Map namespaces = (Map)distinctShortnamesOfAClass.get(shortName);
		if (namespaces == null)
		{
			// this TreeMap is necessary in case where the lookup is done with an null namespace: then we
			// iterate the namespaces collection uppon the associated cached instances.
			// When we don't use the TreeMap, we have an arbitrary order per methods invocation 
			// (roughly, the order is the same from one invocation to another, except after calling insert/update/delete
			// on the ShortnameIndex) and hence the results in a lookup where the namespace is not set 
			// is incostistent w.r.t. the namespaces position in a namespaces collection (which 
			// implementation may warrant a certain order, like the SetBasedCollection).			
			namespaces = new TreeMap(getNamespaceComparator());
			distinctShortnamesOfAClass.put(shortName,namespaces);
		}
		// Map<Class,NamedEntity>
		Namespace namespace = namedEntity.getNamespace();
		// A null namespace is a valid key here because the namespace comparator orders null before
		// any other namespace.
		Map types2instances = (Map)namespaces.get(namespace);
		if (types2instances == null)
		{ 
			types2instances = new HashMap();
			namespaces.put(namespace,types2instances);				
		}
		// Keying by concrete class lets two different subclasses of one root share a shortname and
		// namespace without overwriting each other.
		Class entityClass = namedEntity.getClass();
		return types2instances.put(entityClass,namedEntity);				
	}
	
	/**
	 * For each superclass or interface, records the NamedEntity implementors among the given
	 * classes that are assignable to it. A key with no matching implementor gets no entry, so
	 * buildIndex() rejects it as not cached.
	 */
	protected void addCachedImplementors(Collection superclassesOrInterfaces,Collection implementors) 
	{
	   Iterator i = superclassesOrInterfaces.iterator();
	   while (i.hasNext()) 
	   {
		   Class superclassOrInterface = (Class)i.next();
		   // constraint: no more than the number of cached classes
		   List myImplementors = new ArrayList(implementors.size());
		   Iterator j = implementors.iterator();
		   while (j.hasNext()) 
		   {
		      Class implementor = (Class)j.next();
		      if ((NamedEntity.class.isAssignableFrom(implementor)) &&
		             	 (superclassOrInterface.isAssignableFrom(implementor))) 
		      {
		         myImplementors.add(implementor); 
		      }
		   }
		   if (!myImplementors.isEmpty()) 
		   {
		      // The array is sized exactly, so toArray fills it in place instead of allocating a
		      // new one.
		      Class[] theImplementors = (Class[]) Array.newInstance(Class.class, myImplementors.size());
		      cachedImplementors.put(superclassOrInterface,myImplementors.toArray(theImplementors));
		   }
	   }
	}
	
	/**
	 * Rebuild the in-memory namespace index (full rebuild) based
	 * on the classes to cache of the cache policy.
	 */
	public void initializeIndex() {
		// One session is opened and reused for every cached class instead of one per class.
		try {
			Session session = PersistenceFactory.newSession();

			// Implementors and roots must be computed before buildIndex(), which rejects classes
			// missing from cachedImplementors and needs class2rootClass to resolve roots.
			initializeCachedImplementors();
			Collection classesToCache = PersistenceFactory.getCachePolicy().getClassesToCache();

			Iterator i = classesToCache.iterator();
			while (i.hasNext()) {
				Class classToCache = (Class)i.next();
				if (NamedEntity.class.isAssignableFrom(classToCache) == true) {
					// performance: improved by reusing session
					buildIndex(session, classToCache);
				}
			}
			
		} catch (Exception e) {
			// Any failure, including a rejected class, aborts the whole build as an unchecked
			// exception; entries already added stay in the index.
			throw new IdcRuntimeException(e);
		}
	}
	
	// full index of instances
	protected void buildIndex(List instances)
	{
		Iterator i = instances.iterator();
		while (i.hasNext())
		{
			NamedEntity namedEntity = (NamedEntity)i.next();
			// getRootClass() throws IllegalArgumentException if a query returned an
			// interface-typed object, which cannot happen for concrete instances.
			Class rootClass = getRootClass(namedEntity.getClass());
			add(rootClass,namedEntity);			
		}
	}

	/**
	 * Reads all instances of the given cached class and adds them to the index.
	 * 
	 * @param session the session
	 * @param cachedNamedEntityClass the cached class 
	 */

	protected void buildIndex(Session session,Class cachedNamedEntityClass)
		 throws IllegalArgumentException
	{
		// the index is built only for classes that are registered
		// and are non-interface implementers of the NamedEntity interface
		if ((cachedNamedEntityClass.isInterface() == false) &&
		    	cachedImplementors.containsKey(cachedNamedEntityClass))
		{
			// A ReadAllQuery on a class also returns instances of its mapped subclasses, so
			// subclasses listed separately in the policy are read again and simply overwrite their
			// own entries.
			ReadAllQuery raq = new ReadAllQuery();
			raq.useCollectionClass(ArrayList.class);
			raq.setReferenceClass(cachedNamedEntityClass);
			List result = (List) session.executeQuery(raq);
			buildIndex(result);
		}
		else		
			throw new IdcRuntimeException(
				new IllegalArgumentException(cachedNamedEntityClass.getName()+" is not a cached class"));
	}

	/**
	 * Maps each cached class to a one-element root array, and each cached interface to the
	 * distinct roots of the classes implementing it. Classes must be mapped before interfaces,
	 * since interface roots are read back from the class entries.
	 */
	private Map buildRootClasses(Collection classes,Collection interfaces)
	{
		// build the root classes (super class free) of the provided classes
		List rootClasses = getRootClasses(classes);
				
		// for each class, get the root that each cached class maps to: roots are not redondant
		Map class2rootClassMap = new HashMap(classes.size());
		Iterator i = classes.iterator();
		while (i.hasNext())
		{
			Class current = (Class)i.next();
			Class rootClass = getRootForClass(current,rootClasses);
			// Cannot happen when rootClasses is derived from the same collection, because every
			// class is assignable to itself or to one of the surviving roots.
			if (rootClass == null)
				throw new RuntimeException("Cannot build shortname index");
			class2rootClassMap.put(current,new Class[]{rootClass});
		}
		
		// for each interface, build the root classes that the interface implementers map to
		i = interfaces.iterator();
		while (i.hasNext())
		{
			Class interfaceLookingForImplementorRootClass = (Class)i.next();
			Set roots = new HashSet();
			// we must check against all classes to account for possible implements for existing multiples roots in the application
			Iterator j = classes.iterator();
			while (j.hasNext())
			{
				Class implementorCandidate = (Class)j.next();
				if (interfaceLookingForImplementorRootClass.isAssignableFrom(implementorCandidate))
				{
					Class[] implementorRoots = (Class[])class2rootClassMap.get(implementorCandidate);
					// this works because the classes have already been mapped (they are in class2rootClassMap)
					roots.add(implementorRoots[0]);
				}				
			}
			// An interface with no implementing class gets an empty array, not null.
			Class[] rootsArray = (Class[]) Array.newInstance(Class.class, roots.size());
			class2rootClassMap.put(interfaceLookingForImplementorRootClass,roots.toArray(rootsArray));				
		}
		return class2rootClassMap;
	}

	/**
	 * Lists the concrete cached classes; interfaces are keys of class2rootClass too but have no
	 * instances of their own.
	 */
	protected List getCachedClasses() 
	{
		List cachedClasses = new ArrayList(class2rootClass.size());
		Iterator i = class2rootClass.keySet().iterator();
		while (i.hasNext()) 
		{
			Class cachedClass = (Class)i.next();
			// only collect the non-interface implementers
			if (cachedClass.isInterface() == false) 
			{
				cachedClasses.add(cachedClass);
			}
		}
		return cachedClasses;
	}
	
	protected Set getCachedRootClasses()
	{
		Set rootClasses = new HashSet(class2rootClass.size());
		Iterator i = class2rootClass.values().iterator();
		while (i.hasNext())
		{
			Object current = i.next();
			// This tests the iterator, not the value, so the check is always false and every value
			// is cast to Class[]; this relies on all values being arrays.
			if (Class.class.isInstance(i))
				rootClasses.add(current);
			else
			{
				Class[] roots = (Class[])current;
				for (int j=0;j<roots.length;j++)
					rootClasses.add(roots[j]);
			}
		}
		return rootClasses;		
	}
	
	// Collection<Class> returns Collection<Class>
	protected Collection getImplementorsOrSubclasses(Collection classes, Class aClassOrInterface)
	{
	   Collection result = new ArrayList(classes.size());
		Iterator i = classes.iterator();
		while (i.hasNext())
		{
			Class current = (Class)i.next();
			if (aClassOrInterface.isAssignableFrom(current)) result.add(current);
		}
		return result;
	}
	
	/**
	 * Orders namespaces by object ID with null first, giving lookups over all namespaces a stable
	 * order. Example: IDs 7 and 3 give res = 4, so 1 is returned.
	 */
	protected Comparator getNamespaceComparator() 
	{
		return new Comparator() 
		{
			@Override public int compare(Object o1, Object o2) 
			{
				long res = 0;
				if (o1 == null) 
				{
					if (o2 == null) 
						res = 0;
					else 						
						res = -1;
				} 
				else 
				{
					if (o2 == null) 
						res = 1;
					else 
						res = ((Namespace)o1).getObjectID()-((Namespace)o2).getObjectID();
				}
				// The long difference is collapsed to -1, 0 or 1 instead of being cast to int,
				// which could overflow and flip the sign.
				return ((res == 0) ? 0 : ((res < 0) ? -1 : 1));
			}
			// All instances of this anonymous class compare alike, so comparators built by
			// separate calls are equal.
			@Override public boolean equals(Object obj) 
			{
				return this.getClass().equals(obj.getClass());
			}
			@Override public int hashCode() 
			{
				return this.getClass().hashCode();
			}
		};
	}

	/**
	 * Interfaces may have several roots and are rejected; a concrete class always yields exactly
	 * one root.
	 */
	public Class getRootClass(Class aClass)
	{
		if (aClass.isInterface()) throw new IllegalArgumentException();
		Class[] roots = getRoots(aClass);
		return roots[0];
	}
	
	/**
	 * Keeps only the classes that have no superclass in the set. Example: {A, B extends A, C}
	 * gives [A, C]. An empty input gives an empty list.
	 */
	private List getRootClasses(Collection classes)
	{
		// get the root classes from a set of classes
		ArrayList rootClasses = new ArrayList(classes.size());
		rootClasses.addAll(classes);
		Iterator i = classes.iterator();
		while (i.hasNext()) 
		{
			Class inspectedClass = (Class)i.next();
			ListIterator j = rootClasses.listIterator();
			while (j.hasNext()) 
			{
				Class currentClass = (Class)j.next();
				// Each class is assignable to itself, so it must be skipped or every class would
				// remove itself.
				if (inspectedClass.equals(currentClass)) continue;				
				if (inspectedClass.isAssignableFrom(currentClass)) j.remove();
			}
		}
		return rootClasses;
	}
	
	// Collection<Class> returns Class
	private Class getRootForClass(Class classLookingForRootClass, Collection classes) 
	{
		if (classLookingForRootClass.isInterface()) throw new IllegalArgumentException();
		Iterator i = classes.iterator();
		while (i.hasNext())
		{
			Class rootClassCandidate = (Class)i.next();
			if (rootClassCandidate.isAssignableFrom(classLookingForRootClass)) return rootClassCandidate;			
		}
		// not a persistent root in this environment
		return null;
	}
	
	/**
	 * Unlike lookupRoots(), this may add a mapping to the shared static class2rootClass map. A
	 * class that is not under any cached root becomes its own root.
	 */
	public Class[] getRoots(Class aClass) 
	{
		// unknown classes are mapped lazily: an unknown class becomes its own root
		Class[] roots = (Class[])class2rootClass.get(aClass);
		if (roots == null)
		{
   		if (aClass.isInterface())
   			roots = getRootsForInterface(aClass,getCachedRootClasses());
   		else 
   		{
   			Class root = getRootForClass(aClass,getCachedRootClasses());
   			root = (root == null) ? aClass : root;
   			roots = new Class[] {root};
   		}
   		// Interfaces with no root are not recorded, so they are looked up again on each call.
   		if (roots != null) class2rootClass.put(aClass,roots);
		}
		return roots;
	}
	
	private Class[] getRootsForInterface(Class interfaceLookingForRootClass, Collection rootClasses)
	{
		if (!interfaceLookingForRootClass.isInterface()) throw new IllegalArgumentException();
		Set rootsFound = new HashSet(2);
		Iterator i = rootClasses.iterator();
		while (i.hasNext())
		{
			Class currentRootCandidate = (Class)i.next();
			// A class is assignable from an interface only if it is Object, so for cached roots
			// this finds nothing unless Object is a root.
			if (currentRootCandidate.isAssignableFrom(interfaceLookingForRootClass)) rootsFound.add(currentRootCandidate);
		}
		if (rootsFound.size() == 0) return null;
		Class[] foundRootClasses = (Class[]) Array.newInstance(Class.class, rootsFound.size());
		rootsFound.toArray(foundRootClasses);
		return foundRootClasses;
	}
	
	/**
	 * Returns null for classes never mapped, which add(), remove() and the lookups treat as not
	 * cached.
	 */
	public Class[] lookupRoots(Class aClass)
	{
		// this method does not trigger root lookup
		return (Class[])class2rootClass.get(aClass);
	}
	
	/**
	 * Counts indexed entries under every root of the class. Returns -1 if the class is unmapped
	 * (null roots), a root has no entries, or the map layout differs from the expected concrete
	 * types.
	 */
	public long getNumberOfInstances(Class aClass) {
		long num = 0;
		Class[] roots = lookupRoots(aClass);
		try {
			for(int r = 0; r < roots.length;++r)
			{
				Class rootClz = roots[r];
    			HashMap clzVal = (HashMap)getCache().get(rootClz);
    			Iterator names = clzVal.keySet().iterator();
    			while(names.hasNext())
    			{
    				String name = (String)names.next();
    				TreeMap nameVal = (TreeMap)clzVal.get(name);
    				Iterator nss = nameVal.keySet().iterator();
    				while(nss.hasNext())
    				{
    					Namespace ns = (Namespace)nss.next();
    					HashMap nsVal = (HashMap)nameVal.get(ns);
    					Iterator pairs = nsVal.keySet().iterator();
    					while(pairs.hasNext())
    					{
    						pairs.next();
    						num++;
    					}
    				}
    			}
			}
		} catch (Exception e) {
			num = -1;
		}
		return num;
	}
	
	/**
	 * Class and interface names in the cache policy that are not NamedEntity types are dropped
	 * before any mapping is built.
	 */
	protected void initializeCachedImplementors() {
		// check the cache policy
		CachePolicy cachePolicy = PersistenceFactory.getCachePolicy();
		
		// check for interfaces that are cached  - ignore classes for this loop pass
		Collection cachedInterfaces = getImplementorsOrSubclasses(cachePolicy.getInterfacesToCache(),NamedEntity.class);
		
		// check for classes that are cached
		Collection cachedClasses = getImplementorsOrSubclasses(cachePolicy.getClassesToCache(),NamedEntity.class);
		
		addCachedImplementors(cachedInterfaces,cachedClasses);
		// Each class is also keyed against itself, so cachedImplementors contains every cached
		// NamedEntity class.
		addCachedImplementors(cachedClasses,cachedClasses);

		// build the roots for the cached classes
		class2rootClass = buildRootClasses(cachedClasses,cachedInterfaces);
		
		// log available roots
		this.printRootClasses();
	}
	
	/**
	 * Cache cleaning utility.
	 * @param namedEntity
	 * @return Object
	 */
	protected Object remove(NamedEntity namedEntity)
	{
		// The concrete class is the key of the innermost map, matching how add() stored the entry.
		Class namedEntityClass = namedEntity.getClass();
		Class[] roots = lookupRoots(namedEntityClass);
		if (roots == null) return null;
		Class cls = roots[0];
		// recall shortname are unique on namespace and name. Hence:
		// Map<String name,Map<Namespace,Map<Class,NamedEntity>>> 
		Map distinctShortnamesOfAClass = (Map)cachedClasses.get(cls);
		if (distinctShortnamesOfAClass == null)
		{
			return null;
		}
		// Map<Namespace,Map<Class,NamedEntity>>
		String shortName = namedEntity.getShortName();
		Map namespaces = (Map)distinctShortnamesOfAClass.get(shortName);
		if (namespaces == null)
		{
			return null;
		}
		// Map<Class,NamedEntity>
		Namespace namespace = namedEntity.getNamespace();		
		Map type2instance = (Map)namespaces.get(namespace);
		if (type2instance == null)
		{
			return null;
		}
		// Empty maps are left in place after removal; lookups treat them as having no match.
		return type2instance.remove(namedEntityClass);
	}
	
	/**
	 * Cache cleaning utility.
	 * @param namedEntityClass the class of the entity
	 * @param namespace the namespace to use
	 * @param shortName the shortname of the entity
	 * @return Object
	 */
	protected Object remove(Class namedEntityClass,Namespace namespace,String shortName)
	{
		Class[] roots = lookupRoots(namedEntityClass);
		if (roots == null) return null;
		Class cls = roots[0];
		// recall shortname are unique on namespace and name. Hence:
		// Map<String name,Map<Namespace,Map<Class,NamedEntity>>> 
		Map distinctShortnamesOfAClass = (Map)cachedClasses.get(cls);
		if (distinctShortnamesOfAClass == null)
		{
			return null;
		}
		// Map<Namespace,Map<Class,NamedEntity>>
		Map namespaces = (Map)distinctShortnamesOfAClass.get(shortName);
		if (namespaces == null)
		{
			return null;
		}
		// Map<Class,NamedEntity>
		Map type2instance = (Map)namespaces.get(namespace);
		if (type2instance == null)
		{
			return null;
		}
		return type2instance.remove(namedEntityClass);
	}
	
	/**
	 * Root classes are tried in array order and the first non-null result wins. An ambiguous match
	 * under a root counts as null, so the next root is tried.
	 */
	protected Object lookupByShortName(Class[] rootClasses,Class entityClass,String shortName,Collection namespacesToLookup)
	{
		// returns the first match found under any of the root classes
		Object result = null;
		for (int i =0;i<rootClasses.length;i++)
		{
			result = lookupByShortName(rootClasses[i],entityClass,shortName,namespacesToLookup);
			if (result != null) break;
		}
		return result;		
	}
		
	// look up a NamedEntity in the cache - if array of namespace is null, then we check in all namespaces
	// this method is the canonical calls to delegate to via the 2 signatures
	protected Object lookupByShortName(Class rootClass,Class entityClass,String shortName,Collection theNamespacesToLookup)
	{
		Map distinctShortnamesOfAClass = (Map)cachedClasses.get(rootClass);
		if (distinctShortnamesOfAClass == null) return null;

		Map allNamespaces = (Map)distinctShortnamesOfAClass.get(shortName);
		if (allNamespaces == null) return null;			
		
		Collection namespacesToLookup = theNamespacesToLookup;
		if (namespacesToLookup == null)
		{
			// no namespaces given: look up all indexed namespaces, in the index order
			Set entries = allNamespaces.keySet();
			// An empty namespace map can remain after removals; a mutable empty set is used so the
			// MAIN namespace can still be added below.
			if (entries.isEmpty())
				namespacesToLookup = new HashSet();
			else
				namespacesToLookup = new ArrayList(allNamespaces.keySet());
		}
		else if (namespacesToLookup.size() == 1 && namespacesToLookup.contains(getMainNamespace()) == true) 
		{
			// fast path for lookups against the MAIN namespace only:
			// return the active instance of the requested class when MAIN holds a single one
			Map mainInstances = (Map)allNamespaces.get(getMainNamespace());
			Iterator values = (mainInstances == null || mainInstances.size() > 1) ?
				Collections.EMPTY_LIST.iterator() : Collections.singletonList(mainInstances).iterator();
			while(values.hasNext())
			{
				Map instanceMap = (Map)values.next();
				Iterator instanceMapValues = instanceMap.values().iterator();
				while(instanceMapValues.hasNext())
				{
					Entity currentInstance = (Entity)instanceMapValues.next();
					if (currentInstance != null &&
						 entityClass.isInstance(currentInstance) &&
         				 currentInstance.isActive())
						return currentInstance;								
				}
			}
		}
		// The collection passed by the caller is modified here, so it must be mutable. In a List,
		// MAIN is searched last; in a set, its position depends on that set's order.
		namespacesToLookup.add(getMainNamespace());

		Iterator i = namespacesToLookup.iterator();
		while (i.hasNext()) 
		{
			Namespace namespace = (Namespace)i.next();
			Map type2instance = (Map)allNamespaces.get(namespace);
			if (type2instance == null) continue;		
			List results = new ArrayList();
			Iterator entries = type2instance.entrySet().iterator();
			while (entries.hasNext()) 
			{
				Map.Entry entry = (Map.Entry)entries.next(); // need to have the class of the element only
				Object currentInstance = entry.getValue();
				if (entityClass.isInstance(currentInstance)) 
					results.add(currentInstance);			
			}
			
			// now handle results
			int resultSize = results.size();
			// More than one matching class in the same namespace is treated as ambiguous and
			// yields no result rather than an arbitrary pick.
			if (resultSize > 1) 
			{
				// ambiguous lookup: more than one cached instance matches
				log.warn("ShortnameIndex: lookupByShortName found more than one cached instance for ("+
						rootClass+','+entityClass+','+shortName+','+theNamespacesToLookup+"): "+results);
				return null;
			}
			if (resultSize == 1)
				return results.get(0);
		} 
		return null;
	}

	protected Object lookupByShortName(Class aClass,String shortName,Collection namespacesToLookup)
	{
		Class[] roots = lookupRoots(aClass);
		if (roots == null) return null;
		return lookupByShortName(roots,aClass,shortName,namespacesToLookup);
	}

	/**
	 * Returns the MAIN namespace.
	 * 
	 * @return com.galtaren.persistence.Namespace
	 */
	
	private Namespace getMainNamespace() 
	{
		// The MAIN namespace is the one whose objectID is 1. It is cached after the first
		// successful read; a null result is queried again on the next call.
		if (mainNamespace == null) 
		{
			try 
			{
				ReadObjectQuery roq = new ReadObjectQuery();
				roq.setReferenceClass(Namespace.class);
				Expression exp = new ExpressionBuilder().get("objectID").equal(1);
				roq.setSelectionCriteria(exp);
				Session session = PersistenceFactory.newSession();
				log.debug("ShortnameIndex.getMainNamespace start  query");
				mainNamespace = (Namespace) session.executeQuery(roq);			
				log.debug("ShortnameIndex.getMainNamespace stop   query");
			} 
			catch (Exception e) 
			{
				// the error is logged and the lookup is retried on the next call
				log.error("Persistence: ShortnameIndex - error retrieving MAIN namespace", e);
			}
		}
		return mainNamespace;
	}	
	
	// ------------------------ static entry points ---------------------------------------
	// builds the index of the current implementation, then registers its events
	public static void initialize()
	{
		try
		{
			current.initializeIndex();
			current.registerEvents();
		}
		catch (Exception e)
		{
			slog.error("Persistence: ShortnameIndex: error when initializing cache",e);
			throw new IdcRuntimeException(e);
		}
	}
	
	// looks up an instance based on its Class and its ShortName
	public static Object findByShortName(Class aClass,String shortName,List namespacesList) 
	 			throws IdcNoSuchObjectException
	{
		return current._findByShortName(aClass,shortName,namespacesList);
	}
		
	// indexes the namedEntity
	public static void insert(NamedEntity namedEntity)
	{
		current._insert(namedEntity);
	}
	
	// simple nested interface that serves as a closure to be invoked by the static update dispatch
	protected static interface BatchUpdatePerformer 
	{
	   void update(ShortnameIndex shortnameIndex, Object changes);
	}	
	
	// single point of entry - static dispatch
	static synchronized void update(BatchUpdatePerformer batchUpdatePerformer,Object changes)
	{
		current._update(batchUpdatePerformer,changes);
	}
	
	public static void delete(NamedEntity namedEntity)
	{
		current._delete(namedEntity);
	}
	
	// logs the cached classes grouped by their root classes
	protected void printRootClasses()
	{
		// TreeMap and TreeSet sort the log output by root name and then by class name.
		TreeMap rootClassNames = new TreeMap(); // <String rootClass, TreeSet<String subClass>> rootClassNames
		Iterator j = class2rootClass.entrySet().iterator();
		while (j.hasNext()) 
		{
			Map.Entry entry = (Map.Entry)j.next();
			Class[] roots = (Class[])entry.getValue();
			// Classes sharing the same root list are grouped under one comma-separated key.
			String rootClassName = "";
			for (int i=0;i<roots.length;i++)
			{
				if (i==0)
					rootClassName = roots[i].getName();
				else
					rootClassName = rootClassName+", "+roots[i].getName();
			}
			String subClassName = ((Class)entry.getKey()).getName();	
			Set subclassNames = (Set)rootClassNames.get(rootClassName);
			if (subclassNames == null) 
			{
				subclassNames = new TreeSet();
				rootClassNames.put(rootClassName,subclassNames);
			}
			subclassNames.add(subClassName);
		}
		if (log.isDebugEnabled())
		{
			log.debug("SNI.printRootClasses : Reference Data Service In-Memory Cached Classes");
			Iterator k = rootClassNames.entrySet().iterator();
			while (k.hasNext()) 
			{
				Map.Entry entry = (Map.Entry)k.next();
				String rootClassName = (String)entry.getKey();
				Set subClassNames = (Set)entry.getValue();
				log.debug('\t'+rootClassName);
				Iterator m = subClassNames.iterator();
				while (m.hasNext()) 
					log.debug("\t\t"+m.next());
			}
		}
	}

	// gives direct access to the index maps
	public Map _getCache()
	{
		return cachedClasses;
	}
	public static Map getCache()
	{
		return current._getCache();
	}

}
