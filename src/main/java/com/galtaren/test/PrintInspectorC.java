package com.galtaren.test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * PrintInspector is an inspector that implements its printing
 * method to be simply 'print', which can then print to any output
 * a string object.  This allows someone to print to the screen,
 * log or buffer.
 */
public class PrintInspectorC extends InspectorC implements Inspector {
    /**
     * Static, so indentation is shared by every instance and thread. Each increment is paired with
     * a decrement to keep the depth balanced.
     */
    private static int level = 0; //use this level to keep track of indentation

    public PrintInspectorC() {
        super();
    }



    /**
     * Do the actual printing here.  If this is for doing logging, the associated
     * log function can be called here.
     */
    protected void inspect(final String name, final Object anObject1,
                           final Object anObject2) {
        // Null is checked first, so the type tests below never get a null.
        if (anObject1 == null) {
            print(name + ": NULL\n");
        } else if (isPrimitiveType(anObject1)) {
            print(name + ": " + anObject1.toString() + '\n');
        } else if (isValueHolderType(anObject1)) {
            inspectValueHolderField(name, anObject1, anObject2);
        } else if (isCollectionType(anObject1)) {
            Collection objs = (Collection) anObject1;

            print(name + "[Collection #" + objs.size() + "]: \n");

            Iterator memberIterator = objs.iterator();
            int memberCounter = 0;
            while (memberIterator.hasNext()) {
                level++;
                inspect(name + '#' + memberCounter, memberIterator.next(),
                        anObject2);
                level--;
                ++memberCounter;
            }
        } else if (isVectorType(anObject1)) {
            Vector objs = (Vector) anObject1;

            print(name + "[Vector #" + objs.size() + "]: \n");

            for (int i = 0; i < objs.size(); ++i) {
                level++;
                inspect(name + '#' + i, objs.elementAt(i), anObject2);
                level--;
            }
        } else if (isIteratorType(anObject1)) {
            print(name + "[Iterator]: \n");

            // This consumes the iterator, so it will be empty for anyone who uses it after
            // printing.
            Iterator memberIterator = (Iterator) anObject1;
            int memberCounter = 0;
            while (memberIterator.hasNext()) {
                level++;
                inspect(name + '#' + memberCounter, memberIterator.next(),
                        anObject2);
                level--;
                ++memberCounter;
            }
        } else {
            // Guards against cycles: an object met a second time prints a marker instead of
            // recursing forever.
            if (alreadyVisitedObjects.contains(anObject1)) {
                print(name + ": [already printed]\n");

                return;
            }

            alreadyVisitedObjects.add(anObject1);

            print(name + '[' + anObject1.getClass().getName() + "]:\n");

            level++;

            List attributes = getAllAttributes(anObject1.getClass());

            Iterator attributeIterator = attributes.iterator();

            while (attributeIterator.hasNext()) {
                Field attribute = (Field) attributeIterator.next();
                if (!Modifier.isStatic(attribute.getModifiers())) {
                    inspectField(attribute, anObject1, anObject2);
                }
            }

            level--;
        }
    }

    /**
     * By default, print to standard output.  This would need to be overridden
     * to do anything else.
     */

    protected void print(String msg) {
        // Every line starts with two tabs, then four spaces per level, e.g. level 2 gives two tabs
        // plus 8 spaces.
        System.out.print("\t\t");
        for (int i=0;i<level;i++) {
            System.out.print("    ");
        }
        System.out.print(msg);
    }

}
