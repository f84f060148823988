package com.galtaren.system.io;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *  Load CSV Files to Map. It reads the first Row as Column headers and subsequent rows as data.
 *
 */

/**
 *  type: 0  if an error occured in an line at particular column
 *  type: 1  if not enough fields provided 
 *  type: 2  The headers do not match the expected headers.
 *  type: 4  There are more rows data than expected
 */

public class CSVLoaderC {

    protected Log log = LogFactory.getLog(this.getClass());
    protected static Log slog = LogFactory.getLog(CSVExportC.class);

    private boolean verbose = false;

    // the delimiter to use for separating entries
    protected char delimiter = ',';
    protected String encoding = null;

    // the quote constant to use when you wish to pack embedded
    // commas or newlines into a single entry.
    private static char quoteChar = '"';

    // whether a record may span more than one row of data.
    private boolean multiLineRecordSupported = true;

    /**
     * Construct CSVLoader with the default separator.
     */

    public CSVLoaderC() {
        this.delimiter = ',';
    }


    /**
     * Construct CSVLoader with supplied encoding and the default separator.
     * @param enc the encoding you want to use
     */

    public CSVLoaderC(String enc) {
        this.delimiter = ',';
        this.encoding = enc;
    }


    public ArrayList getPropertySheet(String aFileName) throws FileNotFoundException, IOException {
        ArrayList sheet = loadCSVFile(aFileName);

        return getPropertySheet(aFileName, null, sheet);
    }

    public ArrayList getPropertySheet(String aFileName, List<String> headers) throws FileNotFoundException, IOException {
        ArrayList sheet = loadCSVFile(aFileName);

        return getPropertySheet(aFileName, headers, sheet);
    }

    public ArrayList getPropertySheet(String aFileName, List<String> headers, int limitOnNumberOfRecords) throws FileNotFoundException, IOException {
        ArrayList sheet = loadCSVFile(aFileName);

        // A limit of -1 disables the check. The sheet includes the header row, so a limit of N
        // allows N+1 rows; e.g. limit 1000 accepts 1001 rows and rejects 1002. The message text
        // always says 1000 whatever limit is passed.
        if ((sheet != null && limitOnNumberOfRecords != -1) && (limitOnNumberOfRecords + 1 < sheet.size())) {
            log.error("FileLoader.loadFile: The number of records provided in csv is greater than the limit of 1000.");
            CSVLoaderExceptionC csvException = new CSVLoaderExceptionC("Error: Limit on number of records is 1000 and provided is " + sheet.size());
            csvException.setType(4);
            throw csvException;
        }

        return getPropertySheet(aFileName, headers, sheet);


    }


    /**
     * Each header cell in the first row must match, as a regular expression, at least one of the
     * given patterns, or a type 2 exception is thrown. Expected headers absent from the file are
     * not detected.
     */
    private ArrayList getPropertySheet(String aFileName, List<String> headers, ArrayList sheet) throws FileNotFoundException, IOException {
        if (headers != null) {
            String tempHeaders = "";
            ArrayList<String> a = null;
            try {
                // An empty sheet makes get(0) throw, which is reported as a header mismatch (type
                // 2).
                a = (ArrayList<String>) sheet.get(0);
            } catch (Exception e) {                
                CSVLoaderExceptionC csvException = new CSVLoaderExceptionC();
                csvException.setType(2);
                throw csvException;
            }
            for (String i : a) {
                boolean isMatched = false;
                for (String j : headers) {
                    if (i.matches(j)) {
                        isMatched = true;
                        break;
                    }
                }
                if (isMatched == false) {
                    CSVLoaderExceptionC csvException = new CSVLoaderExceptionC();
                    csvException.setType(2);
                    throw csvException;
                }
            }
        }

        // Header checking must finish before conversion so a bad header fails before any row is
        // turned into a map.
        ArrayList propSheet = getPropertySheet(sheet);

        for (int i = 0; i < propSheet.size(); i++) {
            log("#" + i);
            HashMap tbl = (HashMap)propSheet.get(i);

            for (Iterator itr = tbl.keySet().iterator(); itr.hasNext();) {
                String key = (String)itr.next();
                String value = tbl.get(key).toString();
                log('\t' + key + "\t:<" + value + '>');
            }
        }
        return propSheet;
    }

    /**
     * Turns rows into one map per record keyed by the first-row headers. With multi-line records
     * on, a row whose first cell is empty continues the previous record instead of starting a new
     * one.
     */
    public ArrayList getPropertySheet(ArrayList sheet) {
        ArrayList propSheet = new ArrayList();
        HashMap props = null;
        if (sheet.size() > 0) {

            ArrayList header = (ArrayList)sheet.get(0);

            for (int i = 1; i < sheet.size(); i++) {
                ArrayList row = (ArrayList)sheet.get(i);

                String cell0 = (String)row.get(0);
                // A continuation row before any record has started leaves props null, so props.get
                // fails with a NullPointerException rather than a loader exception.
                if (isMultiLineRecordsSupported() &&
                        (cell0 == null || cell0.length() == 0)) {
                    for(int j = 1; j < row.size(); j++) {
                        String key = "";
                        try {
                            key = (String)header.get(j);
                            String cell = (String)row.get(j);
                            if (cell != null && cell.length() > 0) {
                                // A repeated value for a column turns the map entry into a list:
                                // "a" then "b" gives ["a","b"], and further continuation rows
                                // append to that list.
                                Object oldCell = props.get(key);
                                if (oldCell == null) {
                                    props.put(key, cell);
                                } else if (oldCell instanceof String) {
                                    ArrayList cellList = new ArrayList();
                                    cellList.add(oldCell);
                                    cellList.add(cell);
                                    props.put(key, cellList);
                                } else {
                                    ArrayList cellList = (ArrayList)oldCell;
                                    cellList.add(cell);
                                }
                            }
                        } catch(ArrayIndexOutOfBoundsException e) {
                            CSVLoaderExceptionC e1 = new CSVLoaderExceptionC(e);
                            e1.setType(1);
                            e1.setRowNumber(i);

                            log.error("error in line #" + i + ": not enough csv fields ",e);
                            throw e1;
                        }

                    }

                } else {
                    props = new HashMap();

                    // Record cells are trimmed; continuation cells are not, and empty continuation
                    // cells are skipped.
                    int j = 0;
                    while (j < row.size()) {
                        String cell = (String)row.get(j);
                        if (cell != null)
                            cell = cell.trim();
                        try {
                            // A row with more cells than headers fails here with type 0; a shorter
                            // row is accepted and the missing columns are simply absent from the
                            // map.
                            props.put(header.get(j), cell);
                            j++;
                        } catch (IndexOutOfBoundsException e) {
                            CSVLoaderExceptionC e1 = new CSVLoaderExceptionC(e);
                            e1.setType(0);
                            e1.setRowNumber(i);
                            // j has not been incremented for the failing cell, so j - 1 is the
                            // last column that was stored, not the extra one.
                            e1.setColNumber(j - 1);
                            log.error("error in line #" + i + " column " + (j - 1) + ": more csv fields than expected ",e1);
                            throw e1;
                        }
                    }

                    propSheet.add(props);
                }
            }

        }
        return propSheet;
    }

    /**
     * Load CSV file content.
     * 
     * @param aFileName
     * @return List of CSV file rows, each a list of fields.
     * @throws FileNotFoundException
     * @throws IOException
     */
    public ArrayList loadCSVFile(String aFileName) throws FileNotFoundException, IOException {

        // The stream is closed only when loading succeeds; an exception from the parse leaves it
        // open unless the reader close below already happened.
        FileInputStream is = new FileInputStream(aFileName);
        ArrayList result = loadCSVFile(is);
        try {
            if (is != null)
                is.close();
        } catch (Exception fc1) {
        }

        return result;
    }

    /**
     * Every physical line becomes one row, though a quoted field may pull in further lines. An
     * empty input yields an empty sheet, and an empty line yields a row with one empty string.
     */
    public ArrayList loadCSVFile(InputStream aStream)
            throws IOException {

        ArrayList sheet = new ArrayList();
        InputStreamReader isr = null;
        BufferedReader br = null;
        // Without an encoding the platform default charset is used.
        if (getEncoding() != null) {
            log.info("   using encoding " + getEncoding());
            isr = new InputStreamReader(aStream, getEncoding());
            br = new BufferedReader(isr);
        } else {
            isr = new InputStreamReader(aStream);
            br = new BufferedReader(isr);
        }

        String line;

        line = br.readLine();
        while (line != null) {
            log("Parsing CSV line <" + line + '>');
            List <String> sv = parseLine(line, br);
            sheet.add(sv);
            line = br.readLine();
        }
        br.close();
        try {
            if (isr != null)
                isr.close();
        } catch (Exception fc3) {
        }

        return sheet;
    }


    /**
     * Parse a CSV line -- take the line from BufferedReader.
     * INPUT:   "name ""value"" <email>",user2@mail.example, d3
     * OUTPUT:  |name "value" <email>|user2@mail.example| d3|
     * @param nextLine - a CSV line
     * @param reader BufferedReader
     * @return list of the fields of the record
     * @throws IOException
     */

    private List parseLine(String nextLine, BufferedReader reader)
            throws IOException {

        List tokensOnThisLine = new ArrayList();
        StringBuffer sb = new StringBuffer();
        boolean inQuotes = false;
        do {

            if (inQuotes) {
                // continuing a quoted section, re-append newline
                sb.append('\n');
                nextLine = reader.readLine();
                // At end of input inside an open quote the text gathered so far becomes the last
                // field.
                if (nextLine == null) {
                    break;
                }
            }
            for (int i = 0; i < nextLine.length(); i++) {

                char c = nextLine.charAt(i);
                if (c == quoteChar) {

                    // this gets complex... the quote may end a quoted block, or escape another quote.
                    // do a 1-char lookahead:

                    if (inQuotes // we are in quotes, therefore there can be escaped quotes in here.
                                && nextLine.length() > (i + 1) // a next char exists
                                && nextLine.charAt(i + 1) == quoteChar) { // the next char is the same quote, thus it is an escaped quote.

                        sb.append(nextLine.charAt(i + 1));
                        i++;

                    } else {
                        // the start (or ending) delimiter of the quoted field

                        inQuotes = !inQuotes;
                        // the tricky case of an embedded quote in the middle:
                        // a,bc"d"ef,g //"de is quoted but still needes to be appended
                        if (i > 2 // leading quote char

                        &&
                             nextLine.charAt(i - 1) != delimiter //   ,xx"yy" ,
                        &&
                                    nextLine.length() > (i + 1) && nextLine.charAt(i + 1) != delimiter //    ,"xx" ,
                        ) {  
                            
                            sb.append(c);

                        }
                    }
                } else if (c == delimiter && !inQuotes) {

                    tokensOnThisLine.add(sb.toString());
                    sb = new StringBuffer(); // start work on next token
                    
                } else {

                    sb.append(c);
                }

            }

        } while (inQuotes);

        // The text after the last delimiter is always added, so a line with k delimiters gives k+1
        // fields, including a trailing empty field for a line ending in a delimiter.
        tokensOnThisLine.add(sb.toString());

        return tokensOnThisLine;

    }

    protected void log(String msg) {
        if (verbose)
            log.info(msg);
    }

    public static void main(String[] args) {

        try {

            String csvFile = null;
            CSVLoaderC loader = new CSVLoaderC();
            loader.setVerboseMode(false);
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-v")) {
                    loader.setVerboseMode(true);
                } else if (args[i].equalsIgnoreCase("-f")) {
                    // -f must be followed by a file name; a trailing -f throws and is reported
                    // through the catch below.
                    csvFile = args[++i];
                }
            }

            if (csvFile != null) {
                loader.getPropertySheet(csvFile);
            }

        } catch (Exception e) {
            slog.error("Error in csv loader " + e);
        }
    }

    public void setVerboseMode(boolean mode) {
        verbose = mode;
    }

    public void setDelimiter(char aDelimiter) {
        delimiter = aDelimiter;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public void setEncoding(String enc) {
        encoding = enc;
    }

    public String getEncoding() {
        return encoding;
    }

    public boolean isMultiLineRecordsSupported() {
        return multiLineRecordSupported;
    }

    public void setMultiLineRecordsSupported(boolean multiLineSupport) {
        this.multiLineRecordSupported = multiLineSupport;
    }
}
