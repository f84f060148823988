package com.galtaren.log.rule;

import com.galtaren.exception.IdcException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.CustomField;
import com.galtaren.rule.SetPropertiesActionC;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

/**
 * A LogAction with a configurable category, level and message. The message can have parameters,
 * denoted <code>{1}</code> and <code>{2}</code> etc. The values for the parameters can be
 * specified as custom fields, named $0, $1 etc. A value starting with '$' refers to a property of
 * the subject of the log action.
 * 
 */
public class LogActionC extends SetPropertiesActionC implements LogAction {

    /**
     * Formats the message with the custom field arguments and logs it at the configured level.
     * Any level above WARN is logged as error.
     * 
     * @param subject for the rule.
     * @throws IdcException (com.galtaren.exception.IdcException).
     */
    @Override
    public void execute(final Object subject) throws IdcException {
        // The arguments are resolved from custom fields on every execution, so '$' references read
        // the subject's current property values.
        Object[] args = getPropertyArgs(subject);
        final String msg = MessageFormat.format(getMessage(), args);
        // A null category falls back to this class name.
        final Log log = LogFactory.getLog(getCategory() == null ? LogActionC.class.getName() : getCategory());
        switch (getLevel()) {
        case DEBUG:
            log.debug(msg);
            break;
        case INFO:
            log.info(msg);
            break;
        case WARN:
            log.warn(msg);
            break;
        // ERROR and any unknown level value are logged at error.
        default:
            log.error(msg);
            break;
        }
    }

    /**
     * Returns ten slots. Slot n holds the value of the custom field keyed "$n", and unfilled slots
     * stay null.
     */
    private Object[] getPropertyArgs(final Object subject) {
        Object[] args = new Object[10];
        for (final Iterator it = getCustomFields().entrySet().iterator(); it.hasNext();) {
            final Map.Entry item = (Map.Entry) it.next();
            Object value = ((CustomField) item.getValue()).getValue();
            // A string value starting with '$' is replaced by the subject property named by the
            // rest. For example, "$amount" reads property "amount".
            if (value instanceof String && !((String) value).isEmpty() && ((String) value).charAt(0) == '$') {
                final String prop = ((String) value).substring(1);
                value = getParameter(subject, prop);
            }
            // Only the single character after '$' is parsed. "$3" maps to slot 3, "$12" maps to
            // slot 1, and keys like "$x" or "$" are ignored because the exception is swallowed and
            // the index stays -1.
            int index = -1;
            try {
                final String key = (String) item.getKey();
                if (key.charAt(0) == '$')
                    index = Integer.parseInt(key.substring(1, 2));
            } catch (final Exception ignore) {
            }
            if (index >= 0 && index <= 10) {
                args[index] = value;
            }
        }
        return args;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(final String cat) {
        category = cat;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String msg) {
        message = msg;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(final int aLevel) {
        level = aLevel;
    }

    private int level = DEBUG;

    private String category;

    private String message;

}
