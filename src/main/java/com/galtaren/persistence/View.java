package com.galtaren.persistence;

/**
 *  The graphical (visual) representation of an Entity.
 *  
 */
public interface View extends Entity
{
}
