/*
 * Produces a tab-delimited listing of active Organization records and writes it to the log.
 * Command-line arguments go through setArguments, which may set an optional lower bound on
 * creation date. reportEntities then builds an EclipseLink query from that bound, runs it in a new
 * session, and hands the ordered results with parallel field and label lists to the exporter.
 * sinceDateTime is the only state shared between the two steps, so arguments must be set before
 * the report runs.
 */
package com.galtaren.user.report;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.io.DataExport;
import com.galtaren.system.io.LoaderFactory;
import com.galtaren.system.monitor.DiagnosticC;
import com.galtaren.user.Organization;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

public class OrganizationReportC extends DiagnosticC {

	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd";
	/**
	 * Stays null unless a valid -since value was parsed; null means no creation-date filter is
	 * applied.
	 */
	private Date sinceDateTime;

	public OrganizationReportC() {
		super("Organization Report","Organization Report","Organization Report");
	}

	@Override
	public boolean check() {
		boolean passed = true;
		// Only exceptions escaping reportEntities turn this check into a failure, and
		// reportEntities catches and logs its own errors before returning true.
		try {
			reportEntities();
		} catch (Exception e) {
			log.error("Exception...", e);
			passed = false;
		}
		return passed;
	}


	@Override
	protected void setArguments(String[] args) {
		super.setArguments(args);

		for (int i = 0; i < args.length; i++) {

			if (args[i].equalsIgnoreCase("-since")) {
				// Moves to the value after the flag, and the loop's own increment then steps past
				// it. With {"-since", d}, index 1 is parsed as the date and is never re-examined
				// as a flag.
				i++;
				try {
					DateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT);
					// A date-only pattern yields midnight of that day in the default time zone; on
					// a parse error the field keeps its previous value.
					sinceDateTime = df.parse(args[i]);
				} catch (Exception e) {
					log.error("incorrect data/time format specified: " + args[i] + " please use the format " + DATE_TIME_FORMAT);
				}
			}

		}

	}


	protected boolean reportEntity(Entity entity) {
		boolean result = true;
		log.info("\treporting entity " + entity);
		return result;

	}

	
	protected boolean reportEntities() {
		try {
			// Both lists are filled in pairs, so the label at each index names the column for the
			// field path at the same index, in output order.
			ArrayList fields = new ArrayList();
			ArrayList labels = new ArrayList();

			fields.add("objectID");
			labels.add("ID");
			fields.add("createdDateTime");
			labels.add("CreatedOn");
			fields.add("status");
			labels.add("Status");
			fields.add("shortName");
			labels.add("ShortName");
			fields.add("namespace.shortName");
			labels.add("Parent Organization");
			fields.add("classification.shortName");
			labels.add("Type");
			
			int numEntities = 0;
			ExpressionBuilder eb = new ExpressionBuilder();
			// Selects only records whose status equals 'A'; a since date adds an inclusive
			// createdDateTime lower bound joined with AND.
			Expression expr = eb.get("status").equal('A');

			if (sinceDateTime != null) {
				expr = expr.and(eb.get("createdDateTime").greaterThanEqual(sinceDateTime));

			}
			Expression order = eb.get("objectID");

			ReadAllQuery raq = new ReadAllQuery(eb);
			// Requesting an ArrayList collection is what lets the cast on the executeQuery result
			// below hold.
			raq.useCollectionClass(ArrayList.class);
			raq.setReferenceClass(Organization.class);
			raq.setSelectionCriteria(expr);
			raq.addOrdering(order);
			Session session = PersistenceFactory.newSession();

			ArrayList result = (ArrayList)session.executeQuery(raq);
			numEntities = result.size();
			DataExport exporter = LoaderFactory.newCSVExport();
			exporter.setDelimiter('\t');
			String csv = exporter.export(result, fields, labels);

			log.info(csv);
			log.info("Report completed: reported " + numEntities + " entities");

		} catch (Exception e) {
			log.error("Error encountered during report: ", e);

		}

		return true;
	}

	public static void main(String[] args) {
		OrganizationReportC report = new OrganizationReportC();
		try {
			report.setArguments(args);
			report.run();
		}
		 catch(Exception e){

			}
	}
	
}
