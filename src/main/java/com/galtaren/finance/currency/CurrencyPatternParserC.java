/*
 * Expands currency tokens in a pattern into text, and resolves lookup keys back into persisted
 * objects, by filling in the hooks of PatternParserC, which drives parsing from the pattern given
 * to the constructor. getParserTokens reports a static, unmodifiable token set. toText appends the
 * value for one token to a shared result buffer. toObject turns a map of token values into an
 * object through a persistence session query. Both hooks swallow exceptions, so a failed cast or
 * query gives empty output or a null object rather than an error.
 */
package com.galtaren.finance.currency;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.DisplayNameUtilC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.util.PatternParser;
import com.galtaren.util.PatternParserC;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Formatter that handles token expansion for Currency object(s).  Supports the following
 * format-specific charaters:
 *
 * <ul>
 *
 * <li><i>%id : </i>expands to Currency's object id</li>
 * <li><i>%sn : </i>expands to Currency's short name</li>
 * <li><i>%dn : </i>expands to Currency's display name [or short-name if no display name defined]</li>
 * <li><i>%ln : </i>expands to Currency's long name</li>
 * <li><i>%pf : </i>expands to Currency prefix character</li>
 * <li><i>%iso : </i>expands to Currency's 3-letter iso code</li>
 *
 * </ul>
 *
 */
public class CurrencyPatternParserC extends PatternParserC implements PatternParser {


  /**
   * Shared by every instance and wrapped unmodifiable in the static block, so callers of
   * getParserTokens can read it but not change it; it holds sn, dn, ln, iso, sym and pf.
   */
  static Collection PARSER_TOKENS;

  static {

    Collection tokens = new ArrayList(8);

    tokens.add("sn"); // short name
    tokens.add("dn");  // display name (if none, use short name)
    tokens.add("ln");
    tokens.add("iso");
    tokens.add("sym"); // same as prefix
    tokens.add("pf"); // prefix symbol
    PARSER_TOKENS = Collections.unmodifiableCollection(tokens);
  }


  public CurrencyPatternParserC(String pattern) {

    super(pattern);
  }


  /**
   * @see PatternParserC#getParserTokens
   */
  public Collection getParserTokens() {


    return PARSER_TOKENS;
  }


  /**
   * @see PatternParserC#toObject
   */
  protected Object toObject(Class aClass, HashMap props) throws IdcNoSuchObjectException {

    Object result = null;

    // Keys are checked in a fixed order (id, then sn, then dn, then iso), so only the first key
    // present drives the query; with both id and sn set, sn is ignored.
    if (props.containsKey("id")) {

      trace("querying object of class " + aClass + " using objectID=" + props.get("id"));

      // Any exception from building or running the query is discarded, which leaves result null.
      try {

        ExpressionBuilder eb = new ExpressionBuilder();

        Expression expr = eb.get("objectID").equal(props.get("id"));
        result = PersistenceFactory.newSession().readObject(aClass, expr);
      }
      catch (Exception e) {
      }

    }
    else if (props.containsKey("sn")) {

      trace("querying object of class " + aClass + " using shortName=" + props.get("sn"));

      try {

        ExpressionBuilder eb = new ExpressionBuilder();

        Expression expr = eb.get("shortName").equal(props.get("sn"));
        result = PersistenceFactory.newSession().readObject(aClass, expr);
      }
      catch (Exception e) {
      }
    }
    else if (props.containsKey("dn")) {

      // The display name is mapped to a short name, which is stored under sn in the caller's map
      // and then resolved again. The recursive call lands in the sn branch because id is absent,
      // so it recurses only once, and the caller's map keeps the added sn entry afterwards.
      String sn = DisplayNameUtilC.getObject(aClass, (String) props.get("dn"));

      if (sn != null) {

        trace("display name lookup returned short-name = " + sn);
        props.put("sn", sn);
        return toObject(aClass, props);

      }
      else {
        // With no short name found, result stays null.
        trace("\t DISPLAY NAME LOOKUP RETURNED NO SHORT-NAME ");
      }

    }
    else if (props.containsKey("iso")) {

      trace("querying object of class " + aClass + " using isoCode=" + props.get("iso"));

      try {

        ExpressionBuilder eb = new ExpressionBuilder();

        // The iso value is matched against the shortName attribute rather than a separate field.
        Expression expr = eb.get("shortName").equal(props.get("iso"));
        result = PersistenceFactory.newSession().readObject(aClass, expr);
      }
      catch (Exception e) {
      }
    }
    else {

      // With no recognised key, each pair is only traced and null is returned.
      for (Iterator keys = props.keySet().iterator(); keys.hasNext();) {

        String key = (String) keys.next();
        trace("\t BUILDING OBEJCT USING key/value = " + key + " - " + props.get(key));
      }
    }

    return result;
  }


  /**
   * @see PatternParserC#toText
   */
  protected void toText(StringBuilder converter, Object object, StringBuilder result) throws ParseException {

    // Tokens are compared without regard to case, so SN expands like sn. A null object or one of
    // the wrong type throws inside the try; the exception is dropped and nothing is appended for
    // that token.
    if (converter.toString().equalsIgnoreCase("id")) {

      try {
        result.append(((Entity) object).getObjectID());
        // The trace shows the whole buffer so far, not just this token's text.
        trace("\t CONVERTER_STATE: \t ==> handle expansion of token " + converter + " : " + result);
      }
      catch (Exception e) {
      }
    }
    else if (converter.toString().equalsIgnoreCase("sn")) {

      try {

        result.append(((NamedEntity) object).getShortName());
        trace("\t CONVERTER_STATE: \t ==> handle expansion of token " + converter + " : " + result);
      }
      catch (Exception e) {
      }

    }
    else if (converter.toString().equalsIgnoreCase("dn")) {

      try {

        String dn = DisplayNameUtilC.getDisplayName((Entity) object);

        if (dn == null) {
          dn = ((NamedEntity) object).getShortName();
        }

        result.append(dn);
        trace("\t CONVERTER_STATE: \t ==> handle expansion of token " + converter + " : " + result);
      }
      catch (Exception e) {
      }

    }
    else if (converter.toString().equalsIgnoreCase("iso")) {

      try {

        result.append(((Currency) object).getISOName());
        trace("\t CONVERTER_STATE: \t ==> handle expansion of token " + converter + " : " + result);
      }
      catch (Exception e) {
      }

    }
    else if (converter.toString().equalsIgnoreCase("ln")) {

      try {

        result.append(((NamedEntity) object).getLongName());
        trace("\t CONVERTER_STATE: \t ==> handle expansion of token " + converter + " : " + result);
      }
      catch (Exception e) {
      }


    }
    else if (converter.toString().equalsIgnoreCase("sym")) {

      try {

        // sym and pf both append the prefix character, so the two tokens give the same output.
        result.append(((Currency) object).getPrefixCharacter());
        trace("\t CONVERTER_STATE: \t ==> handle expansion of token " + converter + " : " + result);
      }
      catch (Exception e) {
      }

    }
    else if (converter.toString().equalsIgnoreCase("pf")) {

      try {

        result.append(((Currency) object).getPrefixCharacter());
        trace("\t CONVERTER_STATE: \t ==> handle expansion of token " + converter + " : " + result);
      }
      catch (Exception e) {
      }

    }
    else {
      // An unknown token appends nothing and is only traced.
      trace("\t CONVERTER_STATE: \t ==> unknown expansion token: " + converter);
    }
  }

}
