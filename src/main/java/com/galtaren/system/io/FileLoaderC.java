package com.galtaren.system.io;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This class provides the functionality for a definition loader listener that
 * loads data from a comma-separated file. Most definition loaders can use this
 * listener. This loader is also designed for utilizing java reflection. Each
 * specific loader passes it the name of a processing method and a file that
 * contains the information to populate the loaded objects with. This listener
 * then returns an iterator over the objects that were loaded from the comma
 * separated data file.
 */
public abstract class FileLoaderC extends CommandLineUtilityC implements DataLoader {
	protected HashMap namespaces = null;
	protected Map httpRequestParameters;

	// Common Field Names
	public static final String SHORT_NAME_KEY = "ShortName";
	public static final String LONG_NAME_KEY = "LongName";
	public static final String READING_NAME_KEY = "ReadingName";
	public static final String DESCRIPTION_KEY = "Description";
	public static final String TYPE_KEY = "Type";
	public static final String CLASSIFICATION_KEY = "Classification";
	public static final String PARENT_KEY = "Parent";
	public static final String NAMESPACE_KEY = "Namespace";
	public static final String STATUS_KEY = "Status";

	protected boolean dependentsAreLoaded = false;

	public List getHeaders() {
		return headers;
	}

	public void setHeaders(final List headers) {
		this.headers = headers;
	}

	public void addHeader(final String header) {
		if (headers == null) {
			headers = new ArrayList();
		}
		headers.add(header);
	}

	protected List headers = null;
	protected String csvFile = null;
	protected String csvFileName = null;
	/**
	 * If true, this loader supports records in csv that span multiple lines.  Defaults to true.
	 */
	protected boolean multiLineRecordSupported = true;
	public FileLoaderC() {
		super();
	}
	public FileLoaderC(final String name) {
		super(name);
	}
	/**
	 * Implement this method to define the parameters that this
	 * kind of file loader will use to instantiate the objects.
	 */
	abstract public boolean load(String fileName);
	/**
	 * Loads data on an object by object basis.  It opens a comma-separated value (CSV)
	 * file and then tries to load them directly using reflection into an object (of type
	 * indicated by the property file passed to the engine).
	 * This calls the loadFile(String, String, boolean) version of this method with the <code>isDomainObject</code>
	 * parameter set to true.
	 */
	public Iterator loadFile(final String aFileName, final String methodName) {
		return loadFile(aFileName, methodName, true);
	}
	/**
	 * Loads data on an object by object basis.  It opens a comma-separated value (CSV)
	 * file and then tries to load them directly using reflection into an object (of type
	 * indicated by the property file passed to the engine).
	 * @param aFileName the file name.
	 * @param methodName the method name.
	 * @param isDomainObject When true, a failure to process a method on an input record indicates
	 * that the record has created an object. Those records for which the method is not able
	 * to successfully process will not return an object so the calling class knows that
	 * it must treat that scenario as well.
	 */
	public Iterator loadFile(final String aFileName, final String methodName, final boolean isDomainObject) {
		ArrayList results = new ArrayList();
		Object result = null;
		// Look up the processing method, which takes the record's properties as a HashMap
		Method method = null;
		try {
			final Class[] params = new Class[]{HashMap.class};
			// The method must be public and take exactly one HashMap, since getMethod only finds
			// public methods with that exact parameter type; a miss is reported just below instead
			// of thrown.
			method = this.getClass().getMethod(methodName, params);
		}
		catch (final NoSuchMethodException e) {
		}
		if (method == null) {
			logError(" couldn't find processing method <" + methodName + "> on class " + this.getClass().getName());
		}
		else {
			try {
				final CSVLoaderC csvLoader = new CSVLoaderC(getEncoding());
				csvLoader.setMultiLineRecordsSupported(isMultiLineRecordsSupported());
				
				// A limit of -1 from getLimitOnNumberOfRecords means every record is read; each
				// record comes back as a HashMap of header name to value.
				final ArrayList propSheet = csvLoader.getPropertySheet(aFileName, headers, getLimitOnNumberOfRecords());
				// An empty sheet is signalled as a type 2 loader exception, which is not an
				// IOException, so it escapes this method to the caller.
				if (propSheet.size() == 0) {
					final CSVLoaderExceptionC csvException = new CSVLoaderExceptionC();
					csvException.setType(2);
					throw csvException;
				}
				// error checking for duplicate keys.
				if (this.checkDuplicateKeys()) {
					final Set keySet = new HashSet();
					final Set duplicateKeys = new HashSet();
					for (int i = 0; i < propSheet.size(); i++) {
						final HashMap props = (HashMap)propSheet.get(i);
						final String key = getKeyString(props);
						if ((key != null) && (!keySet.add(key))) {
							duplicateKeys.add(key);
						}
					}
					if (!duplicateKeys.isEmpty()) {
						final CSVLoaderExceptionC csvException = new CSVLoaderExceptionC("Error: duplicate keys " + duplicateKeys);
						csvException.setType(3);
						throw csvException;
					}
				}
				// Each record is processed on its own: an exception from one record is logged and
				// the loop moves on to the next.
				for (int i = 0; i < propSheet.size(); i++) {
					Object object = null;
					try {
						final HashMap props = (HashMap)propSheet.get(i);
						final Object[] args = {props};
						object = method.invoke(this, args);
						// A null result is an error only for domain objects; otherwise the
						// processing method may return null on purpose and nothing is logged.
						if (object != null) {
							results.add(object);
						}
						else if (isDomainObject) {
							// The line number is the zero-based index into the property sheet, so
							// the first data record is reported as #0.
							String errMsg = " error instantiating object from input line #" + i + '\n';
							for (int l = 0; l < level; l++) {
								errMsg = errMsg + "\t";
							}
							errMsg = errMsg + "   parameters passed:\n";
							final Iterator keys = props.keySet().iterator();
							while (keys.hasNext()) {
								final String key = (String)keys.next();
								final Object val = props.get(key);
								if (val != null) {
									for (int l = 0; l < level; l++) {
										errMsg = errMsg + "\t";
									}
									errMsg = errMsg + '\t' + key + ":\t<" + val.toString() + ">\n";
								}
							}
							logError(errMsg);
						}
					}
					catch (final Exception e) {
						logError(" method <" + methodName + '>' + " on class " + this.getClass().getName() + " threw an exception", e);
					}
				}
			}
			catch (final FileNotFoundException e) {
				logError("Cannot find file " + aFileName);
			}
			catch (final IOException e) {
				logError("Error processing file " + aFileName, e);
			}
		}
		// Never null: on a missing method, missing file or read error an empty iterator is
		// returned.
		return results.iterator();
	}
	public boolean loadNewObjects(final String name, final String aFileName, final String aMethod) {
		return loadNewObjects(name, aFileName, aMethod, true);
	}
	public boolean loadNewObjects(final String name, final String aFileName, final String aMethod, final boolean isDomainObject) {
		return loadNewObjects(name, aFileName, aMethod, isDomainObject, false);
	}
	/**
	 * This loads definitions from a file and registers the new objects in the transaction.
	 * @param name the name.
	 * @param aFileName a file name.
	 * @param aMethod a method name.
	 * @param isDomainObject When true, a failure to process a method on an input record indicates
	 * that the record has created an object. Those records for which the method is not able
	 * to successfully process will not return an object so the calling class knows that
	 * it must treat that scenario as well.
	 * @param checkCollectionSize if true, throws exception if the loaded collection of objects is empty.
	 */
	public boolean loadNewObjects(final String name, final String aFileName, final String aMethod, final boolean isDomainObject, final boolean checkCollectionSize) {
		// Returns false rather than throwing when no file is named.
		if (aFileName == null) {
			log.error("ERROR: CSV filename is not specified");
			return false;
		}
		boolean passed = false;
		try {
			//TODO convert this to log.debug and log.info.
			log("Start loading " + name + " from file " + aFileName);
			// Counts result objects, starting at 1, not input lines; a list result shares one
			// number for all its entities.
			int i = 1;//Line count to keep track of number of object (or line) being loaded.
			boolean hasRecords = false;

			// Only domain objects are registered in the transaction; otherwise loadFile is run for
			// its side effects and only checked for emptiness.
			if (isDomainObject) {
				final Iterator objects = loadFile(aFileName, aMethod);
				hasRecords = objects.hasNext();
				while (objects.hasNext()) {
					final Object object = objects.next();
					if (object instanceof NamedEntity) {
						final NamedEntity ent = (NamedEntity)object;
						log(" #" + i + '\t' + ent.getShortName());
						registerObject(object);
					}
					else if (object instanceof List) {
						//This is the case where a line of loaded data has generated more than one entity.
						final Iterator it = ((List)object).iterator();
						while (it.hasNext()) {
							final Object lObject = it.next();
							if (lObject instanceof NamedEntity) {
								final NamedEntity ent = (NamedEntity)lObject;
								log(" #" + i + "\t LIST-" + ent.getShortName());
							}
							else {
								log(" #" + i + "\t LIST-");
							}
							registerObject(lObject);
						}
					}
					else {
						log(" #" + i);
						registerObject(object);
					}
					i++;
				}
			}
			else {
				final Iterator itr = loadFile(aFileName, aMethod, false);
				hasRecords = itr.hasNext();
			}

			// Type 5 is thrown only when the caller asks for it, and an empty file has already
			// failed with type 2 in loadFile.
			if (checkCollectionSize && (!hasRecords)) {
				logError("Error Loading: 0 records loaded. ");
				final CSVLoaderExceptionC csvException = new CSVLoaderExceptionC();
				csvException.setType(5);
				throw csvException;
			}

			log("Finished loading " + name);
			passed = true;
		}
		catch (final Exception e) {
			// Loader exceptions are rethrown so the caller sees them; any other failure is logged
			// and reported as a false return.
			if (e instanceof CSVLoaderExceptionC) {
				throw (CSVLoaderExceptionC)e;
			}
			logError("Error Loading " + name, e);
		}
		return passed;
	}
	public void registerObject(final Object obj) {
		this.getTransaction().registerObject(obj);
	}

	protected boolean loadDependentObjects() {
		return true;
	}
	/**
	 * Runs the loader utility.
	 */
	public void run() {
		run(getDataFileName());
	}
	public void run(String aFileName) {
		setUp();
		// The transaction is read before login, so a loader that already had one neither logs in
		// nor logs out here; it only manages a session it opened itself.
		final UnitOfWork transaction = getTransaction();
		header();
		increaseIndent();
		if (aFileName == null) {
			aFileName = getDataFileName();
		}
		try {
			if (transaction == null) {
				login();
			}
			System.out.println("Starting to record time for loader - " + getClass());
			final long timestart = System.currentTimeMillis();
			load(aFileName);
			System.out.println("Time taken for " + getClass() + " = " + ((float)(System.currentTimeMillis() - timestart)) / 1000 + " seconds\n");
		}
		catch (final Exception e) {
			logError("Run exception", e);
		}
		finally {
			if (transaction == null) {
				logout();
			}
		}

		decreaseIndent();
		tearDown();
		trailer();
	}
	protected HashMap loadNamedEntities(final Class aClass) {
		final HashMap namedEntities = new HashMap();
		final Vector objs = getTransaction().readAllObjects(aClass);
		for (int i = 0; i < objs.size(); i++) {
			final NamedEntity ne = (NamedEntity)objs.elementAt(i);
			// Entities sharing a short name overwrite each other; the last one read wins.
			namedEntities.put(ne.getShortName(), ne);
		}
		return namedEntities;
	}
	protected boolean loadNamespaces() {
		// Namespaces are read only once per loader and then cached, so ones added later in the
		// same run are not seen.
		if (namespaces != null) {
			return true;
		}
		final HashMap namespacesMap = new HashMap();
		final Vector objs = getTransaction().readAllObjects(Namespace.class);
		for (int i = 0; i < objs.size(); i++) {
			final NamedEntity ne = (NamedEntity)objs.elementAt(i);
			namespacesMap.put(ne.getShortName(), ne);
		}
		namespaces = namespacesMap;
		return true;
	}
	protected boolean setEntityAttributes(final Entity anEntity, final HashMap props) {
		boolean result = true;
		Namespace namespace = null;
		loadNamespaces();
		// setup the namespace
		String name = (String)props.get(FileLoaderC.NAMESPACE_KEY);
		if (name == null) {
			// Rows without a namespace go to "MAIN"; an unknown name leaves the entity's namespace
			// null.
			name = "MAIN";
		}
		namespace = (Namespace)namespaces.get(name);
		anEntity.setNamespace(namespace);

		// setup the status
		final String status = (String)props.get(FileLoaderC.STATUS_KEY);
		if (status != null) {
			// Only the first character of the status is kept, so "Active" becomes 'A'; an empty
			// string would throw here.
			final char ch = status.charAt(0);
			anEntity.setStatus(ch);
		}
		return result;
	}
	/**
	 * This method assumes that the entity already exists in the session. It's attributes are then set.
	 */
	public boolean setNamedEntityAttributes(final NamedEntity anEntity, final HashMap props) throws MissingComponentException {
		boolean result = true;
		result = setEntityAttributes(anEntity, props);
		final String shortName = (String)props.get(FileLoaderC.SHORT_NAME_KEY);
		final String longName = (String)props.get(FileLoaderC.LONG_NAME_KEY);
		final String readingName = (String)props.get(FileLoaderC.READING_NAME_KEY);
		final String description = (String)props.get(FileLoaderC.DESCRIPTION_KEY);

		// The short name is required; shared entity attributes have already been set when this
		// throws.
		if (shortName != null) {
			anEntity.setShortName(shortName);
		}
		else {
			throw new MissingComponentException("short name", anEntity.getClass().getName());
		}
		if (longName != null) {
			anEntity.setLongName(longName);
		}
		if (readingName != null) {
			anEntity.setReadingsName(readingName);
		}
		if (description != null) {
			anEntity.setDescription(description);
		}
		return result;
	}
	/**
	 * If the input argument is a string, a singleton <code>ArrayList</code> is
	 * created and its string value is inserted into that singleton. Otherwise,
	 * if the argument is not null then the method assumes that it is being passed
	 * an <code>ArrayList</code> of <code>String</code>(s). The returned iterator
	 * is created on that <code>ArrayList</code>. In either case, an Iterator
	 * is returned. If the input argument is null, an empty arrayList is created
	 * and an iterator on that is returned.
	 *
	 * @param stringOrArrayListOrNull may be <code>null</code>
	 * @return Iterator of <code>String</code>
	 */
	public Iterator createIteratorOnListOfStrings(final Object stringOrArrayListOrNull) {
		Iterator returnIterator = null;
		if (stringOrArrayListOrNull == null) {
			returnIterator = new ArrayList().iterator();
		}
		else if (stringOrArrayListOrNull instanceof ArrayList) {
			returnIterator = ((ArrayList)stringOrArrayListOrNull).iterator();
		}
		else if (stringOrArrayListOrNull instanceof String) {
			final ArrayList al = new ArrayList();
			// An empty string yields an empty iterator, just like null.
			if (!stringOrArrayListOrNull.equals("")) {
				al.add(stringOrArrayListOrNull);
			}
			returnIterator = al.iterator();
		}
		// Returns null for any argument that is neither null, an ArrayList nor a String.
		return returnIterator;
	}
	/**
	 * Sets the CSV file name.
	 */
	public void setDataFileName(final String aFileName) {
		csvFile = aFileName;
	}
	/**
	 * Returns the current CSV file name.
	 */
	public String getDataFileName() {
		return csvFile;
	}
	protected void setOptions(final String[] args) {
		super.setOptions(args);

		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-f") || args[i].equalsIgnoreCase("-file")) {
				// Takes the next argument as the file name; a trailing -f with nothing after it
				// throws ArrayIndexOutOfBoundsException.
				i++;
				final String csv = args[i];
				setDataFileName(csv);
			}
		}
	}
	public void setFileNameStr(final String aFileName) {
		csvFileName = aFileName;
	}
	public String getFileNameStr() {
		return csvFileName;
	}
	public void setHttpRequestParameters(final Map params) {
		this.httpRequestParameters = params;
	}
	public Map getHttpRequestParameters() {
		return this.httpRequestParameters;
	}
	/**
	 * Each loader that requires checking for Duplicate keys,
	 * needs to override this method and set it to true if
	 * it requires the checking for duplicate keys.
	 * when this method returns true this will call getKeyString to
	 * characterise the objects uniqueness.
	 * Defaults to false;
	 */
	protected boolean checkDuplicateKeys() {
		return false;
	}
	/**
	 * Each loader that requires checking for Duplicate keys,
	 * needs to override this method to return a String that
	 * uniquely characterizes the object.
	 * Also, the checkDuplicateKey should return true.
	 */
	protected String getKeyString(final Map map) {
		return null;
	}

	/**
	 * Method getter for multiLineRecordSupported.
	 * @return The value of multiLineRecordSupported.
	 */
	public boolean isMultiLineRecordsSupported() {
		return multiLineRecordSupported;
	}

	/**
	 * Method setter for multiLineRecordSupported.
	 * @param multiLineSupport The value of multiLineSupport to be set.
	 */
	public void setMultiLineRecordsSupported(final boolean multiLineSupport) {
		this.multiLineRecordSupported = multiLineSupport;
	}

	/**
	 * Returns maximum number of records to be read from CSV file.
	 *
	 * @return the record limit, or -1 for no limit
	 */
	public int getLimitOnNumberOfRecords() {
		// -1 means no limit; subclasses override to cap the number of rows read.
		return -1;
	}

}
