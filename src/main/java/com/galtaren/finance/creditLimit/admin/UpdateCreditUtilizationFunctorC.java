package com.galtaren.finance.creditLimit.admin;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;

/** 
 * This functor is responsible for updating the credit utilizations
 * of the selected organizations according to their counterparty credit limit rules. 
 */
public class UpdateCreditUtilizationFunctorC extends CreditFunctorC
{
    /**
     * Constructor.
     */
    public UpdateCreditUtilizationFunctorC( String name )
    {
        setName( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute()
    {
        CursoredStream cursor = null;
        try
        {
            if( isEnabled() && creditAdminConfigMBean.isUpdateCreditUtilizationEnabled() )
            {
                start();

                /* Load up the current business date... */
                IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();

                /* create query for the organizations. */
                ReadAllQuery raq = new ReadAllQuery( Organization.class );

                /* read the organizations using a cursor. */
                // TODO support pagination.
                raq.useCursoredStream( commitBatchSize, commitBatchSize );
                
                /* select the orgs of the configured type */
                raq.setSelectionCriteria(
                        getOrganizationExpression( creditAdminConfigMBean.getUpdateCreditUtilizationOrgType(),
                                                   creditAdminConfigMBean.isUpdateCreditUtilizationForAllOrgs() ) );
                
                /* record how many organizations were processed */
                int num = 0;

                /* run the query to load up the organizations */
                cursor = (CursoredStream)PersistenceFactory.newSession().executeQuery( raq );

                /* loop through all the organizations. */
                while( !cursor.atEnd() )
                {
                    /* Get the organization. */
                    Organization org = (Organization)cursor.read();
                    // isEnabled() is re-read for every organization so that disabling stops the
                    // scan at the next row.
                    if( isEnabled() )
                    {
                        /* make sure the org is valid for the configured org type. */
                        if( validate( org, creditAdminConfigMBean.getUpdateCreditUtilizationOrgType() ) )
                        {
                            /* make sure the organization has some credit limits set up. */
                            if( CreditUtilC.getCreditLimitRuleSet( org ) != null )
                            {
                                /* update the credit utilizations for this organization. */
                                updateCreditUtilization( org, businessDate );

                                /* another org has been processed. */
                                num++;

                                // Every commitBatchSize processed organizations, the rows already
                                // read are released so memory does not grow over a large scan.
                                // Organizations that were skipped do not count towards this.
                                if( num == commitBatchSize )
                                {
                                    /* reset counter. */
                                    num = 0;

                                    /* flush the cached objects in the cursor */
                                    cursor.releasePrevious();
                                }
                            }
                        }
                    }
                    else
                    {
                        log.warn( "UpdateCreditUtilizationFunctorC.execute.INFO : Stopping functor execution. this=" + 
                                  this + ",org=" + org );
                        // Breaking out leaves the cursor to be closed after the loop.
                        break;
                    }
                }

                /* finished reading, so close the cursor. */
                cursor.close();

                /* finish off this functor's execution. */
                finish();
            }
            else
            {
                log.warn( "UpdateCreditUtilizationFunctorC.execute.INFO : Functor not executed. this=" + 
                          this + ",isUpdateCreditUtilizationEnabled=" +
                          creditAdminConfigMBean.isUpdateCreditUtilizationEnabled() );
            }
        }
        catch( Exception ex )
        {
            // TODO internationalize messages
            log.error( "UpdateCreditUtilizationFunctorC.execute.ERROR.", ex );

            /* force close up the cursor if it is still open. */
            if( cursor != null )
            {
                // If close() itself throws here, the exception escapes execute() and finish() is
                // skipped.
                cursor.close();
            }

            /* finish off this functor's execution. */
            finish();
        }

        // Suspension becomes final only after the run has finished.
        if( suspensionInitiated )
        {
            suspended = true;
        }
    }

    /**
     * Helper method to update the credit utilization for the specified organization
     * according to its counterparty credit limit rules.
     * 
     * @param org me's the organization for which the credit utilization records will be refreshed.
     * @param businessDate  me's the current business date used for the credit utilization update.
     */
    private void updateCreditUtilization( Organization org, IdcDate businessDate )
    {
        CursoredStream cursor = null;
        try
        {
            /* create query for the counterparty credit limit rules. */
            ReadAllQuery raq = new ReadAllQuery( CounterpartyCreditLimitRule.class );

            /* read the counterparty credit limit rules using a cursor. */
            // TODO support pagination.
            raq.useCursoredStream( commitBatchSize, commitBatchSize );
            
            /* we want all the CCLRules of the credit provider organization */
            raq.setSelectionCriteria( 
                    CreditUtilC.getAllCounterpartyCreditLimitRulesForCreditProviderOrganizationExpression( org, false ) );
            
            /* record how many cclrules were processed */
            int num = 0;

            /* run the query to load up the cclrules */
            cursor = (CursoredStream)PersistenceFactory.newSession().executeQuery( raq );

            /* loop through all the CCLRule for the organization. */
            while( !cursor.atEnd() )
            {
                CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)cursor.read();
                // Disabling is checked per rule, so a long rule list for one organization stops
                // promptly.
                if( isEnabled() )
                {
                    // TODO add check for unique counterparty...
                    /* update the credit utils for this cclrule. */
                    CreditUtilizationManagerC.getInstance().updateCreditUtilizationsForCounterpartyCreditLimitRule(
                            cclr, businessDate );

                    /* another cclrule has been processed. */
                    num++;
                }
                else
                {
                    // This stops only this organization's rules. The outer loop sees isEnabled()
                    // is false on the next organization and stops too.
                    log.warn( "UpdateCreditUtilizationFunctorC.updateCreditUtilization.INFO : Stopping functor execution. cclr=" + 
                              cclr + ",tp=" + cclr.getTradingPartyOrganization() );
                    break;
                }

                // Unlike the outer loop, this check also runs on the break path, but the break
                // leaves the loop before reaching it.
                if( num == commitBatchSize )
                {
                    /* reset counter. */
                    num = 0;

                    /* flush the cached objects in the cursor */
                    cursor.releasePrevious();
                }
            }

            /* finished reading, so close the cursor. */
            cursor.close();
        }
        catch( Exception ex )
        {
            // TODO internationalize message
            log.error( "UpdateCreditUtilizationFunctorC.updateCreditUtilization.ERROR.", ex );
            
            // Errors for one organization are logged and swallowed so the outer loop goes on to
            // the next organization.
            if( cursor != null )
            {
                cursor.close();
            }
        }
    }
}
