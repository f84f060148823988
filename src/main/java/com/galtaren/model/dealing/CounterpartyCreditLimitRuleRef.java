package com.galtaren.model.dealing;

import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

/**
 * Holds a reference to a {@link CounterpartyCreditLimitRule} along with namespace and other attributes for locating
 * the rule. <code>CounterpartyCreditLimitRuleRef</code> can also hold reference to the referred {@link CounterpartyCreditLimitRule}
 * object.
 *
 */
@ClassSerializer(name="cclrf")
public class CounterpartyCreditLimitRuleRef  {
    /**
     * The namespace that holds the rule.
     */
    @FieldSerializer(shortName="ns", serializeUsing=StringSerializer.class)
    private String namespace;

    /**
     * The short name of the referenced rule.
     */
    @FieldSerializer(shortName="sn", serializeUsing=StringSerializer.class)
    private String shortName;

    /**
     * The object id of the referred rule.
     */
    @FieldSerializer(shortName="fxoi", serializeUsing=NumberSerializer.class)
    private long fxiObjectId;

    /**
     * The referred rule object.
     */
    private CounterpartyCreditLimitRule counterpartyCreditLimitRuleObject;




    /**
     * @return the short name.
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * Sets the short name of the referred {@link CounterpartyCreditLimitRule}
     * @param shortName the short name to set
     */
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * @return the object id of the referred {@link CounterpartyCreditLimitRule}
     */
    public long getFxiObjectId() {
        return fxiObjectId;
    }

    /**
     * Sets the object id of the referred {@link CounterpartyCreditLimitRule}
     * @param fxiObjectId the oid to set
     */
    public void setFxiObjectId(long fxiObjectId) {
        this.fxiObjectId = fxiObjectId;
    }

    /**
     * @return the namespace in which the referred rule resides
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Set the namespace in which the referred {@link CounterpartyCreditLimitRule} resides.
     *
     * @param namespace the namespace of the referred rule
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }


    /**
     * @return the referred rule object
     */
    public Object getCounterpartyCreditLimitRuleObject() {
        // The field is typed as the rule, but callers get only Object and must cast to use it.
        return counterpartyCreditLimitRuleObject;
    }

    /**
     * @param counterpartyCreditLimitRuleObject the referred rule object to set
     */
    public void setCounterpartyCreditLimitRuleObject(CounterpartyCreditLimitRule counterpartyCreditLimitRuleObject) {
        // This object field has no serializer annotation, so only the namespace, short name and id
        // are written.
        this.counterpartyCreditLimitRuleObject = counterpartyCreditLimitRuleObject;
    }

    public void reset() {       
        // Zero is the default long value, so a reset reference reads the same as one whose id was
        // never set.
        setFxiObjectId(0L);
        // Every field is cleared, which lets one instance be reused for another rule without
        // carrying stale data.
        setCounterpartyCreditLimitRuleObject(null);
        setNamespace(null);
        setShortName(null);
    }

    @Override
    public String toString() {
        // Prints the referred rule object itself, so the output also holds whatever that object's
        // own toString returns.
        return "CounterpartyCreditLimitRuleRef [namespace=" + namespace
                + ", shortName=" + shortName + ", fxiObjectId=" + fxiObjectId
                + ", counterpartyCreditLimitRuleObject="
                + counterpartyCreditLimitRuleObject + "]";
    }

}
