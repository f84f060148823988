package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Creates the FpML elements: the messages, the products of a trade and the parts of a reporting
 * regime.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Every element declared below uses this namespace; changing it renames all of them on the
     * wire.
     */
    private static final String NS = "http://www.fpml.org/FpML-5/recordkeeping";

    @XmlElementDecl(namespace = NS, name = "nonpublicExecutionReport")
    public JAXBElement<NonpublicExecutionReport> createNonpublicExecutionReport(NonpublicExecutionReport value) {
        // The QName must match the @XmlElementDecl above; a null scope, the third argument, makes
        // the element global.
        return new JAXBElement<NonpublicExecutionReport>(new QName(NS, "nonpublicExecutionReport"), NonpublicExecutionReport.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "nonpublicExecutionReportRetracted")
    public JAXBElement<NonpublicExecutionReportRetracted> createNonpublicExecutionReportRetracted(NonpublicExecutionReportRetracted value) {
        return new JAXBElement<NonpublicExecutionReportRetracted>(new QName(NS, "nonpublicExecutionReportRetracted"), NonpublicExecutionReportRetracted.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "requestConfirmation")
    public JAXBElement<RequestConfirmation> createRequestConfirmation(RequestConfirmation value) {
        return new JAXBElement<RequestConfirmation>(new QName(NS, "requestConfirmation"), RequestConfirmation.class, null, value);
    }

    /**
     * Products are declared globally, like the messages, with the same null scope.
     */
    @XmlElementDecl(namespace = NS, name = "fxSingleLeg")
    public JAXBElement<FxSingleLeg> createFxSingleLeg(FxSingleLeg value) {
        return new JAXBElement<FxSingleLeg>(new QName(NS, "fxSingleLeg"), FxSingleLeg.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "fxSwap")
    public JAXBElement<FxSwap> createFxSwap(FxSwap value) {
        return new JAXBElement<FxSwap>(new QName(NS, "fxSwap"), FxSwap.class, null, value);
    }

    /**
     * Scoped to ReportingRegime, so this generic name applies only inside that element and cannot
     * clash with other name elements.
     */
    @XmlElementDecl(namespace = NS, name = "name", scope = ReportingRegime.class)
    public JAXBElement<ReportingRegimeName> createReportingRegimeName(ReportingRegimeName value) {
        // Passing ReportingRegime.class as the scope mirrors the annotation; the same holds for
        // the other regime elements below.
        return new JAXBElement<ReportingRegimeName>(new QName(NS, "name"), ReportingRegimeName.class, ReportingRegime.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "supervisorRegistration", scope = ReportingRegime.class)
    public JAXBElement<SupervisorRegistration> createReportingRegimeSupervisorRegistration(SupervisorRegistration value) {
        return new JAXBElement<SupervisorRegistration>(new QName(NS, "supervisorRegistration"), SupervisorRegistration.class, ReportingRegime.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "reportingRole", scope = ReportingRegime.class)
    public JAXBElement<ReportingRole> createReportingRegimeReportingRole(ReportingRole value) {
        return new JAXBElement<ReportingRole>(new QName(NS, "reportingRole"), ReportingRole.class, ReportingRegime.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "reportingPurpose", scope = ReportingRegime.class)
    public JAXBElement<ReportingPurpose> createReportingRegimeReportingPurpose(ReportingPurpose value) {
        return new JAXBElement<ReportingPurpose>(new QName(NS, "reportingPurpose"), ReportingPurpose.class, ReportingRegime.class, value);
    }

    /**
     * Takes a Boolean, not a boolean: a null value gives a JAXBElement that reports itself nil.
     */
    @XmlElementDecl(namespace = NS, name = "mandatorilyClearable", scope = ReportingRegime.class)
    public JAXBElement<Boolean> createReportingRegimeMandatorilyClearable(Boolean value) {
        return new JAXBElement<Boolean>(new QName(NS, "mandatorilyClearable"), Boolean.class, ReportingRegime.class, value);
    }
}
