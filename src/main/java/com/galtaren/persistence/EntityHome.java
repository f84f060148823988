package com.galtaren.persistence;

import javax.ejb.EJBHome;

/**
 * This is the EJB Home interface for an entity bean.
 * 
 * @see javax.ejb
 */
public interface EntityHome extends EJBHome
{
}
