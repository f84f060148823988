package com.galtaren.system.io;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.persistence.sessions.Session;

/**
 *      This class exports persistent class entities to CSV text
 */

public class CSVExportC implements DataExport {
    static final String FIELD_MAPPING_FILE = "CSVFieldMapping";
    private boolean verbose = false;
    protected char delimiter = ',' ; // default
    protected Log log = LogFactory.getLog(this.getClass());
    protected static Log slog = LogFactory.getLog(CSVExportC.class);
    /**
     * Static cache shared by every instance. It is loaded lazily and without locking.
     */
    protected static HashMap fieldMappings = null;

    public CSVExportC() {
        delimiter = ',';
    }

    /**
     * Exports objects of the specified class to CSV, using the specified fields as a header
     * @param aClass
     * @param header optional list of fields in the CSV export (csv keys for fields in CSVFieldMapping resource bundle must be used)
     * @return the CSV text, or null on error
     */
    public  String export(Class aClass, String header) {
        return export(aClass, header, header);
    }

    /**
     * Exports objects of the specified class to CSV, using the specified fields as a header, and the specified display labels
     * @param aClass
     * @param header optional list of fields in the CSV export (csv keys for fields in the CSVFieldMapping resource bundle must be used)
     * @param label optional list of names used for the display labels - if not specified, the header is used.
     * @return the CSV text, or null on error
     */
    public String export(Class aClass, String header, String label) {
        if ( label == null ) label = header;
        String result = null ;
        try {
            // getFields needs a non-null header. A null header throws, and the exception is logged
            // here, so the method returns null.
            List fields = getFields(header);
            Session xact = PersistenceFactory.newSession();
            Vector objs = xact.readAllObjects(aClass);
            // Every instance of the class is read in one call, so the whole table is held in
            // memory and in the result string at once.
            result = export(new ArrayList(objs), fields, getFields(label));
        } catch (Exception e) {
            log.error("CSVExportC: error retrieving entities of class "+aClass.getName()+": " , e);
        }
        return result;
    }

    /**
     * Exports specified entities to CSV, using the specified fields as a header
     * @param entities
     * @param fields names - csv keys used
     * @return CSV text representing the objects
     */
    public String export(List entities, String fields) {
        // The same list is used for both the fields and the labels. An empty or null label list
        // falls back to the fields anyway.
        return export(entities, getFields(fields), getFields(fields));
    }

    /**
     * Exports specified entities to CSV, using the specified fields as a header and display labels
     * @param entities
     * @param fields comma separated list of fields
     * @param displayLabels null okay - if used, # and length must match fields
     * @return CSV text
     */
    public  String export(List entities, String fields, String displayLabels) {
        String label = displayLabels;
        if ( label == null ) label = fields;
        return export(entities, getFields(fields), getFields(label));
    }

    /**
     * Exports specified entities to CSV, using the specified fields as a header
     * @param entities
     * @param fields list of field names - csv labels used
     * @return CSV text
     */
    public String export(List entities, List fields) {
        return export(entities, fields, fields);
    }

    /**
     * Exports specified entities to CSV, using the specified fields as a header and display labels
     * @param entities
     * @param fields list of field names - csv labels used
     * @param displayLabels null okay - if used, # and length must match fields
     * @return CSV text
     */
    public String export(List entities, List fields, List displayLabels) {
            // The output is a header line starting with "NUM", then one line per entity, starting
            // with a 0-based index. Every line ends in "\n".
            String result = "";

            if (displayLabels == null || displayLabels.size() == 0) {
                displayLabels = fields;
            }
            // header row, then one row per entity
            result += "NUM"+delimiter;
            for (int i = 0; i < fields.size(); i++) {
                String field = (String) fields.get(i);
                String label = field;
                // When there are fewer labels than fields, the rest of the columns use the field
                // name. Extra labels are ignored.
                if ( displayLabels.size() > i)
                    label = (String) displayLabels.get(i);
                result += label ;
                if (i < fields.size() - 1) {
                    result += delimiter;
                }
            }
            result += "\n";
            for (int j=0; j< entities.size(); j++) {
                result += j;
                result += delimiter;
                Object entity = entities.get(j);
                for (int i = 0; i < fields.size(); i++) {
                    String field = (String) fields.get(i);
                    String value = "";
                    try {
                        // Each field is resolved through the mapping file to a bean property path.
                        // Unmapped names are used as the path itself.
                        String prop = getFieldMapping(entity.getClass(), field);
                        int startE = prop.indexOf('{');
                        // A {...} part is evaluated first and its value is spliced into the path.
                        // For example, "rates{type}.value" with type "spot" becomes
                        // "ratesspot.value". Only one substitution is made, from the first '{' to
                        // the last '}'.
                        if ( startE >= 0 ) {
                            // do replacements
                            int stopE = prop.lastIndexOf('}');
                            if ( stopE < startE ) {
                                log.error("didn't find matching } for {");
                            }
                            else {
                                String subProp = prop.substring(startE+1, stopE);
                                try {
                                    String subValue = BeanUtils.getProperty(entity, subProp);
                                    String newProp = new String( prop.substring(0, startE) + subValue + prop.substring(stopE+1));
                                    prop = newProp;
                                }
                                catch (Exception es) {
                                    // If the inner expansion fails, the unexpanded path is still
                                    // evaluated below, which usually lands in one of the catch
                                    // branches.
                                    log.error("   error expanding sub "+subProp);
                                }
                            }
                        }
                        value = BeanUtils.getProperty(entity, prop);
                    }
                    catch (IllegalAccessException iae) {
                        value = iae.getMessage();
                    }
                    catch (IllegalArgumentException iae) {
                        // A null somewhere along a nested path is written as an empty cell instead
                        // of an error text.
                        if (iae.getMessage().startsWith("Null property value for")) {
                            // that gets ignored
                            value = "";
                        }
                        else {
                            value = iae.getClass().getName()+": "+iae.getMessage();
                        }
                    }
                    catch (NoSuchMethodException nsme) {
                        // A property the entity lacks gives an empty cell, so one mapping can
                        // serve classes that have different properties.
                        value = ""; // not an error just info
                    }
                    catch (Exception be) {
                        // Other failures put the exception text into the cell itself, so the
                        // export still produces every row.
                        value = be.getClass().getName()+": "+be.getMessage();
                    }
                    result += clean(value);
                    if (i < fields.size() - 1) {
                        result += delimiter;
                    }
                }
                result += "\n";
            }
            return result ;

    }

    /**
     * Splits on the current delimiter and trims each cell. Empty cells between delimiters are
     * kept, but a trailing empty cell is dropped. For example, "a, ,b," gives [a, "", b].
     */
    protected List getFields(String header) {
        List result = new ArrayList<String>();
        String s = header.trim();
        int pos = s.indexOf(delimiter);
        while ( pos >= 0 ) {
            String cell = s.substring(0, pos).trim();
            result.add( cell );
            s = s.substring(pos+1).trim();
            pos = s.indexOf(delimiter);
        }
        if ( s != null && s.length() > 0) {
            result.add(s);
        }
        return result;
    }

    /**
     * Values that contain the delimiter are wrapped in double quotes, and quotes or newlines
     * inside the value are left as they are. A null value becomes an empty cell.
     */
    private String clean(String value) {
        if ( value == null) {
            // should really check against double-quote...
            return "";
        }
        else if ( value.contains( String.valueOf(delimiter))) {
            return '"'+value+'"';
        }
        else {
            return value;
        }
    }

    private String getFieldMapping(Class aClass, String aName) {
        // A generic key beats class-specific ones. Otherwise the lookup tries
        // "fully.qualified.Class.name" for the class, then each superclass in turn, and the
        // nearest match wins.
        String property = (String) getFieldMappings().get(aName);
        if ( property == null) {
            Class clz = aClass;
            while ( clz != null ) {
                // Reads the static field directly. This relies on the getFieldMappings() call
                // above having filled it.
                property = (String) fieldMappings.get(clz.getName()+'.'+aName);
                if ( property != null) {
                    break;
                }
                else {
                    clz = clz.getSuperclass();
                }
            }
        }
        if ( property == null ) {
            property = aName;
        }
        return property;
    }

    public HashMap getFieldMappings() {
        if ( fieldMappings == null ) {
            fieldMappings = new HashMap();
            // A missing CSVFieldMapping bundle throws MissingResourceException, and the cache
            // remains null, so the next call tries again.
            ResourceBundle rb = ResourceBundle.getBundle(FIELD_MAPPING_FILE);
            Enumeration keys = rb.getKeys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = rb.getString(key);
                fieldMappings.put(key, value);
            }
        }
        return fieldMappings;
    }

    /**
     * Returns generic keys plus the keys registered for exactly this class name. Superclass keys,
     * which export would still resolve, are not listed.
     */
    public List getDisplayKeys(Class aClass) {
        List result = new ArrayList();
        Iterator it = getFieldMappings().keySet().iterator();
        while ( it.hasNext()) {
            String key = (String) it.next();
            if ( key.indexOf('.') >= 0 ) {
                // it's specific to a class
                int pos = key.lastIndexOf('.');
                String clzName = key.substring(0, pos);
                if ( clzName.equals(aClass.getName())) {
                    // it is relevant to our class
                    result.add(key.substring(pos+1));
                }
            }
            else {
                // it's a pretty generic mapping - include it
                result.add(key);
            }
        }
        return result;
    }

    protected void log(String msg) {
        if (verbose)
            log.info(msg);
    }

    public void setVerboseMode(boolean mode) {
        verbose = mode;
    }

    public void setDelimiter(char aDelimiter) {
        delimiter = aDelimiter;
    }

    public char getDelimiter() {
        return delimiter;
    }

    /**
     * Mainline - args:
     * -v
     * -class <classname>   (may be repeated)
     * -header <fields>     fields to export as CSV (csv keys from CSVFieldMapping)
     * -label <labels>      optional display labels for the header fields
     * -keys                list the field keys available for each class
     */
    public static void main(String[] args) {
        try {
            String csvFile = null;
            CSVExportC loader = new CSVExportC();
            loader.setVerboseMode(false);
            int mode = 0;
            List classes = new ArrayList();
            String header = "";
            String label = "";
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-v")) {
                    loader.setVerboseMode(true);
                }
                // These are separate ifs rather than an else-if chain, so a value consumed by ++i
                // is not checked again as an option in the same pass.
                if (args[i].equalsIgnoreCase("-class")) {
                    classes.add(args[++i]);
                }
                if (args[i].equalsIgnoreCase("-header")) {
                    header = args[++i];
                    mode = 1;
                }
                if (args[i].equalsIgnoreCase("-label")) {
                    label = args[++i];
                 }
                if (args[i].equalsIgnoreCase("-keys")) {
                    // The last mode given wins. With neither -header nor -keys, the classes are
                    // loaded but nothing is printed.
                    mode = 2;
                }
            }
            Iterator it = classes.iterator();
            while ( it.hasNext()) {
                String clzName = (String) it.next();
                try {
                    Class clz = Class.forName(clzName);
                    String s ;
                    switch ( mode ) {
                        case 1:
                            s = loader.export(clz, header, label);
                             slog.info("CSV for class "+clzName+":\n>>>>>\n"+ s +"<<<<<\n");
                            break;
                        case 2: 
                            s = ""+loader.getDisplayKeys(clz);
                             slog.info("Fields for class "+clzName+":\n>>>>>\n"+ s +"<<<<<\n");
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    slog.error("Error generating CSV for class "+clzName+": "+e);
                }
            }
        } catch (Exception e) {
            slog.error("Error in csv loader " +e);
        }
    }

    /**
     * Joins the cells with a fixed comma and does no quoting, independent of the delimiter
     * setting. An empty row throws ArrayIndexOutOfBoundsException.
     */
    public String getCSV(String[][] rows) {
        StringBuilder builder = new StringBuilder();
        for(String[] row : rows){
            builder.append(row[0]);
            for (int i = 1; i < row.length; i++) {
                builder.append(",").append(row[i]);
            }
            builder.append("\n");
        }
        return builder.toString();
    }
}
