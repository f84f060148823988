/*
 * Contract for a named book that belongs to a legal entity, reports in one currency, carries a
 * classification and can sit under a parent book, so books form a tree.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.NamedEntity;

public interface  Book extends NamedEntity {

    public static final String LegalEntity = "legalEntity";

    public void setLegalEntity(LegalEntity aLegalEntity);

    public LegalEntity getLegalEntity();

    public Currency getReportingCurrency();

    public void setReportingCurrency(Currency currency);

	public BookClassification getClassification();

	public void setClassification(BookClassification aClassification);

    public Book getParent();

    public void setParent(Book book);
}
