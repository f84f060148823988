package com.galtaren.system.io;

/**
 * Thrown when a CSV file cannot be read into records. The type tells what went wrong:
 * <ul>
 * <li>0 - a row has more fields than the header</li>
 * <li>1 - a continuation row has too few fields</li>
 * <li>2 - the header does not match the expected columns, or the file is empty</li>
 * <li>3 - duplicate keys</li>
 * <li>4 - more records than the limit</li>
 * <li>5 - no record was loaded</li>
 * </ul>
 * The row and column numbers locate the error in the file where they are known. It is unchecked,
 * so that it passes through the loaders' IOException paths to their callers.
 */
public class CSVLoaderExceptionC extends RuntimeException {
	/**
	 * Never set by any constructor, so an exception whose type was not set reports type 0.
	 */
	private int type;
	private int rowNumber;
	private int colNumber;

	public CSVLoaderExceptionC() {
		super();
	}

	public CSVLoaderExceptionC(String message) {
		super(message);
	}

	public CSVLoaderExceptionC(Exception cause) {
		super(cause);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public void setColNumber(int colNumber) {
		this.colNumber = colNumber;
	}

	/**
	 * The location is added only when rowNumber is above 0, so row 0 means unknown. With type 3,
	 * row 12, column 2 and message "id", this gives "CSV error type 3 at row 12 column 2: id".
	 */
	public String getMessage() {
		String message = super.getMessage();
		return "CSV error type " + type + (rowNumber > 0 ? " at row " + rowNumber + " column " + colNumber : "")
				+ (message != null ? ": " + message : "");
	}
}
