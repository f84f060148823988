/*
 * Estimates how much memory an object graph uses by walking it recursively. Per-type figures from
 * a static table are added to usedMemory, and the share charged to value holders is also added to
 * vhMemory. init creates a fresh visited list and resets both totals before a walk. Collections,
 * vectors and iterators are not sized themselves; only their elements are inspected, under indexed
 * names. Any other object is visited once, and each of its non-static fields is passed to
 * inspectField.
 */
package com.galtaren.test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Inspects objects, estimating their memory size.
 * When primitive type are encountered, it adds the size of that type to a running total.
 */
public class MemoryInspectorC extends InspectorC  implements Inspector {
    /**
     * Looked up by the runtime class name of a value; a class with no entry adds nothing in the
     * primitive branch.
     */
    protected static Hashtable memorySizes = new Hashtable();
    public long usedMemory = 0; // approximate memory size
    /**
     * Every increment of vhMemory is also made to usedMemory, so vhMemory never exceeds
     * usedMemory.
     */
    public long vhMemory = 0; // approximate memory size attributed to value holders
    
    //Initialize approx memory reference values for primitive types
    static {
        memorySizes.put("boolean",new Integer(1));
        memorySizes.put("byte",new Integer(8));
        memorySizes.put("char",new Integer(16));
        memorySizes.put("short",new Integer(8));
        memorySizes.put("int",new Integer(32));
        memorySizes.put("long",new Integer(64));
        memorySizes.put("float",new Integer(32));
        memorySizes.put("double",new Integer(64));
        memorySizes.put("java.lang.Boolean",new Integer(16));
        memorySizes.put("java.lang.Byte",new Integer(16));
        memorySizes.put("java.lang.Char",new Integer(16));
        memorySizes.put("java.lang.Character",new Integer(16));
        memorySizes.put("java.lang.Short",new Integer(16));
        memorySizes.put("java.lang.Integer",new Integer(16));
        memorySizes.put("java.lang.Long",new Integer(16));
        memorySizes.put("java.lang.Float",new Integer(16));
        memorySizes.put("java.lang.Double",new Integer(16));
        memorySizes.put("java.lang.String",new Integer(16));
        memorySizes.put("java.math.BigInteger",new Integer(16));
        memorySizes.put("java.math.BigDecimal",new Integer(16));
        memorySizes.put("com.galtaren.time.IdcDateC",new Integer(56));
    }

    public MemoryInspectorC(){
        usedMemory = 0;
        vhMemory = 0;
    }


    /**
     * Intialize for all objects
     */
    public void init(){
        // A new list means objects seen in an earlier walk are counted again when the same
        // inspector is reused.
        alreadyVisitedObjects = new ArrayList<Object>();
        usedMemory = 0;
        vhMemory = 0;
        verbose = true;
    }
    


    
    /**
     * Inspect the object.
     * Adds the memory size of the object, then inspects all
     * fields of the object (adding their values to running total if they are
     * themselves primitive types, and then inspecting fields that are objects to determine
     * their memory size).
     */
    protected void inspect(String name, Object object, Object parent) {
        // Null values and null fields add nothing to either total.
        if(object == null)
            return;

        if (isPrimitiveType(object)) { //add primitive type value
            String className= object.getClass().getName();

            // For example, a java.lang.Integer adds 16, and a java.lang.Double adds 16.
            Integer mem = (Integer) memorySizes.get(className);

            if (mem != null) {
                usedMemory += mem;
            }
        } else if (isValueHolderType(object)){
           // A value holder is charged a flat 20 to both totals, and its contents are then
           // inspected separately.
           usedMemory += 20;
           vhMemory += 20;
           inspectValueHolderField(name, object, parent); 
        }else if (isCollectionType(object)) {
            Collection objs = (Collection) object;
            int memberCounter = 0;
            Iterator memberIterator = objs.iterator();
            while (memberIterator.hasNext()) {
                // Members get names such as "rates#2" and keep the container's parent, not the
                // container itself.
                String memberName = name + '#' + memberCounter;
                Object dCol = memberIterator.next();
                inspect(memberName, dCol, parent);
                memberCounter++;
            }
        } else if (isVectorType(object)) {
            Vector objs = (Vector) object;
            int i = 0;
            while (i < objs.size()) {
                String memberName = name + '#' + i;
                Object dCol = objs.elementAt(i);
                inspect(memberName, dCol, parent);
                i++;
            }
        } else if (isIteratorType(object)) {
            int memberCounter = 0;
            // Walking the iterator consumes it, so the caller cannot reuse it afterwards.
            Iterator memberIterator = (Iterator) object;
            while (memberIterator.hasNext()) {
                String memberName = name + '#' + memberCounter;
                Object dCol = memberIterator.next();
                inspect(memberName, dCol, parent);
                memberCounter++;                
            }
        } else { //for non pr,vector,collection object.        
            
            // List.contains compares with equals, so two distinct but equal objects are counted
            // only once; this check also stops cycles from recursing forever.
            if (alreadyVisitedObjects.contains(object)){ // Check for non repetitive objects.
                return;
            }else{
                alreadyVisitedObjects.add(object);
            }            
            
            List attributes = getAllAttributes(object.getClass());
            Iterator attributeIterator = attributes.iterator();
            while (attributeIterator.hasNext()) {
                Field attribute = (Field) attributeIterator.next();
                // ignore static fields
                if(!Modifier.isStatic(attribute.getModifiers())) {
                	// A position above 0 means "Holder" comes after the first character of the
                	// name: "rateHolder" gives 4 and is charged 20. A field named just "Holder"
                	// gives 0 and falls through to the type check.
                	int pos = attribute.getName().lastIndexOf("Holder");
	                if (pos > 0){
	                    usedMemory += 20;
	                    vhMemory += 20;
	                }else if (attribute.getType().getName().equals(
	                    "org.eclipse.persistence.indirection.ValueHolder") || attribute.getType().getName().equals(
	                    "org.eclipse.persistence.indirection.ValueHolderInterface")){
	                        usedMemory += 20;
	                        vhMemory += 20;
	                }
	                // Each non-static field is passed on, including a field that has just been
	                // charged 20 above.
	                inspectField(attribute, object, parent);
                }
            }            
        }
    }
    
 
}
