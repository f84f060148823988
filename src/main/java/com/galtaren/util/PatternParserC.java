/*
 * Converts between objects and text by walking a pattern in which '%' followed by letters names a
 * field and every other character is a literal. parseObject walks the pattern and the source
 * together, builds a map from each field name to the source text found at that point, and hands
 * the map to toObject. format walks the same pattern, copying literals and calling toText for each
 * field name. Both run the same two-state machine over the pattern through the shared state field,
 * and subclasses supply toObject, toText and getParserTokens.
 */
package com.galtaren.util;

import com.galtaren.exception.IdcNoSuchObjectException;

import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;

public abstract class PatternParserC implements PatternParser
{
    /**
     * In the literal state pattern characters are copied or consumed one by one; in the converter
     * state the letters of a field name after '%' are collected.
     */
    private static final int LITERAL_STATE=0;
    private static final int CONVERTER_STATE=1;

    /**
     * Shared by parseObject and format and reset at the start of each, so calls on one instance
     * must not overlap.
     */
    int state;
    protected String pattern;
    protected int patternLength;

    /**
     * The pattern must be non-null here because its length is taken at once; applyPattern accepts
     * null, after which both methods see an empty pattern.
     */
    protected PatternParserC(String aPattern)
    {
        super();
        pattern=aPattern;
        patternLength=aPattern.length();
        state=LITERAL_STATE;
    }

    public void applyPattern(String aPattern)
    {
        pattern=aPattern;
        patternLength=aPattern==null ? 0 : aPattern.length();
    }

    public Object parseObject(Class aClass, String aSource) throws ParseException, IdcNoSuchObjectException
    {
        // Example: pattern "%base/%term" with source "EUR/USD" gives base=EUR, read up to the '/'
        // that ended the name, and term=USD, the letters read after the loop.
        state=LITERAL_STATE;
        char c;
        char txt;
        HashMap props=new HashMap();

        StringBuilder converter = new StringBuilder(128);
        StringBuilder value = new StringBuilder(128);
        // j indexes aSource and moves independently of i; a source too short for the pattern's
        // literals makes charAt throw StringIndexOutOfBoundsException.
        int j=0;
        for (int i=0;i<patternLength;)
        {
            c=pattern.charAt(i++);

            switch(state)
            {
                case LITERAL_STATE:
                    trace("LITERAL_STATE: "+c);
                    // This is tested before the escape check so that pattern.charAt(i) is never
                    // read past the end; a final '%' is therefore treated as a plain literal.
                    if(i==patternLength)
                    {
                        trace("\t LITERAL_STATE: "+c+"\t ==> last pattern char");
                        // Each literal consumes one source character without checking that it
                        // matches.
                        txt=aSource.charAt(j++);
                        trace("\t           txt: "+txt);
                    }
                    else if(c==ESCAPE_CHAR) // got percent
                    {
                        trace("\t LITERAL_STATE: "+c+"\t ==> escape char");
                        // "%%" stands for one literal '%' and consumes one source character; any
                        // other following character starts a field name, and the '%' itself
                        // consumes no source text.
                        switch(pattern.charAt(i))
                        {
                            case ESCAPE_CHAR:
                                trace("\t LITERAL_STATE: "+c+"\t ==> double escape char");
                                // next char is also a percent, so sinmply eat this char...
                                txt=aSource.charAt(j++);
                                trace("\t           txt: "+txt);
                                i++;
                                break;
                            default:
                                trace("\t LITERAL_STATE: "+c+"\t ==> goto escape state");
                                // swithc to escape state
                                state=CONVERTER_STATE;
                                break;
                        }
                    }
                    else
                    {
                        // writer out the char
                        trace("\t LITERAL_STATE: "+c+"\t ==> regular char");
                        txt=aSource.charAt(j++);
                        trace("\t           txt: "+txt);
                    }
                    break;
                case CONVERTER_STATE:
                    trace("\t CONVERTER_STATE: "+c+" isLetter = "+Character.isLetter(c));
                    // The first non-letter ends the field name and serves as the delimiter of its
                    // value in the source.
                    if(!Character.isLetter(c))
                    {
                        // end of converter name reached...
                        // string up till now is the converter...
                        trace("\t CONVERTER_STATE: "+c+"\t ==> end of converter: "+converter.toString());
                        trace("\t  READING TEXT FOR CONVERTER j: "+j);
                        trace("\t  READING TEXT FOR CONVERTER txt.length(): "+aSource.length());
                        // Reads source text up to and including the next delimiter, keeping only
                        // the text before it; if no delimiter is found, the rest of the source
                        // becomes the value. The delimiter is not consumed again, because the
                        // pattern has already moved past it.
                        while(j<aSource.length())
                        {
                            txt=aSource.charAt(j);
                            if(txt!=c)
                            {
                                value.append(txt);
                            }
                            trace("\t  READING TEXT FOR CONVERTER txt: "+txt);
                            trace("\t  READING TEXT FOR CONVERTER j: "+j);
                            trace("\t  READING TEXT FOR CONVERTER txt.length(): "+aSource.length());
                            j++;
                            if(txt==c)
                            {
                                break;
                            }
                        }
                        trace("\t  ADDING CONVERTER TXT PROPERTY : "+converter.toString()+" ==> "+value.toString());
                        // A field name that appears twice keeps the last value read; "%-" yields
                        // an empty name, since '-' ends the name at once.
                        props.put(converter.toString(), value.toString());
                        value=new StringBuilder(128);
                        state=LITERAL_STATE;
                        converter=new StringBuilder(128);

                    }
                    else
                    {
                        trace("\t CONVERTER_STATE: "+c+"\t ==> collecting converter name");
                        converter.append(c);
                    }
                    break;
            }
        }

        // A field name that runs to the end of the pattern has no delimiter, so its value is the
        // run of letters at the current source position; the first non-letter is consumed and
        // stops reading.
        if(state==CONVERTER_STATE)
        {
            trace("\t CONVERTER_STATE: "+"\t ==> final end of converter: "+converter.toString());
            trace("\t  READING TEXT FOR CONVERTER j: "+j);
            trace("\t  READING TEXT FOR CONVERTER txt.length(): "+aSource.length());
            while(j<aSource.length())
            {
                txt=aSource.charAt(j);
                if(Character.isLetter(txt))
                {
                    value.append(txt);
                    trace("\t  READING TEXT FOR CONVERTER txt: "+txt);
                    trace("\t  READING TEXT FOR CONVERTER j: "+j);
                    trace("\t  READING TEXT FOR CONVERTER txt.length(): "+aSource.length());
                }
                j++;
                if(!Character.isLetter(txt))
                {
                    break;
                }
            }
            trace("\t  ADDING CONVERTER TXT PROPERTY : "+converter.toString()+" ==> "+value.toString());
            props.put(converter.toString(), value.toString());
        }


        // Subclasses turn the name-to-text map into an object of the requested class.
        return toObject(aClass,props);
    }

    protected abstract Object toObject(Class aClass, HashMap props) throws IdcNoSuchObjectException;

    public String format(Object anObject) throws ParseException
    {
        // With pattern "%base/%term", toText is called with "base", then '/' is appended, and the
        // trailing name "term" is flushed after the loop.
        state=LITERAL_STATE;
        char c;
        StringBuilder result = new StringBuilder(128);
        StringBuilder converter = new StringBuilder(128);

        for (int i=0;i<patternLength;)
        {
            c=pattern.charAt(i++);

           switch(state)
            {
                case LITERAL_STATE:
                    trace("LITERAL_STATE: "+c);
                    if(i==patternLength)
                    {
                        trace("\t LITERAL_STATE: "+c+"\t ==> last pattern char");
                        result.append(c);
                    }
                    else if(c==ESCAPE_CHAR) // got percent
                    {
                        trace("\t LITERAL_STATE: "+c+"\t ==> escape char");
                        switch(pattern.charAt(i))
                        {
                            case ESCAPE_CHAR:
                                trace("\t LITERAL_STATE: "+c+"\t ==> double escape char");
                                // next char is also a percent, so sinmply eat this char...
                                result.append(c);
                                i++;
                                break;
                            default:
                                trace("\t LITERAL_STATE: "+c+"\t ==> goto escape state");
                                // swithc to escape state
                                state=CONVERTER_STATE;
                                break;
                        }
                    }
                    else
                    {
                        // writer out the char
                        trace("\t LITERAL_STATE: "+c+"\t ==> regular char");
                        result.append(c);
                    }
                    break;
                case CONVERTER_STATE:
                    trace("\t CONVERTER_STATE: "+c+" isLetter = "+Character.isLetter(c));
                    if(!Character.isLetter(c))
                    {
                        // end of converter name reached...
                        // string up till now is the converter...
                        trace("\t CONVERTER_STATE: "+c+"\t ==> end of converter: "+converter.toString());
                        toText(converter,anObject,result);
                        // write out the char that ended the converter name
                        result.append(c);
                        state=LITERAL_STATE;
                        converter=new StringBuilder(128);
                    }
                    else
                    {
                        trace("\t CONVERTER_STATE: "+c+"\t ==> collecting converter name");
                        converter.append(c);
                    }
                    break;
            }
        }

        if(state==CONVERTER_STATE)
        {
           trace("\t CONVERTER_STATE: "+"\t ==> end of converter: "+converter.toString());
           toText(converter,anObject,result);
        }

        return result.toString();
    }

    /**
     * Receives the collected field name and appends the text for it, taken from anObject, to
     * result.
     */
    protected abstract void toText(StringBuilder converter,Object anObject, StringBuilder result)  throws ParseException;

    public abstract Collection getParserTokens();

    /**
     * No-op hook; the messages are still built for every pattern character, so an override
     * receives the full state trace.
     */
    protected void trace(String msg)
    {}

}
