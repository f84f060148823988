/*
 * Stand-in for the Elements class of an outside XML DOM library that can't be had: walks a list
 * of elements taken from the JDK's org.w3c.dom.
 */
package electric.xml;

import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

public class Elements implements Enumeration<Element>
{
    private final List<org.w3c.dom.Element> elements;
    private int position;

    Elements(List<org.w3c.dom.Element> elements)
    {
        this.elements = elements;
    }

    /**
     * @return how many elements there are in all, returned or not
     */
    public int size()
    {
        return elements.size();
    }

    public boolean hasMoreElements()
    {
        return position < elements.size();
    }

    /**
     * @return the next element, or null when all have been returned
     */
    public Element next()
    {
        return hasMoreElements() ? new Element(elements.get(position++)) : null;
    }

    public Element nextElement()
    {
        if (!hasMoreElements())
        {
            throw new NoSuchElementException();
        }
        return next();
    }
}
