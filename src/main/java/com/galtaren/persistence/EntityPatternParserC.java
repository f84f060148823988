package com.galtaren.persistence;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.PatternParser;
import com.galtaren.util.PatternParserC;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class EntityPatternParserC extends PatternParserC implements PatternParser {

    /**
     * The token names toText understands; the collection is unmodifiable.
     */
    static Collection PARSER_TOKENS;

    static {
        Collection tokens = new ArrayList(8);
        tokens.add("id");
        tokens.add("class");
        tokens.add("status");
        tokens.add("ns");
        tokens.add("sn");
        tokens.add("dn");
        tokens.add("ln");
        tokens.add("desc");
        PARSER_TOKENS = Collections.unmodifiableCollection(tokens);
    }

    private Locale locale;

    protected Log log = LogFactory.getLog(this.getClass());

    public EntityPatternParserC(String pattern) {
        super(pattern);
        this.locale = Locale.getDefault();
    }

    public EntityPatternParserC(String pattern, Locale aLocale) {
        super(pattern);
        this.locale = aLocale;
    }

    /**
     * Return a Collection of Strings representing the valid PatternParser tokens for this
     * class.  Instances *should* be non-Null, but *may* be empty.
     *
     * @return a Collection of the valid PatternParser tokens for this class.
     */
    public Collection getParserTokens() {
        return PARSER_TOKENS;
    }

    /**
     * Look up an object of the designated class from the given tokens.
     *
     * @param aClass
     * @param tokens
     * @return an Object of the designated class
     * @throws com.galtaren.exception.IdcNoSuchObjectException
     *
     */
    protected Object toObject(Class aClass, HashMap tokens) throws IdcNoSuchObjectException {
        Object result = null;

        // First see if we can find the object by ID
        if (tokens.containsKey("id")) {
            try {
                ExpressionBuilder eb = new ExpressionBuilder();
                Expression expr = eb.get("objectID").equal(tokens.get("id"));
                log.debug("EntityPatternParser.toObject start readObject 1");
                result = PersistenceFactory.newSession().readObject(aClass, expr);
                log.debug("EntityPatternParser.toObject stop  readObject 1");
            } catch (Exception e) {
                //do nothing
            }

        } // Next, see if we can find the object by shortName
        else if (tokens.containsKey("sn")) {
            String ns;
            if (tokens.containsKey("ns")) {
                ns = (String) tokens.get("ns");
            } else {
                // Without an ns token, the lookup uses the MAIN namespace.
                ns = "MAIN";
            }
            try {
                ExpressionBuilder eb = new ExpressionBuilder();
                Expression expr = eb.get("shortName").equal(tokens.get("sn"))
                        .and(eb.get("namespace").get("shortName").equal(ns));
                result = PersistenceFactory.newSession().readObject(aClass, expr);
            } catch (Exception e) {
                //do nothing
            }
        }/* Next, see if we can find the object by displayName if supplied */
        else if (tokens.containsKey("dn")) {
            String sn = DisplayNameUtilC.getObject(aClass, (String) tokens.get("dn"), locale);
            if (sn != null) {
                // The display name is turned into a short name and looked up again; this changes
                // the caller's map.
                tokens.put("sn", sn);
                return toObject(aClass, tokens);
            }
        } // otherwise iterate through the remaining tokens
        else {
            for (Iterator keys = tokens.keySet().iterator(); keys.hasNext();) {
                String key = (String) keys.next();

            }
        }
        return result;
    }

    /**
     * Convert a designated fragment of an Object into text.
     *
     * @param converter
     * @param object
     * @param result
     * @throws java.text.ParseException
     *
     */
    protected void toText(StringBuilder converter, Object object, StringBuilder result) throws ParseException {
        // Tokens are matched case-insensitively. A failed cast or a null part appends nothing and
        // is not reported.
        if (converter.toString().equalsIgnoreCase("id")) {
            try {
                result.append(((Entity) object).getObjectID());
            } catch (Exception e) {
                //do nothing
            }
        } else if (converter.toString().equalsIgnoreCase("class")) {
            try {
                result.append(((Entity) object).getClass().getName());
            } catch (Exception e) {
                //do nothing
            }
        } else if (converter.toString().equalsIgnoreCase("status")) {
            try {
                result.append(((Entity) object).getStatus());
            } catch (Exception e) {
                //do nothing
            }
        } else if (converter.toString().equalsIgnoreCase("ns")) {
            try {
                result.append(((Entity) object).getNamespace().getShortName());
            } catch (Exception e) {
                //do nothing
            }
        } else if (converter.toString().equalsIgnoreCase("sn")) {
            try {
                result.append(((NamedEntity) object).getShortName());
            } catch (Exception e) {
                //do nothing
            }
        } else if (converter.toString().equalsIgnoreCase("dn")) {
            try {
                String dn = DisplayNameUtilC.getDisplayName((Entity)object, locale);
                // Falls back to the short name when no display name exists for the locale.
                if (dn == null) dn = ((NamedEntity) object).getShortName();
                result.append(dn);
            } catch (Exception e) {
                //do nothing
            }
        } else if (converter.toString().equalsIgnoreCase("ln")) {
            try {
                result.append(((NamedEntity) object).getLongName());
            } catch (Exception e) {
                //do nothing
            }
        } else if (converter.toString().equalsIgnoreCase("desc")) {
            try {
                result.append(((NamedEntity) object).getDescription());
            } catch (Exception e) {
                //do nothing
            }
        }
    }
}
