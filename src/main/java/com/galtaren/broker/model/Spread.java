package com.galtaren.broker.model;

import com.galtaren.persistence.Entity;

/**
 * A spread definition
 */
public interface Spread extends Entity, SpreadComposite
{

    /**
     * Gets type
     *
     * @return the {@link SpreadType} type in use
     */
    SpreadType getType();

    /**
     * Sets the {@link SpreadType} type in use
     *
     * @param type the {@link SpreadType} type
     */
    void setType(SpreadType type);

    /**
     * Gets Post Spread type
     *
     * @return the {@link SpreadType} type in use
     */
    SpreadType getTypePost();

    /**
     * Sets the post {@link SpreadType} type in use
     *
     * @param typePost the post {@link SpreadType} type
     */
    void setTypePost(SpreadType typePost);


    /**
     * Gets basis
     *
     * @return the {@link com.galtaren.broker.model.CalculationBasis} basis on which the spread is applied
     */
    CalculationBasis getCalculationBasis();

    /**
     * Sets the {@link CalculationBasis}
     *
     * @param calculationBasis the {@link CalculationBasis} in use
     */
    void setCalculationBasis(CalculationBasis calculationBasis);

    /**
     * Gets the post calculation basis
     *
     * @return the {@link CalculationBasis} the post calculation basis on which the spread is applied
     */
    CalculationBasis getCalculationPostBasis();

    /**
     * Sets the {@link CalculationBasis}  the post calculation basis
     *
     * @param calculationPostBasis the {@link CalculationBasis} in use
     */
    void setCalculationPostBasis(CalculationBasis calculationPostBasis);

    /**
     * Gets the bidSpread amount
     *
     * @return the bidSpread amount
     */
    double getBidSpread();

    /**
     * Sets the bidSpread amount
     *
     * @param bidSpread the bidSpread amount
     */
    void setBidSpread(double bidSpread);

    /**
     * Gets the offerSpread amount
     *
     * @return the offerSpread amount
     */
    double getOfferSpread();

    /**
     * Sets the offerSpread amount
     *
     * @param offerSpread the offerSpread amount
     */
    void setOfferSpread(double offerSpread);

    /**
     * Gets the bidPostSpread amount
     * @return the bidPostSpread amount
     */
    double getBidPostSpread();

    /**
     * Sets the bidPostSpread amount
     * @param bidPostSpread
     *            the bidPostSpread amount
     */
    void setBidPostSpread(double bidPostSpread);

    /**
     * Gets the offerPostSpread amount
     * @return the offerPostSpread amount
     */
    double getOfferPostSpread();

    /**
     * Sets the offerPostSpread amount
     * @param offerPostSpread
     *            the offerPostSpread amount
     */
    void setOfferPostSpread(double offerPostSpread);

    /**
     * Gets the midSpread amount
     *
     * @return the midSpread amount
     */
    double getMidSpread();

    /**
     * Sets the midSpread amount
     *
     * @param midSpread the midSpread amount
     */
    void setMidSpread(double midSpread);

    /**
     * Gets the oneWaySpread amount
     *
     * @return the oneWaySpread amount
     */
    double getOneWaySpread();

    /**
     * Sets the oneWaySpread amount
     *
     * @param oneWaySpread the oneWaySpread amount
     */
    void setOneWaySpread(double oneWaySpread);

    /**
     * Gets the oneWayPostSpread amount
     * @return the oneWayPostSpread amount
     */
    double getOneWayPostSpread();

    /**
     * Sets the oneWayPostSpread amount
     * @param oneWayPostSpread
     *            the oneWayPostSpread amount
     */
    void setOneWayPostSpread(double oneWayPostSpread);

    /**
     * Gets whether spread is preserved
     *
     * @return whether spread is preserved
     */
    boolean isSpreadPreserved();

    /**
     * Sets whether spread is preserved
     *
     * @param isSpreadPreserved whether spread is preserved
     */
    void setSpreadPreserved(boolean isSpreadPreserved);

    /**
     * Gets the appropriate bid or offer spread amount using the bid or offer flag
     *
     * @param isBid whether is bid
     * @return the bid or offer spread amount
     */
    double getSpreadSide(boolean isBid);

    /**
     * Gets the appropriate bid or offer spread amount post using the bid or offer flag
     * @param isBid
     *            whether is bid
     * @return the bid or offer spread amount post
     */
    double getSpreadPostSide(boolean isBid);

    /**
     * Creates a new persistable copy of this Spread.
     *
     * @return a new {@link Spread} which is a persistable copy of this {@link Spread}
     * @throws CloneNotSupportedException if clone is not supported
     */
    Spread persistableCopy() throws CloneNotSupportedException;
}
