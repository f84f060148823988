/*
 * Command-line driver that compares a control XML file with a test XML file using XMLUnit. main
 * fills the instance fields through setArguments. testCompareFiles then opens both files and runs
 * a DetailedDiff with CompareStructureDifferenceListerner installed, then writes the report to the
 * output file. The static verbose flag set here is read by that listener, so it applies to every
 * comparison in the JVM. Reports accumulate in one builder, so repeated calls on the same instance
 * append to the same text.
 */
package com.galtaren.test.test.xmlunit;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.custommonkey.xmlunit.DetailedDiff;
import org.custommonkey.xmlunit.Diff;
import org.custommonkey.xmlunit.DifferenceListener;
import org.custommonkey.xmlunit.XMLTestCase;

/**
 * This class provides APIs to compare two XML files using XMLUnit and 
 * override its default behavior of character comparison.
 */

public class XmlDiffC extends XMLTestCase  {
	
	/**
	 * Mode codes held in comparisonType. The default is structure only, and the -comparedata flag
	 * selects the other code.
	 */
	private int COMPARE_STRUCTURE_ONLY = 0;
	private int COMPARE_STRUCTURE_AND_DATA = 1;
	
	private String controlFile;
	private String testFile;
	private int comparisonType = COMPARE_STRUCTURE_ONLY;
	private String outfileName = "xmlunit.out";
	/**
	 * Static so the listener classes can read it without a reference to this object.
	 */
	protected static boolean verbose = false;
	/**
	 * Each compareFiles call appends to this builder and returns this same builder object.
	 */
	protected StringBuilder output = new StringBuilder();

	public XmlDiffC() {
		
	}
	
	public void testCompareFiles() throws Exception {
		
		try {
			// If a file flag was missing, new File(null) throws NullPointerException. The
			// exception is caught and printed here, no output file is written, and main then
			// prints the usage text.
			StringBuilder result = compareFiles(new File(controlFile), new File(testFile));
			writeOutput(result.toString());
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}
	
	/*
	 * Compares the specified files.
	 */
	public StringBuilder compareFiles(File controlFile, File testFile) throws Exception {
		
		InputStream controlXmlStream = new BufferedInputStream(new FileInputStream(controlFile));
		// InputStreamReader without a charset decodes bytes with the platform default charset.
		InputStreamReader controlXmlReader = new InputStreamReader(controlXmlStream);

		InputStream testXmlStream = new BufferedInputStream(new FileInputStream(testFile));
		InputStreamReader testXmlReader = new InputStreamReader(testXmlStream);	

		return compareFiles(controlXmlReader, testXmlReader);
		
	}
	
	/*
	 * Compares the specified input readers.
	 */
	public StringBuilder compareFiles(InputStreamReader controlXmlReader, InputStreamReader testXmlReader) 
		throws Exception {

			DifferenceListener myListener = new CompareStructureDifferenceListerner();

		    // Diff parses both readers, and DetailedDiff collects every difference instead of
		    // stopping at the first.
		    DetailedDiff myDiff = new DetailedDiff(new Diff(controlXmlReader, testXmlReader));
		    // The listener must be installed before getAllDifferences, which runs the comparison
		    // and consults the listener for each difference found.
		    myDiff.overrideDifferenceListener(myListener);
		    // Differences the listener reports as identical are not added to this list, so the
		    // count below covers only accepted ones.
		    List allDifferences = myDiff.getAllDifferences();
		    // print all differences represented as strings ;
		    output.append("\n\n\n\nXmlDiffC: " + allDifferences.size() + " differences were detected. Review " + outfileName + " for more details.\n\n");
		    output.append(myDiff.toString());

	        output.append("\n\n[Finished] structure comparison completed.....\n");

		    if(comparisonType == COMPARE_STRUCTURE_AND_DATA) {
		    }

		    return output;
	}

	//-------------------------------------------------------------------------------------------------------
	// Main
	
	public static void main(String args[]) {
		
		try {
			XmlDiffC diff = new XmlDiffC();
			diff.setArguments(args);
			diff.testCompareFiles();
			
			// Usage is printed after the comparison attempt, only when either required file flag
			// was absent.
			if(diff.controlFile == null || diff.testFile == null) {
				XmlDiffC.printUsage();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	protected void writeOutput(String output) {
		
		try {
			// FileWriter replaces any existing file of that name. A relative outfileName resolves
			// against the working directory.
			BufferedWriter outputFile = new BufferedWriter(new FileWriter(outfileName));
			outputFile.write(output);
			outputFile.close();
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}
	
	protected void setArguments(String[] args) {
		
		for (int i=0; i < args.length; i++) {
			// Flags match case-insensitively, and unknown arguments are skipped. The value flags
			// advance i past their argument, so a value such as a file named "-v" is never read as
			// a flag.
			if (args[i].equalsIgnoreCase("-controlfile")) { 
				controlFile = args[++i];
			} else if (args[i].equalsIgnoreCase("-testfile")) { 
				testFile = args[++i];
			} else if (args[i].equalsIgnoreCase("-verbose") || args[i].equalsIgnoreCase("-v")) { 
				verbose = true;
			} else if (args[i].equalsIgnoreCase("-comparedata")) { 
				comparisonType = COMPARE_STRUCTURE_AND_DATA;
			} else if (args[i].equalsIgnoreCase("-outfile")) { 
				outfileName = args[++i];
			}
		}
	}
	
	protected static void printUsage () {

		StringBuilder buf = new StringBuilder();
		buf.append("usage: java com.galtaren.test.test.xmlunit.XmlDiffC -controlfile <reference_file> "); 
		buf.append("-testfile <test_file> ");
		buf.append("-outfile <file_name> ");
	    buf.append("-comparedata -verbose\n");
		buf.append("\t-comparedata if specified will compare the structure as welll as the data in the XML files.\n");
		buf.append("\t-verbose if specified displays additional data (including ignored differences).\n");

		System.out.println(buf.toString());
		
	}
	
}
