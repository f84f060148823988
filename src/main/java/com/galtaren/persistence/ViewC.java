package com.galtaren.persistence;

/**
 * An implementation for a View.
 *  
 */
public abstract class ViewC extends EntityC implements View
{
}
