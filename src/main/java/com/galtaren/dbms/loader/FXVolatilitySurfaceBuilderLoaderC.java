/*
 * Loads FX volatility surface builders from a file within one transaction. load first caches the
 * builders already stored, keyed by short name. It then passes each file row to
 * loadFXVolatilitySurfaceBuilder, which updates the cached builder of that name or creates,
 * registers and caches a new one. The row's named-entity attributes are then copied onto that
 * builder.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.fxVolatility.FXVolatilityFactory;
import com.galtaren.finance.fxVolatility.FXVolatilitySurfaceBuilderC;
import com.galtaren.finance.volatility.VolatilitySurfaceBuilder;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * <p>
 * This class performs the loading of volatility surface builders.
 * </p>
 */
public class FXVolatilitySurfaceBuilderLoaderC extends FileLoaderC implements DataLoader {

  /**
   * Loader name.
   */
  public static final String NAME = "Integral5 FX Volatility Builder Loader";

  /**
   * cache of existing FXVolatilitySurfaceBuilders.
   */
  private HashMap existingFXVolatilitySurfaceBuilders = new HashMap();

  public FXVolatilitySurfaceBuilderLoaderC() {
    super(NAME);
  }

  public boolean load(String aFileName) {
    boolean passed = true;
    startTransaction();
    passed &= loadExistingFXVolatilitySurfaceBuilders();
    passed &= loadFXVolatilitySurfaceBuilders4_0(aFileName);
    endTransaction(passed);
    return passed;
  }

  /**
   * Caches the existing FXVolatilitySurfaceBuilderC instances from persistence.
   */
  protected boolean loadExistingFXVolatilitySurfaceBuilders() {
    Vector objs = getTransaction().readAllObjects(FXVolatilitySurfaceBuilderC.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      // Keyed by short name; a later duplicate replaces the earlier entry in the map.
      existingFXVolatilitySurfaceBuilders.put(ne.getShortName(), ne);
    }
    return true;
  }

  public Object loadFXVolatilitySurfaceBuilder(HashMap props) {
    VolatilitySurfaceBuilder builder = null;
    String shortName = (String) props.get("ShortName");
    String longName = (String) props.get("LongName");
    String description = (String) props.get("Description");

    try {
      // A row without a short name yields null. New builders are cached after registration, so a
      // name repeated later in the file updates the same object.
      if (shortName != null) {
        if (existingFXVolatilitySurfaceBuilders.containsKey(shortName)) {
          builder = (VolatilitySurfaceBuilder) existingFXVolatilitySurfaceBuilders.get(shortName);
        } else {
          builder = FXVolatilityFactory.newFXVolatilitySurfaceBuilder();
          builder = (VolatilitySurfaceBuilder) getTransaction().registerObject(builder);
          existingFXVolatilitySurfaceBuilders.put(shortName, builder);
        }
        setNamedEntityAttributes(builder, props);
      }
    } catch (Exception e) {
      logError("Error processing FXVolatilitySurfaceBuilder " + shortName, e);
      // On any failure the row yields null, and changes already made to a cached builder stay.
      builder = null;
    }
    return builder;
  }

  public boolean loadFXVolatilitySurfaceBuilders4_0(String aFileName) {
    // The string names loadFXVolatilitySurfaceBuilder above, which handles each row.
    return loadNewObjects("FXVolatilitySurfaceBuilders", aFileName, "loadFXVolatilitySurfaceBuilder");
  }

  /**
   * Run the loader.
   * 
   * @param args execution options.
   */
  public static void main(String[] args) {
    FXVolatilitySurfaceBuilderLoaderC loader = new FXVolatilitySurfaceBuilderLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading FX volatility surface builders", e);
    }
  }
}
