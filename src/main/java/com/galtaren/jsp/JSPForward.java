package com.galtaren.jsp;

import java.util.Map;

/**
 * Interface for a URI reference within JSPApplication. 
 * 
 *
 */
public interface JSPForward
{
	/**
	 * Returns the URIReference attribute of this object.
	 * 
	 * @return Returns the URIReference.
	 */
	public URIReference getURIReference();

	/**
	 * Sets the URIReference attribute of this object.
	 * 
	 * @param uri Sets the URI for this ActionMapping.
	 */
	public void setURIReference(URIReference uri);

	/**
	 * Returns the path attribute of this object.
	 * 
	 * @return Returns the path.
	 */
	public String getPath();

	/**
	 * Sets the path attribute of this object.
	 * 
	 * @param url The path to set.
	 */
	public void setPath(String url);

	/**
	 * Returns the redirect attribute of this object.
	 * 
	 * @return Returns the redirect.
	 */
	public boolean getRedirect();

	/**
	 * Sets the redirect attribute of this object.
	 * 
	 * @param redirect The redirect to set.
	 */
	public void setRedirect(boolean redirect);
	
	/**
	 * Maps each parameter name to its definition; getActionForward adds these to the path as a
	 * query string.
	 */
	public Map getParameters();
	public void setParameters(Map params);
	/**
	 * A propertyName beginning with "=" is read as a bean property of the subject when the forward
	 * is built; otherwise it is used literally.
	 */
	public void addParameter(String name, String propertyName);
	
	/**
	 * Builds the action forward, evaluating any property identified by parameters
	 * against the subject.
	 */
	public JSPActionForward getActionForward(Object subject);
	
}
