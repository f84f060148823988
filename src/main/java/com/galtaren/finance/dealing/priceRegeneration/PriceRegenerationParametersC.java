/*
 * Holds stored price regeneration settings as a persistent entity. The settings are integer codes
 * for regeneration type, liquidity model and regeneration model, plus timing values, an amount,
 * and rapid-fire and single-match flags. No value is checked here.
 * PriceRegenerationParametersFacadeC reads these fields, turns the codes into yes/no answers and
 * scales the timing values by 1000.
 */
package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.persistence.EntityC;

public class PriceRegenerationParametersC extends EntityC implements PriceRegenerationParameters {

    /**
     * Regeneration type code. The facade reads 0, the default, as no regeneration; 1 and 2 are the
     * two regeneration types.
     */
    private int type;
    /**
     * Liquidity model code as the facade reads it: 0 is combined without netting, 1 combined with
     * netting, 2 independent bid/offer. Any other value matches none of them.
     */
    private int liquidityModel;
    /**
     * Regeneration model code as the facade reads it: 0 is independent tiers, 1 lowest to highest
     * tier, 2 highest to lowest tier.
     */
    private int regenerationModel;
    /**
     * A positive interval turns on fixed-time regeneration in the facade and caps the frequency it
     * reports.
     */
    private int interval;
    private int frequency;
    /**
     * A positive amount turns on fixed-amount regeneration in the facade.
     */
    private double amount;
    private boolean rapidFireEnabled = false;
    private int rapidFirePeriod;
    private boolean allowOnlyOneMatchPerQuote = false;

    public PriceRegenerationParametersC() {
        super();
    }

    public int getType() {
        return this.type;
    }

    public void setType(int aType) {
        this.type = aType;
    }

    public int getLiquidityModel() {
        return this.liquidityModel;
    }

    public void setLiquidityModel(int aLiquidityModel) {
        this.liquidityModel = aLiquidityModel;
    }

    public int getRegenerationModel() {
        return this.regenerationModel;
    }

    public void setRegenerationModel(int aRegenerationModel) {
        this.regenerationModel = aRegenerationModel;
    }

    public int getInterval() {
        return this.interval;
    }

    public void setInterval(int anInterval) {
        this.interval = anInterval;
    }

    public int getFrequency() {
        return this.frequency;
    }

    public void setFrequency(int anFrequency) {
        this.frequency = anFrequency;
    }

    public double getAmount() {
        return this.amount;
    }

    public void setAmount(double anAmount) {
        this.amount = anAmount;
    }
    public boolean isRapidFireEnabled() {
        return rapidFireEnabled;
    }

    public void setRapidFireEnabled(boolean flag) {
        this.rapidFireEnabled = flag;
    }
    
    public int getRapidFirePeriod() {
        return rapidFirePeriod;
    }

    public void setRapidFirePeriod(int period) {
        this.rapidFirePeriod = period;
    }

    /**
     * Matches the facade's type checks. Any type other than 1 or 2, including the default 0, means
     * disabled, so a new entity starts disabled.
     */
    public boolean isPriceRegenerationEnabled() {
        // 1 = regeneration without replenishment, 2 = regeneration with replenishment
        return (1 == this.type || 2 == this.type);
    }

    public boolean isAllowOnlyOneMatchPerQuote() {
        return allowOnlyOneMatchPerQuote;
    }

    public void setAllowOnlyOneMatchPerQuote(boolean singleMatch) {
        this.allowOnlyOneMatchPerQuote = singleMatch;
    }

    @Override
    public String toString() {
        // Type, regeneration model and liquidity model are appended with no separators, so codes
        // 1, 2 and 0 print as 120. The object ID also follows the namespace short name, or MAIN
        // when there is no namespace, with nothing between them.
        return new StringBuilder(200)                   
                        .append("PrcRegenParam.")
                        .append(getNamespace() != null ? getNamespace().getShortName() : "MAIN")
                        .append(getObjectID())
                        .append('#').append(this.hashCode())
                        .append(this.type).append(this.regenerationModel).append(this.liquidityModel)
                        .append(",RFEnabled=").append(this.rapidFireEnabled)
                        .append(",RFPeriod=").append(this.rapidFirePeriod)
                        .append(",amt=").append(this.amount)
                        .append(",freq=").append(this.frequency)
                        .append(",interval=").append(this.interval)
                        .append(",allowOneMatch=").append(this.allowOnlyOneMatchPerQuote)
                        .toString();
    }

}
