package com.galtaren.finance.portfolio;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A portfolio is a collection of items of the same type or subtype in an Item Class.
 * In the context of positions and trades, portfolio is used for the purpose of
 * categorizing and organizing, also known as Portfolio Strategy.
 */
public class PortfolioC extends NamedEntityC implements Portfolio {
    /*
     * private ValueHolderInterface holders
     */
    private ValueHolderInterface parent = new ValueHolder();
    /**
     * The children holder starts with an empty ArrayList, so getChildren works on a new portfolio
     * before anything has been loaded.
     */
    private ValueHolderInterface children = new ValueHolder(new ArrayList());
    private String itemClassName;
    private ValueHolderInterface classification = new ValueHolder();
    /*
     * private transients
     */
    private transient Collection oChildren;

    /**
     * Release and reset any unnecessary memory resources held by this object.
     */
    public void resetTransients() {
        super.resetTransients();
        // Dropping the wrapper forces getChildren to build a fresh OwnedEntityCollectionC over the
        // holder the next time it is called.
        oChildren = null;
    }

    /**
     * Return the parent Portfolio if any. It will be null if this portfolio is a top-level portfolio.
     */
    public Portfolio getParent() {
        return (Portfolio)parent.getValue();
    }

    /**
     * Set the parent Portfolio, if any.
     *
     * @param p The specfied parent of this portfolio, if any.
     */
    public void setParent(Portfolio p) {
        parent.setValue(p);
    }

    /**
     * Set the owner of this portfolio and use it as the parent Portfolio.
     *
     * @param e -> The specified parent entity.
     */
    public void setOwner(Entity e) {
        super.setOwner(e);
        // The owner is cast to Portfolio, so setting an owner that is not a Portfolio throws a
        // ClassCastException. The owner and the parent are kept as the same object.
        setParent((Portfolio)e);
    }

    /**
     * Return a managed-collection containing child portfolios that are owned by this entity.
     */
    public Collection getChildren() {
        if (oChildren == null) {
            // The wrapper is built once and cached, and all later changes to the children go
            // through it.
            oChildren = new OwnedEntityCollectionC(this, children);
        }
        return oChildren;
    }

    /**
     * Set the portfolio collection underlying the managed-collection.
     *
     * @param portfolios -> The specified collection of children Portfolios to set to this Portfolio.
     */
    public void setChildren(Collection portfolios) {
        // Remove all existing children (portfolios) first.
        getChildren().clear();
        // Repopulate the portfolio collection if the specified collection is NOT null
        if (portfolios != null) {
            getChildren().addAll(portfolios); // implicitly sets owner for all these portfolios
        }
    }

    /**
     * Recursively obtain the children, from start child portfolios.
     *
     * @return Collection of all descendant Portfolios, without this Portfolio.
     */
    public Collection getAllChildren() {
        // A set is used so that a portfolio reachable along more than one path appears only once.
        // The result does not include this portfolio itself.
        Collection result = new HashSet(16);
        Iterator it = getChildren().iterator();
        while (it.hasNext()) {
            getAllChildren((Portfolio)it.next(),result);
        }
        return result;
    }

    /**
     * Recursively obtain children portfolios from the given start portfolio.
     *
     * @param p -> The Portfolio to start off iteration.
     * @param visited -> The Portfolios collected so far.
     *
     * @return Collection of all descendant Portfolios, including the starting Portfolio.
     */
    protected Collection getAllChildren(Portfolio p, Collection visited) {
        // The visited check stops the recursion on portfolios already seen, which prevents endless
        // looping when the hierarchy contains a cycle.
        if (visited.contains(p))
            return visited;
        Iterator it = p.getChildren().iterator();
        while (it.hasNext()) {
            Portfolio x = (Portfolio)it.next();
            if (!visited.contains(x)) {
                visited.addAll(getAllChildren(x, visited));
                visited.add(x);
            }
        }
        visited.add(p);
        return visited;
    }

    /**
     * Return the name of the Item Class of this Portfolio for which this portfolio is the collection.
     */
    public String getItemClassName() {
        return itemClassName;
    }

    /**
     * Set the name of the Item Class of this Portfolio for which this portfolio is the collection.
     *
     * @param name -> The name of the ItemClass of this Portfolio.
     */
    public void setItemClassName(String name) {
        itemClassName = name;
    }

    /**
     * Return the Item Class for this portfolio.
     */
    public Class getItemClass() {
        if (getItemClassName() == null) {
            return null;
        }

        try {
            return Class.forName(getItemClassName());
        } catch (ClassNotFoundException cnfe) {
            // An unknown class name is logged and null is returned, so callers see a missing class
            // and an unset name the same way.
            log.error("Portfolio item class not found: " + getItemClassName());

            return null;
        }
    }

    public PortfolioClassification getClassification(){
        return (PortfolioClassification) classification.getValue();
    }
    
    public void setClassification(PortfolioClassification classification){
        this.classification.setValue(classification);
    }
    
    /**
     * Custom field feature supported
     *
     */
    protected boolean supportsCustomFieldFeature() {
        // Enables custom fields for this entity; they are created by newCustomField below.
        return true;
    }

    /**
     * Return a custom field for this implementation class.
     */
    public CustomField newCustomField(String aKey, Object aValue) {
        // The custom field type is fixed by PortfolioFactory's current instance.
        return PortfolioFactory.newPortfolioCustomField(aKey, aValue);
    }
}
