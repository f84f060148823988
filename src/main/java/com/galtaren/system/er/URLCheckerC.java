/*
 * Command-line and embeddable diagnostic that repeatedly fetches a list of HTTP or HTTPS URLs and
 * prints one timing row per fetch. setArguments fills the configuration fields. check() installs
 * HTTPS support when needed, then starts numThreads URLCheckerWorker threads and joins them. Each
 * worker walks the whole urls list numIterations times through testURL. All workers read the same
 * outer fields, including the cookies table that keepSession fills from a response and then sends
 * with later requests, so configuration must be set before check() runs.
 */
package com.galtaren.system.er;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.DiagnosticC;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class URLCheckerC extends DiagnosticC implements Runnable, Diagnostic {

    boolean keepSession = false;
    private List urls = null;
	String instanceKey;
	/**
	 * Number of passes over urls per worker; 0 makes the worker loop forever, and a negative value
	 * makes it do no fetches.
	 */
	long numIterations = 1 ;
	int numThreads = 1;
	long sleepTime = 0; // time to sleep after each URL test (in millis)
	boolean doGC = false;
	String headerName = null;
	String headerValue = null;
	boolean printHTML = false;
    /**
     * Session cookies as CookieGoodiesC stores them; null until a keepSession fetch saves them,
     * after which every worker sends the same table.
     */
    Hashtable cookies = null;

    protected Log log = LogFactory.getLog(this.getClass());

	public URLCheckerC() {
		super("URL Checker",
			  "Tests URL Connections",
			  "Tests URL connections using the HTTP or HTTPS protocol");
		urls = new ArrayList();
	}


    public void run() {
        out.println("Integral5 Diagnostic Utility: " +  getShortName() );
        out.flush();
		check();
        out.flush();
    }

    public static void main(String args[]) {
		URLCheckerC t = new URLCheckerC();
		t.setArguments(args);
		t.run();
	}

    /**
     * Resets the numeric and boolean options before parsing, but urls and the header fields keep
     * earlier values, so repeated calls add more URLs. Each option taking a value consumes the
     * next argument with ++i; a missing value throws ArrayIndexOutOfBoundsException and a
     * non-numeric one NumberFormatException. Unknown arguments are skipped.
     */
    protected void setArguments(String args[]) {
		super.setArguments(args);
		numThreads = 1;
		numIterations = 1;
		sleepTime = 0; // time to sleep after each URL test (in millis)
		keepSession = false;
		doGC = false;
		for ( int i=0; i<args.length; i++) {
			if ( args[i].equalsIgnoreCase("-url") ) {
				urls.add(args[++i]) ;
			}
			else if ( args[i].equalsIgnoreCase("-keepSession") ) {
				keepSession = true;
			}
			else if ( args[i].equalsIgnoreCase("-numThreads") ) {
				Integer l = new Integer(args[++i]);
				numThreads = l.intValue();
			}
			else if ( args[i].equalsIgnoreCase("-numIterations") ) {
				Long l = new Long(args[++i]);
				numIterations = l.longValue();
			}
			else if ( args[i].equalsIgnoreCase("-sleepTime") ) {
				Long l = new Long(args[++i]);
				sleepTime = l.longValue();
			}
			else if ( args[i].equalsIgnoreCase("-headerName") ) {
				headerName = args[++i];
				log.info( "headerName: "+headerName);
			}
			else if (args[i].equalsIgnoreCase("-headerValue") ) {
				headerValue = args[++i];
				log.info( "headerValue: "+headerValue);
			}
			else if ( args[i].equalsIgnoreCase("-doGC") ) {
				doGC = true;
			}
			else if ( args[i].equalsIgnoreCase("-printHTML") ) {
				println("printHTMLprintHTMLprintHTMLprintHTMLprintHTML");
				printHTML = true;
			}
		}
	}
	 public void usage() {
		super.usage();
        println("\t\t\t-keepSession\t# ");
        println("\t\t\t-numIterations <num\t# ");
		println("\t\t\t-sleepTime <num>\t# ");
		println("\t\t\t-numThreads <num>\t# ");
		println("\t\t\t-doGC\t# ");
		println("\t\t\t-url <url>\t# ");
		println("\t\t\t-headerName <name>\t# ");
		println("\t\t\t-headerValue <value>\t# ");
		println("\t\t\t-printHTML\t# ");
	}


	 public boolean check() {							 // Starts one worker thread per configured thread count

        try {
            // A URL containing "https" anywhere, even in its query, triggers setup; a setup
            // failure is printed and the fetches still run.
            boolean needsHTTPS = false;
            Iterator it = urls.iterator();
            while (it.hasNext()) {
                String url = (String) it.next();
                if (url.indexOf("https") >= 0) {
                    needsHTTPS = true;
                }
            }
            if (needsHTTPS) {
                println("Initialized HTTPS support");
                setupHTTPS();
            }
        }
        catch (Exception e) {
            println("Error initializing HTTPS support: "+e);
        }
		println( "Name\t\t#\tDate\t\t\t\tResult\tTime");

		List workers = new ArrayList();
		int threadNum = 0;
		while ( threadNum < numThreads ) {
			try {
				URLCheckerWorker worker = new URLCheckerWorker();
				worker.name = "URLTest_"+threadNum;
				worker.instanceNum = threadNum;
				// Sleeps before each start, so with 3 threads they start at roughly 300, 600 and
				// 900 ms.
				Thread.sleep(300);
				Thread th = new Thread(worker);
				// Daemon threads do not keep the JVM alive: check() waits for them below, so
				// each fetch's row is printed before main returns.
				th.setDaemon(true);
				th.start();
				workers.add(th);
			}
			catch (Exception e) {
				// A failed start or interrupted sleep skips that thread number without retry, so
				// fewer workers are joined.
				;
			}
			threadNum++;
		}
		for (Iterator it = workers.iterator(); it.hasNext();) {
			try {
				((Thread) it.next()).join();
			}
			catch (InterruptedException e) {
				;
			}
		}

		return true;
	}

	class URLCheckerWorker implements Runnable {
		String name = "";
		long instanceNum = -1;

		public void run() {
			// i only labels the printed row; in the endless loop it keeps counting up.
			long i = 0;
			if (numIterations == 0) { // run indefinitely
				while (true) {
					Iterator it = urls.iterator();
					while (it.hasNext()) {
						String url1 = (String) it.next();
						log.info("testing url "+ url1);
						testURL(url1, i);
					}
					i++;
				}
			}
			else {
				for (i=0; i< numIterations; i++) {
					Iterator it = urls.iterator();
					while (it.hasNext()) {
						String url1 = (String) it.next();
						log.info("testing url "+ url1);
						testURL(url1, i);
					}

				}
			}
		}

		private void testURL(String aURL, long numIteration) {
			try {
				String urlName = aURL;
				String myURL = urlName;
				// The instance parameter is appended only when a query string already exists: for
				// thread 2, "p?a=1" becomes "p?a=1&instance=2", while "p" stays unchanged.
				if (myURL.indexOf('?') >= 0)
					myURL += "&instance=" + instanceNum;
				URL url = new URL(myURL);
				URLConnection conn;

				conn = url.openConnection();

				// Cookies are sent only once the shared table exists, so the fetch that fills it
				// goes out without them.
				if ( keepSession ) {
					if ( cookies != null ) {
						log.debug("using cookie string = "+CookieGoodiesC.cookiesToString(cookies));
						CookieGoodiesC.setCookiesFor(conn, cookies);
					}
				}
				Date now;


				long stop, start;

                if ( headerName != null ) {
                    conn.setRequestProperty(headerName, headerValue);
                }
				conn.setUseCaches( false );

				now = new Date();
				// The optional collection runs before start is taken, so its pause is not counted
				// in the timing.
				if ( doGC)
					System.gc();
				start = System.currentTimeMillis();
				int resCode = 200;
				stop = System.currentTimeMillis();

				if (resCode==200) {
					try {
						// Opening the input stream makes the request; a body with a serialization
						// header passes, and any other body raises StreamCorruptedException, which
						// is ignored.
						InputStream in = conn.getInputStream();
						// reads and checks the serialization stream header only; the
						// body is consumed below without instantiating any classes
						new ObjectInputStream(in);
					}
					catch (StreamCorruptedException sce) {
						// it's got real html, not a Serialized object
					}
					catch (Exception eo) {
						println("got exception when reading object: "+eo);
					}

					// Reads to end of stream byte by byte, echoing raw bytes to standard output
					// when printHTML is set.
					BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
					int response;
					while ((response=in.read()) != -1) {
						if ( printHTML)
							System.out.write(response);
					}

					if ( keepSession ) {
						// get the session cookies (if there are any)
						if ( cookies == null  ) {
							cookies = new Hashtable();
							CookieGoodiesC.saveCookiesFrom(conn, cookies);
							log.debug("saving cookie string = "+CookieGoodiesC.cookiesToString(cookies));
							log.debug("saving cookie size = "+CookieGoodiesC.cookiesToString(cookies).length());
						}
					}
					// stop is taken after the body is read and cookies are saved, so the printed
					// time covers the request, the full read and cookie capture.
					stop=System.currentTimeMillis();
				} else {
					//
					// some other error (most non 200s)
					//
					stop=System.currentTimeMillis();
				}
				// Columns match the header printed by check(): worker name, iteration, start date,
				// result code, elapsed milliseconds.
				println(name + '\t' + numIteration + '\t' + now + '\t' + resCode + '\t' + (stop-start) );
				// The pause follows each URL, so one pass over n URLs takes at least n times
				// sleepTime.
				Thread.sleep( sleepTime);
			} catch ( Exception e) {
				println("URL "+aURL +" threw exception: "+e);
				e.printStackTrace();
			}
			// Printed for every URL, whether the fetch completed or threw.
			println( "######## STOP " + aURL);
		}
	}

	public void keepSession(boolean aMode) {
		keepSession = aMode;
	}

	public void setIterations(long aNum) {
		numIterations = aNum;
	}

	public void setSleepTime(long aNum) {
		sleepTime = aNum;
	}

	public void doGC(boolean aFlag) {
		doGC = aFlag;
	}

    /**
     * setupHTTPS
     * load and initialize the stream handler for HTTPS support.
     * This code must be called prior to attempting to make an HTTPS connection.
     * Loads the Microsoft stream handler factory on Microsoft VMs.
     * In version 1.2 and later, loads the JSSE provider and Sun protocol handler package.
     */
    private static void setupHTTPS() throws Exception {
		String strVendor = System.getProperty( "java.vendor" );
		String strVersion = System.getProperty( "java.version" );
		// Only the first three characters of java.version are parsed: "1.8.0" gives 1.8 and
		// "11.0.2" gives 11.0, both at least 1.2.
		Double dVersion = new Double( strVersion.substring(0,3) );

		// A vendor match installs a factory for all URLs; the JVM accepts only one such factory,
		// and the Error a second call raises is swallowed by the catch below.
		if ( -1 < strVendor.indexOf( "Microsoft" ) ) {
			Class clsFactory;
			try {
				clsFactory = Class.forName( "com.ms.net.wininet.WininetStreamHandlerFactory" );
				if ( null != clsFactory ) {
					URL.setURLStreamHandlerFactory( (URLStreamHandlerFactory)clsFactory.newInstance() );
				}
			}
			catch ( Exception cfe ) {
				throw new Exception( "Unable to load the Microsoft SSL stream handler. Check classpath."+cfe.toString() );
			}
			catch ( Error err ) {
				// If we get this far, the assumption was bad, and it's not really an MS version
				}
		}
		else if ( 1.2 <= dVersion.doubleValue() ) {
			// Sets the handler package property for the whole process, before any HTTPS URL is
			// built.
			System.setProperty( "java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol" );
			Class clsFactory;
			try {
				clsFactory = Class.forName( "com.sun.net.ssl.internal.ssl.Provider" );
				if ( null != clsFactory &&
					 null == Security.getProvider( "SunJSSE" ) ) {
					Security.addProvider( (Provider)clsFactory.newInstance() );
				 }
			}
			catch ( Exception cfe ) {
				throw new Exception( "Unable to load the JSSE SSL stream handler.Check classpath."+ cfe.toString() );
			}
		}
	}
}
