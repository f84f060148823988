/*
 * Loads industries from a file in one transaction, linking each to an industry group named in the
 * IndGroup column. load first reads all stored industry groups into a short-name map, then hands
 * the file to loadNewObjects, which calls loadIndustry once per record. The group map must be
 * filled before the file is read.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.creditRating.Industry;
import com.galtaren.finance.creditRating.IndustryFactory;
import com.galtaren.finance.creditRating.IndustryGroup;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

public class IndustryLoaderC extends FileLoaderC implements DataLoader
{
    public static final String NAME = "Integral5 Industry Loader";

    public static final String INDUSTRY_GROUP_KEY = "IndGroup";

    /**
     * Group short name to industry group, rebuilt by loadIndustryGroups; a later group with the
     * same short name replaces an earlier one.
     */
    private HashMap groups;

	public IndustryLoaderC()
    {
        super(IndustryLoaderC.NAME);
    }

    public boolean load(String aFileName)
    {
        boolean passed = true;
        startTransaction();

        passed &= loadIndustryGroups();
        passed &= loadIndustries2_0(aFileName);
        
        endTransaction(passed);
        return passed;
    }

    public boolean loadIndustries2_0(String aFileName)
    {
        return loadNewObjects("Industry", aFileName, "loadIndustry");
    }

    /**
     * Called by name from loadNewObjects. An industry is created, registered and given its
     * named-entity attributes whenever ShortName is present, even if empty; otherwise null is
     * returned. Errors are logged as their text only and return null.
     */
    public Object loadIndustry(HashMap props)
    {
        Industry industry = null;
        String shortName = (String)props.get("ShortName");
        String longName  = (String)props.get("LongName");
        String description =(String)props.get("Description");
        String industryGroup = (String)props.get(INDUSTRY_GROUP_KEY);
        try
        {
            if (shortName != null)
            {
                industry = IndustryFactory.newIndustry();
                industry = (Industry)getTransaction().registerObject(industry);
                setNamedEntityAttributes(industry, props);
                // The group is set straight from the map without registerObject; a missing or
                // unknown IndGroup leaves the industry without a group.
                IndustryGroup indGrp = (IndustryGroup)groups.get(industryGroup);
                if (indGrp != null){
                    industry.setIndustryGroup(indGrp);
                }
            }
        }catch (Exception e){
            log(e.toString());
            industry = null;
        }
        return industry;
    }

    protected boolean loadIndustryGroups()
    {
        groups = new HashMap();
        Vector objs = getTransaction().readAllObjects(IndustryGroup.class);
        for(int i=0; i<objs.size(); i++){
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            groups.put(ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Command-line entry: options are set before run; any failure is logged, not rethrown.
     */
    public static void main(String[] args)
    {
        IndustryLoaderC loader = new IndustryLoaderC();
        try
        {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e)
        {
            loader.logError("Error loading industries", e);
        }
    }
}
