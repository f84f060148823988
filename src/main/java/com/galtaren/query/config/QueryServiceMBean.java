/*
 * Management interface for the query configuration: direct-access class names and checks, plus the
 * maximum row count.
 */
package com.galtaren.query.config;

import com.galtaren.system.configuration.IdcMBean;

public interface QueryServiceMBean extends IdcMBean
{
    public String[] getDirectAccessClasses();
    public boolean isDirectAccessClass(String aClassName);
    public boolean isDirectAccessClass(Class aClass);
    public int getMaxRowCount();
}
