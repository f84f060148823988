package com.galtaren.audit;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.DailyRollingFileWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtils;

/**
* @description 	Basic File Writer implementation, based on java.io library,
*		that can write data based on CSV (Comma Separated Values) format
**/
public class CSVFileWriterC extends DailyRollingFileWriter { 
    /** fileName variable */
    private String fileName = null;
    
    /** bufWriter variable */
    private BufferedWriter bufWriter = null;
    
    /** metaData variable */
    private String[] metaData = null;
    
    /** delimiter variable */
    private String delimiter = null;
    
    /** manager variable */
    private AuditFileLockManagerC manager = AuditFileLockManagerC.getInstance();
    
    /** log variable */
    protected static Log log = LogFactory.getLog(CSVFileWriterC.class);

    /** CSVFileWriterC constructor */
    public CSVFileWriterC(String fName, String[] fileMetaData, String delimiter) {
	// Opens the underlying file at construction so the first write normally needs no lazy open;
	// the writer is replaced later when the file rolls over or after cleanup().
	super(fName);
	
	fileName = fName;
	metaData = fileMetaData;
	this.delimiter = delimiter;	
	bufWriter = new BufferedWriter(getFileWriter());	
    }
    
    /** write method */
    public void write(Object obj) {
	// Field values are collected before the file lock is taken, so bean property lookups do not
	// extend the time the lock is held.
	String data = getFieldValues(obj);
		
	try {
	    // Writers that share this file name go through the lock manager, so lines from concurrent
	    // writers are not interleaved. The matching release is in the finally block.
	    manager.acquire(fileName);
	    
	    // A day change (rollover) or an earlier cleanup() leaves the current writer unusable, so a
	    // fresh one is wrapped around the file writer the base class returns now.
	    if(isRollOver() || bufWriter == null)
		bufWriter = new BufferedWriter(getFileWriter());	    
	    bufWriter.write(data);
	    bufWriter.newLine();
	    // Flushing after every record keeps each line on disk even if the process stops before
	    // cleanup().
	    bufWriter.flush();
	} 
	catch(IOException e) {
	    // A failed write is logged and dropped, so callers never see the IOException.
	    log.error("CSVFileWriter: failed to write to file " + fileName, e);
	}
	finally {
	    // Release happens even after a failed write, so one bad record does not keep other writers
	    // locked out of the file.
	    manager.release(fileName);
	}
    }
    
    /** getFieldValues method */
    private String getFieldValues(Object obj) {
	// Builds one record: each configured property in metaData order, each followed by the
	// delimiter, with the trailing delimiter trimmed at the end.
	StringBuilder objectData = new StringBuilder(50);
	
	for(int i = 0; i < metaData.length; i++) {
	    Object o = null;
	    
	    try {
		// A property that is missing or cannot be read leaves o null, which produces an empty
		// field. The record keeps its column count.
		o = PropertyUtils.getProperty(obj, metaData[i]);
	    }
	    catch(Exception e) {
		if(log.isDebugEnabled())
		    log.debug("CSVFileWriter: error when retrieving data - " + e.toString());		
	    }
	    
	    if(o != null) {
		String s = o.toString();
		
		// filter the delimiters out of the individual string fields
		if(s.indexOf(delimiter) > -1) {
		    // StringTokenizer treats each character of the delimiter as a separator and drops
		    // empty tokens. For delimiter "," the value "a,,b" becomes "a b".
		    StringBuilder buffer = new StringBuilder(40);							
		    StringTokenizer tokenizer = new StringTokenizer(s, delimiter);
		    
		    while(tokenizer.hasMoreTokens()) {
			buffer.append(tokenizer.nextToken());
			buffer.append(' ');
		    }
		    
		    // Trims the space added after the last token. If the value was made only of delimiter
		    // characters, the buffer stays empty and nothing is trimmed.
		    if(buffer.length() > 0)
			buffer.deleteCharAt(buffer.length()-1); // added one extra
			    	
		    objectData.append(buffer);
		}
		else 
		    objectData.append(s);
	    }	
			
	    // The delimiter is appended even after an empty field, so three properties always give two
	    // separators once the last one is trimmed.
	    objectData.append(delimiter);	    
	}
	
	// delete the last delimiter (comma) as it's unnecessary
	if(objectData.length() > 0 && delimiter != null) {
	    // Removes exactly one trailing delimiter. With delimiter "," and fields "x" and "y" the
	    // builder holds "x,y," (length 4), and deleting from index 3 leaves "x,y".
	    int lastDelimiterIndex = objectData.length() - delimiter.length();
	    objectData.delete(lastDelimiterIndex, objectData.length());
	}
	
	return objectData.toString();
    }
    
    /** cleanup method */
    public void cleanup() {
	// After close, the writer is set to null so the next write() opens a new one rather than
	// writing to a closed stream.
	try {
	    bufWriter.close();
	    bufWriter = null;
	} 
	catch(IOException e) {
	    log.error("CSVFileWriter: error during cleanup", e);
	}
    }
}
