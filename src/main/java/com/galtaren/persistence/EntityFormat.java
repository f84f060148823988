package com.galtaren.persistence;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.util.PatternParser;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Implementation of a Format for converting Entities to and from Strings given a specific pattern.
 */
public class EntityFormat extends Format
{
	/**
	 * Default parse position, essentially a dummy.
	 */
	public static final ParsePosition DEFAULT_PARSE_POSITION = new ParsePosition(0);

	/**
	 * Default field position, essentially a dummy.
	 */
	public static final FieldPosition DEFAULT_FIELD_POSITION = new FieldPosition(0);

	/**
	 * The default pattern.
	 */
	public static final String DEFAULT_PATTERN = "%id";

	/**
	 * The pattern.
	 */
	private String pattern;

	/**
	 * The pattern parser.
	 */
	private PatternParser parser;
	
	/**
	 * Class handed to the parser when parsing; parse throws while it is null.
	 */
	private Class entityClass;

	/**
	 * Create an EntityFormat instance, for the specified entity class and pattern.
	 * 
	 * @param aClass
	 * @param aPattern
	 */
	public EntityFormat(Class aClass, String aPattern)
	{
		entityClass = aClass;
		pattern = aPattern;
		// Parser built from the pattern; applyPattern later updates both pattern and parser.
		parser = EntityFactory.newEntityPatternParser(pattern);
	}
	
	/**
	 * Create an EntityFormat instance, for the specified entity class, pattern and locale.
	 * 
	 * @param aLocale The locale.
	 */
	public EntityFormat(Class aClass, String aPattern, Locale aLocale)
	{
		entityClass = aClass;
		pattern = aPattern;
		// A locale given here is used only for this parser.
		parser = EntityFactory.newEntityPatternParser(pattern, aLocale);
	}
	
	/**
	 * Create an EntityFormat instance, for the default pattern.
	 */
	public EntityFormat()
	{
		// Leaves the class null, so this instance can format but cannot parse until setEntityClass
		// is called.
		this(null, EntityFormat.DEFAULT_PATTERN);
	}


	/**
	 * Create an EntityFormat instance, for the specified pattern.
	 * 
	 * @param aPattern The pattern.
	 */
	public EntityFormat(String aPattern)
	{
		this(null, aPattern);
	}
	
	/**
	 * Create an EntityFormat instance, for the specified entity class and the default pattern.
	 * 
	 * @param aClass The entity class.
	 */
	public EntityFormat(Class aClass)
	{
		this(aClass, EntityFormat.DEFAULT_PATTERN);
	}
	
	/**
	 * Set the entity class
	 * 
	 * @param aClass
	 */
	public void setEntityClass(Class aClass)
	{
		entityClass = aClass;
	}

	/**
	 * Apply the specified pattern.
	 * 
	 * @param aPattern The pattern.
	 */
	public void applyPattern(String aPattern)
	{
		pattern = aPattern;
		// Changes the shared parser, so it affects all later format and parse calls.
		parser.applyPattern(aPattern);
	}

	/**
	 * Format the specified entity to a string buffer.
	 * 
	 * @param obj The entity.
	 * @param toAppendTo The string buffer.
	 * @param pos The field postion.
	 * 
	 * @return The supplied string buffer, or null if obj is not an entity.
	 */
	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
	{
		// Objects that are not entities give null rather than an exception, and the buffer is left
		// as it was.
		if (obj instanceof Entity)
		{
			if (toAppendTo == null)
			{
				toAppendTo = new StringBuffer();
			}

			return toAppendTo.append(format((Entity) obj));
		}
		return null;
	}

	/**
	 * Format the specified entity to a string.
	 * 
	 * @param obj The entity.
	 * 
	 * @return The string.
	 */
	public String format(Entity obj)
	{
		try
		{
			// A ParseException is dropped and null is returned, so null may also mean formatting
			// failed.
			return parser.format(obj);
		} catch (ParseException pe)
		{
		}
		return null;
	}

	/**
	 * Parse a string to an entity.
	 * 
	 * @param source The string to be parsed.
	 * @param pos The parse position, moved to the end of the source on success.
	 * 
	 * @return The parsed entity, or null.
	 */
	@Override
	public Object parseObject(String source, ParsePosition pos)
	{
		// The parse position is not read; on success it is moved to the end of the source.
		Object result = parse(source);
		if (result != null)
		{
			pos.setIndex(source.length());
		}
		return result;
	}

	/**
	 * Parse a string to an entity.
	 * 
	 * @param aSource The string to be parsed.
	 * 
	 * @return The parsed entity, or null.
	 */
	public Object parse(String aSource)
	{
		if (entityClass == null)
		{
			throw new IdcIllegalArgumentException("EntityFormat: entity class not specified");
		}
		try
		{
			// Parse errors and missing objects both give null; only a missing class throws.
			return parser.parseObject(entityClass, aSource);
		} catch (ParseException pe)
		{
		} catch (IdcNoSuchObjectException nsoe)
		{
		}
		return null;
	}

	
}// EntityFormat
