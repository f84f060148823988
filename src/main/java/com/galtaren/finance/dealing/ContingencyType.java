package com.galtaren.finance.dealing;

/**
 * Contingency  types
 */
public interface ContingencyType {
     /**
      * <p>
      * Value indicating <code>OCO</code> contingency type.
      * </p> 
      */
    public static final int OCO = 1;

    /**
     * <p>
     * Value indicating <code>OTO</code> contingency type.
     * </p> 
     */   
    public static final int OTO = 2;
    
    /**
     * <p>
     * Value indicating <code>OUO_ABSOLUTE</code> contingency type.
     * </p> 
     */
    public static final int OUO_ABSOLUTE = 3;

    /**
     * <p>
     * Value indicating <code>OUO_PROPORTIONAL</code> contingency type.
     * </p> 
     */
    public static final int OUO_PROPORTIONAL = 4;

    /**
     * <p>
     * Value indicating <code>AUTO COVER</code> contingency type.
     * </p> 
     */
    public static final int AUTO_COVER = 5;
}
