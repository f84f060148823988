package com.galtaren.system.io;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * This is a special loader that reads a manifest file and goes through it in
 * order, loading each data file listed with the loader mapped to it (.xml,
 * .csv or .txt). The convention is that the datafile is identified on a line
 * by itself; comments are marked by a '#' at the head of the line; blank lines
 * are ignored.
 * <p> To invoke a manifest loader, simply use 'PackageLoader -m manifest.txt'.
 */
public class PackageLoaderC extends FileLoaderC implements DataLoader {
	public static final String NAME = "Integral5 Package Loader";
	private List dataRoots = new ArrayList();
	private String manifest;
	public PackageLoaderC() {
		super(NAME);
		dataRoots = new ArrayList();
		manifest = "manifest.txt";
	}
	public boolean load(final String aFileName) {
		boolean passed = true;
		// With no -d option, the current directory is the only root; the manifest is always read
		// from the first root.
		if (dataRoots.size() == 0) {
			dataRoots.add(".");
		}
		final String mainRootDir = (String)dataRoots.get(0);
		final String mFile = mainRootDir + '/' + manifest;
		log("Start loading data manifest file " + mFile);
		passed &= loadPackage(mFile);
		log("Finished loading manifest file " + mFile);
		return passed;
	}
	public boolean loadPackage(final String aManifest) {
		try {
			final FileReader stream = new FileReader(aManifest);
			final BufferedReader br = new BufferedReader(stream);
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				final String className = line.trim();
				// Blank lines and lines starting with '#' are skipped; every other line names a
				// data file, loaded in manifest order.
				if (!className.isEmpty() && className.charAt(0) != '#') {
					loadData(className);
				}
			}
			br.close();
			stream.close();
		}
		catch (final Exception e) {
			logError("Error in loading manifest (" + aManifest + ')', e);
			log(e.toString());
		}
		// Always true: manifest errors are logged, not returned.
		return true;
	}
	public void loadData(final String aFileName) {
		final DataLoader loader = LoaderFactory.newDataLoader(aFileName);
		if (loader == null) {
			log("Error: no loader found for " + aFileName);
		}
		else {
			// The data file is resolved before any settings are copied, so a missing file never
			// configures or runs the loader.
			final String aFile = getDatafile(aFileName);
			if (aFile != null) {
				loader.setEncoding(getEncoding());
				loader.setVerboseMode(isVerboseMode());
				if (getUserName() != null) {
					loader.setUserName(getUserName());
				}
				loader.setRunEmbedded(isRunEmbedded());
				loader.increaseIndent();
				// Each child loader is run with the resolved path and this loader's encoding,
				// verbosity and user.
				loader.run(aFile);
				loader.decreaseIndent();
			}
			else {
				log("Error: data file <" + aFileName + "[.csv|.txt] not found");
			}
		}
	}
	public String getDatafile(final String aFileName) {
		boolean passed = false;
		String aFile = null;
		// XML names are used as given; other names get ".csv" tried before ".txt" in each root,
		// and roots are searched in the order they were added.
		if (aFileName.endsWith(".xml")) {
			final Iterator dIt = dataRoots.iterator();
			while (dIt.hasNext()) {
				final String dir = (String)dIt.next();
				aFile = dir + '/' + aFileName;
				try {
					final FileReader stream = new FileReader(aFile);
					stream.close();
					passed = true;
					break;
				}
				catch (final FileNotFoundException e) {
					// does not exist. Next...
				}
				catch (final IOException e) {
					// Ignore. Just continue
				}
			}
		}
		else {
			final Iterator dIt = dataRoots.iterator();
			while (dIt.hasNext()) {
				final String dir = (String)dIt.next();
				aFile = dir + '/' + aFileName + ".csv";
				try {
					final FileReader stream = new FileReader(aFile);
					stream.close();
					passed = true;
					break;
				}
				catch (final FileNotFoundException e) {
					// No .csv, try .txt...
					aFile = dir + '/' + aFileName + ".txt";
					try {
						final FileReader stream = new FileReader(aFile);
						stream.close();
						passed = true;
						break;
					}
					catch (final FileNotFoundException e2) {
						// does not exist. Next...
					}
					catch (final IOException e2) {
						// Ignore. Just continue
					}
				}
				catch (final IOException e) {
					// Ignore. Just continue
				}
			}
		}
		if (passed) {
			return aFile;
		}
		else {
			return null;
		}
	}
	public void setDataRoots(final List someRoots) {
		dataRoots = someRoots;
	}
	public List getDataRoots() {
		return dataRoots;
	}
	public void setManifest(final String aManifest) {
		manifest = aManifest;
	}
	protected void setOptions(final String[] args) {
		super.setOptions(args);
		for (int i = 0; i < args.length; i++) {
			// Each -d adds another root to search after the earlier ones.
			if (args[i].equalsIgnoreCase("-d")) {
				i++;
				final String dataRoot = args[i];
				getDataRoots().add(dataRoot);
			}
			else if (args[i].equalsIgnoreCase("-m")) {
				i++;
				final String m = args[i];
				setManifest(m);
			}
		}
	}
	/**
	 * Runs the application.  This method creates and runs the loader.
	 */
	public static void main(final String[] args) {
		final PackageLoaderC loader = new PackageLoaderC();
		try {
			// Run with GMT as the default time zone
			final TimeZone tm = TimeZone.getTimeZone("GMT");
			TimeZone.setDefault(tm);
			loader.setOptions(args);
			loader.run();
		}
		catch (final Exception e) {
			loader.logError("Error with PackageLoaderC", e);
		}
	}
}
