/*
 * Prints a title line and then each key and value of the Version resource bundle as "key: value"
 * lines, either to standard output from main or to a caller's stream from runFromHttpServlet. A
 * missing bundle or other failure is printed, with its stack trace, to the same writer.
 */
package com.galtaren.system.er;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class VersionC implements Runnable {

	private void setOut(PrintWriter outParam) {
		out = outParam;
		}
	private boolean isUsingHtml() {
		return usingHtml;
		}
	private void setUsingHtml(boolean b) {
		usingHtml = b;
		}
	private void printProperties() {
		try{
			ResourceBundle properties = PropertyResourceBundle.getBundle("Version");
			Enumeration keys = properties.getKeys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String value = (String) properties.getObject(key);
				out.print(key + ": ");
				out.println(value);
				}
			}
		catch(Exception e) {
			out.println(e);
			e.printStackTrace(out);
			}
		}

	public void run() {
		out.println("Integral5 Diagnostics: Version Information");
		printProperties();
		}

	public static void main(String[] args) {
		VersionC t = new VersionC();
		t.setUsingHtml(false);
		t.setOut(new PrintWriter(System.out));
		t.run();
		// PrintWriter buffers its output and nothing here closes it, so the flush is what makes
		// the text appear.
		t.out.flush();
		}
	public static void runFromHttpServlet(OutputStream out) {
		VersionC t = new VersionC();
		t.setUsingHtml(true);
		t.setOut(new PrintWriter(out));
		t.run();
		t.out.flush();
		}
	private PrintWriter out = null;
	boolean usingHtml = false;
	}
