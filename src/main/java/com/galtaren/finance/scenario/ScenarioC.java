/*
 * Holds one scenario's modifier values as a Hashtable from Long risk-factor object IDs to Double
 * values, and turns them into and back from a compact byte array for storage. setModifier and
 * setModifiers fill the table from RiskFactor objects, and the getters read it back by risk factor
 * or as iterators. setModifierByteArray rebuilds the table from the bytes that
 * getModifierByteArray produces. The owning batch sits behind an EclipseLink value holder, and the
 * modifier type is read from that batch on first request unless it was set directly.
 */
package com.galtaren.finance.scenario;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.methodologyConfiguration.ModifierType;
import com.galtaren.finance.riskFactor.RiskFactor;
import com.galtaren.persistence.EntityC;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ScenarioC extends EntityC implements com.galtaren.finance.scenario.Scenario {
    /**
     * Transient, so it is not stored with the entity; getModifierType refills it from the batch
     * whenever it is null.
     */
    private transient ModifierType modifierType;
    /**
     * Written as the first int of the byte array, and replaced by whatever version a loaded array
     * carries.
     */
    private int version = 1;
    private ValueHolderInterface scenarioBatch;
    /**
     * Keys are Long risk-factor object IDs and values are Double modifiers; the byte format
     * depends on both being numbers.
     */
    private Hashtable modifiers;
    public ScenarioC() {
        super();
        modifiers = new Hashtable();
        scenarioBatch = new ValueHolder();
    }
    public byte[] getModifierByteArray() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            // Layout is an int version, an int entry count, then one long ID and one double value
            // per entry, so two entries take 4 + 4 + 2 × (8 + 8) = 40 bytes. Pair order follows
            // Hashtable iteration and is not fixed, which does not matter because reading rebuilds
            // the table.
            dout.writeInt(version);
            dout.writeInt(modifiers.size());
            final Iterator allEntries = modifiers.entrySet().iterator();
            while (allEntries.hasNext()) {
                final Map.Entry anEntry = (Map.Entry)allEntries.next();
                dout.writeLong(((Number)anEntry.getKey()).longValue());
                dout.writeDouble(((Number)anEntry.getValue()).doubleValue());
            }
            return bout.toByteArray();
        }
        catch (java.io.IOException exc) {
            // The streams only write to memory, but IOException is checked, so it is rethrown as
            // an unchecked exception.
            throw new IdcRuntimeException(exc);
        }
    }
    /**
     * @return com.galtaren.finance.methodologyConfiguration.ModifierType
     */
    public ModifierType getModifierType() {
        // Cached after the first lookup; a later change to the batch's type is not seen here until
        // setModifierType replaces the cached value.
        if (this.modifierType == null) {
            this.modifierType = getScenarioBatch().getModifierType();
        }
        return modifierType;
    }
    /**
     * @return double
     * @param aRiskFactor com.galtaren.finance.riskFactor.RiskFactor
     */
    public double getModifierValue(RiskFactor aRiskFactor) {
        // Looks up by the same Long object ID that setModifier stores, so the risk factor must
        // already have an entry.
        return ((Double)modifiers.get(new Long(aRiskFactor.getObjectID()))).doubleValue();
    }
    /**
     * @return java.util.Iterator
     */
    public java.util.Iterator getModifierValues() {
        return modifiers.values().iterator();
    }
    /**
     * @return double[]
     * @param riskFactors com.galtaren.finance.riskFactor.RiskFactor[]
     */
    public double[] getModifierValues(RiskFactor[] riskFactors) {
        // This local array shadows the modifiers field; each result lines up with riskFactors at
        // the same index.
        double[] modifiers = new double[riskFactors.length];
        for (int index = 0; index < riskFactors.length; index++) {
            modifiers[index] = getModifierValue(riskFactors[index]);
        }
        return modifiers;
    }
    public Iterator getRiskFactorIds() {
        return this.modifiers.keySet().iterator();
    }
    /**
     * @return com.galtaren.finance.scenario.ScenarioBatch
     */
    public ScenarioBatch getScenarioBatch() {
        return (ScenarioBatch)getScenarioBatchHolder().getValue();
    }
    /**
     * @return org.eclipse.persistence.indirection.ValueHolderInterface
     */
    public ValueHolderInterface getScenarioBatchHolder() {
        return scenarioBatch;
    }
    /**
     * @param numberOfEntries int
     */
    protected void initializeModifiers(int numberOfEntries) {
        // Sizes the table so the expected count stays under the 0.85 load factor. For example, 100
        // entries give capacity (int)117.6 + 1 = 118 and a threshold of 100, so all 100 fit
        // without a rehash. Any previous entries are dropped.
        modifiers = new Hashtable((int)(numberOfEntries / 0.85f) + 1, 0.85f);
    }
    /**
     * @param aRiskFactor com.galtaren.finance.riskFactor.RiskFactor
     * @param modifierValue double
     */
    public void setModifier(RiskFactor aRiskFactor, double modifierValue) {
        modifiers.put(new Long(aRiskFactor.getObjectID()), new Double(modifierValue));
    }
    /**
     * @param aByteArray byte[]
     */
    public void setModifierByteArray(byte[] aByteArray) {
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(aByteArray);
            DataInputStream din = new DataInputStream(bin);
            // Fields must be read in the order getModifierByteArray writes them; the table is
            // replaced before the pairs are added, so old entries do not survive a load.
            version = din.readInt();
            int numberOfEntries = din.readInt();
            initializeModifiers(numberOfEntries);
            for (int index = 0; index < numberOfEntries; index++){
                modifiers.put(new Long(din.readLong()), new Double(din.readDouble()));
            }
        }
        catch (java.io.IOException exc) {
            throw new IdcRuntimeException(exc);
        }
    }
    /**
     * @param riskFactors com.galtaren.finance.riskFactor.RiskFactor[]
     * @param modifierValues double[]
     */
    public void setModifiers(RiskFactor[] riskFactors, double[] modifierValues) {
        // Replaces the table, then requires both arrays to have the same length; IDs and values
        // are paired by index, and a repeated risk factor keeps its last value.
        initializeModifiers(riskFactors.length);
        if (riskFactors.length != modifierValues.length) {
            throw new IdcRuntimeException();
        }
        for (int index = 0; index < riskFactors.length; index++){
            modifiers.put(new Long(riskFactors[index].getObjectID()), new Double(modifierValues[index]));
        }
    }
    /**
     * @param newValue com.galtaren.finance.methodologyConfiguration.ModifierType
     */
    public void setModifierType(ModifierType newValue) {
        modifierType = newValue;
    }
    /**
     * @param aScenarioBatch com.galtaren.finance.scenario.ScenarioBatch
     */
    public void setScenarioBatch(ScenarioBatch aScenarioBatch) {
        // Stores into the current holder rather than replacing it, so a holder installed through
        // setScenarioBatchHolder stays in place.
        getScenarioBatchHolder().setValue(aScenarioBatch);
    }
    /**
     * @param newValue org.eclipse.persistence.indirection.ValueHolderInterface
     */
    public void setScenarioBatchHolder(ValueHolderInterface newValue) {
        scenarioBatch = newValue;
    }
}
