package com.galtaren.dbms.loader;

import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.BookClassification;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class is responsible for creating book entities based on
 * flat file input.
 *
 */
public class BookLoaderC extends FileLoaderC implements DataLoader {
    /**
     * Loader Name
     */
    public static final String NAME = "Integral5 Book Loader";
    /**
     * Key for the legal entity
     */
    public static final String LEGAL_ENTITY_KEY = "Legal Entity";
    /**
     * Key for reporting currency
     */
    public static final String REPORTING_CRNC_KEY = "Reporting Ccy";
    private HashMap books;
    private HashMap currencies;
    private HashMap legalEntities;
    private HashMap clsfs;

    /**
     * Creates a new BookLoaderC object.
     */
    public BookLoaderC() {
        super(NAME);
    }

    /**
     * Creates book objects based on input in aFile.
     *
     * @param aFileName name of the flat file to process
     *
     * @return true if successful, false otherwise.
     */
    @Override
    public boolean load(String aFileName) {
        // The &= operator does not short-circuit, so every cache is built and the file is loaded
        // even after a failed step.
        boolean passed = true;
        startTransaction();
        // Existing books are cached so that the Parent column can refer to books already in the
        // database.
        passed &= loadBooks();
        passed &= loadClassifications();
        passed &= loadCurrencies();
        passed &= loadLegalEntities();
        passed &= loadBooks4_0(aFileName);
        endTransaction(passed);

        return passed;
    }

    /**
     * Factory method for creating books.
     *
     * @param props a HashMap containing parsed values from the input file.
     *
     * @return an Book instance if successful, else null.
     */
    public Object loadBook(HashMap props) {
        Book book = null;
        // Each reference is resolved by short name. An unknown or absent name leaves that
        // attribute unset rather than failing the row.
        String legalEntity = (String) props.get(LEGAL_ENTITY_KEY);
        String clsf = (String) props.get("Classification");
        String parent = (String) props.get("Parent");
        String crnc = (String) props.get(REPORTING_CRNC_KEY);

        try {
            book = CounterpartyFactory.newBook();
            book = (Book) getTransaction().registerObject(book);
            setNamedEntityAttributes(book, props);
            // The new book is added to the cache right away, so a later row in the same file can
            // name it as Parent. A parent must therefore appear earlier in the file than its
            // child. A duplicate short name replaces the cached entry.
            books.put(book.getShortName(), book);

            LegalEntity legalEntityE = (LegalEntity) legalEntities.get(legalEntity);
            if (legalEntityE != null) {
                book.setLegalEntity(legalEntityE);
            }
            BookClassification clsfE = (BookClassification) clsfs.get(clsf);
            if (clsfE != null) {
                book.setClassification(clsfE);
            }
            // An unknown parent is skipped silently, so the book is stored with no parent.
            Book parentE = (Book) books.get(parent);
            if (parentE != null) {
                book.setParent(parentE);
            }
            Currency crncE = (Currency) currencies.get(crnc);
            if (crncE != null) {
                book.setReportingCurrency(crncE);
            }
        } catch (Exception e) {
            log(e.toString());
            book = null;
        }

        return book;
    }

    /** Load all books in the system */
    protected boolean loadBooks() {
        // Replaces the cache on each load.
        books = new HashMap();
        
        Vector objs = getTransaction().readAllObjects(Book.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            books.put(ne.getShortName(), ne);
        }

        return true;
    }

    /**
     * Load books from an input file.
     *
     * @param aFileName name of the file to process
     *
     * @return true if successful, false otherwise.
     */
    public boolean loadBooks4_0(String aFileName) {
        return loadNewObjects("Books", aFileName, "loadBook");
    }

    /** Load all book classifications in the system */
    protected boolean loadClassifications() {
        clsfs = new HashMap();

        Vector objs = getTransaction().readAllObjects(BookClassification.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            clsfs.put(ne.getShortName(), ne);
        }

        return true;
    }

    /** Load all currencies in the system */
    protected boolean loadCurrencies() {
        currencies = new HashMap();

        Vector objs = getTransaction().readAllObjects(Currency.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            currencies.put(ne.getShortName(), ne);
        }

        return true;
    }

    /** Load all legal entities in the system */
    protected boolean loadLegalEntities() {
        legalEntities = new HashMap();

        Vector objs = getTransaction().readAllObjects(LegalEntity.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            legalEntities.put(ne.getShortName(), ne);
        }

        return true;
    }

    /**
     * Main.  Creates book entities based on input.
     *
     * @param args command line options
     */
    public static void main(String[] args) {
    	BookLoaderC loader = new BookLoaderC();

        try {
            loader.setOptions(args);
            loader.run();

        } catch (Exception e) {
            loader.logError("Error loading book data", e);
        }
    }
}
