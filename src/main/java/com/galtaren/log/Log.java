package com.galtaren.log;

/**
 * The logging facade that the platform's classes write to; {@link LogFactory} hands out its
 * instances.
 */
public interface Log {

    String getName();

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    /**
     * Messages are Objects. LogC writes String.valueOf of the message, so a null message logs as
     * "null".
     */
    void debug(Object message);

    void debug(Object message, Throwable t);

    void info(Object message);

    void info(Object message, Throwable t);

    void warn(Object message);

    void warn(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);

    /**
     * LogC logs fatal messages at error level.
     */
    void fatal(Object message);

    void fatal(Object message, Throwable t);

    /**
     * The I18N methods log a message key, with its parameters where given.
     */
    void debugI18N(String key);

    void infoI18N(String key);

    void errorI18N(String key);

    void errorI18N(String key, Exception e);

    /**
     * LogC appends the parameters to the key instead of formatting them into it.
     */
    void errorI18N(String key, Object[] parameters);

    /**
     * Names the user that the current thread works for, in what it logs from now on.
     */
    void setUserName(String userName);

    /**
     * Sets the level by its number: 10000 debug, 20000 info, 30000 warn, 40000 error.
     */
    void setLevel(int level);
}
