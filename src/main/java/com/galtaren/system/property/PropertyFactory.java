package com.galtaren.system.property;

import com.galtaren.exception.IdcException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.util.Factory;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Factory class with method to create new property
 */
public class PropertyFactory extends Factory {

    protected static PropertyFactory current = new PropertyFactory();

    /**
     * Subclasses can override this to hand out a different Property type; newProperty() always
     * goes through the current instance.
     */
    protected Property _newProperty() {
        return new SystemPropertyC();
    }

    public static Property newProperty() {
        return current._newProperty();
    }

    /**
     * Sets the system property
     *
     * @param propertyName The name of the property
     * @param propertyValue The value of the property
     * @exception IdcException
     */

    protected void _setProperty(String propertyName, String propertyValue) throws IdcException {
        try {
            Session session = PersistenceFactory.newSession();
            UnitOfWork uow = session.acquireUnitOfWork();
            ExpressionBuilder eb = new ExpressionBuilder();
            // The name match ignores case, and only status 'A' rows are considered, so an inactive
            // row with the same name is never reused.
            Expression expr = eb.get("longName").equalsIgnoreCase(propertyName).and(eb.get("status").equal('A'));
            Property property = (Property) uow.readObject(SystemPropertyC.class, expr);

            // When no active row matches, a new SystemPropertyC named propertyName is registered.
            if (property == null) {
                property = new SystemPropertyC();
                property.setLongName(propertyName);
                // Use the registered clone from here on; changes to the unregistered original
                // would not be committed.
                property = (Property) uow.registerObject(property);
            }

            property.setStringValue(propertyValue);
            uow.commit();
        } catch (Exception e) {
            throw new IdcException(e);
        }
    }

    /**
     * Static entry point; delegates to the current factory instance so subclasses can override the
     * write.
     */
    public static void setProperty(String propertyName, String propertyValue) throws IdcException {
        current._setProperty(propertyName, propertyValue);

    }
}
