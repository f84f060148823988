package com.galtaren.log.rule;

import com.galtaren.rule.RuleAction;

/**
 * A Rule Action which logs an event.
 * <p>
 * The category can be specified by configuring a {@link LogActionC} with a category property. If no
 * property specified, the category defaults to the {@link LogActionC} class name.
 * </p>
 */
public interface LogAction extends RuleAction {

    /**
     * Debug log level
     */
    public static final int DEBUG = 0;

    /**
     * Info log level
     */
    public static final int INFO = 1;

    /**
     * Warning log level
     */
    public static final int WARN = 2;

    /**
     * Error log level
     */
    public static final int ERROR = 3;

    /**
     * Set the log category for the log action
     * 
     * @param cat value for the category property
     */
    public void setCategory(String cat);

    /**
     * get the log category for this log action. This will have a String value.
     * 
     * @return category property of the log action.
     */
    public String getCategory();

    /**
     * Sets the message text
     * 
     * @param msg for the message property
     */
    public void setMessage(String msg);

    /**
     * Returns the message text
     * 
     * @return the message property of the {@link LogAction}
     */
    public String getMessage();

    /**
     * Set the log level for this log action - valid values are defined as constants in this
     * interface. (DEBUG, INFO, WARN and ERROR)
     * 
     * @see #DEBUG
     * @see #ERROR
     * @see #WARN
     * @see #INFO
     * @param newLevel integer representing level of log action
     */
    public void setLevel(int newLevel);

    /**
     * get the log level for this log action, i.e. integer representing log level.
     * 
     * @return log level property for this log action
     */
    public int getLevel();

}
