package com.galtaren.jsp;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation class for JSPReport.
 */
public class JSPReportC
    extends NamedEntityC
    implements JSPReport
{
    /**
     * Each relationship sits in its own value holder, so the linked object can be loaded lazily
     * when first read.
     */
    protected ValueHolderInterface application = new ValueHolder();
    protected ValueHolderInterface queryURI = new ValueHolder();
    protected ValueHolderInterface displayURI = new ValueHolder();
    protected ValueHolderInterface classification = new ValueHolder();

    /**
     * Returns the Application to which this JSPReport belongs.
     * @return JSPApplication the parent application of this JSPReport
     */
    public JSPApplication getApplication()
    {
        return (JSPApplication)application.getValue();
    }

    /**
     * Sets the Application to which this JSPReport belongs.
     * @param app the parent application of this JSPReport
     */
    public void setApplication(JSPApplication app)
    {
        application.setValue(app);
    }

    /**
     * Returns the JSPReportClassification of this JSPReport.
     * @return JSPReportClassification the classification of this JSPReport
     */
    public JSPReportClassification getClassification()
    {
        return (JSPReportClassification)classification.getValue();
    }

    /**
     * Sets the JSPReportClassification of this JSPReport.
     * @param clsf the classification of this JSPReport
     */
    public void setClassification(JSPReportClassification clsf)
    {
        classification.setValue(clsf);
    }

    /**
     * Returns the JSPForward where the query criteria can be entered for
     * this JSPReport.
     * @return JSPForward the query URI
     */
    public JSPForward getQueryURI()
    {
        return (JSPForward)queryURI.getValue();
    }

    /**
     * Sets the JSPForward where the query criteria can be entered for
     * this JSPReport.
     * @param uri the query URI
     */
    public void setQueryURI(JSPForward uri)
    {
        queryURI.setValue(uri);
    }

    /**
     * Returns the JSPForward where records for this JSPReport are displayed.
     * @return JSPForward the display URI
     */
    public JSPForward getDisplayURI()
    {
        return (JSPForward)displayURI.getValue();
    }

    /**
     * Sets the JSPForward where records for this JSPReport are displayed.
     * @param uri the display URI
     */
    public void setDisplayURI(JSPForward uri)
    {
        displayURI.setValue(uri);
    }

    /**
     * Sets the owner of this entity.
     * @param e the owner of this entity
     */
    public void setOwner(Entity e)
    {
        // The superclass keeps its own owner record as well as the application link.
        super.setOwner(e);
        // An owner of any other type is passed to the superclass but does not set the application,
        // so getOwner will not return it.
        if (e instanceof JSPApplication)
        {
            setApplication((JSPApplication)e);
        }
    }

    /**
     * Returns the owner of this entity.
     * @return Entity the owner of this entity
     */
    public Entity getOwner()
    {
        // The owner is always read back as the application, so an owner that is not a
        // JSPApplication ends up reported as null or as the earlier application.
        return getApplication();
    }
}
