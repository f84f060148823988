package com.galtaren.dbms.loader;

import com.galtaren.finance.capFloorVolatility.CapFloorVolatilityFactory;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurfaceDefinition;
import com.galtaren.finance.volatility.ImpliedVolatilitySurface;

/**
 * The loader subclass for Cap Floor Volatility Surface loader
 *
 */
public class CapFloorSurfaceLoaderMethodC extends VolatilitySurfaceLoaderMethodC{

	/**
	 * The shared state comes from the common object; this subclass only chooses the cap/floor
	 * surface and definition types.
	 */
	public CapFloorSurfaceLoaderMethodC(VolatilitySurfaceLoaderCommon common) {
		
		super(common);
		
	}
	
	/**
     * Utility method to pick the correct type of ImpliedVolatilitySurface
     * based upon the containing class.
     *
     * @return returns a new cap/floor volatility surface
     */
    public ImpliedVolatilitySurface getNewImpliedVolatilitySurface() {

    	return CapFloorVolatilityFactory.newCapFloorVolatilitySurface();
    }
    /**
     * Utility method to pick the correct type of VolatilitySurfaceDefinition
     * based upon the containing class.
     *
     * @return returns a CapFloorVolatilitySurfaceDefinition
     */
    protected Class getSurfaceDefinitionClass() {
        // The superclass uses this class to find which definitions a surface may reference.
        return CapFloorVolatilitySurfaceDefinition.class;
    }

}
