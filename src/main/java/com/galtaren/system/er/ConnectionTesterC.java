/*
 * Runs a diagnostic that repeatedly downloads a list of URLs and logs the throughput of each
 * download. init loads the URLs from the IdcTestURL resource bundle, reads the interval and builds
 * an instance ID. check then loops forever, calling testURLs with an increasing iteration number,
 * and testURLs calls testURL for each URL. The main method registers HTTPS support before any URL
 * is opened, then runs the diagnostic. The fields set by init are read by every later iteration,
 * so init must run before testURLs.
 */
package com.galtaren.system.er;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.DiagnosticC;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.security.Provider;
import java.security.Security;
import java.util.Date;
import java.util.Enumeration;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Tests the connection performance through a URL.
 */
public class ConnectionTesterC extends DiagnosticC implements Runnable,
        Diagnostic {

    /**
     * Set true at the end of init.
     */
    private volatile boolean polling = false;

    private String instanceID = null;

    private Vector pollingURLs = null;

    private int pollingInterval = -1;

    private int pollingCount = 0;

    /**
     * Makes testURL record the connection class name from the first connection it opens.
     */
    boolean doOnce = true;

    private String urlConnectionClass = "";

    /** Logger for this class */
    protected static Log slog = LogFactory.getLog(ConnectionTesterC.class);

    /**
     * Constructor for the object.
     */
    public ConnectionTesterC() {
        super("ConnectionTester",
                "Tests URL Connections",
                "Tests URL connections using the HTTP or HTTPS protocol");
    }

    /**
     * Runs the poller; never returns.
     */
    public boolean check() {
        // Reloads the URL list and settings on every call, so changes to the bundle take effect
        // the next time check runs.
        init();
        long n = 0;
        while (true) {
            n++;
            try {
                testURLs(n);
                // The interval is used as milliseconds, so the default of 10 polls almost
                // continuously.
                Thread.sleep(this.pollingInterval);
            } catch (Exception e) {
                this.println(e);
                try {
                    // Sleeping after a failure keeps the same pace as a successful pass, rather
                    // than retrying at once.
                    Thread.sleep(this.pollingInterval);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * main function
     * 
     * @param args
     *            the command arguments
     */
    public static void main(String[] args) {
        try {
            // Runs before any URL is created, so the protocol handlers and provider are in place
            // for the first connection.
            setupHTTPS();
        } catch (Exception e) {
            slog.error(" error setting up http factories: " + e);
        }
        ConnectionTesterC tst = new ConnectionTesterC();
        tst.setArguments(args);
        tst.run();
    }

    private void testURL(long n, String tstURL) throws Exception {
        long startTime = System.currentTimeMillis();
        try {
            URL url = new URL(tstURL);
            // The digits printed between steps show how far a test got before an exception or a
            // stall.
            print("0");
            URLConnection connection = url.openConnection();
            if (this.doOnce) {
                this.urlConnectionClass = connection.getClass().getName();
                this.doOnce = false;
            }
            print("1");
            connection.connect();
            print("2");
            InputStream in = connection.getInputStream();
            print("3");
            int totalBytes = 0;
            // Reads one byte at a time and keeps only the count.
            while (in.read() != -1)
                totalBytes++;
            print("4");
            in.close();
            print("5");
            connection = null;
            in = null;
            url = null;
            print("6");
            long timeConsumed = System.currentTimeMillis() - startTime;
            // Converts to KB/sec scaled by 1000, then truncates to three decimals. For example,
            // 2048 bytes in 500 ms gives 2048*1000/500/1024*1000 = 4000, so irate is 4000 and
            // frate is 4.0.
            double rate = ((float) totalBytes * (float) 1000) / timeConsumed / (float) 1024
                    * (float) 1000;
            int irate = (int) rate;
            float frate = (float) irate / (float) 1000;
            print(" " + frate + "KB/sec");
            print(", " + totalBytes + "bytes");
            print(" in " + timeConsumed + "msec");
            print("\n");
        } catch (Exception e) {
            this.println(e);
        }
    }

    private void testURLs(long n) throws Exception {
        System.currentTimeMillis();
        Date now = new Date();
        for (int i = 0; i < this.pollingURLs.size(); i++) {
            print(now + "\t #" + n + '\t' + pollingURLs.elementAt(i) + "  ");
            String tstURL = (String) this.pollingURLs.elementAt(i);
            // atriax URLs get a query unique to this instance and iteration
            if (tstURL.indexOf("atriax") >= 0) {
                tstURL += "?instance=" + this.instanceID + "&iteration=" + n;
            }
            testURL(n, tstURL);
        }
        // The connection class was recorded during the first pass, so it is printed once, after
        // the first iteration's URLs.
        if (n == 1) {
            this.println("JAVA URL CLASS\t" + this.urlConnectionClass);
        }
    }

    /**
     * Starts the monitoring in a daemon thread.
     * 
     * @param pollingUrl
     *            not used.
     * @param pollingInterval
     *            not used.
     */
    public void startTesting(String pollingUrl, int pollingInterval) {
        Thread th = new Thread(this);
        // A daemon thread does not keep the JVM alive once the other threads end.
        th.setDaemon(true);
        th.start();
    }

    /**
     * Initializes the testing.
     */
    public void init() {
        // URLs are added in whatever order the bundle's key enumeration yields.
        this.pollingURLs = new Vector(20);

        // reads the URLs to test
        try {
            ResourceBundle rb = PropertyResourceBundle
                    .getBundle("IdcTestURL");
            Enumeration keys = rb.getKeys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                this.pollingURLs.addElement(rb.getString(key));
                println("\ttesting URL " + rb.getString(key));
            }
        } catch (Exception e) {
            this.println("Error reading URLs from properties file <url>:" + e);
        }

        // A value already set before init takes priority over the POLLING.INTERVAL system
        // property. A non-numeric property makes the Integer constructor throw out of init.
        if (this.pollingInterval == -1
                && System.getProperty("POLLING.INTERVAL") != null) {
            this.pollingInterval = new Integer(System
                    .getProperty("POLLING.INTERVAL")).intValue();
        }
        if (this.pollingInterval == -1)
            this.pollingInterval = 10;
        pollingCount = 0;
        // The user name plus the current time in milliseconds gives each run its own ID, which is
        // used in the query that testURLs appends.
        this.instanceID = System.getProperty("user.name") + '-'
                + System.currentTimeMillis();
        println("\tinstance ID = " + this.instanceID);
        println("\tinterval = " + this.pollingInterval);
        this.polling = true;
    }

    protected void println(Object info) {
        Date now = new Date();
        // Exceptions are logged at error level with their stack trace. Any other value is logged
        // at info level, with the current date in front.
        if (info instanceof Exception) {
            log.error(now + "\tException: " + info + '\n', (Exception) info);
        } else {
            log.info(now + "\t" + info);
        }
    }

    private static void setupHTTPS() throws Exception {
        String strVendor = System.getProperty("java.vendor");
        String strVersion = System.getProperty("java.version");
        // The first three characters give the major version. For example, "1.8.0" gives 1.8, which
        // takes the JSSE branch. A version string shorter than three characters makes substring
        // throw, and main logs that.
        Double dVersion = new Double(strVersion.substring(0, 3));

        // Microsoft
        if (-1 < strVendor.indexOf("Microsoft")) {
            try {
                Class clsFactory = Class
                        .forName("com.ms.net.wininet.WininetStreamHandlerFactory");
                if (null != clsFactory)
                    URL
                            .setURLStreamHandlerFactory((URLStreamHandlerFactory) clsFactory
                                    .newInstance());
                slog.info("successfully setup MS HTTPS");
            } catch (Exception cfe) {
                throw new Exception(
                        "Unable to load the Microsoft SSL stream handler. Check classpath."
                                + cfe.toString());
            } catch (Error err) {
                // errors are ignored
            }
        } else if (1.2 <= dVersion.doubleValue()) {
            // The handler package property is set before the provider is loaded, and a SunJSSE
            // provider already present is not added again.
            System.setProperty("java.protocol.handler.pkgs",
                    "com.sun.net.ssl.internal.www.protocol");
            try {
                Class clsFactory = Class
                        .forName("com.sun.net.ssl.internal.ssl.Provider");
                if (null != clsFactory) {
                    if (null == Security.getProvider("SunJSSE"))
                        Security.addProvider((Provider) clsFactory
                                .newInstance());
                }
            } catch (Exception cfe) {
                throw new Exception(
                        "Unable to load the JSSE SSL stream handler."
                                + "Check classpath." + cfe.toString());
            }
        }
    }
}
