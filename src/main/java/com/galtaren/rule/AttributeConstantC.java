package com.galtaren.rule;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.DependentC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.ReferenceDataNotFoundException;
import com.galtaren.session.ejb.IdcSession;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.util.EjbFactory;
import com.galtaren.util.Factory;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.ejb.EJBObject;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Represents a string that can be parsed into a value of another class. This
 * is used by the condition objects to define attributes (runtime data) for
 * running against conditions. All fundamental types are supported.
 * 
 * 
 * @avgAll-load 70
 * @avgLoaded-load 90
 * @maxReturned 200
 * @maxLoaded 100
 */
public class AttributeConstantC extends DependentC 
										implements AttributeConstant {

	/** Transient. Indicates that the class exists and we have tried once. */
	private transient Class valueClass;

	protected String stringValue; // hv not required

	protected String valueClassName; //optional

	// used to hold the object value converted from stringValue

	private transient Object obj;

	private transient String methodName;

	private transient String propertyName;


	// ====================================== Public API

	public AttributeConstantC() {
	}

	// -------------------------- Value

	/**
	 * @return Returns the stringValue.
	 */
	public String getStringValue() {
		return this.stringValue;
	}

	/**
	 * @param val The stringValue to set.
	 */
	public void setStringValue(String val) {
		// Changing the text drops every derived value (factory method, property path, converted
		// object) so the next getObject() parses it again.
		this.stringValue = val;
		methodName = null;
		propertyName = null;
		obj = null;
	}

	public Object getValue() {
		return getObject();
	}
	
    public void setValue(Object obj) {
    	setObject(obj);
    }
	

	/**
	 * This method will set object to one that has already been converted from
	 * its string value. A new object will be created when getObject() is
	 * called. Note this method should not be called to reset the structure
	 * (class and stringValue). Use setStringValue() to do this.
	 * 
	 * @param obj
	 *            The object to set.
	 */
	public void setObject(Object obj) {
		// A null object is stored as an empty string, not null, while the class name is left
		// unchanged.
		if (obj == null) {
			this.stringValue = "";
			this.obj = null;
			return;
		}
		// Named entities keep their short name, so createObject can look them up again by that
		// name.
		if (obj instanceof NamedEntity)
			this.stringValue = ((NamedEntity) obj).getShortName();
		else
			this.stringValue = obj.toString();
		// Class and class name are set straight from the object, bypassing the class loader check
		// in setValueClassName.
		this.valueClass = obj.getClass();
		this.valueClassName = obj.getClass().getName();
		this.obj = null;
		methodName = null;
		propertyName = null;

	}

	/**
	 * Returns the object formed from converting the string value. Note that
	 * this may at times construct a new object instance for classes that
	 * implement the Factory interface (eg symbol, pricetype). In all other
	 * cases it will return a cached instance.
	 * 
	 * @return Returns the object.
	 */
	public Object getObject() {

		Class cls = getValueClass();
		if (cls == null)
			return obj;
		// "new" on any non-String class discards the cached object, so every call builds a fresh
		// instance.
		if (cls != String.class && "new".equalsIgnoreCase(this.stringValue)) {
			obj = null;
		}
		if (obj == null) {
			return createObject(cls);
		} else {
			return obj;
		}
	}

	// constructs object from stringvalue. should be also be reusing classesp
	private Object createObject(Class cls) {
		// Branch order matters: session and String classes are handled before the "null", "class"
		// and "new" keywords are looked at.
		if (IdcSession.class.isAssignableFrom(cls)
				|| EJBObject.class.isAssignableFrom(cls)) {

			// work with variables containing session instances

			obj = EjbFactory.getObject(stringValue);
		} else if (cls == String.class) {
			// For String the text itself is the value, and a null text becomes an empty string.
			obj = stringValue;
			if (stringValue == null)
				obj = new String();
		} else if (Calculator.class.isAssignableFrom(cls)
				&& (stringValue == null || stringValue.length() == 0)) {
			// A calculator with no text is built with its no-arg constructor and then cached.
			try {
				obj = cls.newInstance();
			} catch (Exception e) {
				throw new IdcRuntimeException(e);
			}
		} else if ("null".equalsIgnoreCase(stringValue)) {
			obj = null;
		} else if (stringValue == null
				|| stringValue.equalsIgnoreCase("class")) {
			// A null text or the word "class" yields the Class object itself, not an instance of
			// it.
			obj = cls;
		} else if (stringValue.equalsIgnoreCase("new")) {
			try {
				return cls.newInstance(); // dont' cache
			} catch (Exception e) {
				throw new IdcRuntimeException(e);
			}
		} else if (stringValue.equalsIgnoreCase("null")) {
			obj = null;
		} else if (cls == PropertyResourceBundle.class) {
			// For a ".properties" class name the bundle base name is the name with that suffix
			// removed, for example "a.b.msgs.properties" gives "a.b.msgs"; the text is the key
			// looked up in the bundle.
			String bundleName = valueClassName.substring(0,
					valueClassName.lastIndexOf(".properties"));
			ResourceBundle rs = ResourceBundle.getBundle(bundleName, Locale
					.getDefault(), RuleExecutionMonitor.getClassLoader());
			obj = rs.getObject(stringValue);

		} else if (ResourceBundle.class.isAssignableFrom(cls)) {
			ResourceBundle rs = ResourceBundle.getBundle(cls.getName(), Locale
					.getDefault(), RuleExecutionMonitor.getClassLoader());
			obj = rs.getObject(stringValue);

		} else if (Factory.class.isAssignableFrom(cls)) {

			// "method.prop" is split once and kept: "getDefault.name" calls static getDefault()
			// and then reads its "name" property.
			if (methodName == null) {
				int dotIndex;
				methodName = stringValue;
				if ((dotIndex = stringValue.indexOf('.')) > 0) {
					// have property expression
					// here we cache the results to avoid Strings garbage
					this.methodName = stringValue.substring(0, dotIndex);
					this.propertyName = stringValue.substring(dotIndex + 1);
				}
			}
			try {
				// The factory method must be public, static and take no arguments, because it is
				// invoked with a null target.
				Method m = cls.getMethod(methodName);
				// no args
				Object result = m.invoke(null);

				if (propertyName == null) {
					return result; // dont' cache result
				} else {
					return PropertyUtils.getProperty(result, propertyName);
				}
			} catch (Exception e) {
				// invocation target exception
				log.errorI18N("Factory method or property not found -- " + cls
						+ ':' + stringValue, e);
				// A failed factory call is logged and yields null rather than throwing.
				obj = null;
			} // end try
			// ------------------
			// Cache the object from constructing from string value.
			// ------------------
		} else if (cls == Double.class) {
			// Numeric text that does not parse throws NumberFormatException to the caller.
			obj = new Double(stringValue);
		} else if (cls == Integer.class) {
			obj = new Integer(stringValue);
		} else if (cls == Class.class) {
			try {
				return RuleExecutionMonitor.classForName(stringValue);
			} catch (Exception e) {
				log.error("ClassNotFound", e);
				throw new IdcRuntimeException(e);
			}
		} else if (cls == Float.class) {
			obj = new Float(stringValue);
		} else if (cls == Long.class) {
			obj = new Long(stringValue);
		} else if (cls == Boolean.class) {
			obj = Boolean.valueOf(stringValue);
		} else if (cls == Character.class) {
			// Only the first character is kept; an empty text throws.
			obj = new Character(stringValue.charAt(0));
		} else if (cls == IdcDate.class) {
			try {
				obj = DateTimeFactory.newDate(stringValue);
			} catch (Exception e) {
				log.error("Invalid date " + stringValue, e);
				throw new IdcRuntimeException(e);
			}
		} else if (cls == IdcDateTime.class) {
			try {
				obj = DateTimeFactory.newDateTime(stringValue);
			} catch (Exception e) {
				log.error("Invalid date time" + stringValue, e);
				throw new IdcRuntimeException(e);
			}
		} else if (cls == java.sql.Time.class) {
			// "HH:mm:ss zzz" is tried first, for example "14:30:00 GMT"; if that fails, the
			// fallback accepts only "HH:mm:ss".
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss zzz");
			try {
				obj = new java.sql.Time(df.parse(stringValue).getTime());
			} catch (Exception e) {
				log.error("Time in invalid format: " + stringValue);
				obj = java.sql.Time.valueOf(stringValue);
			}
		} else if (cls == Tenor.class) {
			obj = new Tenor(stringValue);
		} else if (NamedEntity.class.isAssignableFrom(cls)) {
			try {
				// The entity found is returned without being cached, so each call runs a new
				// query.
				return QueryFactory.getQueryService().find(cls, stringValue);
			} catch (Exception e) {
				// A missing reference entity yields the cached object, often null, while any other
				// lookup failure is rethrown.
				if (e instanceof ReferenceDataNotFoundException) {
					if (log.isDebugEnabled())
						log.debug("Named entity not found: " + valueClassName
								+ ": " + stringValue);

				} else {
					log.error("AttributeConstant", e);
					throw new IdcRuntimeException(e);
				}
			} // end try
		} else if (cls != null) {
			try {
				// Any other class is built with its no-arg constructor, and the text is ignored.
				obj = cls.newInstance();
			} catch (Exception e) {
				throw new IdcRuntimeException(e);
			}
		}
		return obj;
	}

	// -------------------------- class name

	/**
	 * @return Returns the valueClass.
	 */
	public Class getValueClass() {
		// A class is cached only if it comes from the bootstrap or system loader; classes from
		// other loaders are resolved on every call.
		if (valueClass == null)
			try {
				if (valueClassName != null) {
					if (valueClassName.endsWith(".properties")) {
						valueClass = PropertyResourceBundle.class;
					} else {
						Class cls = RuleExecutionMonitor
								.classForName(valueClassName);
						if (cls.getClassLoader() == null
								|| cls.getClassLoader() == ClassLoader
										.getSystemClassLoader())
							valueClass = cls;
						return cls;
					}
				}
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("AttributeConstant: class " + valueClassName
							+ " not found", e);
				}
				// An unknown class name is thrown here, while setValueClassName silently ignores
				// the same failure.
				throw new IdcRuntimeException(e);
			}
		return valueClass;
	}

	// ================================================== Java beans properties

	/**
	 * @return Returns the valueClassName.
	 */
	public String getValueClassName() {
		// Fills in the name from a class set by setObject.
		if (valueClassName == null && valueClass != null) {
			valueClassName = valueClass.getName();
		}
		return valueClassName;
	}

	/**
	 * @param className
	 *            The valueClassName to set. // converts into class on this
	 *            (only) pass
	 */
	public void setValueClassName(String className) {
		this.valueClassName = className;
		// reset
		valueClass = null;
		try {
			if (valueClassName == null)
				return;
			// A ".properties" suffix marks a resource bundle, not a Java class.
			if (!valueClassName.endsWith(".properties")) {
				Class cls = RuleExecutionMonitor
						.classForName(valueClassName);
				if (cls.getClassLoader() == null
						|| cls.getClassLoader() == ClassLoader
								.getSystemClassLoader()) {
					valueClass = cls;
				}
			} else {
				valueClass = PropertyResourceBundle.class;
			}
		} catch (Throwable e) {
		}
	}

	public void reset() {
		obj = null;
	}

}
