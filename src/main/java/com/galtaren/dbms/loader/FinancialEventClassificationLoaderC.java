/*
 * Reads financial event classification records from a file inside one transaction. Each record's
 * property map becomes a registered classification, whose named-entity attributes and two boolean
 * flags come from that record. main configures the loader from command-line arguments and runs it.
 * load opens the transaction, hands the file to loadNewObjects with the name of this class's
 * per-record method, and ends the transaction with the combined pass flag.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.financialEvent.FinancialEventClassification;
import com.galtaren.finance.financialEvent.FinancialEventFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

public class FinancialEventClassificationLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5 Financial Event Classification Loader";
	public static final String CASH_FLOW_KEY = "CashflowEvent";
	public static final String OPERATIONAL_KEY = "OperationalFinancialEvent";
	public FinancialEventClassificationLoaderC()
	{
		super(NAME);
	}

	public boolean load(String aFileName)
	{
		boolean passed = true;
		startTransaction();
		// With &=, passed stays false once any step fails, and endTransaction receives that flag.
		passed &= loadFinancialEventClassifications4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	public Object loadFinancialEventClassification(HashMap props)
	{
		FinancialEventClassification clsf = null;
		String cashFlow = (String) props.get(CASH_FLOW_KEY);
		String operational = (String) props.get(OPERATIONAL_KEY);
		try
		{
		    clsf = FinancialEventFactory.newFinancialEventClassification();
		    // The edits below are made on the object registerObject returns, not on the new
		    // instance, so the reassignment must stay.
		    clsf = (FinancialEventClassification) getTransaction().registerObject(clsf);
		    setNamedEntityAttributes(clsf, props);
		    if (cashFlow != null)
		    {
		        // Matching ignores case; any value other than TRUE or FALSE, like an absent key,
		        // leaves the flag as the factory set it.
		        if (cashFlow.equalsIgnoreCase("TRUE"))
		        {
		            clsf.setCashFlowEvent(true);
		        }
		        else if (cashFlow.equalsIgnoreCase("FALSE"))
		        {
		            clsf.setCashFlowEvent(false);
		        }
		    }
		    if (operational != null)
		    {
		        if (operational.equalsIgnoreCase("TRUE"))
		        {
		            clsf.setOperationalEvent(true);
		        }
		        else if (operational.equalsIgnoreCase("FALSE"))
		        {
		            clsf.setOperationalEvent(false);
		        }
		    }
		}
		catch (Exception e)
		{
		    log(e.toString());
		    // Any failure is logged and makes this record yield null.
		    clsf = null;
		}

		return clsf;
	}

	public boolean loadFinancialEventClassifications4_0(String aFileName)
	{
		return loadNewObjects("Financial Event Classifications", aFileName, "loadFinancialEventClassification");
	}

	public static void main(String[] args)
	{
		FinancialEventClassificationLoaderC loader = new FinancialEventClassificationLoaderC();
		try
		{
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e)
		{
			loader.logError("Error loading financial event classifications", e);
		}
	}
}
