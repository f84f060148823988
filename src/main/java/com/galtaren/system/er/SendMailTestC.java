/*
 * Sends a chosen number of test emails to one recipient and logs the time each takes, plus the
 * total and average time. The recipient comes from -to and the count from -num; both are parsed in
 * setArguments before run calls check. testSendMail looks up the default SMTP host, which it only
 * reports, then sends the emails one after another.
 */
package com.galtaren.system.er;

import com.galtaren.system.mail.MailFactory;
import com.galtaren.system.mail.SendEmailC;
import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.DiagnosticC;

public class SendMailTestC
        extends DiagnosticC
        implements Runnable, Diagnostic {

    /**
     * Stays 1 unless -num gives a number that parses.
     */
    int iterations = 1;

    String recipient = null;

    /** Default constructors. */
    public SendMailTestC() {
        super(
                "SendMailTest",
                "Sends a test email",
                "Sends a test email to the specified recipient");
    }

    public boolean check() {
        testSendMail();
        return true;
    }

    public static void main(String[] args) {
        SendMailTestC t = new SendMailTestC();
        t.setArguments(args);
        t.run();
    }

    protected void setArguments(String[] args) {
        super.setArguments(args);
        // Each flag consumes the next argument. If -to is the last argument, args[i] throws
        // ArrayIndexOutOfBoundsException out of setArguments. The same case for -num is caught and
        // ignored.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-to")) {
                i++;
                setRecipient(args[i]);
            } else if (args[i].equalsIgnoreCase("-num")) {
                i++;
                // A value that does not parse leaves iterations unchanged.
                try {
                    Integer num = new Integer(args[i]);
                    setIterations(num.intValue());
                } catch (Exception e) {
                }
            }
        }
    }

    public void usage() {
        super.usage();
        println("\t\t\t-to <recipient>\t# the email address of the recepient");
    }

    public void setIterations(int aNum) {
        iterations = aNum;
    }

    public void setRecipient(String name) {
        this.recipient = name;
    }

    public String getRecipient() {
        return this.recipient;
    }

    public boolean testSendMail() {
        // Without -to nothing is sent, and the result is false.
        if (recipient == null) {
            this.println("No recipient set");
            return false;
        }

        try {
            // The host is only printed. The sending itself goes through SendEmailC.
            String smtpHost = MailFactory.getMailMBean().getDefaultSMTPHost();
            this.println("Start sending " + iterations + " emails to " + recipient
                    + " via mail SNMP host " + smtpHost);
            long start = System.currentTimeMillis();
            // Emails go out one at a time, so the total time is the sum of the individual sends.
            for (int i = 0; i < iterations; i++) {
                long start1 = System.currentTimeMillis();
                this.println("\tstart   sending mail #" + i);
                SendEmailC.sendEmail(recipient,
                        "Test SendMail",
                        "Testing SendMail");
                long end1 = System.currentTimeMillis();
                this.println("\tfinished sending mail #" + i
                        + " took " + (end1 - start1) + " msec");
            }
            long end = System.currentTimeMillis();
            this.println("Successfully send " + iterations + " emails to " + recipient
                    + " via mail SNMP host " + smtpHost);
            this.println(" Total time: " + (end - start) + " msec");
            // Integer division: 2500 msec for 3 emails prints 833. With iterations at 0, this line
            // throws ArithmeticException, which the catch below reports as a send error.
            this.println(" Time/email: " + ((end - start) / iterations) + " msec");
            return true;
        } catch (Exception e) {
            // A failure in the host lookup or in any send ends the loop; emails already sent are
            // not counted in the message.
            this.println("Error sending email to " + recipient);
            this.println("Exception received: " + e);
            return false;
        }
    }
}
