package com.galtaren.dbms.loader;

import com.galtaren.finance.capFloorVolatility.CapFloorVolatilityFactory;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurface;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurfaceDefinition;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.volatility.ImpliedVolatilitySurface;

import java.util.Vector;

/**
 * Loads CapFloorVolatilitySurfaces into the DBMS
 */
public class CapFloorVolatilitySurfaceLoaderC extends VolatilitySurfaceLoaderC {
    
    public static final String NAME = "Integral5 Cap/Floor Volatility Surface Loader";
    
    
    /**
     * Constructor
     */
    public CapFloorVolatilitySurfaceLoaderC() {
        super(NAME);
    }
    
    
    /**
     * 'get' method to return the intented type of volatility surface for this class of loader
     * @return the volatility surface for this class of loader, a CapFloorVolatilitySurface
     */
    public ImpliedVolatilitySurface getNewImpliedVolatilitySurface() {
        return CapFloorVolatilityFactory.newCapFloorVolatilitySurface();
    }
    
    /**
     * Utility method to pick the correct type of VolatilitySurfaceDefinition
     * based upon the containing class.
     *
     * @return returns a CapFloorVolatilitySurfaceDefinition.class
     */
    protected Class getSurfaceDefinitionClass() {
        return CapFloorVolatilitySurfaceDefinition.class;
    }
    
    /**
     * Loads existing CapFloorVolatilitySurfaces for later reference
     * @return true, if able to load
     */
    protected boolean loadExistingVolatilitySurfaces() {
        
        Vector objs = getTransaction().readAllObjects(CapFloorVolatilitySurface.class);
        
        for (int i=0; i<objs.size(); i++) {
            MarketDataElement mde = (MarketDataElement) objs.elementAt(i);
            // The key is getIdentityKey rather than the short name, so surfaces are matched by
            // that identity when the file is loaded.
            existingVolatilitySurfaces.put(getIdentityKey(mde),mde);
        }
        
        return true;
        
    }
    
    /**
     * Loads new CapFloorVolatilitySurfaces4_0 from a file
     * @param aFileName the fully qualified path to the file containing the CapFloorVolatilitySurfaces
     * @return true, if successfully loaded
     */
    public boolean loadVolatilitySurface4_0(String aFileName) {
        // Each row is passed to the superclass method loadVolatilitySurface.
        return loadNewObjects("Cap/Floor Volatility Surface",aFileName,"loadVolatilitySurface");
    }
    
    /**
     * Stand alone method for invocation
     */
    public static void main(String[] args) {
        
        CapFloorVolatilitySurfaceLoaderC loader = new CapFloorVolatilitySurfaceLoaderC();
        
        try {
            
            loader.setOptions(args);
            
            loader.run();
            
        }
        catch(Exception e) {
            loader.logError("Error loading cap/floor volatility surfaces",e);
        }
        
    }
    
}
