/*
 * Keeps a provider's trading window, status strings, update rates and times, up-since time, stream
 * map and identity strings, and converts them to and from a delimited text record. Time values are
 * stored as java.sql.Timestamp fields, and each is exposed both as an IdcDateTime, built through
 * DateTimeFactory on every read, and as the stored Date. serialize appends this class's section
 * after super.serialize(). deserialize consumes the same section after super.deserialize() and
 * returns the text after its '^' terminator, so both methods must keep the same field order.
 */
package com.galtaren.management.provider;

import com.galtaren.log.LogFactory;
import com.galtaren.management.ManagementObjectC;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProviderManagementObjectC extends ManagementObjectC implements ProviderManagementObject {
    /**
     * A null time field means unset: it serializes as an empty field, and both of its getter forms
     * return null.
     */
    private Timestamp tradingStartHour;
    private Timestamp tradingEndHour;
    private String connectionStatus;
    private String responsePeriod;
    private String rateStatus;

    /**
     * Rates default to 0 and serialize in Java's double text form, so 12.5 becomes "12.5" and 0
     * becomes "0.0".
     */
    private double marketDataUpdateRate;
    private Timestamp marketDataUpdateTime;
    private Timestamp marketDataLastUpdateTime;

    private double maxUpdateRate;
    private Timestamp maxUpdateTime;

    private double minUpdateRate;
    private Timestamp minUpdateTime;

    private String bestQuoteStrategy;

    private Timestamp providerUpSince;
    
    /**
     * Starts as an empty HashMap. setStreams replaces the reference with the caller's map and
     * deserialize replaces it with a new HashMap, while reset clears whichever map is current in
     * place.
     */
    private Map streams = new HashMap();
    
    private String providerHostname;
    private String providerType;
    
    
	
	public String getBestQuoteStrategy() {
		return bestQuoteStrategy;
	}

	public void setBestQuoteStrategy(String bestQuoteStrategy) {
		this.bestQuoteStrategy = bestQuoteStrategy;
	}
    
	public String getProviderHostname() {
		return providerHostname;
	}

	public void setProviderHostname(String providerHostname) {
		this.providerHostname = providerHostname;
	}
	
	
	
	
	
	@Override
    public ManagementObjectFactory getObjectFactory() {
        // Returns the single ProviderFactory built in that class's static initializer, so every
        // provider object shares one factory.
        return ProviderFactory.instance();
    }
	
	@Override
    public ObjectIdentifier anonymousObjectIdentifier() {
        // Delegates to the factory, giving the name "ANY_NAME" with the type "PROVIDER".
        return ProviderFactory.anonymousObjectIdentifier();
    }
	
	private static final long serialVersionUID = -5284903970809547750L;

	public ProviderManagementObjectC () {
		super();
	}

	public ProviderManagementObjectC (String name) {
		// The type "PROVIDER" matches the type in ProviderFactory.anonymousObjectIdentifier.
		super(name, "PROVIDER");
	}

    /**
     * After super.reset(), sets time and string fields to null and rates to 0. The stream map is
     * cleared rather than replaced, so a map handed in through setStreams is emptied as well.
     */
    public void reset() {
        super.reset();
        this.tradingStartHour = null;
        this.tradingEndHour = null;
        this.connectionStatus = null;
        this.responsePeriod = null;
        this.rateStatus = null;
        this.marketDataUpdateRate = 0;
        this.marketDataUpdateTime = null;
        this.marketDataLastUpdateTime = null;
        this.maxUpdateRate = 0;
        this.maxUpdateTime = null;
        this.minUpdateRate = 0;
        this.minUpdateTime = null;
        this.providerUpSince = null;
        this.streams.clear();
        this.bestQuoteStrategy = null;
        this.providerHostname = null;
        this.providerType = null;

    }
	/**
	 * Builds a new IdcDateTime from the stored Timestamp on each call. The same paired IdcDateTime
	 * and Date accessors repeat for tradingEndHour, the market data times, the max and min times
	 * and providerUpSince.
	 */
	public IdcDateTime getTradingStartHour() {
		if(tradingStartHour == null)
			return null;
		return DateTimeFactory.newDateTime(tradingStartHour);
	}

	/**
	 * A null argument is ignored and the previous value stays, so only reset() or a fresh object
	 * leaves this field null. The instant is copied as milliseconds into a new Timestamp.
	 */
	public void setTradingStartHour(IdcDateTime tradingStartHour) {
		if(tradingStartHour != null)
			this.tradingStartHour = new Timestamp(tradingStartHour.asJdkDate().getTime());
	}
	
	
	/**
	 * Returns the stored Timestamp itself rather than a copy, so changes the caller makes to it
	 * also change this object.
	 */
	public Date getTradingStartDate() {
	    return tradingStartHour;
	}
	
	public void setTradingStartDate(Date tradingStartHour) {
	    if(tradingStartHour != null)
	        this.tradingStartHour = new Timestamp(tradingStartHour.getTime());
	}

	public IdcDateTime getTradingEndHour() {
		if(tradingEndHour == null)
			return null;
		return DateTimeFactory.newDateTime(tradingEndHour);
	}

	public void setTradingEndHour(IdcDateTime tradingEndHour) {
		if(tradingEndHour != null)
			this.tradingEndHour = new Timestamp(tradingEndHour.asJdkDate().getTime());
	}

	public Date getTradingEndDate() {
	    return tradingEndHour;
	}
	public void setTradingEndDate(Date tradingEndHour) {
	    if(tradingEndHour != null)
	        this.tradingEndHour = new Timestamp(tradingEndHour.getTime());
	}
	public String getConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(String connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	public String getResponsePeriod() {
		return responsePeriod;
	}

	public void setResponsePeriod(String responsePeriod) {
		this.responsePeriod = responsePeriod;
	}

	public String getRateStatus() {
		return rateStatus;
	}

	public void setRateStatus(String rateStatus) {
		this.rateStatus = rateStatus;
	}

	public double getMarketDataUpdateRate() {
		return marketDataUpdateRate;
	}

	public void setMarketDataUpdateRate(double marketDataUpdateRate) {
		this.marketDataUpdateRate = marketDataUpdateRate;
	}

	public IdcDateTime getMarketDataUpdateTime() {
		if(marketDataUpdateTime == null)
			return null;
		return DateTimeFactory.newDateTime(marketDataUpdateTime);
	}

	public void setMarketDataUpdateTime(IdcDateTime marketDataUpdateTime) {
		if(marketDataUpdateTime != null)
			this.marketDataUpdateTime = new Timestamp(marketDataUpdateTime.asJdkDate().getTime());
	}
	public Date getMarketDataUpdateDate() {
	    return marketDataUpdateTime;
	}
	public void setMarketDataUpdateDate(Date marketDataUpdateTime) {
	    if(marketDataUpdateTime != null)
	        this.marketDataUpdateTime = new Timestamp(marketDataUpdateTime.getTime());
	}

	public IdcDateTime getMarketDataLastUpdateTime() {
		if(marketDataLastUpdateTime == null)
			return null;
		return DateTimeFactory.newDateTime(marketDataLastUpdateTime);
	}

	public void setMarketDataLastUpdateTime(IdcDateTime marketDataLastUpdateTime) {
		if(marketDataLastUpdateTime != null)
			this.marketDataLastUpdateTime = new Timestamp(marketDataLastUpdateTime.asJdkDate().getTime());
	}
	
	public Date getMarketDataLastUpdateDate() {
	    return marketDataLastUpdateTime;
	}
	public void setMarketDataLastUpdateDate(Date marketDataLastUpdateTime) {
	    if(marketDataLastUpdateTime != null)
	        this.marketDataLastUpdateTime = new Timestamp(marketDataLastUpdateTime.getTime());
	}

	public double getMaxUpdateRate() {
		return maxUpdateRate;
	}

	public void setMaxUpdateRate(long maxUpdateRate) {
		// The long argument widens to the double field, so 7 reads back as 7.0 from
		// getMaxUpdateRate.
		this.maxUpdateRate = maxUpdateRate;
	}

	public IdcDateTime getMaxUpdateTime() {
		if(maxUpdateTime == null)
			return null;
		return DateTimeFactory.newDateTime(maxUpdateTime);
	}

	public void setMaxUpdateTime(IdcDateTime maxUpdateTime) {
		if(maxUpdateTime != null)
			this.maxUpdateTime = new Timestamp(maxUpdateTime.asJdkDate().getTime());
	}
	
	public Date getMaxUpdateDate() {
	    return maxUpdateTime;
	}
	public void setMaxUpdateDate(Date maxUpdateTime) {
	    if(maxUpdateTime != null)
	        this.maxUpdateTime = new Timestamp(maxUpdateTime.getTime());
	}

	public double getMinUpdateRate() {
		return minUpdateRate;
	}

	public void setMinUpdateRate(long minUpdateRate) {
		// The same long-to-double widening as setMaxUpdateRate applies here.
		this.minUpdateRate = minUpdateRate;
	}

	public IdcDateTime getMinUpdateTime() {
		if(minUpdateTime == null)
			return null;
		return DateTimeFactory.newDateTime(minUpdateTime);
	}

	public void setMinUpdateTime(IdcDateTime minUpdateTime) {
		if(minUpdateTime != null)
			this.minUpdateTime = new Timestamp(minUpdateTime.asJdkDate().getTime());
	}
	public Date getMinUpdateDate() {
	    return minUpdateTime;
	}
	public void setMinUpdateDate(Date minUpdateTime) {
	    if(minUpdateTime != null)
	        this.minUpdateTime = new Timestamp(minUpdateTime.getTime());
	}

	public IdcDateTime getProviderUpSince( ) {
		if(providerUpSince == null)
			return null;
		return DateTimeFactory.newDateTime(providerUpSince);
	}

	public void setProviderUpSince(IdcDateTime providerUpSince) {
		if(providerUpSince != null)
			this.providerUpSince = new Timestamp(providerUpSince.asJdkDate().getTime());
	}
	public Date getProviderUpSinceDate() {
	    return providerUpSince;
	}
	public void setProviderUpSinceDate(Date providerUpSince) {
	    if(providerUpSince != null)
	        this.providerUpSince = new Timestamp(providerUpSince.getTime());
	}
	
	public String getProviderType() {
		return providerType;
	}

	public void setProviderType(String providerType) {
		this.providerType = providerType;
	}

	/**
	 * @param streams The streams to set.
	 */
	public void setStreams(Map streams) {
		// Keeps the caller's map reference, so later changes made by either side are shared and
		// reset() clears the caller's map.
		this.streams = streams;
	}

	/**
	 * @return Returns the streams.
	 */
	public Map getStreams() {
		// Returns the live map, not a copy.
		return streams;
	}
	
	

	public String toString() {
		// Timestamps appear here in Timestamp.toString form, while serialize writes them as epoch
		// milliseconds.
		return (new StringBuilder(200))
		.append("ProviderManagementObjectC{").append(super.toString())
		.append(" # tradingStartHour=").append(tradingStartHour)
		.append(" # tradingEndHour=").append(tradingEndHour)
		.append(" # connectionStatus=").append(connectionStatus)
		.append(" # responsePeriod=").append(responsePeriod)
		.append(" # rateStatus=").append(rateStatus)
		.append(" # marketDataUpdateRate=").append(marketDataUpdateRate)
		.append(" # marketDataUpdateTime=").append(marketDataUpdateTime)
		.append(" # marketDataLastUpdateTime=").append(marketDataLastUpdateTime)
		.append(" # maxUpdateRate=").append(maxUpdateRate)
		.append(" # maxUpdateTime=").append(maxUpdateTime)
		.append(" # minUpdateRate=").append(minUpdateRate)
		.append(" # minUpdateTime=").append(minUpdateTime)
		.append(" # providerUpSince=").append(providerUpSince)
		.append(" # streams=").append(streams)
		.append(" # bestQuoteStrategy=").append(bestQuoteStrategy)
		.append(" # providerHostname=").append(providerHostname)
		.append(" # providerType=").append(providerType)
		.append("}")
		.toString();
	}

	/**
	 * Writes the fields in a fixed order, each followed by '&'. Null timestamps become an empty
	 * field, null strings become the text "null" through StringBuilder.append, and doubles use
	 * their decimal form. For example, tradingStartHour at 1000 ms, an unset tradingEndHour and a
	 * null connectionStatus start the section as "1000&&null&". The stream map goes between '['
	 * and ']' with no '&' after it, and '^' closes the section so deserialize can find its end.
	 */
	public String serialize() {
		StringBuilder sb = new StringBuilder(600).append(super.serialize());
		
		sb.append(tradingStartHour == null ? "" : tradingStartHour.getTime()).append('&');
		sb.append(tradingEndHour == null ? "" : tradingEndHour.getTime()).append('&');
		sb.append(connectionStatus).append('&');
		sb.append(responsePeriod).append('&');
		sb.append(rateStatus).append('&');
		sb.append(marketDataUpdateRate).append('&');	
		sb.append(marketDataUpdateTime == null ? "" : marketDataUpdateTime.getTime()).append('&');
		sb.append(marketDataLastUpdateTime == null ? "" : marketDataLastUpdateTime.getTime()).append('&');
		sb.append(maxUpdateRate).append('&');	
		sb.append(maxUpdateTime == null ? "" : maxUpdateTime.getTime()).append('&');
		sb.append(minUpdateRate).append('&');	
		sb.append(minUpdateTime == null ? "" : minUpdateTime.getTime()).append('&');
		sb.append(providerUpSince == null ? "" : providerUpSince.getTime()).append('&');
		sb.append('[');
		serMap(streams, sb,',');
		sb.append(']');
		sb.append(bestQuoteStrategy).append('&');
		sb.append(providerHostname).append('&');
		sb.append(providerType).append('&');
		sb.append('^');
		
		return sb.toString();
	}
	/**
	 * Appends each entry as className~key~value followed by the separator; a Long 5 under key "a"
	 * gives "java.lang.Long~a~5,". Strings and numbers use their text form, and Timestamps and
	 * Dates use epoch milliseconds. Any other value type is logged as a warning and left out. An
	 * empty map adds nothing.
	 */
	private void serMap(Map properties, StringBuilder sb, char COMMA){
		
		if(properties.size()!=0){
			Iterator propItr=properties.keySet().iterator();
			while(propItr.hasNext()){
				Object key=propItr.next();
				Object value=properties.get(key);
				String objectType=value.getClass().getName();
				if(value instanceof String){
					sb.append(objectType).append('~').append(key).append('~').append(properties.get(key)).append(COMMA);
				}
				else if(value instanceof Long){
					sb.append(objectType).append('~').append(key).append('~').append(properties.get(key)).append(COMMA);
				}
				else if(value instanceof Double){
					sb.append(objectType).append('~').append(key).append('~').append(properties.get(key)).append(COMMA);
				}
				else if(value instanceof Integer){
					sb.append(objectType).append('~').append(key).append('~').append(properties.get(key)).append(COMMA);
				}
				else if(value instanceof Timestamp){
					long time=((Timestamp) value).getTime();
					sb.append(objectType).append('~').append(key).append('~').append(time).append(COMMA);
				}
				else if(value instanceof Date){
					long time=((Date) value).getTime();
					sb.append(objectType).append('~').append(key).append('~').append(time).append(COMMA);
				}
				else if(value instanceof Float){
					sb.append(objectType).append('~').append(key).append('~').append(properties.get(key)).append(COMMA);
				}
				else{
					LogFactory.getLog(getClass()).warn("ProviderManagmentObjectC.serMap : objectType "+ objectType + " is not handled.");
				}
				
			}
		}
		
	}
	
	/**
	 * Reads this class's section from the text that super.deserialize() leaves. Everything up to
	 * the first '^' belongs to this section, and the text after it is returned for the next
	 * reader. Each field is the text up to the next '&', taken in the order serialize writes them.
	 */
	public String deserialize(String str) {
		str = super.deserialize(str);
		int idxStart = 0;
		int idxEnd = 0;
		int idx2 = 0;
		
		idxEnd = str.indexOf('^');
		String str1 = str.substring(idxStart, idxEnd);
		String returnStr = str.substring(idxEnd+1);
		
		idxStart = 0;
		idxEnd = str1.indexOf('&', idxStart);
		String tempStr = str1.substring(idxStart, idxEnd);
		// An empty timestamp field leaves the current value in place instead of setting it to
		// null.
		if(!isEmptyString(tempStr))
			tradingStartHour = new Timestamp(Long.parseLong(tempStr));
		
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		if(!isEmptyString(tempStr))
			tradingEndHour = new Timestamp(Long.parseLong(tempStr));
		
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		// The text "null", which serialize writes for a null string, maps back to null.
		connectionStatus = "null".equals(tempStr) ? null : tempStr;
		
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		responsePeriod = "null".equals(tempStr) ? null : tempStr;
		
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		rateStatus = "null".equals(tempStr) ? null : tempStr;
		
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		// Rate fields are always parsed, so an empty or non-numeric field here throws
		// NumberFormatException.
		marketDataUpdateRate = Double.parseDouble(tempStr);	
				
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		if(!isEmptyString(tempStr))
			marketDataUpdateTime = new Timestamp(Long.parseLong(tempStr));
	
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		if(!isEmptyString(tempStr))
			marketDataLastUpdateTime = new Timestamp(Long.parseLong(tempStr));

		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		maxUpdateRate = Double.parseDouble(tempStr);
		
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		if(!isEmptyString(tempStr))
			maxUpdateTime = new Timestamp(Long.parseLong(tempStr));

		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		minUpdateRate = Double.parseDouble(tempStr);
		
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		if(!isEmptyString(tempStr))
			minUpdateTime = new Timestamp(Long.parseLong(tempStr));

		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		if(!isEmptyString(tempStr))
			providerUpSince = new Timestamp(Long.parseLong(tempStr));
		
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		
		// The stream block is located by the first '[' and first ']' in the section. Reading
		// resumes just after ']', which is where serialize placed bestQuoteStrategy.
		idxStart=str1.indexOf('[');
		idxEnd=str1.indexOf(']');
		tempStr=str1.substring(idxStart+1, idxEnd);
		// A new HashMap replaces any map set earlier, so a map passed to setStreams is not filled.
		streams=new HashMap();
		desMap(streams,tempStr,',');
		
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		bestQuoteStrategy = "null".equals(tempStr) ? null : tempStr;
		
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		providerHostname = "null".equals(tempStr) ? null : tempStr;
		
		idxStart = idxEnd+1;
		idxEnd = str1.indexOf('&', idxStart);
		tempStr = str1.substring(idxStart, idxEnd);
		providerType = "null".equals(tempStr) ? null : tempStr;
		
		// Returns the text after '^', which holds whatever followed this object's section.
		return returnStr;
	}
	/**
	 * Splits the text at each separator. Within an entry, the first '~' ends the class name and
	 * the next '~' ends the key, so "java.lang.Long~a~5," stores Long 5 under key "a". Keys come
	 * back as Strings, and unknown class names are logged and skipped. Returns the text after the
	 * last separator, which is empty for text written by serMap.
	 */
	private String desMap(Map properties,String tempStr, char COMMA){
		int idx2 = 0;
		while((idx2 = tempStr.indexOf(COMMA)) != -1){
			int idxEnd = 0;
			int tilIdx=0;
			String tempstr2=tempStr.substring(idxEnd,idx2);
			idxEnd=tempstr2.indexOf('~');
			String objectType=tempstr2.substring(0,idxEnd);
			tempstr2=tempstr2.substring(idxEnd+1);
			tilIdx=tempstr2.indexOf('~');
			if(objectType.equals("java.lang.String")){
				properties.put(tempstr2.substring(0,tilIdx),tempstr2.substring(tilIdx+1));
			}
			else if(objectType.equals("java.lang.Long")){
				properties.put(tempstr2.substring(0,tilIdx),new Long(tempstr2.substring(tilIdx+1)));
			}
			else if(objectType.equals("java.lang.Double")){
				properties.put(tempstr2.substring(0,tilIdx),new Double(tempstr2.substring(tilIdx+1)));
			}
			else if(objectType.equals("java.lang.Integer")){
				properties.put(tempstr2.substring(0,tilIdx),new Integer(tempstr2.substring(tilIdx+1)));
			}
			else if(objectType.equals("java.sql.Timestamp")){
				long time=Long.parseLong(tempstr2.substring(tilIdx+1));
				Timestamp ts=new Timestamp(time);
				properties.put(tempstr2.substring(0,tilIdx),ts);
			}
			else if(objectType.equals("java.util.Date")){
				long date=Long.parseLong(tempstr2.substring(tilIdx+1));
				Date dt=new Date(date);
				properties.put(tempstr2.substring(0,tilIdx),dt);
			}
			else if(objectType.equals("java.lang.Float")){
				properties.put(tempstr2.substring(0,tilIdx),new Float(tempstr2.substring(tilIdx+1)));
			}
			else{
				LogFactory.getLog(getClass()).warn("ProviderManagementObjectC.desMap : objectType "+ objectType + " is not handled.");
			}
			
			// Drops the consumed entry and its separator before searching for the next one.
			tempStr = tempStr.substring(idx2+1);
		}
		return tempStr;	
		
	}
	
}
