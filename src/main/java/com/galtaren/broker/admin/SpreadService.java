package com.galtaren.broker.admin;

import com.galtaren.broker.model.CalculationBasis;
import com.galtaren.broker.model.Spread;
import com.galtaren.broker.model.SpreadType;

/** Persistable service to maintain spreads
 */
public interface SpreadService {
    /**
     * @return all available spread types
     */
    public SpreadType[] getSpreadTypes();

    /**
     * @return all available calculation basis
     */
    public CalculationBasis[] getCalculationBasis();

   /** Set spread type
     * <p>
     * After setting the type in the cache, the data is committed.
     * Transaction scoping is the responsibility of the caller.
     * @param spread the spread on which to set the type.
     * @param type the target type
     */
    public void setType(Spread spread, SpreadType type);

    /** Set spread calculation basis
     * <p>
     * After setting the calculation basis in the cache, the data is committed.
     * Transaction scoping is the responsibility of the caller.
     * @param spread the spread on which to set the calculation basis.
     * @param calculationBasis the calculation basis
     */
    public void setCalculationBasis(Spread spread, CalculationBasis calculationBasis);

    /** Set bid spread
     * <p>
     * After setting the default spread in the cache, the data is committed.
     * Transaction scoping is the responsibility of the caller.
     * @param spread the spread to update.
     * @param bidSpread the bid spread to set
     */
    public void setBidSpread(Spread spread, Double bidSpread);

    /** Set offer spread
     * <p>
     * After setting the default spread in the cache, the data is committed.
     * Transaction scoping is the responsibility of the caller.
     * @param spread the spread to update.
     * @param offerSpread the offer spread to set
     */
    public void setOfferSpread(Spread spread, Double offerSpread);

    /** Set mid spread
     * <p>
     * After setting the default spread in the cache, the data is committed.
     * Transaction scoping is the responsibility of the caller.
     * @param spread the spread to update.
     * @param midSpread the mid spread to set
     */
    public void setMidSpread(Spread spread, Double midSpread);

    /** Set One-way spread
     * <p>
     * After setting the default spread in the cache, the data is committed.
     * Transaction scoping is the responsibility of the caller.
     * @param spread the spread to update.
     * @param oneWaySpread the one-way spread to set
     */
    public void setOneWaySpread(Spread spread, Double oneWaySpread);
}
