package com.galtaren.jsp;

import com.galtaren.persistence.NamedEntity;

/**
 * This interface describes the behaviour of a JSPReport.
 */
public interface JSPReport
    extends NamedEntity
{
    /**
     * Returns the Application to which this JSPReport belongs.
     * @return JSPApplication the parent application of this JSPReport
     */
    public JSPApplication getApplication();

    /**
     * Sets the Application to which this JSPReport belongs.
     * @param app the parent application of this JSPReport
     */
    public void setApplication(JSPApplication app);

    /**
     * Returns the JSPReportClassification of this JSPReport.
     * @return JSPReportClassification the classification of this JSPReport
     */
    public JSPReportClassification getClassification();

    /**
     * Sets the JSPReportClassification of this JSPReport.
     * @param clsf the classification of this JSPReport
     */
    public void setClassification(JSPReportClassification clsf);

    /**
     * Returns the JSPForward where the query criteria can be entered for
     * this JSPReport.
     * @return JSPForward the query URI
     */
    public JSPForward getQueryURI();

    /**
     * Sets the JSPForward where the query criteria can be entered for
     * this JSPReport.
     * @param s the query URI
     */
    public void setQueryURI(JSPForward s);

    /**
     * Returns the JSPForward where records for this JSPReport are displayed.
     * @return JSPForward the display URI
     */
    public JSPForward getDisplayURI();

    /**
     * Sets the JSPForward where records for this JSPReport are displayed.
     * @param s the display URI
     */
    public void setDisplayURI(JSPForward s);
}
