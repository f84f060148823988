package com.galtaren.finance.fx;

import com.galtaren.persistence.EntityC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * An Entity which stores a cover rate. <br>
 */
public class FXCoverRateC extends EntityC implements FXCoverRate {

    /**
     * Terminates each element in the serialized form. StringTokenizer treats each character of
     * this string as a delimiter, so names and values must not contain '%'.
     */
    public static final String _END_ = "%%";

    /**
     * Separates name from value within a serialized element.
     */
    public static final String _DIVIDE_ = "_D_";

    /**
     * Spreads. This will be a comma delimited string. Ex:
     * "spr1:12.22,spr2:-2.1"
     */
    private String spreads;

    /**
     * Rate.
     */
    private FXRate fxRate;

    /**
     * Market rate without spreads.
     */
    private FXRate marketFxRate;

    /**
     * Map of spreads.
     */
    private Map<String, SpreadElement> spreadMap;

    /**
     * The fx rate to be used by cover clients.
     */
    private transient FXCoverRate coverTradeFXCoverRate;

    /**
     * Constructor.
     */

    public FXCoverRateC() {
        spreads = null;
        spreadMap = new LinkedHashMap<String, SpreadElement>();
        // A rate exists from construction, so resetTransients can call fxRate without a null check
        // until setFXRate(null) is called.
        fxRate = FXFactory.newFXRate();
    }

    /**
     * Gets the rate.
     *
     * @return FXRate
     */
    public FXRate getFXRate() {
        return fxRate;
    }

    /**
     * Sets the cover rate instance.
     *
     * @param fxRate FXRate
     */
    public void setFXRate(FXRate fxRate) {
        this.fxRate = fxRate;
    }

    /**
     * Resets the rate's transients and clears the spread map.
     */
    public void resetTransients() {
        super.resetTransients();
        fxRate.resetTransients();
        // Once emptied, the map is rebuilt from the spreads string on the next access.
        spreadMap.clear();
    }

    /**
     * Adds a spread.
     *
     * @param spreadElement SpreadElement
     */
    public void addSpread(SpreadElement spreadElement) {
        addSpread(spreadElement.getSpreadName(), spreadElement.getSpreadValue());
    }

    /**
     * Adds a spread.
     *
     * @param spreadName String name of spread (should be unique)
     * @param spreadValue double value of spread in decimal format (0.05 is 5 points...)
     */
    public void addSpread(String spreadName, double spreadValue) {
        buildSpreadMap();
        SpreadElement spreadElement = spreadMap.get(spreadName);
        double oldSpreadVal = 0;
        // A null spreads value is treated as empty so the length check below can run.
        if (spreads == null) {
            spreads = "";
        }
        // Ignore the add operation if spreads String exceeds 1000 chars.
        if (spreads.length() + spreadName.length() + String.valueOf(spreadValue).length() + 2 < 1000) {

            if (spreadElement == null) {
                spreadMap.put(spreadName, new SpreadElementC(spreadName, spreadValue, getFXRate()));
            } else {
                oldSpreadVal = spreadElement.getSpreadValue();
                spreadElement.setSpreadValue(spreadValue);

                // Elements parsed from the string may lack a rate, so they take this cover rate's
                // rate when one is available.
                if (spreadElement.getFxRate() == null && getFXRate() != null) {
                    spreadElement.setFxRate(getFXRate());
                }
            }

            if (log.isDebugEnabled()) {
                log.debug("updated spread: " + spreadName + ", old=" + oldSpreadVal + ", new=" + spreadValue);
            }

            // The string is rewritten from the map after every change, so the map is the source of
            // truth during updates.
            rebuildSpreads();
        } else {
            log.error("Spread size too big (>1000). Spread " + spreadName + ", value " + spreadValue + " not added to cover rate: " + this);
        }

    }

    /**
     * Removes a spread.
     *
     * @param spreadName String name of spread to remove
     */
    public void removeSpread(String spreadName) {
        buildSpreadMap();

        SpreadElement spreadElement = spreadMap.remove(spreadName);

        if (log.isInfoEnabled()) {
            log.info("Removed spread: " + spreadName + ", value=" + (spreadElement != null ? spreadElement.getSpreadValue() : 0d));
        }

        rebuildSpreads();
    }

    /**
     * Returns a spread.
     *
     * @param spreadName String name of spread to get
     * @return double value of spread in decimal format (0.05 is 5 points...), 0
     *         if not found;
     */
    public double getSpread(String spreadName) {
        buildSpreadMap();
        SpreadElement spreadElement = spreadMap.get(spreadName);
        if (spreadElement != null) {
            return spreadElement.getSpreadValue();
        } else {
            return 0;
        }
    }

    /**
     * Returns a spread.
     *
     * @param spreadName String name of spread to get
     * @return SpreadElement value of spread, null if not found;
     */
    public SpreadElement getSpreadElement(String spreadName) {
        buildSpreadMap();
        return spreadMap.get(spreadName);
    }

    /**
     * Returns all spreads in a Map.
     *
     * @return Map of String ~ SpreadElement
     */
    public Map<String, SpreadElement> getAllSpreads() {
        buildSpreadMap();
        return Collections.unmodifiableMap(spreadMap);
    }

    /**
     * Rebuilds the spreads string from the internal spreadMap.
     */
    private void rebuildSpreads() {
        Set<String> keys = spreadMap.keySet();
        StringBuilder sb = new StringBuilder(100);
        for (String key : keys) {
            sb.append(key).append(':').append(spreadMap.get(key).getSpreadValue()).append(',');
        }
        // Deleting from length to length removes nothing, so the trailing ',' stays. For example,
        // {a=1.0} becomes "a:1.0,". Parsing tolerates this because the tokenizer skips empty
        // tokens.
        spreads = sb.delete(sb.length(), sb.length()).toString();
    }

    /**
     * Builds internal spreads map for method access/manipulation.
     */
    private void buildSpreadMap() {

        // The map is rebuilt only when it is empty. setSpreads and resetTransients clear it so the
        // next access rebuilds it from the spreads string.
        if (spreadMap == null || spreadMap.size() == 0) {
            // just reset and build map from spreads
            spreadMap = new LinkedHashMap<String, SpreadElement>();
            if (spreads != null) {
                StringTokenizer spreadTokens = new StringTokenizer(spreads, ",");
                while (spreadTokens.hasMoreTokens()) {
                    String spreadToken = spreadTokens.nextToken();
                    // A token without ':' makes indexOf return -1 and substring throw. A malformed
                    // value throws NumberFormatException.
                    String spreadName = spreadToken.substring(0, spreadToken.indexOf(':'));
                    Double spreadValue = Double.parseDouble(spreadToken.substring(spreadToken.indexOf(':') + 1));
                    spreadMap.put(spreadName, new SpreadElementC(spreadName, spreadValue, getFXRate()));
                }
            }
        }
    }

    /**
     * Adds the specified spread elements.
     *
     * @param spreadElements List of spreadElements to be added
     */
    public void addSpreadElements(List<SpreadElement> spreadElements) {
        if (spreadElements == null || spreadElements.size() == 0) {
            return;
        }

        for (SpreadElement sprdEle : spreadElements) {
            addSpread(sprdEle);
        }

    }

    /**
     * Overloaded method Adds the specified spread elements. Accepts String
     * instead of spread elements.
     *
     * @param spreadElementObj String of spreadElements to be added
     */
    public void addSpreadElements(String spreadElementObj) {
        List<SpreadElement> spreadElements = deSerializeSpreadElements(spreadElementObj);
        addSpreadElements(spreadElements);
    }

    /**
     * Returns the deliminated string of spreads.
     *
     * @return String
     */
    public String getSpreads() {
        return spreads;
    }

    /**
     * Sets the spreads string.
     *
     * @param spreads String of deliminated spread values conforming to this implementation (PPSpot:1.2,PPFwd:4.0, etc)
     */
    public void setSpreads(String spreads) {
        this.spreads = spreads;
        spreadMap.clear();
    }

    /**
     * Returns the raw market rate info without spreads.
     *
     * @return FXRate
     */
    public FXRate getMarketFxRate() {
        return marketFxRate;
    }

    /**
     * Sets the raw market rate info without spreads.
     *
     * @param mRate FXRate
     */
    public void setMarketFxRate(FXRate mRate) {
        marketFxRate = mRate;
    }

    /**
     * Copies this FxCoverRate internals from specified rate.
     *
     * @param fromRate FxCoverRate
     */
    public void copy(FXCoverRate fromRate) {
        // This throws if the source has no rate. The spreads added below take the cloned rate.
        setFXRate((FXRate) fromRate.getFXRate().clone());

        // Copy spreads.
        Map<String, SpreadElement> spreadsMap = fromRate.getAllSpreads();
        Set<String> keySet = spreadsMap.keySet();

        // The source's spreads are merged into this instance's existing ones, not substituted for
        // them. Matching names are overwritten and the 1000-character limit still applies.
        for (String spread : keySet) {
            addSpread(spread, spreadsMap.get(spread).getSpreadValue());
        }

        setNamespace(fromRate.getNamespace());

        if (fromRate.getMarketFxRate() != null) {
            setMarketFxRate((FXRate) fromRate.getMarketFxRate().clone());
        }
    }

    public void setCoverTradeFXCoverRate(FXCoverRate cRate) {
        this.coverTradeFXCoverRate = cRate;
    }

    public FXCoverRate getCoverTradeFXCoverRate() {
        return this.coverTradeFXCoverRate;
    }

    /**
     * Returns a string representing this instance.
     *
     * @return String
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" CurrencyPair ").append(fxRate == null ? "null" : fxRate.getCurrencyPair());
        sb.append(", SpotRate ").append(fxRate == null ? "null" : fxRate.getSpotRate());
        sb.append(", Rate ").append(fxRate == null ? "null" : fxRate.getRate());
        sb.append(", FwdPoints ").append(fxRate == null ? "null" : fxRate.getForwardPoints());

        sb.append(", MarketSpotRate ").append(marketFxRate == null ? "null" : marketFxRate.getSpotRate());
        sb.append(", MarketRate ").append(marketFxRate == null ? "null" : marketFxRate.getRate());
        sb.append(", MarketFwdPoints ").append(marketFxRate == null ? "null" : marketFxRate.getForwardPoints());

        sb.append(", Spreads ").append(spreads);
        sb.append(", Namespace ").append(getNamespace() == null ? "null" : getNamespace().getShortName());
        return sb.toString();
    }

    /**
     * <p>
     * This method is used to convert a list spreadElement objects to a string.
     * </p>
     *
     * @param elements List
     * @return String
     */
    public static String serializeSpreadElements(List<SpreadElement> elements) {
        // An empty or null list gives an empty string. This round-trips through
        // deSerializeSpreadElements to an empty list.
        StringBuilder sb = new StringBuilder(128);
        if (elements == null || elements.size() == 0) {
            return sb.toString();
        }
        for (SpreadElement spreadElement : elements) {
            sb.append(spreadElement.getSpreadName()).append(_DIVIDE_).append(spreadElement.getSpreadValue()).append(_END_);
        }
        return sb.toString();
    }

    /**
     * <p>
     * This is used to construct array list of SpreadElements from elementString.
     * </p>
     *
     * @param elementString String
     * @return List
     */
    public static List<SpreadElement> deSerializeSpreadElements(String elementString) {
        List<SpreadElement> spreadElements = new ArrayList<>();
        if (elementString != null) {
            StringTokenizer eleTokenizer = new StringTokenizer(elementString, _END_);
            while (eleTokenizer.hasMoreTokens()) {
                String eleString = eleTokenizer.nextToken();
                // Elements created here carry no rate. addSpread later goes through the name/value
                // overload, so the entry takes the cover rate's rate.
                String name = eleString.substring(0, eleString.indexOf(_DIVIDE_));
                double value = Double.parseDouble(eleString.substring(eleString.indexOf(_DIVIDE_) + _DIVIDE_.length()));
                SpreadElement newEle = new SpreadElementC(name, value);
                spreadElements.add(newEle);
            }
        }
        return spreadElements;
    }
}
