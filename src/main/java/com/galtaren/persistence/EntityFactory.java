/*
 * Builds persistence objects through static methods, each of which delegates to a protected
 * instance method of the shared current factory, so every static call goes through that one
 * instance. The newEntity overloads all funnel into _newEntity. It clones an entity with a
 * CloneBuilderC bound to a session and may register the clone in a UnitOfWork. It then repairs or
 * checks custom fields, users, counterparties, namespaces and external system IDs on Request and
 * Trade clones. The remaining methods create comparators, entity keys, namespaces, namespace
 * groups and pattern parsers.
 */
package com.galtaren.persistence;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.user.User;
import com.galtaren.util.Factory;
import com.galtaren.util.PatternParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Factory implementation for Persistence types;
 * see com.galtaren.persistence for specific types available.
 */
public class EntityFactory extends Factory
{
	
	/**
	 * Shared instance behind every static method; the comparator caches below are fields of this
	 * instance.
	 */
	protected static EntityFactory	current	= new EntityFactory();
	
	/**
	 * Each comparator is built on the first request and the same instance is returned afterwards,
	 * despite the "new" prefix on the public methods.
	 */
	protected Comparator idComparator	= null;
	protected Comparator shortNameComparator	= null;
	protected Comparator longNameComparator	= null;
	
	/**
	 * @return the Comparator to use for default sort by id.
	 */
	public static Comparator newIdComparator()
	{
		return current._newIdComparator();
	}
	
	protected Comparator _newIdComparator()
	{
		if (idComparator == null)
		{
			idComparator = (Comparator) new IdComparatorC();
		}
		
		return idComparator;
	}
	
	/**
	 * @return the Comparator to use for case-sensitive sort by short-name.
	 */
	public static Comparator newShortNameComparator()
	{
		return current._newShortNameComparator();
	}
	
	protected Comparator _newShortNameComparator()
	{
		if (shortNameComparator == null)
		{
			shortNameComparator = (Comparator) new ShortNameComparatorC();
		}
		
		return shortNameComparator;
	}
	
	/**
	 * @return the Comparator to use for case-sensitive sort by long-name.
	 */
	public static Comparator newLongNameComparator()
	{
		return current._newLongNameComparator();
	}
	
	protected Comparator _newLongNameComparator()
	{
		
		if (longNameComparator == null)
		{
			longNameComparator = (Comparator) new LongNameComparatorC();
		}
		
		return longNameComparator;
	}
	
	/**
	 * Opens its own session and clones without registration; any exception, including one from
	 * opening the session, is swallowed and null is returned.
	 */
	public static Entity newEntity(Entity anEntity)
	{
		Entity entity = null;
		try
		{
			Session aSession = PersistenceFactory.newSession();
			entity = EntityFactory.newEntity(aSession, anEntity, false);
		} catch (Exception e)
		{			
		}
		return entity;
		
	}
	
	public static Entity newEntity(Session aSession, Entity anEntity, boolean doRegister)
	{
		Entity entity = current._newEntity(aSession, anEntity, doRegister, false, null);
		return entity;
	}
	
	/**
	 * The Boolean argument is unboxed when it is passed on, so a null doRegister throws
	 * NullPointerException here rather than inside the guarded clone step.
	 */
	public static Entity newEntity(Session aSession, Entity anEntity, Boolean doRegister)
	{
		Entity entity = current._newEntity(aSession, anEntity, doRegister, false, null);
		return entity;
	}
	
	public static Entity newEntity(Entity anEntity, boolean resetNamespace)
	{
		Entity entity = null;
		try
		{
			Session aSession = PersistenceFactory.newSession();
			entity = EntityFactory.newEntity(aSession, anEntity, false, resetNamespace);
		} catch (Exception e)
		{			
		}
		return entity;
		
	}
	
	public static Entity newEntity(Session aSession, Entity anEntity, boolean doRegister,
		boolean resetNamespace)
	{
		Entity entity = current._newEntity(aSession, anEntity, doRegister, resetNamespace, null);
		return entity;
	}
	
	public static Entity newEntity(Session aSession, Entity anEntity, Boolean doRegister,
		Boolean resetNamespace)
	{
		Entity entity = current._newEntity(aSession, anEntity, doRegister, resetNamespace, null);
		return entity;
	}

	/**
	 * Clone an Entity into a new Entity assigned to the given namespace
	 * 
	 * @param anEntity
	 * @param newNamespace, The namespace to assign to the new entity
	 * @return Entity
	 */
	public static Entity newEntity(Entity anEntity, Namespace newNamespace)
	{
		Entity entity = null;
		try
		{
			Session aSession = PersistenceFactory.newSession();
			entity = EntityFactory.newEntity(aSession, anEntity, false, newNamespace);
		} catch (Exception e)
		{			
		}
		return entity;
		
	}

	/**
	 * Clone the entity into a new namespace
	 *  
	 * @param aSession
	 * @param anEntity
	 * @param doRegister
	 * @return
	 */
	public static Entity newEntity(Session aSession, Entity anEntity, boolean doRegister,
		Namespace newNamespace)
	{
		// Passing true for resetNamespace makes the builder ignore the source namespace, after
		// which newNamespace is set on the builder; a null newNamespace just skips that second
		// step.
		Entity entity = current._newEntity(aSession, anEntity, doRegister, true, newNamespace);
		return entity;
	}

	/**
	 * Clone the entity into a new namespace
	 * 
	 * @param aSession
	 * @param anEntity
	 * @param doRegister
	 * @return 
	 */
	public static Entity newEntity(Session aSession, Entity anEntity, Boolean doRegister,
		Namespace newNamespace)
	{
		Entity entity = current._newEntity(aSession, anEntity, doRegister, true, newNamespace);
		return entity;
	}
	
	protected Entity _newEntity(
		Session aSession,
		Entity anEntity,
		boolean doRegister,
		boolean resetNamespace,
		Namespace newNamespace)
	{
		
		Entity entity = null;
		try
		{
			// All cloning goes through this builder, which is bound to the caller's session.
			CloneBuilderC cb = new CloneBuilderC(aSession);
			
			// The source's objectID and guid are always passed to the builder as ignored
			// attributes; the namespace attribute joins them only when resetNamespace is true.
			cb.addIgnoredAttribute(Entity.ObjectID);
			cb.addIgnoredAttribute("guid");
			
			if (resetNamespace)
			{
				cb.addIgnoredAttribute(Entity.Namespace);
			}
			
			if (newNamespace != null)
			{
				cb.setNamespace(newNamespace);
			}
			
			//need to ignore 'user' on request so cloning it doesn't get tangled up with equals/hashcode
			if (anEntity instanceof Request)
			{
				// The user is not left to the builder; it is copied from the original request
				// after cloning, further down.
				cb.addIgnoredAttribute("user");
			}
			
			// Registration needs both doRegister and a UnitOfWork session; otherwise the clone
			// stays unregistered. Clones that are Dependent are never registered on this path.
			if (doRegister && aSession instanceof UnitOfWork)
			{
				entity = anEntity instanceof Dependent ? (Entity) cb.buildClone(anEntity)
					: (Entity) ((UnitOfWork) aSession).registerObject((Entity) cb
						.buildClone(anEntity));
			} else
			{
				entity = (Entity) cb.buildClone(anEntity);
			}
			
			// custom fields still keyed with a "TBD-" prefix are moved to their real key
			Iterator cfIt = new ArrayList(entity.getCustomFields().keySet()).iterator();
			// The loop walks a copy of the key set, so storing and removing fields inside it does
			// not disturb the iteration.
			while (cfIt.hasNext())
			{
				String key = (String) cfIt.next();
				if (key.startsWith("TBD-"))
				{
					// The field is stored again under the key it reports itself, then the prefixed
					// entry is removed; for example, a field held as TBD-x whose getKey() returns
					// x ends up only under x.
					CustomField cf = entity.getCustomField(key);
					((EntityC) entity).setCustomField(cf.getKey(), cf);
					entity.removeCustomField(key);
					
					if (log.isDebugEnabled())
					{
						log.debug("EntityFactory Cloner: correcting custom field map for key "
							+ key + " to " + cf.getKey());
					}
				}
			}
			
			// Request and Trade clones get follow-up handling; other entity types go straight to
			// the debug dump.
			if (entity instanceof Request)
			{
				Request t1 = (Request) anEntity;
				Request r1 = (Request) entity;

				// Only a non-null user is copied; when registering, the unit of work's registered
				// user is set, otherwise the original user object.
				User user = t1.getUser();
				if (user != null)
				{
					if (doRegister && aSession instanceof UnitOfWork)
					{
						r1.setUser((User) ((UnitOfWork) aSession).registerObject(user));
					} else
					{
						r1.setUser(user);
					}
				}

				if (t1.getTrade() != null)
				{
					Request t2 = (Request) entity;
					
					if (log.isDebugEnabled())
					{
						log.debug("EntityFactory Cloner: " + "original trd cpty A: "
							+ t1.getTrade().getCounterpartyA());
						if (t2.getTrade() != null)
						{
							log.debug("EntityFactory Cloner: " + "clone trd cpty A: "
								+ t2.getTrade().getCounterpartyA());
						}
					}
					
					// The check compares references, so a counterpartyA on the clone that is a
					// distinct but equal object is still replaced by the original's instance.
					if (t1.getTrade().getCounterpartyA() != t2.getTrade().getCounterpartyA())
					{
						if (log.isDebugEnabled())
						{
							log
								.debug("EntityFactory Cloner: cptyA on original request and clone don't match -- auto fixing...");
						}
						t2.getTrade().setCounterpartyA(t1.getTrade().getCounterpartyA());
						
					}
				}
				
				if (t1.getTrade() != null)
				{
					Request t2 = (Request) entity;
					
					if (log.isDebugEnabled())
					{
						log.debug("EntityFactory Cloner: " + "original trd entry user: "
							+ t1.getTrade().getEntryUser());
						if (t2.getTrade() != null)
						{
							log.debug("EntityFactory Cloner: " + "clone trd user: "
								+ t2.getTrade().getEntryUser());
						}
					}
					
					// The entry user gets the same reference check and reassignment as
					// counterpartyA above.
					if (t1.getTrade().getEntryUser() != t2.getTrade().getEntryUser())
					{
						if (log.isDebugEnabled())
						{
							log
								.debug("EntityFactory Cloner: entry user on original trade request and clone don't match -- auto fixing...");
						}
						t2.getTrade().setEntryUser(t1.getTrade().getEntryUser());
						
					}
				}				
			
			} else if (entity instanceof Trade)
			{
				Trade t1 = (Trade) anEntity;
				Trade t2 = (Trade) entity;
				
				// For trades the counterparties are only checked by object ID; a missing or
				// mismatched value on the clone is logged as a warning and left unchanged.
				Counterparty cptyA1 = t1.getCounterpartyA();
				if (cptyA1 != null)
				{
					Counterparty cptyA2 = t2.getCounterpartyA();
					if (cptyA2 == null || cptyA1.getObjectId() != cptyA2.getObjectId())
					{
						log
							.warn("EntityFactory Cloner: counterpartyA not properly cloned on trade "
								+ t1
								+ ": original cptyA: "
								+ cptyA1
								+ ", new cptyA: "
								+ cptyA2);
					}
				}
				
				Counterparty cptyB1 = t1.getCounterpartyB();
				if (cptyB1 != null)
				{
					Counterparty cptyB2 = t2.getCounterpartyB();
					if (cptyB2 == null || cptyB1.getObjectId() != cptyB2.getObjectId())
					{
						log
							.warn("EntityFactory Cloner: counterpartyB not properly cloned on trade "
								+ t1
								+ ": original cptyB: "
								+ cptyB1 + ", new cptyB: " + cptyB2);
					}
				}
				
				// Runs only when resetNamespace is false and a newNamespace was supplied; it warns
				// if the clone's namespace is missing or has a different object ID.
				if (!resetNamespace && newNamespace != null)
				{
					Namespace ns1 = t1.getNamespace();
					if (ns1 != null)
					{
						Namespace ns2 = t2.getNamespace();
						if (ns2 == null || ns1.getObjectId() != ns2.getObjectId())
						{
							log
								.warn("EntityFactory Cloner: namespace not properly cloned on trade "
									+ t1
									+ ": original namespace: "
									+ ns1
									+ ", new namespace: "
									+ ns2);
						}
					}				
				}
				
				// Custom fields on the original that the clone lacks are set on it as the original
				// CustomField objects, first registered in the unit of work when registering.
				// Fields the clone already has are left as they are.
				Set cfOrigSet = t1.getCustomFields().keySet();
				if (cfOrigSet != null)
				{
					Iterator cfOrigIt = cfOrigSet.iterator();
					while (cfOrigIt.hasNext())
					{
						String key = (String) cfOrigIt.next();
						CustomField cfInClone = t2.getCustomField(key);
						if (cfInClone == null)
						{
							//the clone does not have a custom field named "key"
							//just set the original onto the clone
							CustomField cfInOrig = t1.getCustomField(key);
							
							if (log.isDebugEnabled())
							{
								log.debug("EntityFactory Cloner: Setting cf to clone, key: " + key
									+ " value: " + cfInOrig);
							}
							if (doRegister && aSession instanceof UnitOfWork)
							{
								cfInOrig = (CustomField) ((UnitOfWork) aSession)
									.registerObject(cfInOrig);
							} 
							((EntityC) t2).setCustomField(key, cfInOrig);
						}
					}
				}			
				
				// External system IDs are compared in stages, and each stage only logs. First a
				// null on one side is reported, then differing counts (for example, 2 original
				// against 1 cloned logs both numbers). Finally, for equal counts, each original
				// name is checked for a matching ID on the clone.
				Collection originalExtSysIds = t1.getExternalSystemIds();
				Collection clonedExtSysIds = t2.getExternalSystemIds();
				if (originalExtSysIds == null && clonedExtSysIds != null)
				{
					log
						.warn("EntityFactory Cloner: external system IDs not properly cloned on trade "
							+ t1
							+ ": original number of external system IDs: NULL"
							+ ", new number of external system IDs: NULL" + clonedExtSysIds.size());
				} else if (originalExtSysIds != null && clonedExtSysIds == null)
				{
					log
						.warn("EntityFactory Cloner: external system IDs not properly cloned on trade "
							+ t1
							+ ": original number of external system IDs: "
							+ originalExtSysIds.size()
							+ ", new number of external system IDs: NULL");
				} else if (originalExtSysIds != null && clonedExtSysIds != null)
				{
					if (originalExtSysIds.size() != clonedExtSysIds.size())
					{
						log
							.warn("EntityFactory Cloner: external system IDs not properly cloned on trade "
								+ t1
								+ ": original number of external system IDs: "
								+ originalExtSysIds.size()
								+ ", new number of external system IDs: "
								+ clonedExtSysIds.size());
					} else
					{
						Iterator it = originalExtSysIds.iterator();
						while (it.hasNext())
						{
							ExternalSystemId extSysId = (ExternalSystemId) it.next();
							String name = extSysId.getName();
							ExternalSystemId clonedExtSysId = t2.getExternalSystemId(name);
							if (clonedExtSysId == null)
							{
								log
									.warn("EntityFactory Cloner: external system IDs not properly cloned on trade "
										+ t1
										+ ": original external system ID "
										+ name
										+ " not cloned");
							}
						}
					}
				}
			
			}
			
			// At debug level with a unit of work, every registered object is printed between start
			// and end markers.
			if (log.isDebugEnabled())
			{
				if (aSession instanceof UnitOfWork)
				{
					log.debug("EntityFactory Cloner:  UOW START registered objects");
					((UnitOfWork) aSession).printRegisteredObjects();
					log.debug("EntityFactory Cloner:  UOW END   registered objects");
				}
			}
			
		} catch (Exception e)
		{			
			// Exceptions are logged, not thrown. If one occurs after the clone is built, entity is
			// already assigned and the partly adjusted clone is still returned; otherwise null is
			// returned.
			log.error("EntityFactory Cloner: error encountered when cloning entity " + anEntity, e);
		}
		return entity;
	}
	
	public static EntityKey newEntityKey()
	{
		return current._newEntityKey();
	}
	
	/**
	 * Each EntityKey factory returns a fresh EntityKeyC. The variants set nothing, only the guid,
	 * the class name and guid, or the class name and object ID.
	 */
	protected EntityKey _newEntityKey()
	{
		return new EntityKeyC();
	}
	
	public static EntityKey newEntityKey(String guid)
	{
		return current._newEntityKey(guid);
	}
	
	protected EntityKey _newEntityKey(String guid)
	{
		EntityKey key = new EntityKeyC();
		key.setGuid(guid);
		return key;
	}

	public static EntityKey newEntityKey(String guid, Class aClass)
	{
		return current._newEntityKey(guid, aClass);
	}
	
	protected EntityKey _newEntityKey(String guid, Class aClass)
	{
		EntityKey key = new EntityKeyC();
		key.setClassName(aClass.getName());
		key.setGuid(guid);
		return key;
	}

	public static EntityKey newEntityKey(Class aClass, long oid)
	{
		return current._newEntityKey(aClass, oid);
	}
	
	protected EntityKey _newEntityKey(Class aClass, long oid)
	{
		EntityKey key = new EntityKeyC();
		key.setClassName(aClass.getName());
		key.setObjectId(oid);
		return key;
	}	

	public static Namespace newNamespace()
	{
		return current._newNamespace();
	}
	
	protected Namespace _newNamespace()
	{
		Namespace namespace = new NamespaceC();
		return namespace;
	}
	
	public static Namespace newNamespace(String aShortName)
	{
		return current._newNamespace(aShortName);
	}
	
	/**
	 * The short name is set on a new NamespaceC; the namespace-group variants below do the same
	 * for NamespaceGroupC.
	 */
	protected Namespace _newNamespace(String aShortName)
	{
		Namespace namespace = new NamespaceC();
		namespace.setShortName(aShortName);
		return namespace;
	}
	
	public static NamespaceGroup newNamespaceGroup()
	{
		return current._newNamespaceGroup();
	}

	protected NamespaceGroup _newNamespaceGroup()
	{
		NamespaceGroup namespaceGroup = new NamespaceGroupC();
		return namespaceGroup;
	}
	
	public static NamespaceGroup newNamespaceGroup(String aShortName)
	{
		return current._newNamespaceGroup(aShortName);
	}
	
	protected NamespaceGroup _newNamespaceGroup(String aShortName)
	{
		NamespaceGroup namespaceGroup = new NamespaceGroupC();
		namespaceGroup.setShortName(aShortName);
		return namespaceGroup;
	}
	
	public static PatternParser newEntityPatternParser(String aPattern)
	{
		return current._newEntityPatternParser(aPattern);
	}
	
	/**
	 * The pattern is handed to a new EntityPatternParserC; the locale overload below also passes
	 * the locale.
	 */
	protected PatternParser _newEntityPatternParser(String aPattern)
	{
		return (PatternParser) new EntityPatternParserC(aPattern);
	}
	
	public static PatternParser newEntityPatternParser(String aPattern, Locale aLocale)
	{
		return current._newEntityPatternParser(aPattern, aLocale);
	}
	
	protected PatternParser _newEntityPatternParser(String aPattern, Locale aLocale)
	{
		return (PatternParser) new EntityPatternParserC(aPattern, aLocale);
	}
	
}// EntityFactory
