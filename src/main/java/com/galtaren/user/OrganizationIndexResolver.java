package com.galtaren.user;

/**
 * Interface with the ability to resolve an Organization registered with an 
 * index to its name and vice versa.
 */
public interface OrganizationIndexResolver {
    
    /**
     * Returns the Organization name for the specified index.
     * @param index
     *        The Organization index
     * @return The name of the Organization 
     */
	String getOrganizationShortname(int index); 
	
	/**
	 * Returns the Organization Index for the specified name.
	 * @param name
	 *        The Organization name
     * @return The Index of the Organization 
	 */
	int getOrganizationIndex(String name);

}
