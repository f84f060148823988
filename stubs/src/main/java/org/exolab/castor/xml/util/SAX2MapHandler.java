/*
 * Stand-in for a Castor SAX handler that the served Castor 1.0 lacks and that can't be had. It
 * takes the SAX events of a marshalled object and fills a map: each attribute's name maps to its
 * value and each element that holds text maps its name to the trimmed text. A later name
 * replaces an earlier one.
 */
package org.exolab.castor.xml.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;

public class SAX2MapHandler extends HandlerBase
{
    private final Map map;
    private final Deque<StringBuilder> texts = new ArrayDeque<>();

    public SAX2MapHandler(Map map)
    {
        this.map = map;
    }

    public void startElement(String name, AttributeList atts)
    {
        texts.push(new StringBuilder());
        if (atts != null)
        {
            for (int i = 0; i < atts.getLength(); i++)
            {
                map.put(atts.getName(i), atts.getValue(i));
            }
        }
    }

    public void characters(char[] ch, int start, int length)
    {
        if (!texts.isEmpty())
        {
            texts.peek().append(ch, start, length);
        }
    }

    public void endElement(String name)
    {
        String text = texts.pop().toString().trim();
        if (text.length() > 0)
        {
            map.put(name, text);
        }
    }
}
