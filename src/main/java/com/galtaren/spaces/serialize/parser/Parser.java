package com.galtaren.spaces.serialize.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads a space document, handing on to a Jackson parser. The value getters read the current token.
 */
public class Parser {
    private final JsonParser parser;

    public Parser(JsonParser parser) {
        this.parser = parser;
    }

    public JsonToken nextToken() throws IOException {
        return parser.nextToken();
    }

    public JsonToken getCurrentToken() {
        return parser.currentToken();
    }

    /**
     * Steps over the children of the object or array that starts at the current token.
     */
    public void skipChildren() throws IOException {
        // On a token that starts no object or array this does nothing; otherwise it stops on the
        // matching end token.
        parser.skipChildren();
    }

    /**
     * @return the text of the current token, null for a JSON null
     */
    public String getText() throws IOException {
        // Jackson reports the text "null" for a null token, so this check is needed to return a
        // real null.
        return parser.currentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
    }

    /**
     * @return the current number as a Long, null for a JSON null
     */
    public Number getLongValue() throws IOException {
        // getValueAsLong drops a fraction, so 2.9 reads as 2, and it gives 0 for a value it cannot
        // convert.
        return parser.currentToken() == JsonToken.VALUE_NULL ? null : Long.valueOf(parser.getValueAsLong());
    }

    /**
     * @return the current number, null for a JSON null
     */
    public Number getNumber() throws IOException {
        JsonToken token = parser.currentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        }
        if (token == JsonToken.VALUE_STRING) {
            // A number sent as a string, such as "1.5", is parsed as a Double; text that is not a
            // number throws NumberFormatException.
            return Double.valueOf(parser.getText());
        }
        return parser.getNumberValue();
    }

    public boolean getBooleanValue() throws IOException {
        // Unlike the other getters this never returns null; a JSON null or any value that cannot
        // be converted gives false.
        return parser.getValueAsBoolean();
    }
}
