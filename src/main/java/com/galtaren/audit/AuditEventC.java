/*
 * Records one audited action and renders it as localized text. The recorded data is a component,
 * an action, an optional type, a namespace, a user, an organization, up to ten referenced
 * entities, and typed argument slots. Each entity slot keeps the live object together with its
 * class name, object id, GUID and short name, so getEntityN can look the object up again through
 * ReferenceDataCacheC when the reference is empty. Rendering builds the key
 * AUDIT_<component>_<action>[_<type>], loads that template from a ResourceBundle, and fills its
 * placeholders from the fixed 85-entry array returned by getMessageArgs. expandMacros cuts the
 * template into segments and renumbers each segment's placeholders from {0}. It then swaps in
 * default number and date formats chosen by original slot index and joins the MessageFormat
 * outputs.
 */
package com.galtaren.audit;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.time.IdcSimpleDateFormat;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class AuditEventC extends EntityC implements AuditEvent {
	/**
	 * Base name of the bundle used by the getDescription and expandMessage overloads that take no
	 * bundle. ResourceBundle.getBundle resolves it separately for each requested locale.
	 */
	static final String AUDIT_MESSAGE_FILE = "AuditMessages" ;//$NON-NLS-1$

	/**
	 * Caps applied by the matching setStringArgN. A longer value is cut to its first N characters,
	 * so stringArg4 given 4500 characters keeps the first 4000, and stringArg1 given 300 keeps
	 * 255. A null value is stored as null.
	 */
	public static final short MAX_LENGTH_STRING_ARG1 = 255;
	public static final short MAX_LENGTH_STRING_ARG2 = 255;
	public static final short MAX_LENGTH_STRING_ARG3 = 255;
	public static final short MAX_LENGTH_STRING_ARG4 = 4000;
	public static final short MAX_LENGTH_STRING_ARG5 = 1000;
	public static final short MAX_LENGTH_STRING_ARG6 = 1000;
	public static final short MAX_LENGTH_STRING_ARG7 = 255;
	public static final short MAX_LENGTH_STRING_ARG8 = 255;
	public static final short MAX_LENGTH_STRING_ARG9 = 4000;
	public static final short MAX_LENGTH_STRING_ARG10 = 255;
	public static final short MAX_LENGTH_STRING_ARG11 = 255;
	public static final short MAX_LENGTH_STRING_ARG12 = 255;
	public static final short MAX_LENGTH_STRING_ARG13 = 255;
	public static final short MAX_LENGTH_STRING_ARG14 = 255;
	public static final short MAX_LENGTH_STRING_ARG15 = 255;
	public static final short MAX_LENGTH_STRING_ARG16 = 255;
	public static final short MAX_LENGTH_STRING_ARG17 = 255;
	public static final short MAX_LENGTH_STRING_ARG18 = 1500;
	public static final short MAX_LENGTH_STRING_ARG19 = 255;
	public static final short MAX_LENGTH_STRING_ARG20 = 255;

	static ResourceBundle bundle = null;

	/**
	 * Event time returned by getDate and placed at message slot 0. getDateTime reads the inherited
	 * created timestamp instead, and only setDateTime assigns both.
	 */
	private IdcDateTime dateTime;
	private String component;
	private String action;
	/**
	 * When non-null it becomes the last part of the message key: component ORDER, action CANCEL,
	 * type BULK gives AUDIT_ORDER_CANCEL_BULK.
	 */
	private String type; //optional field

	/**
	 * Fully qualified class name that getAuditFacade instantiates reflectively when getFacade
	 * returns nothing under this name.
	 */
	private String facadeName;

	/**
	 * Both values are copied from the namespace by setNamespace and exposed as message slots 4 and
	 * 5.
	 */
	private Long namespace_id;
	private String namespace_shortName;

	/**
	 * The user and organization sit in EclipseLink ValueHolders and are unwrapped with getValue.
	 * The setters cache their short names in plain fields, while the ids are read from the live
	 * objects on every call.
	 */
	private ValueHolderInterface user = new ValueHolder();
	private String user_shortName;

	private ValueHolderInterface organization = new ValueHolder();
	private String organization_shortName;

	/**
	 * Each of the ten entity slots keeps the live object plus its object id, class name, short
	 * name and GUID; the GUIDs are declared further down. Together, the class and the id or GUID
	 * let findEntity look the object up again when the live reference is null.
	 */
	private Entity entity1;
	private Long entity1_id;
	private String entity1_class;
	private String entity1_shortName;
	private Entity entity2;
	private Long entity2_id;
	private String entity2_class;
	private String entity2_shortName;
	private Entity entity3;
	private Long entity3_id;
	private String entity3_class;
	private String entity3_shortName;
	private Entity entity4;
	private Long entity4_id;
	private String entity4_class;
	private String entity4_shortName;
	private Entity entity5;
	private Long entity5_id;
	private String entity5_class;
	private String entity5_shortName;
	private Entity entity6;
	private Long entity6_id;
	private String entity6_class;
	private String entity6_shortName;
	private Entity entity7;
	private Long entity7_id;
	private String entity7_class;
	private String entity7_shortName;
	private Entity entity8;
	private Long entity8_id;
	private String entity8_class;
	private String entity8_shortName;
	private Entity entity9;
	private Long entity9_id;
	private String entity9_class;
	private String entity9_shortName;
	private Entity entity10;
	private Long entity10_id;
	private String entity10_class;
	private String entity10_shortName;

	/**
	 * Free-text arguments, truncated on set to the MAX_LENGTH_STRING_ARGn caps and exposed as
	 * message slots 28 to 47.
	 */
	private String stringArg1;
	private String stringArg2;
	private String stringArg3;
	private String stringArg4;
	private String stringArg5;
	private String stringArg6;
	private String stringArg7;
	private String stringArg8;
	private String stringArg9;
	private String stringArg10;
	private String stringArg11;
	private String stringArg12;
	private String stringArg13;
	private String stringArg14;
	private String stringArg15;
	private String stringArg16;
	private String stringArg17;
	private String stringArg18;
	private String stringArg19;
	private String stringArg20;

	/**
	 * Integer arguments, exposed as message slots 48 to 52. getDefaultFormatsMap registers no
	 * default format for these slots.
	 */
	private Integer intArg1;
	private Integer intArg2;
	private Integer intArg3;
	private Integer intArg4;
	private Integer intArg5;

	/**
	 * Double arguments, exposed as message slots 53 to 77. getDefaultFormatsMap maps every one of
	 * these slots to the same decimal format.
	 */
	private Double dblArg1;
	private Double dblArg2;
	private Double dblArg3;
	private Double dblArg4;
	private Double dblArg5;
	private Double dblArg6;
	private Double dblArg7;
	private Double dblArg8;
	private Double dblArg9;
	private Double dblArg10;
	private Double dblArg11;
	private Double dblArg12;
	private Double dblArg13;
	private Double dblArg14;
	private Double dblArg15;
	private Double dblArg16;
	private Double dblArg17;
	private Double dblArg18;
	private Double dblArg19;
	private Double dblArg20;
	private Double dblArg21;
	private Double dblArg22;
	private Double dblArg23;
	private Double dblArg24;
	private Double dblArg25;

	/**
	 * Date arguments kept as Timestamps and exposed as message slots 78 to 82, which receive the
	 * default date format.
	 */
	private Timestamp	dateTimeArg1;
	private Timestamp	dateTimeArg2;
	private Timestamp	dateTimeArg3;
	private Timestamp	dateTimeArg4;
	private Timestamp	dateTimeArg5;

	/**
	 * GUIDs captured by setEntityN. findEntity uses one only when the matching id is null or zero.
	 */
	private String entity1_guid;
	private String entity2_guid;
	private String entity3_guid;
	private String entity4_guid;
	private String entity5_guid;
	private String entity6_guid;
	private String entity7_guid;
	private String entity8_guid;
	private String entity9_guid;
	private String entity10_guid;

	/**
	 * dateTime comes from DateTimeFactory.newDateTime(). The inherited created timestamp is not
	 * assigned here; in this class only setDateTime assigns it.
	 */
	public AuditEventC() {
		this.dateTime = DateTimeFactory.newDateTime();
	}

	public AuditEventC(String aComponent, String aAction) {
		// A null type leaves the message key with only the component and action parts.
		this(aComponent, aAction, null);
	}

	public AuditEventC(String aComponent, String aAction, String aType) {
		// The no-arg constructor runs first so that dateTime is filled before the three key parts
		// are assigned.
		this();
		this.component = aComponent;
		this.action = aAction;
		this.type = aType;
	}
	/**
	 * @return the type
	 */
	@Override
	public String getType() {
		return this.type;
	}

	/**
	 * @param aType the type of action to set
	 */
	@Override
	public void setType(String aType) {
		this.type = aType;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.audit.AuditEvent#getFacadeName()
	 */
	@Override
	public String getFacadeName() {
		return this.facadeName;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.audit.AuditEvent#setFacadeName(java.lang.String)
	 */
	@Override
	public void setFacadeName(String name) {
		this.facadeName = name;
	}

	@Override
	public AuditEventFacade getAuditFacade() {
		// With no facade name set there is nothing to resolve, so null is returned at once.
		if (getFacadeName() == null)
			return null;

		// The cast happens outside the try, so a registered facade of the wrong type raises
		// ClassCastException to the caller.
		AuditEventFacade aef = (AuditEventFacade) getFacade(getFacadeName());
		// When getFacade has nothing, a new instance is built with the class's no-arg constructor
		// and bound to this event. Any failure while loading, creating, casting or binding is
		// logged at info level and ends in a null result.
		if (aef == null) {
			try {
				aef = (AuditEventFacade) (Class.forName(getFacadeName()).newInstance());
				aef.setAuditEvent(this);
			} catch (Exception e) {
				if (log.isInfoEnabled()) {
	            	log.info("AuditEventC -- Cannot load class: " + getFacadeName());//$NON-NLS-1$
	            }
			}
		}
		return aef;
	}

    /**
     * @return Returns the dateTime.
     */
    @Override
    public IdcDateTime getDateTime() {
		// Reads the inherited created timestamp, not the dateTime field, so it reflects only what
		// setDateTime or the superclass stored.
		return getCreatedDateTime();
    }

    /**
     * @param aTime The createdDateTime to set.
     */
    @Override
    public void setDateTime(IdcDateTime aTime) {
    	// Keeps dateTime and the inherited createdDateTime in step. aTime must be non-null,
    	// because asTimestamp is called on it.
    	this.dateTime = aTime;
    	this.createdDateTime = aTime.asTimestamp();
    }

    public java.util.Date getDate() {
    	// Message slot 0 is built from this same field, through asJdkDate.
    	return this.dateTime.asJdkDate();
    }

    public void setDate(java.util.Date aDate) {
    	// Replaces only dateTime. createdDateTime, which getDateTime reads, keeps its old value.
    	this.dateTime = DateTimeFactory.newDateTime(aDate);
    }

    @Override
    public String getComponent() {
        return this.component;
    }
    @Override
    public void setComponent(String aComponent) {
        this.component = aComponent;
    }
    @Override
    public String getAction() {
        return this.action;
    }
    @Override
    public void setAction(String anAction) {
        this.action = anAction;
    }
    @Override
    public String getDescription(User user) throws MissingResourceException {
    	// Uses the JVM default locale with the given user. A null user is not replaced here, so
    	// getDefaultFormatsMap falls back to the built-in number and date formats.
    	return getDescription(user, Locale.getDefault());
    }
    @Override
    public String getDescription() throws MissingResourceException {
    	// The default locale is used, and the user is resolved as in getDescription(Locale).
    	return getDescription(Locale.getDefault());
    }
    @Override
    public String getDescription(Locale aLocale) throws MissingResourceException {
    	// validateReader(null) picks the current session user if a session context exists,
    	// otherwise this event's own user. That user's display preferences then supply the
    	// formats.
    	return getDescription( validateReader(null), aLocale);
    }
    public String getDescription(User aUser, Locale aLocale) throws MissingResourceException {
    	// Uses the AUDIT_MESSAGE_FILE bundle.
    	return getDescription( AUDIT_MESSAGE_FILE, aUser, aLocale);
    }
    
    /* (non-Javadoc)
     * @see com.galtaren.audit.AuditEvent#getDescription(java.lang.String, com.galtaren.user.User, java.util.Locale)
     */
    @Override
    public String getDescription(final String aResourceBundleName, final User aUser, final Locale aLocale) throws MissingResourceException {
    	// The default format map is built from the same user that is passed on for rendering.
    	return getDescription(aResourceBundleName, aUser, aLocale, getDefaultFormatsMap(aUser));
    }
    
    /* (non-Javadoc)
     * @see com.galtaren.audit.AuditEvent#getDescription(java.lang.String, com.galtaren.user.User, java.util.Locale, java.util.Map)
     */
    @Override
    public String getDescription(final String aResourceBundleName,
							     final User aUser,
							     final Locale aLocale,
							     final Map defaultFormatsMap)
	throws MissingResourceException {

    	// The key is AUDIT_ + component + _ + action, plus _ + type when type is non-null.
    	// Component ORDER with action CANCEL and no type gives AUDIT_ORDER_CANCEL. A null
    	// component or action is appended as the text null, which yields a key such as
    	// AUDIT_null_CANCEL.
    	StringBuilder msgKey = new StringBuilder(50);
    	msgKey.append("AUDIT_");//$NON-NLS-1$
    	msgKey.append(this.component);
    	msgKey.append('_');
    	msgKey.append(this.action);
    	if (this.type!=null)
    	{
    		msgKey.append('_');
    		msgKey.append(this.type);
    	}

    	// The template lookup and expansion happen in expandMessage, which turns any failure into
    	// a fallback text instead of throwing.
    	return expandMessage(aResourceBundleName, msgKey.toString(), this.getMessageArgs(), aUser, aLocale, defaultFormatsMap);
    }
    
    /* (non-Javadoc)
     * @see com.galtaren.audit.AuditEvent#getDescription(java.util.ResourceBundle, com.galtaren.user.User, java.util.Locale)
     */
    @Override
    public String getDescription(final ResourceBundle aResourceBundle, final User aUser, final Locale aLocale)
    throws MissingResourceException
    {
    	// The caller supplies the bundle itself, so no getBundle lookup by name or locale happens
    	// on this path.
    	return getDescription(aResourceBundle, aUser, aLocale, getDefaultFormatsMap(aUser));
    }
    
    /* (non-Javadoc)
     * @see com.galtaren.audit.AuditEvent#getDescription(java.util.ResourceBundle, com.galtaren.user.User, java.util.Locale, java.util.Map)
     */
    @Override
    public String getDescription(final ResourceBundle aResourceBundle,
								 final User aUser,
								 final Locale aLocale,
								 final Map defaultFormatsMap)
    throws MissingResourceException
    {
    	// Builds exactly the same key as the bundle-name overload. Both builders must stay in step
    	// for a template to be found the same way on either path.
    	StringBuilder msgKey = new StringBuilder(50);
    	msgKey.append("AUDIT_");//$NON-NLS-1$
    	msgKey.append(this.component);
    	msgKey.append('_');
    	msgKey.append(this.action);
    	if (this.type!=null)
    	{
    		msgKey.append('_');
    		msgKey.append(this.type);
    	}

    	// This expandMessage overload reads the template with getString and catches every failure,
    	// including a missing key.
    	return expandMessage(aResourceBundle, msgKey.toString(), this.getMessageArgs(), aUser, aLocale, defaultFormatsMap);
    }

    @Override
    public void setNamespace(Namespace aNamespace) {
    	// The namespace must be non-null. After super.setNamespace it is dereferenced through
    	// getNamespace() to copy its id and short name.
    	super.setNamespace(aNamespace);
    	this.namespace_id = new Long(getNamespace().getObjectID());
    	this.namespace_shortName = getNamespace().getShortName();
    }
    @Override
    public Long getNamespaceID() {
        // Holds the id copied at setNamespace time, and is null until then.
        return this.namespace_id;
    }
    @Override
    public String getNamespaceShortName() {
        return this.namespace_shortName;
    }
    @Override
    public User getUser() {
        return (User) this.user.getValue();
    }
    @Override
    public void setUser(User aUser) {
    	// The short name is cached at set time and cleared when the user is null, so it always
    	// matches the last value set.
    	this.user.setValue(aUser);
    	if (aUser == null) {
    		this.user_shortName = null;
    	} else {
    		this.user_shortName = aUser.getShortName();
    	}
    }
    @Override
    public Long getUserID() {
    	// Computed from the live user on each call and boxed. It is null when no user is held,
    	// whereas message slot 6 uses an empty string instead.
    	if ( getUser() != null ) {
    		return new Long(getUser().getObjectID());
    	}
    	return null;
    }
    @Override
    public String getUserShortName() {
        return this.user_shortName;
    }

    @Override
    public Organization getOrganization() {
        return (Organization) this.organization.getValue();
    }
    @Override
    public void setOrganization(Organization anOrganization) {
    	// As with the user, the short name is cached and cleared together with the held
    	// organization.
    	this.organization.setValue(anOrganization);
    	if (anOrganization == null) {
    		this.organization_shortName = null;
    	} else {
    		this.organization_shortName = anOrganization.getShortName();
    	}
    }
    @Override
    public Long getOrganizationID() {
    	// Read from the live organization on each call, and null when none is held.
    	if ( getOrganization() != null ) {
    		return new Long(getOrganization().getObjectID());
    	}
    	return null;
    }
    @Override
    public String getOrganizationShortName() {
        return this.organization_shortName;
    }

    @Override
    public Entity getEntity1() {
    	// Returns the held entity when present. Otherwise findEntity looks it up from the stored
    	// class, id and GUID. A null result leaves the field null, so the next call tries the
    	// lookup again.
    	if ( entity1 != null ) {
    		return entity1;
    	}
    	entity1 = findEntity(entity1_class, entity1_id, entity1_guid);
        return entity1;
    }
    @Override
    public void setEntity1(Entity anEntity) {
    	// anEntity must be non-null, since its GUID, object id and class are read right away.
    	this.entity1 = anEntity;
    	// Stores a copy of the entity's GUID string.
    	this.entity1_guid = new String(anEntity.getGUID());


    	// The id is recorded only for a positive object id. For an entity without one, entity1_id
    	// keeps its current value, which is null on a fresh event. getEntity1ID then reads the id
    	// from the held entity at call time.
    	if ( anEntity.getObjectID() > 0) {
    		this.entity1_id = new Long(anEntity.getObjectID());
    	}
    	// The runtime class name is later passed to Class.forName by findEntity.
    	this.entity1_class = anEntity.getClass().getName();
    	// A short name is captured only for a NamedEntity; for any other entity, entity1_shortName
    	// keeps its current value.
    	if (anEntity instanceof NamedEntity) {
    		NamedEntity ne = (NamedEntity)anEntity;
        	this.entity1_shortName = ne.getShortName();
        }
    }
    @Override
    public Long getEntity1ID() {
    	// Prefers the id stored at set time. Otherwise it reads the id from the held or looked-up
    	// entity, which can trigger a cache lookup.
    	if (entity1_id != null) {
    		return entity1_id;
    	} else if ( getEntity1() != null ) {
    		// getEntity1() has just assigned entity1, so the field is non-null here.
    		return new Long(entity1.getObjectID());
    	}
    	return null;
    }
    @Override
    public String getEntity1GUID() {
    	// Same order as getEntity1ID: the stored GUID first, then the GUID of the held or
    	// looked-up entity.
    	if (entity1_guid != null) {
    		return entity1_guid;
    	} else if ( getEntity1() != null ) {
    		return new String(entity1.getGUID());
    	}
    	return null;
    }
    @Override
    public String getEntity1ShortName() {
    	// Set only by setEntity1, and only for a NamedEntity; exposed as message slot 9.
    	return this.entity1_shortName;
    }

    @Override
    public Entity getEntity2() {
    	if ( entity2 != null ) {
    		return entity2;
    	}
    	// Same lookup and retry behaviour as getEntity1, using the entity2 fields.
    	entity2 = findEntity(entity2_class, entity2_id, entity2_guid);
        return entity2;
    }
    @Override
    public void setEntity2(Entity anEntity) {
    	this.entity2 = anEntity;
    	// Unlike setEntity1, the GUID is stored as returned rather than copied. The id and short
    	// name follow the same rules as slot 1 and appear as message slots 10 and 11.
    	this.entity2_guid = anEntity.getGUID();
    	if ( anEntity.getObjectID() > 0) {
    		this.entity2_id = new Long(anEntity.getObjectID());
    	}
    	this.entity2_class = anEntity.getClass().getName();
    	if (anEntity instanceof NamedEntity) {
    		NamedEntity ne = (NamedEntity)anEntity;
        	this.entity2_shortName = ne.getShortName();
        }
    }
    @Override
    public Long getEntity2ID() {
    	// The stored id wins; otherwise getEntity2() assigns entity2 before its id is read.
    	if (entity2_id != null) {
    		return entity2_id;
    	} else if ( getEntity2() != null ) {
    		return new Long(entity2.getObjectID());
    	}
    	return null;
    }
    @Override
    public String getEntity2GUID() {
    	if (entity2_guid != null) {
    		return entity2_guid;
    	} else if ( getEntity2() != null ) {
    		return new String(entity2.getGUID());
    	}
    	return null;
    }
    @Override
    public String getEntity2ShortName() {
    	return this.entity2_shortName;
    }

    @Override
    public Entity getEntity3() {
    	if ( entity3 != null ) {
    		return entity3;
    	}
    	// Same lookup as getEntity1, using the entity3 fields.
    	entity3 = findEntity(entity3_class, entity3_id, entity3_guid);
        return entity3;
    }
    @Override
    public void setEntity3(Entity anEntity) {
    	this.entity3 = anEntity;
    	// Slot 3 follows the entity1 rules; its id and short name are message slots 12 and 13.
    	this.entity3_guid = anEntity.getGUID();
    	if ( anEntity.getObjectID() > 0) {
    		this.entity3_id = new Long(anEntity.getObjectID());
    	}
    	this.entity3_class = anEntity.getClass().getName();
    	if (anEntity instanceof NamedEntity) {
    		NamedEntity ne = (NamedEntity)anEntity;
        	this.entity3_shortName = ne.getShortName();
        }
    }
    @Override
    public Long getEntity3ID() {
    	// The stored id wins, otherwise the id of the resolved entity3 is used, otherwise null.
    	if (entity3_id != null) {
    		return entity3_id;
    	} else if ( getEntity3() != null ) {
    		return new Long(entity3.getObjectID());
    	}
    	return null;
    }
    @Override
    public String getEntity3GUID() {
    	if (entity3_guid != null) {
    		return entity3_guid;
    	} else if ( getEntity3() != null ) {
    		return new String(entity3.getGUID());
    	}
    	return null;
    }
    @Override
    public String getEntity3ShortName() {
    	return this.entity3_shortName;
    }

    @Override
    public Entity getEntity4() {
    	if ( entity4 != null ) {
    		return entity4;
    	}
    	// Same lookup as getEntity1, using the entity4 fields.
    	entity4 = findEntity(entity4_class, entity4_id, entity4_guid);
        return entity4;
    }
    @Override
    public void setEntity4(Entity anEntity) {
    	this.entity4 = anEntity;
    	// Slot 4 follows the entity1 rules; its id and short name are message slots 14 and 15.
    	this.entity4_guid = anEntity.getGUID();
    	if ( anEntity.getObjectID() > 0) {
    		this.entity4_id = new Long(anEntity.getObjectID());
    	}
    	this.entity4_class = anEntity.getClass().getName();
    	if (anEntity instanceof NamedEntity) {
    		NamedEntity ne = (NamedEntity)anEntity;
        	this.entity4_shortName = ne.getShortName();
        }
    }
    @Override
    public Long getEntity4ID() {
    	if (entity4_id != null) {
    		return entity4_id;
    	} else if ( getEntity4() != null ) {
    		return new Long(entity4.getObjectID());
    	}
    	return null;
    }
    @Override
    public String getEntity4GUID() {
    	if (entity4_guid != null) {
    		return entity4_guid;
    	} else if ( getEntity4() != null ) {
    		return new String(entity4.getGUID());
    	}
    	return null;
    }
    @Override
    public String getEntity4ShortName() {
    	return this.entity4_shortName;
    }

    @Override
    public Entity getEntity5() {
    	if ( entity5 != null ) {
    		return entity5;
    	}
    	// Same lookup as getEntity1, using the entity5 fields.
    	entity5 = findEntity(entity5_class, entity5_id, entity5_guid);
        return entity5;
    }
    @Override
    public void setEntity5(Entity anEntity) {
    	this.entity5 = anEntity;
    	// Slot 5 follows the entity1 rules; its id and short name are message slots 16 and 17.
    	this.entity5_guid = anEntity.getGUID();
    	if ( anEntity.getObjectID() > 0) {
    		this.entity5_id = new Long(anEntity.getObjectID());
    	}
    	this.entity5_class = anEntity.getClass().getName();
    	if (anEntity instanceof NamedEntity) {
    		NamedEntity ne = (NamedEntity)anEntity;
        	this.entity5_shortName = ne.getShortName();
        }
    }
    @Override
    public Long getEntity5ID() {
    	if (entity5_id != null) {
    		return entity5_id;
    	} else if ( getEntity5() != null ) {
    		return new Long(entity5.getObjectID());
    	}
    	return null;
    }
    @Override
    public String getEntity5GUID() {
    	if (entity5_guid != null) {
    		return entity5_guid;
    	} else if ( getEntity5() != null ) {
    		return new String(entity5.getGUID());
    	}
    	return null;
    }
    @Override
    public String getEntity5ShortName() {
    	return this.entity5_shortName;
    }

    @Override
    public Entity getEntity6() {
    	if ( entity6 != null ) {
    		return entity6;
    	}
    	// Same lookup as getEntity1, using the entity6 fields.
    	entity6 = findEntity(entity6_class, entity6_id, entity6_guid);
        return entity6;
    }
    @Override
    public void setEntity6(Entity anEntity) {
    	this.entity6 = anEntity;
    	// Slot 6 follows the entity1 rules; its id and short name are message slots 18 and 19.
    	this.entity6_guid = anEntity.getGUID();
    	if ( anEntity.getObjectID() > 0) {
    		this.entity6_id = new Long(anEntity.getObjectID());
    	}
    	this.entity6_class = anEntity.getClass().getName();
    	if (anEntity instanceof NamedEntity) {
    		NamedEntity ne = (NamedEntity)anEntity;
        	this.entity6_shortName = ne.getShortName();
        }
    }
    @Override
    public Long getEntity6ID() {
    	if (entity6_id != null) {
    		return entity6_id;
    	} else if ( getEntity6() != null ) {
    		return new Long(entity6.getObjectID());
    	}
    	return null;
    }
    @Override
    public String getEntity6GUID() {
    	if (entity6_guid != null) {
    		return entity6_guid;
    	} else if ( getEntity6() != null ) {
    		return new String(entity6.getGUID());
    	}
    	return null;
    }
    @Override
    public String getEntity6ShortName() {
    	return this.entity6_shortName;
    }

    @Override
    public Entity getEntity7() {
    	if ( entity7 != null ) {
    		return entity7;
    	}
    	// Same lookup as getEntity1, using the entity7 fields.
    	entity7 = findEntity(entity7_class, entity7_id, entity7_guid);
        return entity7;
    }
    @Override
    public void setEntity7(Entity anEntity) {
    	this.entity7 = anEntity;
    	// Slot 7 follows the entity1 rules; its id and short name are message slots 20 and 21.
    	this.entity7_guid = anEntity.getGUID();
    	if ( anEntity.getObjectID() > 0) {
    		this.entity7_id = new Long(anEntity.getObjectID());
    	}
    	this.entity7_class = anEntity.getClass().getName();
    	if (anEntity instanceof NamedEntity) {
    		NamedEntity ne = (NamedEntity)anEntity;
        	this.entity7_shortName = ne.getShortName();
        }
    }
    @Override
    public Long getEntity7ID() {
    	if (entity7_id != null) {
    		return entity7_id;
    	} else if ( getEntity7() != null ) {
    		return new Long(entity7.getObjectID());
    	}
    	return null;
    }
    @Override
    public String getEntity7GUID() {
    	if (entity7_guid != null) {
    		return entity7_guid;
    	} else if ( getEntity7() != null ) {
    		return new String(entity7.getGUID());
    	}
    	return null;
    }
    @Override
    public String getEntity7ShortName() {
    	return this.entity7_shortName;
    }

    @Override
    public Entity getEntity8() {
    	if ( entity8 != null ) {
    		return entity8;
    	}
    	// Same lookup as getEntity1, using the entity8 fields.
    	entity8 = findEntity(entity8_class, entity8_id, entity8_guid);
        return entity8;
    }
    @Override
    public void setEntity8(Entity anEntity) {
    	this.entity8 = anEntity;
    	// Slot 8 follows the entity1 rules; its id and short name are message slots 22 and 23.
    	this.entity8_guid = anEntity.getGUID();
    	if ( anEntity.getObjectID() > 0) {
    		this.entity8_id = new Long(anEntity.getObjectID());
    	}
    	this.entity8_class = anEntity.getClass().getName();
    	if (anEntity instanceof NamedEntity) {
    		NamedEntity ne = (NamedEntity)anEntity;
        	this.entity8_shortName = ne.getShortName();
        }
    }
    @Override
    public Long getEntity8ID() {
    	if (entity8_id != null) {
    		return entity8_id;
    	} else if ( getEntity8() != null ) {
    		return new Long(entity8.getObjectID());
    	}
    	return null;
    }
    @Override
    public String getEntity8GUID() {
    	if (entity8_guid != null) {
    		return entity8_guid;
    	} else if ( getEntity8() != null ) {
    		return new String(entity8.getGUID());
    	}
    	return null;
    }
    @Override
    public String getEntity8ShortName() {
    	return this.entity8_shortName;
    }

    @Override
    public Entity getEntity9() {
    	if ( entity9 != null ) {
    		return entity9;
    	}
    	// Same lookup as getEntity1, using the entity9 fields.
    	entity9 = findEntity(entity9_class, entity9_id, entity9_guid);
        return entity9;
    }
    @Override
    public void setEntity9(Entity anEntity) {
    	this.entity9 = anEntity;
    	// Slot 9 follows the entity1 rules; its id and short name are message slots 24 and 25.
    	this.entity9_guid = anEntity.getGUID();
    	if ( anEntity.getObjectID() > 0) {
    		this.entity9_id = new Long(anEntity.getObjectID());
    	}
    	this.entity9_class = anEntity.getClass().getName();
    	if (anEntity instanceof NamedEntity) {
    		NamedEntity ne = (NamedEntity)anEntity;
        	this.entity9_shortName = ne.getShortName();
        }
    }
    @Override
    public Long getEntity9ID() {
    	if (entity9_id != null) {
    		return entity9_id;
    	} else if ( getEntity9() != null ) {
    		return new Long(entity9.getObjectID());
    	}
    	return null;
    }
    @Override
    public String getEntity9GUID() {
    	if (entity9_guid != null) {
    		return entity9_guid;
    	} else if ( getEntity9() != null ) {
    		return new String(entity9.getGUID());
    	}
    	return null;
    }
    @Override
    public String getEntity9ShortName() {
    	return this.entity9_shortName;
    }

    @Override
    public Entity getEntity10() {
    	if ( entity10 != null ) {
    		return entity10;
    	}
    	// Same lookup as getEntity1, using the entity10 fields.
    	entity10 = findEntity(entity10_class, entity10_id, entity10_guid);
        return entity10;
    }
    @Override
    public void setEntity10(Entity anEntity) {
    	this.entity10 = anEntity;
    	// Slot 10 follows the entity1 rules; its id and short name are message slots 26 and 27,
    	// the last entity entries in getMessageArgs.
    	this.entity10_guid = anEntity.getGUID();
    	if ( anEntity.getObjectID() > 0) {
    		this.entity10_id = new Long(anEntity.getObjectID());
    	}
    	this.entity10_class = anEntity.getClass().getName();
    	if (anEntity instanceof NamedEntity) {
    		NamedEntity ne = (NamedEntity)anEntity;
        	this.entity10_shortName = ne.getShortName();
        }
    }
    @Override
    public Long getEntity10ID() {
    	if (entity10_id != null) {
    		return entity10_id;
    	} else if ( getEntity10() != null ) {
    		return new Long(entity10.getObjectID());
    	}
    	return null;
    }
    @Override
    public String getEntity10GUID() {
    	if (entity10_guid != null) {
    		return entity10_guid;
    	} else if ( getEntity10() != null ) {
    		return new String(entity10.getGUID());
    	}
    	return null;
    }
    @Override
    public String getEntity10ShortName() {
    	return this.entity10_shortName;
    }

    @Override
    public String getStringArg1() {
    	return stringArg1;
    }
	@Override
	public void setStringArg1(String aString) {
		// Cuts to 255 characters, so a 300-character value keeps its first 255. A null value
		// passes through unchanged. The result is message slot 28.
		this.stringArg1 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG1)?
    							aString.substring(0, MAX_LENGTH_STRING_ARG1) : aString;
	}
    @Override
    public String getStringArg2() {
    	return this.stringArg2;
    }
	@Override
	public void setStringArg2(String aString) {
		// Cap 255; message slot 29.
		this.stringArg2 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG2)?
									aString.substring(0, MAX_LENGTH_STRING_ARG2) : aString;
	}
    @Override
    public String getStringArg3() {
    	return this.stringArg3;
    }
	@Override
	public void setStringArg3(String aString) {
		// Cap 255; message slot 30.
		this.stringArg3 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG3)?
									aString.substring(0, MAX_LENGTH_STRING_ARG3) : aString;
	}
    @Override
    public String getStringArg4() {
    	return this.stringArg4;
    }
	@Override
	public void setStringArg4(String aString) {
		// Cap 4000, one of the two longest; a 4500-character value keeps its first 4000. Message
		// slot 31.
		this.stringArg4 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG4)?
									aString.substring(0, MAX_LENGTH_STRING_ARG4) : aString;
	}
    @Override
    public String getStringArg5() {
    	return this.stringArg5;
    }
	@Override
	public void setStringArg5(String aString) {
		// Cap 1000; message slot 32.
		this.stringArg5 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG5)?
									aString.substring(0, MAX_LENGTH_STRING_ARG5) : aString;
	}
    @Override
    public String getStringArg6() {
    	return this.stringArg6;
    }
	@Override
	public void setStringArg6(String aString) {
		// Cap 1000; message slot 33.
		this.stringArg6 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG6)?
									aString.substring(0, MAX_LENGTH_STRING_ARG6) : aString;
	}
    @Override
    public String getStringArg7() {
    	return this.stringArg7;
    }
	@Override
	public void setStringArg7(String aString) {
		// Cap 255; message slot 34.
		this.stringArg7 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG7)?
									aString.substring(0, MAX_LENGTH_STRING_ARG7) : aString;
	}
    @Override
    public String getStringArg8() {
    	return this.stringArg8;
    }
	@Override
	public void setStringArg8(String aString) {
		// Cap 255; message slot 35.
		this.stringArg8 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG8)?
									aString.substring(0, MAX_LENGTH_STRING_ARG8) : aString;
	}
    @Override
    public String getStringArg9() {
    	return this.stringArg9;
    }
	@Override
	public void setStringArg9(String aString) {
		// Cap 4000; message slot 36.
		this.stringArg9 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG9)?
									aString.substring(0, MAX_LENGTH_STRING_ARG9) : aString;
	}
    @Override
    public String getStringArg10() {
    	return this.stringArg10;
    }
	@Override
	public void setStringArg10(String aString) {
		// Cap 255; message slot 37.
		this.stringArg10 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG10)?
									aString.substring(0, MAX_LENGTH_STRING_ARG10) : aString;
	}
    @Override
    public String getStringArg11() {
    	return this.stringArg11;
    }
	@Override
	public void setStringArg11(String aString) {
		this.stringArg11 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG11)?
									aString.substring(0, MAX_LENGTH_STRING_ARG11) : aString;
	}
    @Override
    public String getStringArg12() {
    	return this.stringArg12;
    }
	@Override
	public void setStringArg12(String aString) {
		this.stringArg12 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG12)?
									aString.substring(0, MAX_LENGTH_STRING_ARG12) : aString;
	}
    @Override
    public String getStringArg13() {
    	return this.stringArg13;
    }
	@Override
	public void setStringArg13(String aString) {
		this.stringArg13 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG13)?
									aString.substring(0, MAX_LENGTH_STRING_ARG13) : aString;
	}
    @Override
    public String getStringArg14() {
    	return this.stringArg14;
    }
	@Override
	public void setStringArg14(String aString) {
		// Cap 255; message slot 41.
		this.stringArg14 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG14)?
									aString.substring(0, MAX_LENGTH_STRING_ARG14) : aString;
	}
    @Override
    public String getStringArg15() {
    	return this.stringArg15;
    }
	@Override
	public void setStringArg15(String aString) {
		this.stringArg15 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG15)?
									aString.substring(0, MAX_LENGTH_STRING_ARG15) : aString;
	}
    @Override
    public String getStringArg16() {
    	return this.stringArg16;
    }
	@Override
	public void setStringArg16(String aString) {
		this.stringArg16 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG16)?
									aString.substring(0, MAX_LENGTH_STRING_ARG16) : aString;
	}
    @Override
    public String getStringArg17() {
    	return this.stringArg17;
    }
	@Override
	public void setStringArg17(String aString) {
		this.stringArg17 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG17)?
									aString.substring(0, MAX_LENGTH_STRING_ARG17) : aString;
	}
    @Override
    public String getStringArg18() {
    	return this.stringArg18;
    }
	@Override
	public void setStringArg18(String aString) {
		// Cap 1500; a 2000-character value keeps its first 1500. Message slot 45.
		this.stringArg18 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG18)?
									aString.substring(0, MAX_LENGTH_STRING_ARG18) : aString;
	}
    @Override
    public String getStringArg19() {
    	return this.stringArg19;
    }
	@Override
	public void setStringArg19(String aString) {
		this.stringArg19 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG19)?
									aString.substring(0, MAX_LENGTH_STRING_ARG19) : aString;
	}
    @Override
    public String getStringArg20() {
    	return this.stringArg20;
    }
	@Override
	public void setStringArg20(String aString) {
		// Cap 255; message slot 47, the last string entry in getMessageArgs.
		this.stringArg20 = (aString!=null && aString.length() > MAX_LENGTH_STRING_ARG20)?
									aString.substring(0, MAX_LENGTH_STRING_ARG20) : aString;
	}

    @Override
    public Integer getIntegerArg1() {
    	return this.intArg1;
    }
    @Override
    public void setIntegerArg1(Integer aInteger) {
    	// The boxed overload stores null as given, which clears the slot. The primitive overload
    	// below always stores a value. Message slot 48.
    	this.intArg1 = aInteger;
    }
	@Override
	public void setIntegerArg1(int aInteger) {
		this.intArg1 = new Integer(aInteger);
	}
	@Override
	public Integer getIntegerArg2() {
    	return this.intArg2;
    }
	@Override
	public void setIntegerArg2(Integer aInteger) {
    	// Message slot 49.
    	this.intArg2 = aInteger;
    }
	@Override
	public void setIntegerArg2(int aInteger) {
		this.intArg2 = new Integer(aInteger);
	}
	@Override
	public Integer getIntegerArg3() {
    	return this.intArg3;
    }
	@Override
	public void setIntegerArg3(Integer aInteger) {
    	// Message slot 50.
    	this.intArg3 = aInteger;
    }
	@Override
	public void setIntegerArg3(int aInteger) {
		this.intArg3 = new Integer(aInteger);
	}
	@Override
	public Integer getIntegerArg4() {
    	return this.intArg4;
    }
	@Override
	public void setIntegerArg4(Integer aInteger) {
    	// Message slot 51.
    	this.intArg4 = aInteger;
    }
	@Override
	public void setIntegerArg4(int aInteger) {
		this.intArg4 = new Integer(aInteger);
	}
	@Override
	public Integer getIntegerArg5() {
    	return this.intArg5;
    }
	@Override
	public void setIntegerArg5(Integer aInteger) {
    	// Message slot 52, the last integer entry. No default format applies to integers, so
    	// MessageFormat's own number handling is used.
    	this.intArg5 = aInteger;
    }
	@Override
	public void setIntegerArg5(int aInteger) {
		this.intArg5 = new Integer(aInteger);
	}

    @Override
    public Double getDoubleArg1() {
    	return this.dblArg1;
    }
    @Override
    public void setDoubleArg1(Double aDouble) {
		// The boxed overload accepts null to clear the slot. Message slot 53, the first key given
		// the decimal format in getDefaultFormatsMap.
		this.dblArg1 = aDouble;
    }
	@Override
	public void setDoubleArg1(double aDouble) {
		this.dblArg1 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg2() {
    	return this.dblArg2;
    }
    @Override
    public void setDoubleArg2(Double aDouble) {
		// Message slot 54.
		this.dblArg2 = aDouble;
    }
	@Override
	public void setDoubleArg2(double aDouble) {
		this.dblArg2 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg3() {
    	return this.dblArg3;
    }
    @Override
    public void setDoubleArg3(Double aDouble) {
		// Message slot 55.
		this.dblArg3 = aDouble;
    }
	@Override
	public void setDoubleArg3(double aDouble) {
		this.dblArg3 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg4() {
    	return this.dblArg4;
    }
	@Override
	public void setDoubleArg4(double aDouble) {
		this.dblArg4 = new Double(aDouble);
	}
    @Override
    public void setDoubleArg4(Double aDouble) {
		// Message slot 56.
		this.dblArg4 = aDouble;
    }
    @Override
    public Double getDoubleArg5() {
    	return this.dblArg5;
    }
    @Override
    public void setDoubleArg5(Double aDouble) {
		// Message slot 57.
		this.dblArg5 = aDouble;
    }

	@Override
	public void setDoubleArg5(double aDouble) {
		this.dblArg5 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg6() {
    	return this.dblArg6;
    }
    @Override
    public void setDoubleArg6(Double aDouble) {
		// Message slot 58.
		this.dblArg6 = aDouble;
    }

	@Override
	public void setDoubleArg6(double aDouble) {
		this.dblArg6 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg7() {
    	return this.dblArg7;
    }
    @Override
    public void setDoubleArg7(Double aDouble) {
		// Message slot 59.
		this.dblArg7 = aDouble;
    }

	@Override
	public void setDoubleArg7(double aDouble) {
		this.dblArg7 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg8() {
    	return this.dblArg8;
    }
	@Override
	public void setDoubleArg8(double aDouble) {
		this.dblArg8 = new Double(aDouble);
	}

    @Override
    public void setDoubleArg8(Double aDouble) {
		// Message slot 60.
		this.dblArg8 = aDouble;
    }
    @Override
    public Double getDoubleArg9() {
    	return this.dblArg9;
    }
	@Override
	public void setDoubleArg9(double aDouble) {
		this.dblArg9 = new Double(aDouble);
	}
    @Override
    public void setDoubleArg9(Double aDouble) {
		// Message slot 61.
		this.dblArg9 = aDouble;
    }
    @Override
    public Double getDoubleArg10() {
    	return this.dblArg10;
    }
    @Override
    public void setDoubleArg10(Double aDouble) {
		// Message slot 62.
		this.dblArg10 = aDouble;
    }

	@Override
	public void setDoubleArg10(double aDouble) {
		this.dblArg10 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg11() {
    	return this.dblArg11;
    }
	@Override
	public void setDoubleArg11(double aDouble) {
		this.dblArg11 = new Double(aDouble);
	}
    @Override
    public void setDoubleArg11(Double aDouble) {
		// Message slot 63.
		this.dblArg11 = aDouble;
    }
    @Override
    public Double getDoubleArg12() {
    	return this.dblArg12;
    }
    @Override
    public void setDoubleArg12(Double aDouble) {
		// Message slot 64.
		this.dblArg12 = aDouble;
    }

	@Override
	public void setDoubleArg12(double aDouble) {
		this.dblArg12 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg13() {
    	return this.dblArg13;
    }
    @Override
    public void setDoubleArg13(Double aDouble) {
		// Message slot 65.
		this.dblArg13 = aDouble;
    }

	@Override
	public void setDoubleArg13(double aDouble) {
		this.dblArg13 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg14() {
    	return this.dblArg14;
    }
	@Override
	public void setDoubleArg14(double aDouble) {
		this.dblArg14 = new Double(aDouble);
	}
    @Override
    public void setDoubleArg14(Double aDouble) {
		// Message slot 66.
		this.dblArg14 = aDouble;
    }
    @Override
    public Double getDoubleArg15() {
    	return this.dblArg15;
    }
    @Override
    public void setDoubleArg15(Double aDouble) {
		// Message slot 67.
		this.dblArg15 = aDouble;
    }

	@Override
	public void setDoubleArg15(double aDouble) {
		this.dblArg15 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg16() {
    	return this.dblArg16;
    }
    @Override
    public void setDoubleArg16(Double aDouble) {
		// Message slot 68.
		this.dblArg16 = aDouble;
    }

	@Override
	public void setDoubleArg16(double aDouble) {
		this.dblArg16 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg17() {
    	return this.dblArg17;
    }
	@Override
	public void setDoubleArg17(double aDouble) {
		this.dblArg17 = new Double(aDouble);
	}
    @Override
    public void setDoubleArg17(Double aDouble) {
		// Message slot 69.
		this.dblArg17 = aDouble;
    }
    @Override
    public Double getDoubleArg18() {
    	return this.dblArg18;
    }
    @Override
    public void setDoubleArg18(Double aDouble) {
		// Message slot 70.
		this.dblArg18 = aDouble;
    }

	@Override
	public void setDoubleArg18(double aDouble) {
		this.dblArg18 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg19() {
    	return this.dblArg19;
    }
	@Override
	public void setDoubleArg19(double aDouble) {
		this.dblArg19 = new Double(aDouble);
	}
    @Override
    public void setDoubleArg19(Double aDouble) {
		// Message slot 71.
		this.dblArg19 = aDouble;
    }
    @Override
    public Double getDoubleArg20() {
    	return this.dblArg20;
    }
    @Override
    public void setDoubleArg20(Double aDouble) {
		// Message slot 72.
		this.dblArg20 = aDouble;
    }

	@Override
	public void setDoubleArg20(double aDouble) {
		this.dblArg20 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg21() {
    	return this.dblArg21;
    }
	@Override
	public void setDoubleArg21(double aDouble) {
		this.dblArg21 = new Double(aDouble);
	}
    @Override
    public void setDoubleArg21(Double aDouble) {
		// Message slot 73.
		this.dblArg21 = aDouble;
    }
    @Override
    public Double getDoubleArg22() {
    	return this.dblArg22;
    }
	@Override
	public void setDoubleArg22(double aDouble) {
		this.dblArg22 = new Double(aDouble);
	}
    @Override
    public void setDoubleArg22(Double aDouble) {
		// Message slot 74.
		this.dblArg22 = aDouble;
    }
    @Override
    public void setDoubleArg23(Double aDouble) {
		// Message slot 75.
		this.dblArg23 = aDouble;
    }
	@Override
	public void setDoubleArg23(double aDouble) {
		this.dblArg23 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg23() {
    	return this.dblArg23;
    }
    @Override
    public void setDoubleArg24(Double aDouble) {
		// Message slot 76.
		this.dblArg24 = aDouble;
    }
	@Override
	public void setDoubleArg24(double aDouble) {
		this.dblArg24 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg24() {
    	return this.dblArg24;
    }
    @Override
    public void setDoubleArg25(Double aDouble) {
		// Message slot 77, the last key given the decimal format.
		this.dblArg25 = aDouble;
    }
	@Override
	public void setDoubleArg25(double aDouble) {
		this.dblArg25 = new Double(aDouble);
	}
    @Override
    public Double getDoubleArg25() {
    	return this.dblArg25;
    }

	@Override
	public com.galtaren.time.IdcDateTime getDateTimeArg1() {
		// Null when unset. Otherwise a new IdcDateTime is built from the stored Timestamp on each
		// call.
		if( this.dateTimeArg1 == null ) {
			return null;
		}

		return DateTimeFactory.newDateTime(dateTimeArg1);
    }
	@Override
	public void setDateTimeArg1(com.galtaren.time.IdcDateTime aDateTime) {
    	// aDateTime must be non-null, because asTimestamp is called on it. Message slot 78.
    	this.dateTimeArg1 = aDateTime.asTimestamp();
    }
	@Override
	public java.util.Date getDateArg1() {
		// Returns the stored Timestamp object itself, which is a java.util.Date subclass.
		return this.dateTimeArg1;
    }
	@Override
	public void setDateArg1(java.util.Date aDateTime) {
    	// aDateTime must be non-null. Its millisecond value is copied into a new Timestamp.
    	this.dateTimeArg1 = new Timestamp(aDateTime.getTime());
    }

	@Override
	public com.galtaren.time.IdcDateTime getDateTimeArg2() {
		if( this.dateTimeArg2 == null ) {
			return null;
		}

		return DateTimeFactory.newDateTime(dateTimeArg2);
    }
	@Override
	public void setDateTimeArg2(com.galtaren.time.IdcDateTime aDateTime) {
    	// aDateTime must be non-null. Message slot 79.
    	this.dateTimeArg2 = aDateTime.asTimestamp();
    }
	@Override
	public java.util.Date getDateArg2() {
		return this.dateTimeArg2;
    }
	@Override
	public void setDateArg2(java.util.Date aDateTime) {
    	// aDateTime must be non-null; the milliseconds are copied into a new Timestamp.
    	this.dateTimeArg2 = new Timestamp(aDateTime.getTime());
    }

	@Override
	public com.galtaren.time.IdcDateTime getDateTimeArg3() {
		if( this.dateTimeArg3 == null ) {
			return null;
		}

		return DateTimeFactory.newDateTime(dateTimeArg3);
    }
	@Override
	public void setDateTimeArg3(com.galtaren.time.IdcDateTime aDateTime) {
    	// aDateTime must be non-null. Message slot 80.
    	this.dateTimeArg3 = aDateTime.asTimestamp();
    }
	@Override
	public java.util.Date getDateArg3() {
		return this.dateTimeArg3;
    }
	@Override
	public void setDateArg3(java.util.Date aDateTime) {
    	this.dateTimeArg3 = new Timestamp(aDateTime.getTime());
    }

	@Override
	public com.galtaren.time.IdcDateTime getDateTimeArg4() {
		if( this.dateTimeArg4 == null ) {
			return null;
		}

		return DateTimeFactory.newDateTime(dateTimeArg4);
    }
	@Override
	public void setDateTimeArg4(com.galtaren.time.IdcDateTime aDateTime) {
    	// aDateTime must be non-null. Message slot 81.
    	this.dateTimeArg4 = aDateTime.asTimestamp();
    }
	@Override
	public java.util.Date getDateArg4() {
		return this.dateTimeArg4;
    }
	@Override
	public void setDateArg4(java.util.Date aDateTime) {
    	this.dateTimeArg4 = new Timestamp(aDateTime.getTime());
    }

	@Override
	public com.galtaren.time.IdcDateTime getDateTimeArg5() {
		if( this.dateTimeArg5 == null ) {
			return null;
		}

		return DateTimeFactory.newDateTime(dateTimeArg5);
    }

	@Override
	public void setDateTimeArg5(com.galtaren.time.IdcDateTime aDateTime) {
    	// aDateTime must be non-null. Message slot 82, the last date key in getDefaultFormatsMap.
    	this.dateTimeArg5 = aDateTime.asTimestamp();
    }

	@Override
	public java.util.Date getDateArg5() {
		return this.dateTimeArg5;
    }

	@Override
	public void setDateArg5(java.util.Date aDateTime) {
    	this.dateTimeArg5 = new Timestamp(aDateTime.getTime());
    }

	// get those args used by MessageFormat
	private Object[] getArgumentsSegment(Object[] args, List argIndice) {
		// Builds the values one segment needs, in placeholder order: indices [7, 28, 53] give
		// {args[7], args[28], args[53]}. An index at or past args.length leaves null at that
		// position, which MessageFormat prints as the text null. Indices come from the template,
		// so a template that uses only slots 9 and 28 still passes a two-element array.
		Object[] result = new Object[argIndice.size()];
		Iterator it = argIndice.iterator();
		int index;
		int i = 0;
		while (it.hasNext()) {
			index = ((Integer)it.next()).intValue();
			if (args.length > index) {
				result[i] = args[index];
			}
			i++;
		}
		return result;
	}

	private String validateStringSegment(String aString) {
		// reconstruct the string to have {0}, {1}, ...
		// as we are just interested in getting expression indexes
		StringBuilder result = new StringBuilder(aString.length());
		// The numbering must match the order of argIndice for the segment, because the renumbered
		// {i} reads position i of getArgumentsSegment's result. For example, "User {7} set
		// {28,number}" becomes "User {0} set {1,number}". A nested choice brace is numbered too,
		// so "{45,choice,0#none|1#{45} items}" becomes "{0,choice,0#none|1#{1} items}". This
		// matches addChoiceArguments listing slot 45 twice.
		char[] messageToParse = aString.toCharArray();
        int argumentCount = 0;
		boolean insertedArgument = false;
		for (int index=0; index < messageToParse.length; index++) {
			if( messageToParse[index] == '{' ) {
				result.append(messageToParse[index]);
				result.append(argumentCount);
				argumentCount++;
				insertedArgument = true;
				continue;
			} 
			// Inside a placeholder, the old index text is dropped up to the comma or closing
			// brace, and that delimiter is kept. The type and style after the comma are then
			// copied unchanged.
			if( insertedArgument ) {
				if( messageToParse[index] == ',' || messageToParse[index] == '}' ) {
					insertedArgument = false;
					result.append(messageToParse[index]);
				}
				continue;
			}
			result.append(messageToParse[index]);
		}
		return result.toString();
	}

	/**
	 * Walks the segment's placeholder list in step with MessageFormat's top-level format elements,
	 * counted by faCount. It installs a default format wherever getFormat returns one. The pattern
	 * is split on both commas and spaces, so "53" and "53,number" give one or two tokens and may
	 * take the map's format for slot 53. "53,number,#.00" gives three tokens and keeps its own
	 * style.
	 */
	private void validateFormats(MessageFormat mf, Object[] arguments, List argIndice, List patternStrings, User aUser, Map defaultFormatsMap) {
		// number of format elements
		int faCount = -1;
		Integer argIndex;
		String patternString;
		List patternParams;
		Format format = null;

		for (int i=0;i<argIndice.size();i++) {
            faCount++;
			argIndex = (Integer) argIndice.get(i);
			patternString = (String) patternStrings.get(i);
			// A choice placeholder is a single top-level element whose nested entries follow it in
			// the list. Skipping one entry per '{' in its pattern keeps i in line with faCount,
			// and the ChoiceFormat parsed from the template is left in place.
			if( patternString.indexOf("choice") != -1 ) { //$NON-NLS-1$
                //Skip the arguments
                i += getNumberOfChoiceArguments(patternString);
                continue;
            }
			patternParams = new ArrayList();
			StringTokenizer st = new StringTokenizer(patternString, ", ");//$NON-NLS-1$
			while (st.hasMoreTokens()) {
				patternParams.add(st.nextToken());
			}
			// The user is only passed on to getFormat. The getFormat in this class does not use
			// it.
			User user = validateReader(aUser);
			format = getFormat(mf, arguments, argIndex, patternParams, user, defaultFormatsMap);
			if( format != null ) {
				// setFormat replaces whatever format MessageFormat parsed for that element, so
				// "{0,date}" at slot 0 gets the map's DateFormat instead of the plain date format.
				mf.setFormat(faCount, format);
			}

		}
	}

	/**
	 * The count equals the number of nested entries that addChoiceArguments added after the outer
	 * entry. For example, "45,choice,0#none|1#{45} items" gives 1.
	 */
	private int getNumberOfChoiceArguments(String patternString) {
		//It is the number of braces in the format choice{arg, "1#patternString1| 2#patternString2|..."
		int count = 0;
		int index = 0;
		while (index != -1) {
			index = patternString.indexOf('{', index);
			if (index != -1) {
				count++;
				index++;
			}
		}
		return count;
	}

	/**
	 * Resolution order is the given user, then the current session's user, then this event's own
	 * user. The result can still be null, which makes the format getters use their fallbacks.
	 */
	private User validateReader(User aUser) {
		User user = aUser;
		if( user == null ) {
			IdcSessionContext context = IdcSessionManager.getInstance().getSessionContext();
			if( context != null ) {
				user = (User)context.getUser();
			}
		}
        if (user == null) {
            user = this.getUser();
        }
		return user;
	}

	protected Format getFormat(MessageFormat mf, Object[] arguments, Integer argIndex, List patternParams, User user, Map defaultFormatsMap) {

		// Three or more tokens mean the template gave an explicit style, which is kept by
		// returning no replacement.
		if( patternParams.size() > 2 ) {
			return null;
		}

		// Looks up the format by original slot index. Slots with no entry, such as the string and
		// integer slots, get null and keep MessageFormat's own handling. Subclasses may override
		// this method to pick formats differently.
		return (Format) defaultFormatsMap.get(argIndex);
		
	}

    public String expandMacros(String inputString, Object[] args, User user) {
    	// Formats are derived from the same user that is passed on for resolution.
    	return expandMacros(inputString, args, user, getDefaultFormatsMap(user));
    }
    
    /**
     * Expands {n} placeholders, where n is a slot index into args, in pieces. Placeholders are
     * collected left to right, and a segment is formatted once at least eight entries are listed
     * or the string ends. Choice patterns add their nested entries to that count. Each segment is
     * renumbered, given its own argument subset and default formats, formatted, and appended to
     * the output. A placeholder index that is not an integer makes new Integer throw
     * NumberFormatException; expandMessage catches it.
     */
    public String expandMacros(String inputString, Object[] args, User user, Map defaultFormatsMap) {
		StringBuilder outputString = new StringBuilder(512);

		int index = -1; //- set starting search character index
		int lastPosition = 0;

		List argIndice = new ArrayList(9);
		List patternStrings = new ArrayList(9);

		int i = 0;

		while (true) {
			// Searching from index + 1 continues just past the previous placeholder's closing
			// brace, because index was set to endIndex - 1. This also skips any braces nested
			// inside a choice pattern.
			index = inputString.indexOf('{', index + 1);
			// Finds the brace that closes this placeholder, not merely the first '}', so a choice
			// pattern with nested {n} stays in one piece.
			int endIndex = locateEndIndex(inputString, index, inputString.indexOf('}', index));
			if (index != -1) {
			    int commaIndex = inputString.indexOf(',', index);

				String argIndexString = null;
				// The slot index is the text before the first comma when that comma lies inside
				// the placeholder, otherwise the whole inner text, trimmed. "{ 28 }" gives 28 and
				// "{53,number}" gives 53.
				if (commaIndex != -1 && commaIndex < endIndex ) {
				    argIndexString = inputString.substring(index + 1 , commaIndex).trim();
				} else {
				    argIndexString = inputString.substring(index + 1 , endIndex).trim();
				}
				argIndice.add(new Integer(argIndexString));

			    // The whole inner text, such as "53,number" or a full choice pattern, is kept for
			    // validateFormats at the same list position as its index.
			    String pattern = inputString.substring(index + 1, endIndex);
			    patternStrings.add(pattern);

			    if( pattern.indexOf("choice") != -1 ) { //$NON-NLS-1$
			        //There is more than one argument in the pattern
			        addChoiceArguments(pattern, argIndice, patternStrings);
			    }
			}

			//Call MessageFormat once the segment holds 8 or more arguments, or at the end of the string
			if ( argIndice.size() >= 8 || index == -1) {
				// no more arguments: take the rest of the string
				int currentPosition = endIndex+1;
				// At the end, the segment runs to the end of the string, so text after the last
				// placeholder is kept. Otherwise it stops just after the closing brace of the
				// eighth entry.
				if( index == -1 ) {
					currentPosition = inputString.length();
				}
				// Tracing "{7} set {28} to {53}": three entries are listed, then no further '{' is
				// found. The whole string becomes one segment, renumbered to "{0} set {1} to {2}"
				// and formatted with args 7, 28 and 53, with slot 53 given the decimal format.
				String inputStringSegment = inputString.substring(lastPosition, currentPosition);
				Object[] argumentsSegment = this.getArgumentsSegment(args, argIndice);
				// The pattern given to MessageFormat must be the renumbered one. The original
				// indices, such as 53, would point past the end of the short argument subset.
				MessageFormat mf = new MessageFormat(validateStringSegment(inputStringSegment));
				validateFormats(mf, args, argIndice, patternStrings, user, defaultFormatsMap);
				// Date-typed values are formatted before MessageFormat runs, so their formats are
				// cleared on mf first.
				preFormatArguments(mf, argumentsSegment);
				outputString.append(mf.format(argumentsSegment));
				if (index == -1) { 
					break;
				}
				// The next segment starts right after the closing brace of the flushed one. The
				// lists are cleared so that numbering restarts at {0}.
				lastPosition = currentPosition;
		        argIndice.clear();
		        patternStrings.clear();
			}
			index = endIndex -1; //- reset starting search character index
			i++;
		}

		return outputString.toString();
	}

    private void addChoiceArguments(String choicePattern, List argIndice, List patternStrings) {
		// Collects every {…} inside a choice pattern, adding its inner text as a pattern and the
		// digits before any comma as a slot index. No trimming is done here, unlike in
		// expandMacros.
		int begIndex = choicePattern.indexOf('{');
		int endIndex = 0;
		while(begIndex != -1) {
			endIndex = choicePattern.indexOf('}', begIndex);
			if ( endIndex != -1 ) {
				String argIndexString = choicePattern.substring(begIndex+1 , endIndex);
				patternStrings.add(argIndexString);

				int commaIndex = argIndexString.indexOf(',');
				if(commaIndex != -1){
					argIndexString = argIndexString.substring(0, commaIndex);
				}
				argIndice.add(new Integer(argIndexString));
			}
			// The search continues after the brace just handled, so each nested placeholder is
			// recorded once.
			begIndex = choicePattern.indexOf('{', endIndex);
		}
	}

	private int locateEndIndex(String messageString, int beginningIndex, int endIndex) {
		// If another '{' opens before the candidate closing brace, the candidate belongs to that
		// nested placeholder. The search then moves to the next '}' and repeats from the nested
		// '{'. For "{45,choice,0#none|1#{45} items}", the first '}' closes the inner {45}, so the
		// result is the final brace.
		int nextOpen = messageString.indexOf('{', beginningIndex + 1);
		int newEndIndex = endIndex;
	    if (nextOpen != -1 && nextOpen < endIndex) {
			int newBeginningIndex = nextOpen;
			newEndIndex = messageString.indexOf('}', endIndex + 1);
			newEndIndex = locateEndIndex(messageString, newBeginningIndex, newEndIndex);
		}
	    return newEndIndex;
	}

	private void preFormatArguments(MessageFormat mf, Object[] arguments) {
		Format format;
		Object augumentObject;
		// Format element i is assumed to use argument i, which the renumbering in
		// validateStringSegment gives for placeholders outside choice patterns.
		for (int i=0; i < mf.getFormats().length; i++) {
			format = mf.getFormats()[i];
			if( format == null ) {
				continue;
			}
			augumentObject = arguments[i];
			// An IdcSimpleDateFormat can format IdcDateTime and IdcDate values directly. The value
			// is replaced by the formatted string and the element's format is cleared, so
			// MessageFormat inserts the string as is. Other argument types, including the
			// java.util.Date values from getMessageArgs, are left for MessageFormat to format.
			if( format instanceof IdcSimpleDateFormat ) {
				IdcSimpleDateFormat isdf = (IdcSimpleDateFormat)format;
				if( augumentObject instanceof IdcDateTime ) {
					augumentObject = isdf.format((IdcDateTime)augumentObject);
				}
				else if( augumentObject instanceof IdcDate ) {
					augumentObject = isdf.format((IdcDate)augumentObject);
				}
				else {
					continue;
				}
				arguments[i] = augumentObject;
				mf.setFormat(i, null);
			}
		}
	}

    public String expandMessage(String msgKey, Object[] msgArgs, User user, Locale locale) throws MissingResourceException 
    {
		// Uses the AUDIT_MESSAGE_FILE bundle.
		return expandMessage(AUDIT_MESSAGE_FILE, msgKey, msgArgs, user, locale);
    }
    public String expandMessage(final String aResourceBundleName, final String msgKey, final Object[] msgArgs, final User user, final Locale locale) {
    	return expandMessage(aResourceBundleName, msgKey, msgArgs, user, locale, getDefaultFormatsMap(user));
    }
    public String expandMessage(final String aResourceBundleName, final String msgKey, final Object[] msgArgs, final User user, final Locale locale, final Map defaultFormatsMap) 
    throws MissingResourceException {
        String expandedMsg = null;
        try {
			// getBundle uses normal locale fallback. If no bundle exists at all, the Throwable
			// handler below returns the fallback text.
			ResourceBundle aResourceBundle =
				ResourceBundle.getBundle(aResourceBundleName, locale);
	
	        expandedMsg = expandMessage(aResourceBundle, msgKey, msgArgs, user, locale, defaultFormatsMap);
        } catch (Throwable e) {
        	expandedMsg = "Message generation failed for key " + msgKey;
        	log.error("Message generation failed for key " + msgKey, e);
        }
        return expandedMsg;
    }
    public String expandMessage(final ResourceBundle aResourceBundle, final String msgKey, final Object[] msgArgs, final User user, final Locale locale, final Map defaultFormatsMap) 
    throws MissingResourceException {
    	String expandedMsg = null;
    	try {
    		// getString throws MissingResourceException for an unknown key, which the handler
    		// below turns into the fallback text.
    		String messageTemplate = aResourceBundle.getString(msgKey);
    		expandedMsg = expandMacros(messageTemplate,msgArgs,user, defaultFormatsMap);
    	} catch (Throwable e) {
    		expandedMsg = "Message generation failed for key " + msgKey;
        	log.error("Message generation failed for key " + msgKey, e);
    	}
    	return expandedMsg;
    }

    @Override
    public Object[] getMessageArgs() {
		// A missing user or organization gives an empty string in slot 6 or 83 rather than null,
		// so the message prints nothing there.
		String user_id = "";//$NON-NLS-1$
		if ( getUser() != null ) {
			getUser().getObjectID();
			user_id = new Long(getUser().getObjectID()).toString();
		}
		String org_id = "";//$NON-NLS-1$
		if ( getOrganization() != null ) {
			getOrganization().getObjectID();
			org_id = new Long(getOrganization().getObjectID()).toString();
		}
		// Date values are passed as java.util.Date, and a Timestamp already is one. This lets the
		// DateFormat registered for slots 0 and 78 to 82 format them.
		java.util.Date convertedDateTime = (dateTime != null) ? dateTime.asJdkDate() : null;
		java.util.Date convertedDateTimeArg1 = (dateTimeArg1 != null) ? (java.util.Date)dateTimeArg1 : null;
		java.util.Date convertedDateTimeArg2 = (dateTimeArg2 != null) ? (java.util.Date)dateTimeArg2 : null;
		java.util.Date convertedDateTimeArg3 = (dateTimeArg3 != null) ? (java.util.Date)dateTimeArg3 : null;
		java.util.Date convertedDateTimeArg4 = (dateTimeArg4 != null) ? (java.util.Date)dateTimeArg4 : null;
		java.util.Date convertedDateTimeArg5 = (dateTimeArg5 != null) ? (java.util.Date)dateTimeArg5 : null;

		// The position of each value is its slot number in templates. For example, {28} is
		// stringArg1 and {53} is dblArg1. getDefaultFormatsMap and the setter notes rely on these
		// positions, so the order must not change without updating both. getEntityNID calls here
		// may trigger cache lookups.
		Object[] args = new Object[] {
            convertedDateTime,        //#note - ID 0
            component,     //#note - 1
            action,        //#note - 2
			type,        //#note - 3
            namespace_id,  //#note - 4
            namespace_shortName,  //#note - 5
            user_id,       //#note - 6
            user_shortName,//#note - 7
            getEntity1ID(),    //#note - 8
            entity1_shortName, //#note - 9
            getEntity2ID(),    //#note - 10
            entity2_shortName, //#note - 11
            getEntity3ID(),    //#note - 12
            entity3_shortName, //#note - 13
            getEntity4ID(),    //#note - 14
            entity4_shortName, //#note - 15
            getEntity5ID(),    //#note - 16
            entity5_shortName, //#note - 17
            getEntity6ID(),    //#note - 18
            entity6_shortName, //#note - 19
            getEntity7ID(),    //#note - 20
            entity7_shortName, //#note - 21
            getEntity8ID(),    //#note - 22
            entity8_shortName, //#note - 23
            getEntity9ID(),    //#note - 24
            entity9_shortName, //#note - 25
            getEntity10ID(),    //#note - 26
            entity10_shortName, //#note - 27
			stringArg1,               //#note - 28
			stringArg2,               //#note - 29
			stringArg3,               //#note - 30
			stringArg4,               //#note - 31
			stringArg5,               //#note - 32
			stringArg6,               //#note - 33
			stringArg7,               //#note - 34
			stringArg8,               //#note - 35
			stringArg9,               //#note - 36
			stringArg10,               //#note - 37
			stringArg11,               //#note - 38
			stringArg12,               //#note - 39
			stringArg13,               //#note - 40
			stringArg14,               //#note - 41
			stringArg15,               //#note - 42
			stringArg16,               //#note - 43
			stringArg17,               //#note - 44
			stringArg18,               //#note - 45
			stringArg19,               //#note - 46
			stringArg20,               //#note - 47
			intArg1,               //#note - 48
			intArg2,               //#note - 49
			intArg3,               //#note - 50
			intArg4,               //#note - 51
			intArg5,               //#note - 52
			dblArg1,               //#note - 53
			dblArg2,               //#note - 54
			dblArg3,               //#note - 55
			dblArg4,               //#note - 56
			dblArg5,               //#note - 57
			dblArg6,               //#note - 58
			dblArg7,               //#note - 59
			dblArg8,               //#note - 60
			dblArg9,               //#note - 61
			dblArg10,               //#note - 62
			dblArg11,               //#note - 63
			dblArg12,               //#note - 64
			dblArg13,               //#note - 65
			dblArg14,               //#note - 66
			dblArg15,               //#note - 67
			dblArg16,               //#note - 68
			dblArg17,               //#note - 69
			dblArg18,               //#note - 70
			dblArg19,               //#note - 71
			dblArg20,               //#note - 72
			dblArg21,               //#note - 73
			dblArg22,               //#note - 74
			dblArg23,               //#note - 75
			dblArg24,               //#note - 76
			dblArg25,               //#note - 77
            convertedDateTimeArg1,  //#note - 78
            convertedDateTimeArg2,  //#note - 79
            convertedDateTimeArg3,  //#note - 80
            convertedDateTimeArg4,  //#note - 81
            convertedDateTimeArg5, //#note - 82
			org_id, //#note - 83
			this.organization_shortName, //#note - 84
		};
		return args;
	}
	@Override
	public Map getDefaultFormatsMap(User aUser)
	{
		// The map is keyed by Integer slot index. One shared DecimalFormat instance covers slots
		// 53 to 77, and one DateFormat covers slot 0 and slots 78 to 82. Every other slot has no
		// entry and keeps MessageFormat's default handling.
		HashMap formatsMap = new HashMap();

		DecimalFormat nf = getDecimalFormat(aUser);
		int i = 53;
		// A null number format adds no entries, because the loop condition fails at once.
		while (nf != null && i <= 77)
		{
			formatsMap.put(new Integer(i), nf);
			i++;
		}

		DateFormat df = getDateFormat(aUser);
		// A null date format leaves slot 0 and the date-argument slots without an entry.
		if (df != null)
		{
			formatsMap.put(new Integer(0), df);
			i = 78;
			while (i <= 82)
			{
				formatsMap.put(new Integer(i), df);
				i++;
			}
		}

		return formatsMap;
	}
    protected DecimalFormat getDecimalFormat(User aUser) 
    {
        DecimalFormat df = null;
        // With a user, the parsing decimal format from the user's display preferences is used.
        // getDisplayPreference must return non-null.
        if (aUser != null)
        {
        	//Get decimal input format instead of output format.
        	df = aUser.getDisplayPreference().getParsingDecimalFormat();
        }
        else
        {
	        // The fallback uses the default locale's pattern with two to six fraction digits. In
	        // an English locale, 1234.5 prints as 1,234.50 and 0.1234567 as 0.123457.
	        df = new DecimalFormat();
	        df.setDecimalSeparatorAlwaysShown(false);
	        df.setMaximumFractionDigits(6);
	        df.setMinimumFractionDigits(2);
        }
        return df;
    }
    protected DateFormat getDateFormat(User aUser) 
    {
        DateFormat df = null;
        if (aUser != null)
        {
        	// With a user, the date format comes from the user's display preferences, which must
        	// be non-null.
        	df = aUser.getDisplayPreference().getDateFormat();
        }
        else
        {
	        // The no-argument SimpleDateFormat uses the default locale's short date and time
	        // pattern.
	        df = new SimpleDateFormat();
        }
        return df;
    }
    private Entity findEntity(String aClass, Long id, String guid) {
    	Entity entity = null;
		// The object-id lookup is preferred when a class and a non-zero id are stored. Otherwise
		// the GUID lookup is used when a class and a GUID are stored. Without a class name the
		// result is null.
		if ((aClass != null) && (id != null) && (id.longValue() != 0)) {
			try {
				// An unknown class name or a cache failure is swallowed here, and the result stays
				// null. getEntityN then retries on its next call.
				Class entityClass = Class.forName(aClass);
				entity = ReferenceDataCacheC.getInstance().getEntityByObjectId(id, entityClass);
			} catch (Exception e) {

			}
		} else  if ( (aClass != null) && (guid != null)) {
			try {
				Class entityClass = Class.forName(aClass);
				entity = ReferenceDataCacheC.getInstance().getEntityByGuid(guid, entityClass);
			} catch (Exception e) {

			}
		}
    	return entity;
    }

    /* START entity property handling */
    protected static String[] props = new String[] {
    /* 00 */    "dateTime",//$NON-NLS-1$
    /* 01 */    "component",//$NON-NLS-1$
    /* 02 */    "action",//$NON-NLS-1$
    /* 03 */       "type",//$NON-NLS-1$
    /* 04 */    "namespaceID",//$NON-NLS-1$
    /* X5 */    "userID",//$NON-NLS-1$
    /* X6 */    "entity1.class.name",//$NON-NLS-1$
    /* X7 */    "entity2.class.name",//$NON-NLS-1$
    /* X8 */    "entity3.class.name",//$NON-NLS-1$
    /* X9 */    "entity4.class.name",//$NON-NLS-1$
    /* XA */    "entity5.class.name",//$NON-NLS-1$
    /* XB */    "entity6.class.name",//$NON-NLS-1$
    /* XC */    "entity7.class.name",//$NON-NLS-1$
    /* XD */    "entity8.class.name",//$NON-NLS-1$
    /* XE */    "entity9.class.name",//$NON-NLS-1$
    /* XF */    "entity10.class.name",//$NON-NLS-1$
    /* 10 */    "entity1ID",//$NON-NLS-1$
    /* 11 */    "entity2ID",//$NON-NLS-1$
    /* 12 */    "entity3ID",//$NON-NLS-1$
    /* 13 */    "entity4ID",//$NON-NLS-1$
    /* 14 */    "entity5ID",//$NON-NLS-1$
    /* 15 */    "entity6ID",//$NON-NLS-1$
    /* 16 */    "entity7ID",//$NON-NLS-1$
    /* 17 */    "entity8ID",//$NON-NLS-1$
    /* 18 */    "entity9ID",//$NON-NLS-1$
    /* 19 */    "entity10ID",//$NON-NLS-1$
    /* 1A */    "stringArg1",//$NON-NLS-1$
    /* 1B */    "stringArg2",//$NON-NLS-1$
    /* 1C */    "stringArg3",//$NON-NLS-1$
    /* 1D */    "stringArg4",//$NON-NLS-1$
    /* 1E */    "stringArg5",//$NON-NLS-1$
    /* 1F */    "stringArg6",//$NON-NLS-1$
    /* 20 */    "stringArg7",//$NON-NLS-1$
    /* 21 */    "stringArg8",//$NON-NLS-1$
    /* 22 */    "stringArg9",//$NON-NLS-1$
    /* 23 */    "stringArg10",//$NON-NLS-1$
    /* 24 */    "stringArg11",//$NON-NLS-1$
    /* 25 */    "stringArg12",//$NON-NLS-1$
    /* 26 */    "stringArg13",//$NON-NLS-1$
    /* 27 */    "stringArg14",//$NON-NLS-1$
    /* 28 */    "stringArg15",//$NON-NLS-1$
    /* 29 */    "stringArg16",//$NON-NLS-1$
    /* 2A */    "stringArg17",//$NON-NLS-1$
    /* 2B */    "stringArg18",//$NON-NLS-1$
    /* 2C */    "stringArg19",//$NON-NLS-1$
    /* 2D */    "stringArg20",//$NON-NLS-1$
    /* 2E */    "integerArg1",//$NON-NLS-1$
    /* 2F */    "integerArg2",//$NON-NLS-1$
    /* 30 */    "integerArg3",//$NON-NLS-1$
    /* 31 */    "integerArg4",//$NON-NLS-1$
    /* 32 */    "integerArg5",//$NON-NLS-1$
    /* 33 */    "doubleArg1",//$NON-NLS-1$
    /* 34 */    "doubleArg2",//$NON-NLS-1$
    /* 35 */    "doubleArg3",//$NON-NLS-1$
    /* 36 */    "doubleArg4",//$NON-NLS-1$
    /* 37 */    "doubleArg5",//$NON-NLS-1$
    /* 38 */    "doubleArg6",//$NON-NLS-1$
    /* 39 */    "doubleArg7",//$NON-NLS-1$
    /* 3A */    "doubleArg8",//$NON-NLS-1$
    /* 3B */    "doubleArg9",//$NON-NLS-1$
    /* 3C */    "doubleArg10",//$NON-NLS-1$
    /* 3D */    "doubleArg11",//$NON-NLS-1$
    /* 3E */    "doubleArg12",//$NON-NLS-1$
    /* 3F */    "doubleArg13",//$NON-NLS-1$
    /* 40 */    "doubleArg14",//$NON-NLS-1$
    /* 41 */    "doubleArg15",//$NON-NLS-1$
    /* 42 */    "doubleArg16",//$NON-NLS-1$
    /* 43 */    "doubleArg17",//$NON-NLS-1$
    /* 44 */    "doubleArg18",//$NON-NLS-1$
    /* 45 */    "doubleArg19",//$NON-NLS-1$
    /* 46 */    "doubleArg20",//$NON-NLS-1$
    /* 47 */    "doubleArg21",//$NON-NLS-1$
    /* 48 */    "doubleArg22",//$NON-NLS-1$
    /* 49 */    "doubleArg23",//$NON-NLS-1$
    /* 4A */    "doubleArg24",//$NON-NLS-1$
    /* 4B */    "doubleArg25",//$NON-NLS-1$
    /* 4C */    "dateTimeArg1",//$NON-NLS-1$
    /* 4D */    "dateTimeArg2",//$NON-NLS-1$
    /* 4E */    "dateTimeArg3",//$NON-NLS-1$
    /* 4F */    "dateTimeArg4",//$NON-NLS-1$
    /* 50 */    "dateTimeArg5"//$NON-NLS-1$
};

    /**
     * Returns the shared static props array, which is not copied per call. Its order is not the
     * getMessageArgs slot order. Here the ten entity class names come before the entity ids,
     * stringArg1 is the 27th name, and there are no short-name, organization or user-name entries.
     */
    @Override
    public String[] getProperties() {
        return props;
    }
}
