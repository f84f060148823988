/*
 * Named cache of Castor Mapping objects, shared through static methods that forward to one
 * instance backed by a ConcurrentHashMap. A mapping is loaded from an InputSource, a URL or a
 * Reader, with an optional class loader. Its XML resolver is requested at once, and only then is
 * it stored under its name. Names must be unique. A null name loads and checks the mapping without
 * keeping it.
 */
package com.galtaren.xml.mapping;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.xml.sax.InputSource;

public class MappingCacheC {
  /**
   * ConcurrentHashMap rejects null keys, which is why every access guards against a null name.
   */
  private Map<String, Mapping> mappings;
  private Log log = LogFactory.getLog(getClass());
  protected static MappingCacheC current = new MappingCacheC();

  public MappingCacheC() {
    mappings = new ConcurrentHashMap<String, Mapping>();
  }

  private Map _getMappings() {
    return mappings;
  }

  public static Map getMappings() {
    return Collections.unmodifiableMap(current._getMappings());
  }

  protected void _cacheMapping(String name, InputSource inputSrc, ClassLoader cl) throws XMLException {
    // Checked before loading, so a duplicate name fails without parsing the mapping.
    checkName(name);
    Mapping mapping = new Mapping(cl);
    try {
      mapping.loadMapping(inputSrc);
      // The XML resolver is requested here so any failure in building it is thrown while caching,
      // before the mapping is stored.
      mapping.getResolver(Mapping.XML);
    } catch (IOException ioe) {
      throw new XMLException(ioe);
    } catch (MappingException me) {
      if (log.isDebugEnabled()) {
        log.debug("MappingCacheC: mapping exception when caching input source " + name, me);
      }
      // The cause inside the MappingException is unwrapped when there is one, so callers see the
      // underlying error; otherwise the MappingException itself is wrapped.
      throw new XMLException((null == me.getException()) ? me : me.getException());
    }
    if (name != null) {
      mappings.put(name, mapping);
    }
  }

  /**
   * Same steps as the InputSource version, but the mapping is loaded from the URL.
   */
  protected void _cacheMapping(String name, URL url, ClassLoader cl) throws XMLException {
    checkName(name);
    Mapping mapping = new Mapping(cl);
    try {
      mapping.loadMapping(url);
      mapping.getResolver(Mapping.XML);
    } catch (IOException ioe) {
      throw new XMLException(ioe);
    } catch (MappingException me) {
      if (log.isDebugEnabled()) {
        log.debug("MappingCacheC: mapping exception when caching mapping file " + name, me);
      }
      throw new XMLException((null == me.getException()) ? me : me.getException());
    }
    if (name != null) {
      mappings.put(name, mapping);
    }
  }

  protected Mapping _getMapping(String name) {
    // A null name yields null instead of the map's NullPointerException.
    return (name != null) ? mappings.get(name) : null;
  }

  protected void _removeAllMappings() {
    mappings.clear();
  }

  protected Mapping _removeMapping(String name) {
    return (name != null ) ? mappings.remove(name) : null;
  }

  protected void checkName(String name) throws XMLException {
    if (name != null && mappings.containsKey(name)) {
      throw new XMLException("XML_EXCEPTION_MESSAGE_DUPLICATE_NAME", name);
    }
  }

  public static void cacheMapping(String name, InputSource inputSrc) throws XMLException {
    current._cacheMapping(name, inputSrc, null);
  }

  public static void cacheMapping(String name, InputSource inputSrc, ClassLoader cl) throws XMLException {
    current._cacheMapping(name, inputSrc, cl);
  }

  public static void cacheMapping(String name, URL url) throws XMLException {
    current._cacheMapping(name, url, null);
  }

  public static void cacheMapping(String name, URL url, ClassLoader cl) throws XMLException {
    current._cacheMapping(name, url, cl);
  }

  public static void cacheMapping(String name, Reader r) throws XMLException {
    // The Reader is wrapped in an InputSource and takes the same path as the InputSource
    // overloads.
    current._cacheMapping(name, new InputSource(r), null);
  }

  public static void cacheMapping(String name, Reader r, ClassLoader cl) throws XMLException {
    current._cacheMapping(name, new InputSource(r), cl);
  }

  public static Mapping getMapping(String name) {
    return current._getMapping(name);
  }

  public static void removeAllMappings() {
    current._removeAllMappings();
  }

  public static Mapping removeMapping(String name) {
    return current._removeMapping(name);
  }
}
