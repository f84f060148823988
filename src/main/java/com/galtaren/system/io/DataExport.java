/*
 * Declares ways to render a list of objects as one String, using headers, display keys, an encrypt
 * or signature value, and a settable delimiter character.
 */
package com.galtaren.system.io;

import java.util.List;

public interface DataExport {

    String export(List objects, List headers);

    String export(List objects, List headers, List displayKeys);

    String export(List objects, String encrypt);

    String export(List objects, String encrypt, String signature);

    List getDisplayKeys(Class objectClass );

    void setDelimiter(char delimiter);

    char getDelimiter();

}
