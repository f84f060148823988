package com.galtaren.session.ejb;

import com.galtaren.persistence.NamedEntity;

/**
 * This class provides support needed by some common services.
 * Some methods provided for the concrete factory class.
 */
public class ServiceFactoryC extends IdcSessionC {

    /**
     * Gets the service name of the given object.
     * It computes the service name by concatenating the
     * namespace path, the object short name and the service name.
     *
     * @param ne
     * @param serviceName
     * @return service name of the given object
     */
    protected String getServiceName(NamedEntity ne, String serviceName) {
        // Passing null as the second entity gives the form namespacePath.shortName.serviceName.
        return getServiceName(ne, null, serviceName);
    }

    /**
     * Gets the service name of the given object.
     * It computes the service name by concatenating the
     * namespace path, the first object short name,
     * the second object short name and the service name.
     *
     * @param ne1
     * @param ne2
     * @param serviceName
     * @return service name of the given objects
     */
    protected String getServiceName(NamedEntity ne1, NamedEntity ne2, String serviceName) {
        // For example, namespace path "a.b", short names "x" and "y", and service "svc" give
        // "a.b.x.y.svc". The first entity must be non-null and have a namespace.
        StringBuilder sb = new StringBuilder(64);
        sb.append(ne1.getNamespace().getPath());
        sb.append('.');
        sb.append(ne1.getShortName());
        // Append the second "ne" only if specified
        if (null != ne2) {
            sb.append('.');
            sb.append(ne2.getShortName());
        }
        sb.append('.');
        sb.append(serviceName);

        return sb.toString();
    }

    /**
     * Derived factory classes must provide an implementation for this method.
     */
    public Object getService(Object object, Object obj2) {
      // Always null here; only derived factories return real services.
      return null;
    }
}
