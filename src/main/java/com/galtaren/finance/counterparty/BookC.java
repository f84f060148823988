/*
 * Book entity whose legal entity, classification, parent book and reporting currency each sit in
 * an EclipseLink value holder, created at construction so getters and setters never meet a null
 * holder. Getters cast the held value, so an unset relation reads as null. The legal entity
 * doubles as the owner: setOwner records it in the superclass and in the legal-entity holder, and
 * getOwner reads it back from that holder.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class BookC extends NamedEntityC implements Book {
    private ValueHolderInterface legalEntity;
	private ValueHolderInterface classification;
    private ValueHolderInterface parent = new ValueHolder();
    private ValueHolderInterface reportingCurrency;

    public BookC() {
        this.legalEntity = new ValueHolder();
		this.classification = new ValueHolder();
        this.reportingCurrency = new ValueHolder();
    }

    public BookClassification getClassification() {
        return (BookClassification) classification.getValue();
    }

    public LegalEntity getLegalEntity() {
        return (LegalEntity) legalEntity.getValue();
    }

    public Book getParent() {
        return (Book) parent.getValue();
    }

    public Currency getReportingCurrency() {
        return (Currency) reportingCurrency.getValue();
    }

	public void setClassification(BookClassification aClassification) {
        classification.setValue(aClassification);
    }

    public void setLegalEntity(LegalEntity aLegalEntity) {
        legalEntity.setValue(aLegalEntity);
    }

    public void setParent(Book aBook) {
        parent.setValue(aBook);
    }

    public void setReportingCurrency(Currency aCurrency) {
        reportingCurrency.setValue(aCurrency);
    }

    public void setOwner(Entity e) {
        super.setOwner(e);
        // The cast needs the owner to be a LegalEntity; any other entity type throws
        // ClassCastException after super.setOwner has already run.
        setLegalEntity ((LegalEntity) e);
    }
    public Entity getOwner() {
        return getLegalEntity();
    }
}
