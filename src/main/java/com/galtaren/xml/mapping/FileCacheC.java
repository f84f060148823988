/*
 * Process-wide cache of text files keyed by name and class loader, reached through static methods
 * that forward to one shared instance. On first use a file is read whole, first as a class-loader
 * resource stream, then through its resource URL, then from the file system, and its text is
 * stored. Each later lookup hands back a fresh StringReader over the stored text. The cache
 * methods are synchronized on the instance, so loading and lookup of one key don't interleave.
 */
package com.galtaren.xml.mapping;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileCacheC {
  /**
   * Chunk size for each read and the builder's starting capacity, 8192 chars.
   */
  private final int READ_BUFFER_SIZE = 1024 * 8;
  /**
   * Maps the key from getKey to the full file text; only non-null texts are put in.
   */
  private HashMap      fileContents = new HashMap();
  private Log log = LogFactory.getLog(getClass());
  /**
   * Not final, so code in the package or a subclass can assign another instance.
   */
  protected static FileCacheC current = new FileCacheC();

  /**
   * Reads to the end of the reader in chunks and returns the text. Returns null for a null reader,
   * or after logging an IOException.
   */
  private String readFromFile(String name, Reader reader) {
    String str = null;

		if (reader != null) {
    	StringBuilder buff = new StringBuilder(READ_BUFFER_SIZE);
			char [] charbuff = new char[READ_BUFFER_SIZE];
			int read;
			try {
				// read returns -1 at end of stream; a 0 return also stops the loop.
				while ((read = reader.read(charbuff, 0, READ_BUFFER_SIZE)) > 0) {
					buff.append(charbuff, 0, read);
				}
			} catch (IOException ioe) {
				log.error(
					"FileCacheC: caught io exception when reading file " + name,
					ioe);
				return null;
			}
			str = buff.toString();
      if (log.isDebugEnabled()) {
      	log.debug("FileCacheC: read " + str.length() + " bytes from the file " + name);
      }
    }
		return str;
  }

  /**
   * Does nothing if the key is already cached. Each later strategy runs only while no text has
   * been read, and the exception from the last failing strategy is the one kept.
   */
  protected synchronized void cacheFile(String name, ClassLoader loader) throws XMLException {
    String key = getKey(name, loader);
    if (fileContents.containsKey(key)) {
      // already read
      return;
    }
    XMLException xmle = null;
    String tmpStr = null;

    // First - read as resource
    if (log.isDebugEnabled()) {
      log.debug("FileCacheC: caching file " + name + " as resource...");
    }
    try {
      // A null loader makes both loader steps throw inside their try blocks, so only the
      // file-system read can then succeed.
      InputStream istrm = loader.getResourceAsStream(name);
      if (istrm != null) {
        tmpStr = readFromFile(name, new InputStreamReader(istrm));
      }
    } catch (Exception e) {
      xmle = new XMLException(e);
    }

    // Second try reading using the URL
    if (null == tmpStr) {
      if (log.isDebugEnabled()) {
        log.debug("FileCacheC: caching file " + name + " as URL resource...");
      }
      try {
        URL input = loader.getResource(name);
        if (input != null) {
          tmpStr = readFromFile(name, new InputStreamReader(input.openStream()));
        }
      } catch (Exception e) {
        xmle = new XMLException(e);
      }
    }

    // If nothing worked - try a file
    if (null == tmpStr) {
      if (log.isDebugEnabled()) {
        log.debug("FileCacheC: caching file " + name + " as file...");
      }
      try {
        // A relative name is resolved against the working directory.
        FileReader f = new FileReader(name);
        tmpStr = readFromFile(name, f);
      } catch (FileNotFoundException fnfe) {
        xmle = new XMLException(fnfe);
      }
    }

    // Files should never be null. If they are we must've made a mistake - fail!
    if (null != tmpStr) {
      fileContents.put(key, tmpStr);
    } else {
      log.error("FileCacheC: error caching file " + name + " using classLoader " + loader, xmle.getNestedException());
      throw xmle;
    }
  }

  protected Reader _getReaderForFile(String name) throws XMLException {
    // Uses the loader that loaded this class.
    return _getReaderForFile(name, getClass().getClassLoader());
  }

  /**
   * Caches the file on first use, then wraps the stored text in a new StringReader, so each caller
   * reads from the start on its own.
   */
  protected synchronized Reader _getReaderForFile(String name, ClassLoader loader) throws XMLException {
    String key = getKey(name, loader);

    // if not cached - cache it now!
    if (!fileContents.containsKey(key)) {
      cacheFile(name, loader);
    }

    // second chance
    if (fileContents.containsKey(key)) {
      String str = (String)fileContents.get(key);
      if (null != str) {
        if (log.isDebugEnabled()) {
          log.debug("FileCacheC: returning reader for file " + name);
        }
        return new StringReader(str);
      }
    }

    // fail
    throw new XMLException("XML_EXCEPTION_MESSAGE_CANNOT_FIND_FILE", name);
  }

  protected synchronized void _removeAllFilesFromCache() {
    fileContents.clear();
  }

  /**
   * Keys carry a loader suffix when a loader is given, so the entries of the name under every loader
   * are removed as well as the one cached without a loader.
   */
  protected synchronized void _removeFileFromCache(String name) {
    if (fileContents.containsKey(name)) {
      fileContents.remove(name);
    }
    fileContents.keySet().removeIf(key -> ((String)key).startsWith(name + " - "));
  }

  protected synchronized Iterator _getFileNames() {
    // Iterates the live key set, so it yields keys with loader suffixes, not bare file names.
    return fileContents.keySet().iterator();
  }

  /**
   * A null loader gives the bare name. Otherwise the key is the name plus " - " plus the loader's
   * hash code, for example "a.xml - 12345". _removeFileFromCache depends on this suffix.
   */
  protected String getKey(String name, ClassLoader loader) {
    if (null != loader) {
      return name + " - " + loader.hashCode();
    } else {
      return name;
    }
  }

  public static Reader getReaderForFile(String name, ClassLoader loader) throws XMLException {
    return current._getReaderForFile(name, loader);
  }

  public static Reader getReaderForFile(String name) throws XMLException {
    return current._getReaderForFile(name);
  }

  public static void removeAllFilesFromCache() {
    current._removeAllFilesFromCache();
  }

  public static void removeFileFromCache(String name) {
    current._removeFileFromCache(name);
  }

  public static Iterator getFileNames() {
    return current._getFileNames();
  }

  public static Map getFileContents() {
    // A read-only view of the live map, not a copy, so later cache changes show through it.
    return Collections.unmodifiableMap(current.fileContents);
  }
}
