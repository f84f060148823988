/*
 * Hands out one lazily created ManagementMBeanC from a static holder. It uses double-checked
 * locking on a volatile field, so concurrent first callers share a single instance.
 */
package com.galtaren.management.util;

public class ManagementUtil {
	protected static ManagementUtil current = new ManagementUtil();

	protected volatile ManagementMBean mgmtMBean;

	protected ManagementMBean _getManagementMBean() {
		if (mgmtMBean == null) {
			synchronized (this) {
				if (mgmtMBean == null) {
					mgmtMBean = new ManagementMBeanC();
				}
			}
		}
		return mgmtMBean;
	}

	public static ManagementMBean getManagementMBean() {
		return current._getManagementMBean();
	}
}
