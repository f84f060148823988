/*
 * Declares the accessors of a provider management object: trading hours and dates, connection,
 * response and rate status text, market data update rate and times, maximum and minimum update
 * rates with their times, up-since time, best quote strategy, host name, provider type and a map
 * of streams. Each time value has two accessor pairs, one in IdcDateTime and one in
 * java.util.Date.
 */
package com.galtaren.management.provider;

import com.galtaren.management.ManagementObject;
import com.galtaren.time.IdcDateTime;

import java.util.Date;
import java.util.Map;

public interface ProviderManagementObject extends ManagementObject {
    
    /**
     * In ProviderManagementObjectC the IdcDateTime and Date accessors for the same value read and
     * write one stored field, so setting either form changes what both getters return.
     */
    public IdcDateTime getTradingStartHour();
    public void setTradingStartHour(IdcDateTime tradingStartHour);
    public IdcDateTime getTradingEndHour();
    public void setTradingEndHour(IdcDateTime tradingEndHour);
    
    public Date getTradingStartDate();
    public void setTradingStartDate(Date tradingStartHour);
    public Date getTradingEndDate();
    public void setTradingEndDate(Date tradingEndHour);
    
    public String getConnectionStatus();
    public void setConnectionStatus(String connectionStatus);
    
    public String getResponsePeriod();
    public void setResponsePeriod(String responsePeriod);
    
    public String getRateStatus();
    public void setRateStatus(String rateStatus);

    public double getMarketDataUpdateRate();
    public void setMarketDataUpdateRate(double marketDataUpdateRate);
    
    public IdcDateTime getMarketDataUpdateTime();
    public void setMarketDataUpdateTime(IdcDateTime marketDataUpdateTime);
    public Date getMarketDataUpdateDate();
    public void setMarketDataUpdateDate(Date marketDataUpdateTime);
    
    public IdcDateTime getMarketDataLastUpdateTime();
    public void setMarketDataLastUpdateTime(IdcDateTime marketDataLastUpdateTime);
    public Date getMarketDataLastUpdateDate();
    public void setMarketDataLastUpdateDate(Date marketDataLastUpdateTime);
    
    /**
     * The rate getters return double but the max and min setters take long, so only whole-number
     * rates can be set through them.
     */
    public double getMaxUpdateRate();
    public void setMaxUpdateRate(long maxUpdateRate);
    
    public IdcDateTime getMaxUpdateTime();
    public void setMaxUpdateTime(IdcDateTime maxUpdateTime);
    public Date getMaxUpdateDate();
    public void setMaxUpdateDate(Date maxUpdateTime);
    
      
    public double getMinUpdateRate();
    public void setMinUpdateRate(long minUpdateRate);
    
    public IdcDateTime getMinUpdateTime();
    public void setMinUpdateTime(IdcDateTime minUpdateTime);
    public Date getMinUpdateDate();
    public void setMinUpdateDate(Date minUpdateTime);    
    
    
    public IdcDateTime getProviderUpSince();
    public void setProviderUpSince(IdcDateTime providerUpSince);
    public Date getProviderUpSinceDate();
    public void setProviderUpSinceDate(Date providerUpSince);
    
   
    public String getBestQuoteStrategy();     
    public void setBestQuoteStrategy(String bestQuoteStrategy);
    
    public String getProviderHostname();     
    public void setProviderHostname(String providerHostname);
    
    /**
     * Keys and values are untyped; ProviderManagementObjectC serializes only String, Long, Double,
     * Integer, Float, Timestamp and Date values.
     */
    public Map getStreams();
    public void setStreams(Map streams);
    
    public String getProviderType();
    public void setProviderType(String providerType);
      
   
   
}
