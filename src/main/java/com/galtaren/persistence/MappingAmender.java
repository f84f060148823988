package com.galtaren.persistence;

import org.eclipse.persistence.sessions.Project;

/**
 * Interface for amenders of the mapping project's descriptors
 *
 * A mapping amender is given the mapping project loaded by the persistence factory and
 * amends its descriptors at run-time, before the server session is created.
 */
public interface MappingAmender
{
    /**
     * Sets the mapping project whose descriptors are amended.
     * @param aProject the mapping project
     */
    public void setProject( Project aProject );

    /**
     * Amends all descriptors of the mapping project.
     */
    public void amendAllDescriptors();
}
