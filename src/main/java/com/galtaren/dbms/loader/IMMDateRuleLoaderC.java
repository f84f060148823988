/*
 * Loads week-day-in-month date rules from a file in one transaction. load hands the file to
 * loadNewObjects, which calls loadIMMDateRule once per record. Each record with a non-empty
 * ShortName gives one rule built with the default year rule and registered with the transaction.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.WeekDayInMonthDateRule;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IMMDateRuleLoaderC extends FileLoaderC implements DataLoader
{
    public static final String NAME = "Integral5 IMM Date Rule Loader";

    public static final String MONTHS_KEY   = "Months";
    public static final String DAY_KEY      = "Day";
    public static final String WEEKDAY_KEY  = "Weekday";

	public IMMDateRuleLoaderC()
    {
        super(IMMDateRuleLoaderC.NAME);
    }

    public boolean load(String aFileName)
    {
        boolean passed = true;
        startTransaction();

        passed &= loadIMMDateRules4_0(aFileName);
        
        endTransaction(passed);
        return passed;
    }

    /**
     * Called by name from loadNewObjects. Months, Day and Weekday arrive as lists of strings:
     * every month entry is parsed, but only the first Day and Weekday entries are used. For
     * example Months ["3","6"], Day ["2"], Weekday ["5"] give month list [3, 6], d = 2, wd = 5. A
     * missing ShortName returns null; a missing list or a bad number is logged and returns null.
     */
    public Object loadIMMDateRule(HashMap props)
    {
        WeekDayInMonthDateRule imm = null;
        String shortName = (String)props.get("ShortName");
        List months = (List)props.get(MONTHS_KEY);
        List day =  (List)props.get(DAY_KEY);
        List weekday = (List)props.get(WEEKDAY_KEY);
        try
        {
            if (shortName != null && shortName.length() > 0){
                List monthList = new ArrayList();
                for (int i =0; i < months.size(); i++){
                    monthList.add(new Integer((String)months.get(i)));
                }
                int d = new Integer((String)day.get(0)).intValue();
                int wd =new Integer((String)weekday.get(0)).intValue();
                imm  = DateGenerationFactory.newWeekDayInMonthDateRule(monthList, d, Util.defaultYearRule(), wd, true);
                // Registering before setNamedEntityAttributes puts the attributes on the
                // registered copy that is returned.
                imm = (WeekDayInMonthDateRule) getTransaction().registerObject(imm);
                setNamedEntityAttributes(imm, props);
            }
        }catch (Exception e){
            logError("Error processing WeekDayInMonthDateRule "+shortName, e);
            imm = null;
        }
        return imm;
    }

    public boolean loadIMMDateRules4_0(String aFileName)
    {
        // The record handler is given by its method name, so renaming loadIMMDateRule breaks this
        // call.
        return loadNewObjects("IMM Date Rules", aFileName, "loadIMMDateRule");
    }

    /**
     * Command-line entry: options are set before run; any failure is logged, not rethrown.
     */
    public static void main(String[] args)
    {
        IMMDateRuleLoaderC loader = new IMMDateRuleLoaderC();
        try
        {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e)
        {
            loader.logError("Error loading IMM date rules", e);
        }
    }
}
