/*
 * Loads a UTF-8 template file and splits it into alternating filler text and keys.
 * performSubstitutions then walks that array through a TemplateEnumeration, writing each filler
 * and replacing each key with its dictionary value or the bare key.
 */
package com.galtaren.system.templates;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Dictionary;
import java.util.Vector;

public class TemplateC implements Template {

  String templateName;
  // Parsed template: each filler is followed by a key and the key's original
  // marked-up text; the last element is the trailing filler.
  String[] fillersAndKeys;
  
  protected Log log = LogFactory.getLog(getClass());


  public TemplateEnumeration enumeration() {
    return TemplateFactory.newTemplateEnumeration(this);
  }

  public void init(String templateFilename) throws Exception {
    templateName = templateFilename;
    // Paired by index with rightMarkers; the quoted marker starts one character before its '[', so
    // when a bracket follows a quote and is followed by '?', the quoted form is found first and
    // its quotes are consumed.
    String[] leftMarkers = {"\"[?", "["};
    String[] rightMarkers = {"]\"", "]"};
    // read in the template;
    FileInputStream fis = new FileInputStream(templateFilename);
    BufferedReader in = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

    StringBuilder buf = new StringBuilder(1024);
    String line;

    // readLine strips line terminators, so each line is rejoined with '\n' and the text always
    // ends with one.
    while ((line = in.readLine()) != null) {
      buf.append(line);
      buf.append('\n');
    }
    String entireFile = buf.toString();
    fis.close();
    Vector v = new Vector();
    int index = 0;
    for (;;) {
      // Find the earliest left marker.
      int leftMatch = Integer.MAX_VALUE;
      int markerIndex = 0;
      for (int markerIndexTemp = 0; markerIndexTemp < leftMarkers.length; markerIndexTemp++) {
        int leftMatchTemp = entireFile.indexOf(leftMarkers[markerIndexTemp], index);
        if (leftMatchTemp == -1)
          continue;
        if (leftMatchTemp < leftMatch) {
          leftMatch = leftMatchTemp;
          markerIndex = markerIndexTemp;
        }
      }
      // With no marker left, the rest becomes the trailing filler, so k keys always give 3k+1
      // elements.
      if (leftMatch == Integer.MAX_VALUE) {
        v.addElement(entireFile.substring(index));
        break;
      }

      int rightMatch = entireFile.indexOf(rightMarkers[markerIndex], leftMatch + leftMarkers[markerIndex].length());
      String filler = entireFile.substring(index, leftMatch);
      // For "Hi [name]!": filler "Hi ", key "name", original "[name]", then trailing filler "!".
      String replace = entireFile.substring(leftMatch + leftMarkers[markerIndex].length(), rightMatch);
      String unReplace = entireFile.substring(leftMatch, rightMatch + rightMarkers[markerIndex].length());
      v.addElement(filler);
      v.addElement(replace);
      v.addElement(unReplace);

      index = rightMatch + rightMarkers[markerIndex].length();
    }

    fillersAndKeys = new String[v.size()];
    for (int i = 0; i < v.size(); i++) {
      fillersAndKeys[i] = (String)v.elementAt(i);
    }
    log.debug("initialized template " + templateName);
  }

  public String performSubstitutions(Dictionary substs) throws Exception {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    TemplateEnumeration fEnum = enumeration();

    String key = null;
    while ((key = fEnum.dumpToNextKey(bo)) != null) {
      String value = (String)substs.get(key);
      // A missing key is written as its bare name, not as its original marked-up text.
      if (value == null) {
        value = key;
      }
      // Encoded with the platform default charset, which bo.toString() also uses to decode the
      // result.
      bo.write(value.getBytes());
    }
    return bo.toString();
  }

}
