/*
 * Loads request classifications from a file into persistence inside one transaction, merging them
 * with those already stored. load first fills clsfs with every stored classification keyed by
 * short name, then hands the file to loadNewObjects with loadRequestClassification as the
 * per-record handler. Each record updates the cached entry with the same short name or registers a
 * new one. The transaction closes with the combined pass flag.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.dealing.RequestClassificationC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * RequestClassification data loader
 */
public class RequestClassificationLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5 Request Classification Loader";

	/**
	 * Short name to classification, holding both stored and newly registered entries; null until
	 * loadRequestClassifications runs.
	 */
	private HashMap clsfs;
	private HashMap ccys;

	public RequestClassificationLoaderC()
	{
		super(NAME);
	}

	@Override
	public boolean load(String aFileName)
	{
		boolean passed = true;

		startTransaction();

		// Must run before the file load so that records can find existing entries and parents in
		// clsfs.
		passed &= loadRequestClassifications();

		passed &= loadRequestClassifications4_0(aFileName);

		endTransaction(passed);

		return passed;
	}

	public Object loadRequestClassification(HashMap props)
	{
		RequestClassification clsf = null;

		String shortName = (String) props.get("ShortName");
		String longName = (String) props.get("LongName");
		String description = (String) props.get("Description");
		String parent = (String) props.get("Parent");

		try
		{
			if (shortName != null)
			{
				// Reusing the cached entry keeps a repeated short name from registering a second
				// object.
				if (clsfs.containsKey(shortName))
				{
					clsf = (RequestClassification) clsfs.get(shortName);
				}
				else
				{
					clsf = new RequestClassificationC();
					clsf.setShortName(shortName);

					clsf = (RequestClassification) getTransaction().registerObject(clsf);

					// Caching the new entry lets later records in the same file name it as their
					// parent.
					clsfs.put(shortName, clsf);
				}

				setNamedEntityAttributes(clsf, props);

				// A parent is linked only if its short name is already cached, so it must be
				// stored or appear earlier in the file; otherwise the parent is left unset without
				// an error.
				if (parent != null)
				{
					RequestClassification parentE = (RequestClassification) clsfs.get(parent);

					if (parentE != null)
					{
						clsf.setParent(parentE);
					}
				}
			}
		}
		catch (Exception e)
		{
			logError("Error processing RequestClassification " + shortName, e);

			clsf = null;
		}

		return clsf;
	}

	protected boolean loadRequestClassifications()
	{
		clsfs = new HashMap();

		Vector objs = getTransaction().readAllObjects(RequestClassification.class);

		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity) objs.elementAt(i);

			clsfs.put(ne.getShortName(), ne);
		}

		return true;
	}

	public boolean loadRequestClassifications4_0(String aFileName)
	{
		return loadNewObjects("Request Classifications", aFileName, "loadRequestClassification");
	}

	public static void main(String[] args)
	{
		RequestClassificationLoaderC loader = new RequestClassificationLoaderC();

		try
		{
			loader.setOptions(args);

			loader.run();
		}
		catch (Exception e)
		{
			loader.logError("Error loading trade classifications", e);
		}
	}
}
