package com.galtaren.finance.portfolio;

import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

/**
 * A portfolio is a collection of items of the same type or sub-type in an Item Class.
 * In the context of positions and trades, portfolio is used for the purpose of
 * categorizing and organizing, also known as Portfolio Strategy.
 *
 */
public interface Portfolio extends NamedEntity {

    /**
     * Return the parent Portfolio, if any.
     */
    public Portfolio getParent();
    /**
     * Set the parent Portfolio, if any.
     *
     * @param p The parent, if any.
     */
    public void setParent(Portfolio p);
    /**
     * Return managed collection of child (sub-) portfolios.
     */
    public Collection getChildren();
    /**
     * Members setter.
     *
     * @param portfolios The collection of children Portfolio.
     */
    public void setChildren(Collection portfolios);
    /**
     * Getter for itemClassName.
     *
     * @return The name of the Item Class of this Portfolio (such as TradePortfolio).
     */
    public String getItemClassName();
    /**
     * Setter for itemClassName.
     *
     * @param name The name of the Item Class of this Portfolio (such as TradePortfolio).
     */
    public void setItemClassName(String name);
    /**
     * Getter for itemClass.
     *
     * @return The Item Class of this Portfolio (such as TradePortfolio).
     */
    public Class getItemClass();
    /**
     * Recursively traverse the hierarchy of children to return a collection
     * of all descendant Portfolios.
     */
    public Collection getAllChildren();
    /**
     * Getter.
     *
     * @return The PortfolioClassification of this Portfolio
     */
    public PortfolioClassification getClassification();
    /**
     * Setter.
     *
     * @param classification The PortfolioClassification (unmanaged) to
     *                       set this Portfolio to.
     */
    public void setClassification(PortfolioClassification classification);
}
