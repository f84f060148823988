/*
 * Loads industry groups from a file in one transaction, linking each to a credit rating agency
 * named in the RatingAgency column. load first reads all stored agencies into a short-name map,
 * then hands the file to loadNewObjects, which calls loadIndustryGroup once per record. The agency
 * map must be filled before the file is read.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.creditRating.CreditRatingAgency;
import com.galtaren.finance.creditRating.IndustryFactory;
import com.galtaren.finance.creditRating.IndustryGroup;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

public class IndustryGroupLoaderC extends FileLoaderC implements DataLoader
{
    public static final String NAME = "Integral5 Industry Group Loader";

    public static final String RATING_AGENCY_KEY = "RatingAgency";

    /**
     * Agency short name to agency, rebuilt by loadCreditRatingAgencies on each load; a later
     * agency with the same short name replaces an earlier one.
     */
    private HashMap agencies;

	public IndustryGroupLoaderC()
    {
        super(IndustryGroupLoaderC.NAME);
    }

    public boolean load(String aFileName)
    {
        boolean passed = true;
        startTransaction();

        passed &= loadCreditRatingAgencies();
        passed &= loadIndustryGroups2_0(aFileName);
        
        endTransaction(passed);
        return passed;
    }

    protected boolean loadCreditRatingAgencies()
    {
        agencies = new HashMap();
        Vector objs = getTransaction().readAllObjects(CreditRatingAgency.class);
        for(int i=0; i<objs.size(); i++){
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            agencies.put(ne.getShortName(), ne);
        }
        return true;
    }
    /**
     * Called by name from loadNewObjects. A group is created and registered whenever ShortName is
     * present, even if empty. An agency name not in the map leaves the group without an agency.
     * Errors are logged as their text only, and the record returns null.
     */
    public Object loadIndustryGroup(HashMap props)
    {
        IndustryGroup industryGroup = null;
        String shortName = (String)props.get("ShortName");
        String longName  = (String)props.get("LongName");
        String description =(String)props.get("Description");
        String ratingAgency = (String)props.get(RATING_AGENCY_KEY);
        try
        {
            if (shortName != null)
            {
                industryGroup = IndustryFactory.newIndustryGroup();
                industryGroup = (IndustryGroup)getTransaction().registerObject(industryGroup);
                setNamedEntityAttributes(industryGroup, props);
            }
            CreditRatingAgency agency = (CreditRatingAgency)agencies.get(ratingAgency);
            if (agency != null){
                // The agency is registered with the transaction first, so the group is linked to
                // the transaction's copy.
                agency = (CreditRatingAgency)getTransaction().registerObject(agency);
                industryGroup.setCreditRatingAgency(agency);
            }
        }catch (Exception e){
            log(e.toString());
            industryGroup = null;
        }
        return industryGroup;
    }

    public boolean loadIndustryGroups2_0(String aFileName)
    {
        // The record handler is given by its method name, so renaming loadIndustryGroup breaks
        // this call.
        return loadNewObjects("Industry Groups", aFileName, "loadIndustryGroup");
    }

    /**
     * Command-line entry: options are set before run; any failure is logged, not rethrown.
     */
    public static void main(String[] args)
    {
        IndustryGroupLoaderC loader = new IndustryGroupLoaderC();
        try
        {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e)
        {
            loader.logError("Error loading industry groups", e);
        }
    }
}
