package com.galtaren.rtdata.handler;

import com.galtaren.log.Log;
import com.galtaren.persistence.CustomField;
import com.galtaren.rtdata.DataHandler;
import com.galtaren.rtdata.HandlerController;
import com.galtaren.rtdata.RTMessage;

import java.util.Map;

/**
 * Work done for a CustomDataHandlerC; implementations are made by reflection, so they need a
 * public no-argument constructor.
 */
public interface DataHandlerDelegate {
    /**
     * Called on resetTransients when the delegate class is unchanged; should clear cached state.
     */
    public void initialize();

    /** Getter for property name.
     * @return Value of property name.
     *
     */
    public String getName();

    /** Setter for property name.
     * @param name New value of property name.
     *
     */
    public void setName(String name);

    /** Getter for property handler.
     * @return Value of property handler.
     *
     */
    public DataHandler getParentHandler();

    /** Setter for property handler.
     * @param parent New value of property handler.
     *
     */
    public void setParentHandler(DataHandler parent);

    /**
     * The returned message is passed on by the parent handler.
     */
    public RTMessage handle(RTMessage rtmsg);

    public Log getLog();

    /** Utility for getting the parent handler's HandlerController
     */
    public HandlerController getHandlerController();

    /*
     * Get the fully qualified name.
     */
    public String getFQName();

    /**
     * Custom field accessors.
     */
    public Map getCustomFields();
    /**
     * CustomDataHandlerC passes its own map here, so changes are shared with the parent.
     */
    public void setCustomFields(Map aMap) throws IllegalArgumentException;
    public void setCustomField(String key, CustomField value);
    public Object getCustomFieldValue(String key);

    public void putCustomField(String key, Object value);

    public void start();

    public void stop();
}
