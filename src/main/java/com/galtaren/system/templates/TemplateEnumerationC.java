/*
 * Walks a TemplateC's fillersAndKeys array: each dumpToNextKey call prints the current filler,
 * then returns the next key and keeps its marked-up text for unReplaceLast.
 */
package com.galtaren.system.templates;

import java.io.OutputStream;
import java.io.PrintStream;

public class TemplateEnumerationC implements TemplateEnumeration {

  TemplateC template;
  int index;
  String unReplaceLast;

  
  public TemplateEnumerationC(Template template){
      index = 0;
      this.template = (TemplateC) template;
  }
  
  public String dumpToNextKey(OutputStream out) throws Exception {
      if (out != null){ 
          PrintStream p = new PrintStream(out);
          p.print(template.fillersAndKeys[index]);
      }
      index++;
      // For "Hi [name]!" (4 elements), the first call moves the cursor from 0 to 3, and the second
      // prints "!" and returns null at 4.
      if (index >= this.template.fillersAndKeys.length) {
          return null;
      }
      String replace = this.template.fillersAndKeys[index++];

      unReplaceLast = template.fillersAndKeys[index++];
      return replace;
  }

  public void unReplaceLast(OutputStream out) {
      // The stream must be a PrintStream, or this cast fails.
      PrintStream p = (PrintStream) out;
      p.print(unReplaceLast);
  }

}
