/*
 * Steps through a parsed template, writing fillers and returning keys.
 */
package com.galtaren.system.templates;

import java.io.OutputStream;

public interface TemplateEnumeration {

    public String dumpToNextKey(OutputStream out) throws Exception;
    public void unReplaceLast(OutputStream out);

}
