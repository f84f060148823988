/*
 * Converts the value of a CustomFieldC to and from its XML form for field mapping. getValue turns
 * the stored value into text where it knows how: an entity's short name, a date-time in the
 * configured format, or a formatted date, and otherwise the field's own object value. setValue
 * goes the other way, using the field's declared object type to decide whether to store the raw
 * value, look up an entity by the handler's _param attribute, or keep the text. Both methods
 * report a target that is not a CustomFieldC as an IllegalStateException.
 */
package com.galtaren.xml.handler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.CustomFieldC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.query.QueryFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.xml.mapping.MappingFactory;

import java.text.SimpleDateFormat;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.exolab.castor.mapping.ExternalFieldHandlerImpl;

public class CustomFieldFieldHandler extends ExternalFieldHandlerImpl
{
    protected Log log = LogFactory.getLog(getClass());
    /**
     * Read once when the class loads, so a later change to the mapping bean's format is not seen
     * by this handler.
     */
    private static String dateTimeFormat = MappingFactory.getXMLMappingMBean().getDateTimeFormat();
    
    public Object getValue(Object object) throws IllegalStateException
    {
        try
        {
            CustomFieldC cf = (CustomFieldC) object;
            Object value = cf.getValue();
            
            if (null == value)
            {
                return null;
            }
            else if (NamedEntity.class.isAssignableFrom(value.getClass() ) )
            {
                return ( (NamedEntity) value).getShortName();
            }
            else if (value instanceof IdcDateTime)
            {
                IdcDateTime dt = (IdcDateTime) value;
                // A new SimpleDateFormat is built per call because that class is not thread-safe
                // and the format string is shared by every thread.
                return new SimpleDateFormat(dateTimeFormat).format(dt.asJdkDate() );
            }
            else if (value instanceof IdcDate)
            {
                return ( (IdcDate) value).getFormattedDate(10);
            }
            else
            {
                return cf.getObjectValue();
            }
        }
        catch (ClassCastException cce)
        {
            throw new IllegalStateException("Expecting object of type com.galtaren.persistence.CustomField. Object type is " +
                                            object.getClass().getName() );
        }
    }
    
    public void setValue(Object object, Object value)
        throws IllegalArgumentException, IllegalStateException
    {
        try
        {
            CustomFieldC cf = (CustomFieldC) object;
            String type = cf.getObjectType();
            // Without a declared type, or with a type name that cannot be loaded, the incoming
            // value is stored as is.
            if (null == type)
            {
                cf.setValue(value);
                return;
            }
            else
            {
                Class typeClass = null;
                try
                {
                    typeClass = Class.forName(type);
                }
                catch (ClassNotFoundException cne)
                {
                    cf.setValue(value);
                    return;
                }
                catch (Exception e)
                {
                    throw new IllegalStateException("Caught exception while getting the type" +
                                                    " of custom field value. Specified type is - " + type);
                }
                // For entity types the value is a key: a query returns the object of that type
                // whose _param attribute equals the value, and that object is stored instead of
                // the text. With _param shortName and value "ABC", the entity with short name ABC
                // is stored.
                if (NamedEntity.class.isAssignableFrom(typeClass) )
                {
                    try
                    {
                        ExpressionBuilder eb = new ExpressionBuilder();
                        Expression expr = eb.get(_param).equal(value);
                        ReadObjectQuery query = new ReadObjectQuery(typeClass, expr);
                        Object lookedupObject = QueryFactory.getQueryService().find(query);
                        cf.setValue(lookedupObject);
                    }
                    catch (Exception e)
                    {
                        // Any failure in the query is logged with its cause and rethrown as
                        // IllegalArgumentException naming the value.
                        log.error("CustomFieldFieldHandler - caught exception while setting the value " + value, e);
                        throw new IllegalArgumentException("CustomFieldFieldHandler cannot find the object " +
                                                           "corresponding to the value " + value);
                    }
                }
                else
                {
                    // Other declared types keep the text through setObjectValue, which needs the
                    // value to be a String.
                    cf.setObjectValue( (String) value);
                }
            }
        }
        catch (ClassCastException cce)
        {
            throw new IllegalStateException("Expecting object of type com.galtaren.persistence.CustomField. Object type is " +
                                            object.getClass().getName() );
        }
    }
}
