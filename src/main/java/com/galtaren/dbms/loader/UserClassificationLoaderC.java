/*
 * Loads user classifications from a file inside one transaction. load first reads every stored
 * UserClassification into a map keyed by short name, then passes the name of
 * loadUserClassification to loadNewObjects for the file pass. A record whose short name matches a
 * stored classification reuses that object instead of creating a new one, so the map must be
 * filled before the file pass.
 */
package com.galtaren.dbms.loader;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.UserClassification;
import com.galtaren.user.UserFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class UserClassificationLoaderC extends FileLoaderC implements DataLoader {

	public static final String NAME = "Integral5 User Classification Loader";
	private Map<String, UserClassification> userClsfMap;

	public UserClassificationLoaderC() {
		super(NAME);
	}

	public boolean load(String aFileName) {
		boolean passed = true;
		this.startTransaction();
		// Runs first so file records can be matched against stored classifications.
		passed &= this.loadUserClassifications();
		passed &= this.loadUserClassifications4_0(aFileName);
		this.endTransaction(passed);
		return (passed);
	}

	public Object loadUserClassification(HashMap props) {
		UserClassification userClsf = null;
		String shortName = (String) props.get("ShortName");

		try {
			// A record without ShortName returns null and leaves the transaction untouched.
			if (shortName != null) {
				if (userClsfMap.containsKey(shortName))
					userClsf = userClsfMap.get(shortName);
				else
					userClsf = UserFactory.newUserClassification();
				// Attributes are set on the object that registerObject returns, not on the one
				// from the map or factory.
				userClsf = (UserClassification) getTransaction().registerObject(userClsf);
				setNamedEntityAttributes(userClsf, props);
			}
		} catch (Exception e) {
			logError("Error processing UserClassification " + shortName, e);
			userClsf = null;
		}
		return (userClsf);
	}

	public boolean loadUserClassifications4_0(String aFileName) {
		return (this.loadNewObjects("User Classifications", aFileName, "loadUserClassification"));

	}

	protected boolean loadUserClassifications() {
		userClsfMap = new HashMap<String, UserClassification>();
		Vector<UserClassification> objs = getTransaction().readAllObjects(UserClassification.class);
		for (int i = 0; i < objs.size(); i++) {
			UserClassification ne = objs.elementAt(i);
			// If two stored classifications share a short name, the later one read replaces the
			// earlier.
			userClsfMap.put(ne.getShortName(), ne);
		}
		return true;
	}

	public static void main(String[] args) {
		UserClassificationLoaderC loader = new UserClassificationLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading user classifications", e);
		}
	}
}
