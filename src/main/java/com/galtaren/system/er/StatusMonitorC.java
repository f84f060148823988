package com.galtaren.system.er;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Takes time, machine name and username and password in the constructor and
 * performs checks every given interval.
 * 
 */
public class StatusMonitorC implements Runnable {

    private String username = "";

    private String password = "";

    private String emailAddress = "";

    private String cfoMachineName = "";

    private String senderAddress = "";

    private String senderPassword = "";

    private String timeInterval = "";

    /**
     * Creates an instance.
     * 
     * @param args
     *            machine name, user name, password, email address to warn,
     *            sender address, sender password and the interval in
     *            milliseconds between each check
     */
    public StatusMonitorC(String[] args) {
        // args must hold at least seven entries, or this throws ArrayIndexOutOfBoundsException.
        // main checks the length first, and extra entries are ignored.
        setCFOMachineName(args[0]);
        setUsername(args[1]);
        setPassword(args[2]);
        setEmailAddress(args[3]);
        setSenderAddress(args[4]);
        setSenderPassword(args[5]);
        setTimeInterval(args[6]);
    }

    public void init() {

    }

    /**
     * Set the time interval used in the monitoring
     * 
     * @param anInterval
     */
    private void setTimeInterval(String anInterval) {
        this.timeInterval = anInterval;
    }

    /**
     * Set sender email address
     * 
     * @param anAddress
     */
    private void setSenderAddress(String anAddress) {
        this.senderAddress = anAddress;
    }

    /**
     * Set sender email password
     * 
     * @param aPassword
     */
    private void setSenderPassword(String aPassword) {
        this.senderPassword = aPassword;
    }

    /**
     * Set the user name used in the monitoring
     * 
     * @param aUsername
     */
    private void setUsername(String aUsername) {
        this.username = aUsername;
    }

    /**
     * Set the password used in the monitoring
     * 
     * @param aPassword
     */
    private void setPassword(String aPassword) {
        this.password = aPassword;
    }

    /**
     * Set the email address that should receive the message when something
     * wrong happens
     * 
     * @param anEmailAddress
     */
    private void setEmailAddress(String anEmailAddress) {
        this.emailAddress = anEmailAddress;
    }

    /**
     * Set the name of the machine being checked
     * 
     * @param aMachineName
     */
    private void setCFOMachineName(String aMachineName) {
        this.cfoMachineName = aMachineName;
    }

    /**
     * Get the time interval used in the monitoring
     * 
     * @return an interval
     */
    private String getTimeInterval() {
        return this.timeInterval;
    }

    /**
     * Get the sender email address
     */
    private String getSenderAddress() {
        return this.senderAddress;
    }

    /**
     * Get the sender email password
     */
    private String getSenderPassword() {
        return this.senderPassword;
    }

    /**
     * Get the user name
     */
    private String getUsername() {
        return this.username;
    }

    /**
     * Get the password
     */
    private String getPassword() {
        return this.password;
    }

    /**
     * Get the email address that will receive the message
     */
    private String getEmailAddress() {
        return this.emailAddress;
    }

    /**
     * Get the machine name to be checked
     */
    private String getCFOMachineName() {
        return this.cfoMachineName;
    }

    private URL getStatusTestURL() {
        URL statusTestURL = null;
        try {
            String protocol = "http://";
            String path = "/integral/apps/ui/diagnostics/";
            String filename = "StatusTest.jsp";
            String parameterStart = "?";
            String parameterSeparator = "&";
            String urlString = protocol + getCFOMachineName() + path
                    + filename + parameterStart + "userName="
                    + URLEncoder.encode(getUsername(), "UTF-8")
                    + parameterSeparator + "password="
                    + URLEncoder.encode(getPassword(), "UTF-8");
            statusTestURL = new URL(urlString);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        // Returns null when the URL could not be built. getURLConnection then throws, and the
        // check reports the server as not responding.
        return statusTestURL;
    }

    // Opens a connection to the status test URL; an exception is thrown
    // if the end point cannot be reached
    private URLConnection getURLConnection() throws Exception {
        URLConnection connection = getStatusTestURL().openConnection();
        connection.setUseCaches(false);
        connection.connect();

        return connection;
    }

    /**
     * Runs the poller.
     * 
     */
    public void run() {
        // The interval is parsed once. A non-numeric value throws NumberFormatException and a
        // negative one makes sleep throw, and either ends the thread. Interrupts are ignored, so
        // only JVM exit stops the loop.
        long interval = new Long(getTimeInterval()).longValue();
        while (true) {
            checkIFSWebStatus();
            try {
                Thread.sleep(interval);
            } catch (InterruptedException interruptedEx) {
            }
        }
    }

    /**
     * main function pass:<br>
     * <ul>
     * <li>1st argument: CFO machine name</li>
     * <li>2nd argument: username for URL connection</li>
     * <li>3rd argument: password for URL connection</li>
     * <li>4th argument: who receives the message</li>
     * <li>5th argument: sender's address</li>
     * <li>6th argument: sender's password</li>
     * <li>7th argument: time distance between status check (e.g. 1000 means the
     * status is check every second)</li>
     * </ul>
     * as argument
     * 
     * @param args
     *            the command arguments
     */
    public static void main(String[] args) {
        String warning = "Not enough parameters, 7 parameters needed: machine name, username, password and email address, sender address, sender password, time interval between one check and the other";
        String ifsWebStatus = "";
        if (args.length < 7) {
            System.out.println(warning);
        } else {
            // Only run() on the new thread does any work. main returns at once, and the non-daemon
            // thread keeps the process alive.
            StatusMonitorC test = new StatusMonitorC(args);
            Thread thread = new Thread(test);
            // keeps the JVM alive while monitoring
            thread.setDaemon(false);
            thread.start();
        }
    }

    /**
     * Pings the machine being checked
     * 
     * @return true whether the machine is reachable, false otherwise
     */
    private boolean isMachineReachable() {
        boolean canBePinged = false;
        Runtime r = Runtime.getRuntime();
        try {
            // Reachable here means only that the ping command could be started. Its exit status
            // and output are never read. If the executable is missing, every check reports no
            // connection.
            Process helpProcess = r.exec(new String[] {"ping.exe", getCFOMachineName()});
            if (helpProcess != null) {
                canBePinged = true;
            }
        } catch (IOException ioe) {
        }

        return canBePinged;
    }

    /**
     * Perform the IFSWeb status check. If all goes well prints fine message,
     * otherwise warning messages are sent by email.
     */
    private void checkIFSWebStatus() {
        // One timestamp, taken at the start of the check, goes into every message of that check.
        String dateString = new Date().toString();
        if (isMachineReachable()) {
            String baseMessage = "A connection with " + getCFOMachineName()
                    + " could be established";
            try {
                URLConnection connection = getURLConnection();
                InputStream inputStream = connection.getInputStream();
                DataInputStream in = new DataInputStream(
                        new BufferedInputStream(inputStream));
                boolean ifsWebIsAlive;
                try {
                    // Only the first line of the response counts. It means alive only when it
                    // reads "true", ignoring case. An empty body gives null, which reads as false.
                    ifsWebIsAlive = Boolean.valueOf(in.readLine())
                            .booleanValue();
                } finally {
                    in.close();
                }

                if (!ifsWebIsAlive) {
                    String warningMessage = baseMessage
                            + " but IFSWeb is not working properly - "
                            + dateString;
                    System.out.println(warningMessage);
                    sendEmail(warningMessage);
                } else {
                    System.out.println("Last successful test at: " + dateString);
                }

            } catch (Exception ex) {
                String noConnectionWarning = baseMessage
                        + " but IFSWeb is not responding - " + dateString;
                System.out.println(noConnectionWarning);
                sendEmail(noConnectionWarning);
            }
        } else {
            String noConnectionWarning = "A connection with "
                    + getCFOMachineName()
                    + " could not be established - "
                    + dateString;
            System.out.println(noConnectionWarning);
            sendEmail(noConnectionWarning);
        }

    }

    /**
     * Sends email with a warning message.
     * 
     * @param msgText
     */
    public void sendEmail(String msgText) {
        Properties props = new Properties();
        String hostName = "smtp.example";
        props.put("mail.smtp.host", hostName);
        // getDefaultInstance returns the JVM-wide default session. The properties from the first
        // call stay in effect for later calls.
        Session session = Session.getDefaultInstance(props, null);
        // The sender's credentials are registered for the SMTP host named above.
        session.setPasswordAuthentication(new URLName(hostName),
                new PasswordAuthentication(getSenderAddress(),
                        getSenderPassword()));
        try {
            Message msg = new MimeMessage(session);
            InternetAddress from = new InternetAddress(getSenderAddress());
            msg.setFrom(from);
            InternetAddress address[] = { new InternetAddress(
                    getEmailAddress()) };
            msg.setRecipients(Message.RecipientType.TO, address);
            msg.setSubject("IFSWeb Status");
            msg.setContent(msgText, "text/plain");
            // A failed send is printed only. There is no retry, and the next check still runs on
            // schedule.
            Transport.send(msg);
        } catch (MessagingException mex) {
            mex.printStackTrace();
        }

    }

}
