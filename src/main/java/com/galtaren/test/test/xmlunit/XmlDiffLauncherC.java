package com.galtaren.test.test.xmlunit;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Script: XmlDiffLauncherC.
 * This script is used to launch the XmlDiffC application from a GUI window. 
 * 
 * @script XmlDiffLauncherC
 */ 
public class XmlDiffLauncherC  extends JPanel 
                           implements ActionListener {

	private static final String newline = "\n";
    /**
     * Buttons are compared by identity in actionPerformed, since this panel listens to all of
     * them.
     */
    JButton controlFileButton, testFileButton, compareFilesButton, clearButton, saveButton;
    JTextArea log = new JTextArea(20, 50);
    /**
     * One chooser is shared by every button, so each dialog opens in the directory last used.
     */
    JFileChooser fc;
    File controlFile, testFile;
    
    public XmlDiffLauncherC() {
        super(new BorderLayout());

        // Create the log area
        log.setMargin(new Insets(5,5,5,5));
        // Read-only; the log is changed only through append and setText.
        log.setEditable(false);
        JScrollPane logScrollPane = new JScrollPane(log);
        
        //Create a file chooser
        fc = new JFileChooser();

        //Create the control file button.
        controlFileButton  = new JButton("Choose the Control File...");
        controlFileButton.addActionListener(this);

        //Create the test file button.
        testFileButton = new JButton("Choose the Test File...");
        testFileButton.addActionListener(this);
        
        compareFilesButton = new JButton("Compare the XML files...");
        compareFilesButton.addActionListener(this);

        //Create the clear button.
        clearButton = new JButton("Clear the Log.");
        clearButton.addActionListener(this);

        //Create the save button.
        saveButton = new JButton("Save the log...");
        saveButton.addActionListener(this);

        //For layout purposes, put the buttons in a separate panel
        JPanel buttonPanel = new JPanel(); 
        buttonPanel.add(controlFileButton);
        buttonPanel.add(testFileButton);
        buttonPanel.add(compareFilesButton);
        
        JPanel utilPanel = new JPanel(); 
        utilPanel.add(clearButton);
        utilPanel.add(saveButton);
        
        //Add the buttons and the log to this panel.
        add(buttonPanel, BorderLayout.PAGE_START);
        add(utilPanel, BorderLayout.PAGE_END);
        add(logScrollPane, BorderLayout.CENTER);
    }

    /**
     * Runs on the event-dispatch thread, so the comparison and file writes block the window until
     * they finish.
     */
    public void actionPerformed(ActionEvent e) {

        //Handle control file button action.
        if (e.getSource() == controlFileButton) {
            int returnVal = fc.showOpenDialog(XmlDiffLauncherC.this);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                controlFile = fc.getSelectedFile();
                log.append("Opening control file: " + controlFile.getName() + "." + newline);
            } else {
                log.append("Open command cancelled by user." + newline);
            }
            // Moves the caret to the end so the newest line scrolls into view.
            log.setCaretPosition(log.getDocument().getLength());

            //Handle test file button action.
        } else if (e.getSource() == testFileButton) {
            // Opened as a save dialog although the file is only read; the user may pick a file
            // that does not exist yet.
            int returnVal = fc.showSaveDialog(XmlDiffLauncherC.this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                testFile = fc.getSelectedFile();
                log.append("Opening test file: " + testFile.getName() + "." + newline);
            } else {
                log.append("Open command cancelled by user." + newline);
            }
            log.setCaretPosition(log.getDocument().getLength());

        // Handle compare files action
        } else if (e.getSource() == compareFilesButton) {
            // Either file can still be null here; compareFiles then throws, and only a stack trace
            // appears, not a log message.
            log.append("Comparing control file: " + controlFile + " with test file: " + testFile);
            // A fresh XmlDiffC each time, so output from earlier comparisons is not repeated in
            // the log.
            XmlDiffC diffTool = new XmlDiffC();
            try {
                StringBuilder result = diffTool.compareFiles(controlFile, testFile);
                // Output is written to the log only; the outfileName named in the text is not
                // written from here.
                log.append(result.toString());
            } catch(Exception exc) {
            	exc.printStackTrace();
            }
        		
            //Handle clear button action.
        } else if (e.getSource() == clearButton) {
            //Clear the log
            log.setText("");

            //Handle save button action.
        } else if (e.getSource() == saveButton) {
            //Write the log to the chosen file
            int returnVal = fc.showOpenDialog(XmlDiffLauncherC.this);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File saveFile = fc.getSelectedFile();
                try {
                    FileWriter out = new FileWriter(saveFile);
                    out.write(log.getText());
                    out.close();
                }catch ( Exception exc )
                {
                	exc.printStackTrace();
                    log.append("Unable to write to file: " + saveFile.getName() + "." + newline);
                    // Returns early so the success message is skipped when the write fails.
                    return;
                }
                log.append("Saved to: " + saveFile.getName() + "." + newline);
            } else {
                log.append("Save command cancelled by user." + newline);
            }
        }
    }

    /** Returns an ImageIcon, or null if the path was invalid. */
    protected static ImageIcon createImageIcon(String path) {
        URL imgURL = XmlDiffLauncherC.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    private static void createAndShowGUI() {
        //Create and set up the window.
        JFrame frame = new JFrame("XmlDiffLauncherC");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Add content to the window.
        JComponent newContentPane = new XmlDiffLauncherC();
        // The content pane must be opaque, or the frame background shows through.
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Builds the window on the event-dispatch thread, as Swing requires.
                createAndShowGUI();
            }
        });
    }
}
