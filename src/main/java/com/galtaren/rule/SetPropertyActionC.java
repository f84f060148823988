/*
 * Copies a value into a named property of a rule subject. The value comes either from a constant
 * or from another property of the subject, and it may first be turned into text by a format. That
 * format is given either as a pattern or as the name of a property that holds it. The setters keep
 * the two value sources mutually exclusive, and the two format sources as well.
 */
package com.galtaren.rule;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.util.FormatFactory;

import java.text.Format;
import java.text.MessageFormat;

public class SetPropertyActionC extends RuleActionC implements SetPropertyAction {
    private AttributeConstant constant;
    private String toProperty;
    private String fromProperty;
    private String formatPattern = null;
    private String formatProperty = null;

    /**
     * Clears this action's transients and then resets the constant, if there is one.
     */
    public void resetTransients() {
        super.resetTransients();
        if (getConstant() != null) {
            getConstant().reset();
        }
    }

    public AttributeConstant getConstant() {
        return constant;
    }

    /**
     * Setting a non-null constant clears the source property. The nested setter receives null, so
     * it does not clear the constant back, and the pair of calls stops there.
     */
    public void setConstant(AttributeConstant c) {
        constant = c;
        if (null != c) {
            setFromProperty(null);
        }
    }

    public String getToProperty() {
        return toProperty;
    }

    public void setToProperty(String name) {
        toProperty = name;
    }

    public String getFromProperty() {
        return fromProperty;
    }

    /**
     * Setting a non-null source property clears the constant, so at most one value source is set
     * at a time.
     */
    public void setFromProperty(String name) {
        fromProperty = name;
        if (null != name) {
            setConstant(null);
        }
    }

    public String getFormatProperty() {
        return formatProperty;
    }

    /**
     * Setting a format property clears the pattern, and setFormatPattern does the reverse.
     */
    public void setFormatProperty(String name) {
        formatProperty = name;
        if (null != name) {
            setFormatPattern(null);
        }
    }

    public String getFormatPattern() {
        return formatPattern;
    }

    public void setFormatPattern(String name) {
        formatPattern = name;
        if (null != name) {
            setFormatProperty(null);
        }
    }

    /**
     * A non-empty pattern wins. It asks FormatFactory for a format that suits the value's class,
     * and falls back to a MessageFormat built on the raw pattern. Otherwise a non-empty format
     * property is read from the given object and cast to Format. The result is null when both are
     * null or empty.
     */
    public Format getFormat(Object subject) {
        if (null != getFormatPattern() && getFormatPattern().length() > 0) {
            // subject must be non-null here; execute copies a null value without asking for a
            // format.
            Format format = FormatFactory.getFormat(subject.getClass(), getFormatPattern());
            if (null == format) {
                return new MessageFormat(getFormatPattern());
            }
            return format;
        } else if (null != getFormatProperty() && getFormatProperty().length() > 0) {
            return (Format) getParameter(subject, getFormatProperty());
        }
        return null;
    }

    public void execute(Object subject) {
        Object o = null;
        try {
            // The constant takes priority over the source property. With neither set, o stays null
            // and the target property is set to null.
            if (null != getConstant()) {
                o = getConstant().getObject();
            } else if (null != getFromProperty()) {
                o = getParameter(subject, getFromProperty());
            }
            // The format is chosen from the value being copied, not the rule subject, so any
            // format property is looked up on that value. A null value is copied as it is.
            Format format = (null != o) ? getFormat(o) : null;
            if (null != format) {
                o = format.format(o);
            }
            setParameter(subject, getToProperty(), o);
        }  catch (Exception e) {
            log.error("SetPropertyAction", e);
            throw new IdcRuntimeException(e);
        }
    }
}
