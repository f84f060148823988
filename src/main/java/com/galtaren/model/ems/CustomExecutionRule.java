/*
 * Holds one custom execution rule as a mutable bean. Its fields are two time-in-force enums taken
 * from EMSExecutionRule, a minimum fill amount, three spread values, a set of excluded provider
 * names and two boolean flags. Each field has a FieldSerializer annotation that pairs it with a
 * short name and a serializer class, and the class itself carries the ClassSerializer name "cer".
 * The getters and setters read and write the fields directly without validation, so any range
 * rules have to be enforced by callers. toString renders every field on a single line.
 */
package com.galtaren.model.ems;

import com.galtaren.spaces.serialize.BooleanSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.DoubleSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.SetSerializer;

import java.util.Set;

/**
 * Encapsulates a custom execution rule configuration.
 */
@ClassSerializer(name = "cer")
public class CustomExecutionRule {
  /**
   * Written as an enum under the short name "otif"; it has no default, so it stays null until set.
   */
  @FieldSerializer(shortName = "otif", serializeUsing = EnumSerializer.class)
  private EMSExecutionRule.OrderTIF orderTIF;

  @FieldSerializer(shortName = "ptif", serializeUsing = EnumSerializer.class)
  private EMSExecutionRule.PriceTakingTIF priceTakingTIF;

  /**
   * As a primitive double this is 0.0 when never set, and it is written through DoubleSerializer
   * under "mnfa".
   */
  @FieldSerializer(shortName = "mnfa", serializeUsing = DoubleSerializer.class)
  private double minimumFillAmount;

  /**
   * The field name keeps its upper-case start, and its setter assigns it directly without this.
   */
  @FieldSerializer(shortName = "pppretsp", serializeUsing = DoubleSerializer.class)
  private double PPPreTradeSpread;

  @FieldSerializer(shortName = "pppostsp", serializeUsing = DoubleSerializer.class)
  private double PPPostTradeSpread;

  @FieldSerializer(shortName = "exsp", serializeUsing = DoubleSerializer.class)
  private double externalSpread;

  /**
   * The setter stores the caller's set reference and the getter returns that same reference, so
   * changes made through either side alter this rule; it is null until set.
   */
  @FieldSerializer(shortName = "exlpr", serializeUsing = SetSerializer.class)
  private Set<String> excludedProviders;

  /**
   * Defaults to false when unset; it is written through BooleanSerializer under "nocover".
   */
  @FieldSerializer(shortName = "nocover", serializeUsing = BooleanSerializer.class)
  private boolean noCoverEnabled;

  /**
   * Defaults to false when unset, and true is stored as given by setPriceValidationDisabled.
   */
  @FieldSerializer(shortName = "prvl", serializeUsing = BooleanSerializer.class)
  private boolean priceValidationDisabled;

  public EMSExecutionRule.OrderTIF getOrderTIF() {
    return orderTIF;
  }

  public void setOrderTIF(EMSExecutionRule.OrderTIF orderTIF) {
    this.orderTIF = orderTIF;
  }

  public EMSExecutionRule.PriceTakingTIF getPriceTakingTIF() {
    return priceTakingTIF;
  }

  public void setPriceTakingTIF(EMSExecutionRule.PriceTakingTIF priceTakingTIF) {
    this.priceTakingTIF = priceTakingTIF;
  }
  
  public Set<String> getExcludedProviders() {
    return excludedProviders;
  }

  public void setExcludedProviders(Set<String> excludedProviders) {
    this.excludedProviders = excludedProviders;
  }

  public double getMinimumFillAmount() {
    return minimumFillAmount;
  }

  public void setMinimumFillAmount(double minimumFillAmount) {
    this.minimumFillAmount = minimumFillAmount;
  }

  public double getPPPreTradeSpread() {
    return PPPreTradeSpread;
  }

  public void setPPPreTradeSpread(double pPPreTradeSpread) {
    PPPreTradeSpread = pPPreTradeSpread;
  }

  public double getPPPostTradeSpread() {
    return PPPostTradeSpread;
  }

  public void setPPPostTradeSpread(double pPPostTradeSpread) {
    PPPostTradeSpread = pPPostTradeSpread;
  }
  
  public double getExternalSpread() {
    return externalSpread;
  }

  public void setExternalSpread(double externalSpread) {
    this.externalSpread = externalSpread;
  }

  public boolean isNoCoverEnabled() {
    return noCoverEnabled;
  }

  public void setNoCoverEnabled(boolean noCoverEnabled) {
    this.noCoverEnabled = noCoverEnabled;
  }

  public boolean isPriceValidationDisabled() {
    return priceValidationDisabled;
  }

  public void setPriceValidationDisabled(boolean disabled) {
    priceValidationDisabled = disabled;
  }

  @Override
  public String toString() {
      // A capacity of 300 only presizes the builder; longer output, for example from a large
      // excludedProviders set, still grows it.
      StringBuilder sb = new StringBuilder(300);
      // The output order differs from the field order, since the flags come before the amounts,
      // and some labels are shortened (minFillAmount, exclProviders, PPPreSpread); null enums or a
      // null set print as "null".
      sb.append("CustomExecutionRule={")
        .append("orderTIF=").append(orderTIF)
        .append(", priceTakingTIF=").append(priceTakingTIF)
        .append(", noCoverEnabled=").append(noCoverEnabled)
        .append(", priceValidationDisabled=").append(priceValidationDisabled)
        .append(", minFillAmount=").append(minimumFillAmount)
        .append(", exclProviders=").append(excludedProviders)
        .append(", PPPreSpread=").append(PPPreTradeSpread)
        .append(", PPPostSpread=").append(PPPostTradeSpread)
        .append(", externalSpread=").append(externalSpread)
        .append("}");

      return sb.toString();
  }
}
