package com.galtaren.SEF;

/**
 * Holds USI details - Unique Swap Identifier
 */

public class USIInfo {

	private static final int USI_NAMESPACE_LENGTH = 10;

	/**
	 * The USI is stored apart from the namespace and identifier, and nothing keeps it equal to
	 * their concatenation.
	 */
	private String USI;

	private String USINamespace;

	private String USIIdentifier;

	/** Default constructor */

	public USIInfo()
	{

	}

	/**
	 * Constructor for creating USI details
	 *
	 * @param USINamespace
	 *            - String
	 * @param USI
	 *            - String
	 * @param USIIdentifier
	 *            - String
	 */

	public USIInfo(String USINamespace, String USI, String USIIdentifier)
	{
		this.USINamespace = USINamespace;
		this.USI = USI;
		this.USIIdentifier = USIIdentifier;
	}

	/**
	 * Gets Unique Swap Identifier
	 *
	 * @return USI - String
	 */

	public String getUSI()
	{
		return USI;
	}

	/**
	 * Sets Unique Swap Identifier
	 *
	 * @param USI -
	 *            String
	 */

	public void setUSI(String USI)
	{
		this.USI = USI;
	}

	/**
	 * Gets Namespace for USI
	 *
	 * @return String
	 */

	public String getUSINamespace()
	{
		return USINamespace;
	}

	/**
	 * Sets Namespace for USI
	 *
	 * @param USINamespace -
	 *            String
	 */

	public void setUSINamespace(String USINamespace)
	{
		this.USINamespace = USINamespace;
	}

	/**
	 * Method to fetch USI Identifier
	 *
	 * @return USIIdentifier - String
	 */

	public String getUSIIdentifier()
	{
		return USIIdentifier;
	}

	/**
	 * Method to set USIIdentifier
	 *
	 * @param USIIdentifier -
	 *            String
	 */

	public void setUSIIdentifier(String USIIdentifier)
	{
		this.USIIdentifier = USIIdentifier;
	}

	/**
	 * returns string representation
	 *
	 * @return String
	 */

	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("[ ");
		// Null fields appear as "null" in the output.
		builder.append(USI).append(", ").append(USINamespace).append(", ")
				.append(USIIdentifier);
		builder.append(" ]");
		return builder.toString();
	}

	public String getConcatenatedUSI()
	{
		// Either part that is null is appended as the text "null", so a missing namespace gives
		// "null" followed by the identifier.
		return USINamespace + USIIdentifier;
	}

	public String getUSIPrefix()
	{
		// Returns the namespace-length prefix whenever USI is set and null otherwise, so callers
		// can join prefix and suffix to get the whole USI.
		return (USI != null) ? USI.substring(0, Math.min(USI_NAMESPACE_LENGTH, USI.length())) : null;
	}

	public String getUSISuffix()
	{
		// The suffix is the rest of the USI after the prefix above.
		return (USI != null) ? USI.substring(Math.min(USI_NAMESPACE_LENGTH, USI.length())) : null;
	}
}
