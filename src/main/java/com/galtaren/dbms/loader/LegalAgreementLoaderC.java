package com.galtaren.dbms.loader;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.LegalAgreement;
import com.galtaren.user.UserFactory;

import java.util.HashMap;

/**
 * The LegalAgreementLoaderC class loads Legal Agreements from a file into the database. It provides an
 * entry point for loading Legal Agreements from a file.
 */
public class LegalAgreementLoaderC extends FileLoaderC implements DataLoader {

  public static final String NAME = "Integral5 Legal Agreement Loader";

  /**
   * Attribute corresponding to the filename related to the legal agreement.
   * Set to <code>{@value}</code>
   */
  public static final String FILENAME_KEY = "Filename";

  /**
   * Constructor for the LegalAgreementLoaderC object
   */
  public LegalAgreementLoaderC () {
    super(NAME);
  }

  /**
	 * Load Legal Agreement records from a file. Loads <code>Legal Agreement</code> records
   * in database.<P>
	 * @param  aFileName String containing the file name of the file containing legal agreement records that are to be loaded into the persistence layer. It MUST
	 * not be NULL. It is fully qualified name of the file and contains the path also
	 * @return If a legal agreement is successfully loaded from the file, then returns TRUE. Otherwise it returns FALSE
	 */
  @Override
  public boolean load(String aFileName) {
    startTransaction();
    // Only one step runs, so the transaction is committed or rolled back on the result of loading
    // the file alone.
    boolean passed = loadLegalAgreements(aFileName);
    endTransaction(passed);
    return passed;
  }

  /**
   * Loads the legal agreements and is used in conjuction with the
   * Generic Loader.
   * @param    aFileName String containing filename to the script to indicate how records are loaded
   * @return  true if the legal agreements were loaded successfully
   */
  public boolean loadLegalAgreements(String aFileName) {
    // Each row of the file is handed to loadLegalAgreement, which is named here as a string, so
    // renaming that method breaks loading.
    return loadNewObjects("LegalAgreements", aFileName, "loadLegalAgreement");
  }

  /**
	 * Loads the Legal Agreements in database and is used in conjuction with the
   * Generic loader.
   * The legal agreements are registered to the persistence.
	 * @param props HashMap containing properties of the legal agreement to be loaded
	 * @return loaded LegalAgreement object, or null on error
   */
  public Object loadLegalAgreement (HashMap props) {
    String filename = (String) props.get(FILENAME_KEY);

    LegalAgreement legalAgreement;
    try {
      // No lookup of existing agreements is made, so every row creates a new agreement even when
      // one with the same name already exists.
      legalAgreement = UserFactory.newLegalAgreement();
      // Attributes are set on the registered copy returned by the transaction, so they are tracked
      // for the commit.
      legalAgreement = (LegalAgreement) getTransaction().registerObject(legalAgreement);
      setNamedEntityAttributes(legalAgreement, props);
      // A missing Filename leaves the agreement's file name unset rather than clearing it.
      if (filename != null) legalAgreement.setLegalAgreementFilename(filename);
    } catch (Exception e) {
      // Only the exception text is logged, without the row's name, and the row yields null.
      log (e.toString ());
      legalAgreement = null;
    }

    return legalAgreement;
  }

  /**
	 * Entry point: sets the loader options from the command line and runs the loader.
	 */
  public static void main(String [] args) {

    LegalAgreementLoaderC loader = new LegalAgreementLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError ("Error loading legal agreements", e);
    }
  }

}
