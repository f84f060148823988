package com.galtaren.message;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;

import java.io.Serializable;
import java.util.StringTokenizer;

/** Reference to a Namespace by its dotted path.
 * This class is NOT thread safe.
 */
public class NamespaceReferenceC implements ObjectReference,  Serializable {

    private String path = null;
    /**
     * Transient, so after deserialization only the path remains and the namespace is looked up
     * again on first access.
     */
    private transient Namespace namespace = null;

    protected Log log = LogFactory.getLog(getClass());

    public NamespaceReferenceC() {
        super();
    }

    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#setObject(java.lang.Object)
     */
    public void setObject(Object object) {
        setNamespace((Namespace) object);
    }

    public Object getSerializable() {
        // Always null; serialization relies on the path field instead.
        return null;
    }
    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#getObject()
     */
    public Object getObject() {
        return getNamespace();
    }

    /**
     * Set the Namespace and remember its path.
     * @param aNamespace the namespace
     */
    public void setNamespace(Namespace aNamespace) {
        namespace  = aNamespace;
        if(aNamespace == null) {
            path = null;
        } else {
            path = namespace.getPath();
        }
    }

    /**
     * Retrieve the Namespace, looking it up by path if not set.
     * @return the namespace.
     */
    public Namespace getNamespace() {
        // A failed lookup leaves namespace null, so every later call repeats the lookup.
        if(namespace == null) {
            findNamespace();
        }
        return namespace;
    }

    /**
     * Re set the path to the namespace that
     * this reference refers to. This is usually
     * done internally when the setNamespace is performed.
     * @param path the fully qualified path to the namespace.
     */
    public void setNamespacePath(String path) {
        this.path = path;
    }

    /**
     * Retrieve the path to the namespace that this
     * reference references.
     * @return the fully qualified path to the namespace.
     */
    public String getNamespacePath() {
        return path;
    }

    private void findNamespace() {
        QueryService qs = QueryFactory.getQueryService();
        namespace = null;
        if(path != null && path.length() > 0) {
         // Resolves each dotted path segment from the root down, for example "a.b.c" finds a, then
         // b inside a, then c inside b.
         StringTokenizer tokens = new StringTokenizer(path, ".");
         while(tokens.hasMoreTokens()) {
             String name = tokens.nextToken();
             try {
                 if(namespace == null) {
                     namespace = (Namespace) qs.find(Namespace.class, name);
                 } else {
                     namespace = (Namespace) qs.find(namespace, Namespace.class, name);
                 }
             } catch (IdcNoSuchObjectException e) {
                 // Any missing segment makes the whole reference resolve to null instead of a
                 // partial parent.
                 log.error("NamespaceReferenceC: namespace "+name+" not found.",e);
                 namespace = null;
                 return;
             } catch(Exception ex) {
                 log.error("NamespaceReferenceC: execption looking up namespace "+name,ex);
                 namespace = null;
                 return;
             }
         }
        }
    }


}
