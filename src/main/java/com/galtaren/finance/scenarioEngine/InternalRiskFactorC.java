/*
 * Wraps each risk factor parameter from a caller's array in an internal object numbered by its
 * array position, then rebuilds the parent links between those wrappers. toInternalRiskFactorArray
 * works in two passes: first it creates and initialises one wrapper per element, with init
 * recording base-to-wrapper in a shared Hashtable; then it looks up each base's parent in that
 * table and stores the parent's wrapper. Every parent must therefore be in the same array.
 * Wrappers are equal only to themselves.
 */
package com.galtaren.finance.scenarioEngine;

import com.galtaren.exception.IdcIllegalArgumentException;

import java.util.Hashtable;

/**
 * A wrapper around a "base" risk factor parameter that identifies it by its
 * index within a collection of risk factors and links it to the wrapper of
 * its parent.
 */
class InternalRiskFactorC implements RiskFactorParameter {

	private int id;
	private RiskFactorParameter base;
	private boolean isSimulated;
	private RiskFactorParameter parent;
	
	protected InternalRiskFactorC() {
	}

	protected RiskFactorParameter getBase() {
		return base;
	}

	public int hashCode() {
		// A root wrapper at index 3 hashes to 3; a child at index 5 whose parent hashes to 3 gives
		// 8.
		return id + (parent==null ? 0 : parent.hashCode() );
	}
	
	public boolean equals(Object obj) {
		return this == obj;
	}	
	
    protected InternalRiskFactorC(RiskFactorParameter baseRiskFactorParameter, 
    		Hashtable rfHash, int rfid) {
        init(baseRiskFactorParameter, rfHash, rfid);
    }

	protected void init(RiskFactorParameter baseParameter,
			Hashtable rfHash, int rfid) {
		baseParameter.getParentRiskFactorParameter();
		this.id = rfid;
		this.base = baseParameter;
		// Copied once here, so isSimulated() returns this value rather than asking the base again.
		this.isSimulated = base.isSimulated();
		// Keyed by the base so the second pass can find a parent's wrapper; a base repeated in the
		// array overwrites the earlier entry, so children link to the later wrapper.
		rfHash.put(this.base, this);
	}

	protected void setParent(
			RiskFactorParameter parentRiskFactorParameter) {
		parent = parentRiskFactorParameter;
	}

    /**
     * Return the parent of the base risk factor parameter, or null if it has none.
     */
    public RiskFactorParameter getParentRiskFactorParameter() {
        // Returns the base's parent, not the wrapper set through setParent.
        return base.getParentRiskFactorParameter();        
    }

    public boolean isSimulated() {
        return isSimulated;
    }

    public String toString() {
        return new String("ID#" + id);
    }

    /**
     * Get the identifier of this risk factor, which is its index in the collection
     * it was created from.
     */
    protected int getRiskFactorID() {
        return id;
    }

    /**
     * Follows base parent links up to the root; a base with no parent is its own patriarch.
     */
    protected RiskFactorParameter getPatriarch() {
        RiskFactorParameter baseParameter = getBase();
        while( baseParameter.getParentRiskFactorParameter()!=null ) {
            baseParameter = baseParameter.getParentRiskFactorParameter();
        }
        return baseParameter;
    }

    protected static InternalRiskFactorC[]
                       toInternalRiskFactorArray(RiskFactorParameter[] theCollection) 
    throws ScenarioEngineException {
    	if( theCollection==null ) throw new IdcIllegalArgumentException("null input");
    	int numRiskFactors = theCollection.length;
        InternalRiskFactorC[] riskFactors = new InternalRiskFactorC[numRiskFactors];
        Hashtable rfHash = new Hashtable();
        int rfIndex;
        for( rfIndex=0; rfIndex<numRiskFactors; rfIndex++ ) {
        	if( theCollection[rfIndex]==null ) {
        		throw new IdcIllegalArgumentException(
        				"null InternalRiskFactorC passed to scenario engine");
        	}
            InternalRiskFactorC newRiskFactor = 
            	ScenarioEngineFactory.newRiskFactor(theCollection[rfIndex]);
            // Every wrapper must be registered in rfHash before the next loop runs, because a
            // parent may appear later in the array than its child.
            newRiskFactor.init(theCollection[rfIndex], rfHash, rfIndex);
            riskFactors[rfIndex] = newRiskFactor;
        }
        for( rfIndex=0; rfIndex<numRiskFactors; rfIndex++ ) {
            RiskFactorParameter parentRiskFactorParameter =
                theCollection[rfIndex].getParentRiskFactorParameter();
            if( parentRiskFactorParameter!=null ) {
            	InternalRiskFactorC parentRiskFactor = (InternalRiskFactorC)
                                      rfHash.get( parentRiskFactorParameter );
                if( parentRiskFactor!=null ) {
                	riskFactors[rfIndex].setParent(parentRiskFactor);
                }
                else {
                    // A parent that is missing from the array fails the whole conversion.
                    throw new RiskFactorException( 
                        "Risk factor " + theCollection[rfIndex] 
                        + " is included in the collection, but its parent, " 
                        + parentRiskFactorParameter + ", is not." );
                }
            }
            else {
            	// Roots get an explicit null parent, which also makes their hash code equal to
            	// their index.
            	riskFactors[rfIndex].setParent(null);                
            }
        }
        return riskFactors;
    }

}
