/*
 * Creates or updates namespace groups and links each group to a parent group. load fills
 * namespaceGroups before reading the file, then passes LoadNamespaceGroup to loadNewObjects. Each
 * record reuses the group with the same short name or creates one, then registers it. The group is
 * put back into the map so that later records can name it as their parent.
 */
package com.galtaren.dbms.loader;

import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceGroup;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * The NamespaceGroupLoaderC class loads NamespaceGroups from
 * a file and inserts them into the database.
 */

public class NamespaceGroupLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5 Namespace Group Loader";
	public static final String NAMESPACEGROUP_KEY = "NamespaceGroup";

	private HashMap namespaceGroups;

	/**
	 * Constructor.
	 */
	public NamespaceGroupLoaderC()
	{
		super( NAME );
	}

	public boolean load( String aFileName )
	{
		boolean passed = true;

		startTransaction();

		namespaceGroups = loadNamedEntities( Namespace.class );
		// This second call replaces the map from the first, so the map assigned here is the one
		// LoadNamespaceGroup reads.
		namespaceGroups = loadNamedEntities( NamespaceGroup.class );

		passed &= loadNamespaceGroups4_0(aFileName);

		endTransaction( passed );

		return passed;
	} // load

	public Object LoadNamespaceGroup( HashMap props )
	{
		NamespaceGroup namespaceGroup = null;
		String shortName = (String)props.get( "ShortName" );

		try
		{
			if( shortName != null )
			{
				// See if a NamespaceGroup already exists.
				namespaceGroup = (NamespaceGroup)namespaceGroups.get(shortName);

				if (namespaceGroup == null) {
					namespaceGroup = EntityFactory.newNamespaceGroup();
				} // if

				namespaceGroup = (NamespaceGroup)getTransaction().registerObject( namespaceGroup );
				// Storing the registered group lets later records refer to it in their
				// NamespaceGroup column, so a parent must either already exist or appear earlier
				// in the file.
				namespaceGroups.put( shortName, namespaceGroup );

				setNamedEntityAttributes( namespaceGroup, props );

				// A group named MAIN, in any letter case, becomes its own namespace.
				if ("MAIN".equalsIgnoreCase(shortName)) {
					log.info("\t setting namespace to MAIN for namespace "+namespaceGroup);
					namespaceGroup.setNamespace(namespaceGroup);
				} // if

				String groupName = (String)props.get(NAMESPACEGROUP_KEY);
				// If the NamespaceGroup property is missing or names no known group, HashMap.get
				// returns null and the group's parent is set to null.
				NamespaceGroup nsg = (NamespaceGroup)namespaceGroups.get(groupName);

				namespaceGroup.setNamespaceGroup(nsg);

			} // if
		} // try
		catch( Exception e )
		{
			logError( "Error processing Namespace Group " + shortName, e );
			namespaceGroup = null;
		} // catch

		return namespaceGroup;
	} // LoadNamespaceGroup

	public boolean loadNamespaceGroups4_0( String aFileName )
	{
		return loadNewObjects( "NamespaceGroups", aFileName,
			"LoadNamespaceGroup" );
	} // loadNamespaceGroups4_0

	/**
	 * Starts the NamespaceGroupLoader.
	 */
	public static void main( String[] args )
	{
		NamespaceGroupLoaderC loader = new NamespaceGroupLoaderC();
		try
		{
			loader.setOptions( args );
			loader.run();
		} // try
		catch( Exception e )
		{
			loader.logError( "Error loading Namespace Groups", e );
		} // catch
	} // main
} // NamespaceGroupLoaderC
