/*
 * Resolves a dotted namespace path to a Namespace by walking it one short name at a time from the
 * MAIN root. Each step looks up the next name through ShortnameIndex, with the namespace found in
 * the previous step as the parent scope. Any lookup failure ends the walk and returns null.
 */
package com.galtaren.message.ejb;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.cache.ShortnameIndex;
import com.galtaren.session.ejb.IdcSessionC;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Contains the business logic for the <code>NamespaceService</code>, a
 * stateless session bean.
 *
 * @see com.galtaren.message.ejb.NamespaceService
 */
public class NamespaceServiceC extends IdcSessionC
{
    public void update (Namespace updatedNamespace)
    {
    }


    /**
     * Retrieves a <code>Namespace</code> from the given path.
     * 
     * @param namespacePath The path of the namespace to retrieve.
     */
    public Namespace findNamespaceFromPath (String namespacePath)
    {
        Namespace namespace = null;

        if(log.isDebugEnabled())
        {
            log.debug ("NamespaceServiceC: " +
                        "findNamespaceFromPath: " + namespacePath);
        }
        
        // A null or empty path resolves to the root namespace alone.
        if (namespacePath == null || namespacePath.length () == 0)
        {
            namespacePath = "MAIN";
        }

        // Paths are made absolute, so "FX.Spot" becomes "MAIN.FX.Spot", which gives the tokens
        // MAIN, FX and Spot; a path that already starts with MAIN is left as it is.
        if (!namespacePath.startsWith("MAIN"))
        {
            namespacePath = "MAIN." + namespacePath;
        }

        StringTokenizer tokens = new StringTokenizer (namespacePath, ".");

        String child;
        String parent;

        while (tokens.hasMoreTokens ())
        {
            child = tokens.nextToken ();

            try
            {
               
                // parent is used only in the debug line below.
                parent = (namespace == null) ? "null" : namespace.getShortName ();
                if(log.isDebugEnabled())
                {
                    log.debug ("NamespaceServiceC: " +
                            "findNamespaceFromPath: " +
                            "find--> parent=" + parent + ", child=" + child);
                }

                // The first token is looked up with an empty parent list. Each later token is
                // looked up with a one-element list holding the namespace found for the previous
                // token, so the result of one pass becomes the parent of the next.
                if (namespace == null)
                {
                    //root of search
                    List namespaces = new ArrayList();
                    namespace = (Namespace) ShortnameIndex.findByShortName (Namespace.class, child, namespaces);
                }
                else
                {
                    //namespace is parent here
                    List namespaces = new ArrayList();
                    namespaces.add (namespace);

                    namespace = (Namespace) ShortnameIndex.findByShortName (Namespace.class, child, namespaces);
                }
                    
                if(log.isDebugEnabled())
                {
                    log.debug ("NamespaceServiceC: " +
                                "findNamespaceFromPath: " +
                                "found--> " + namespace.getShortName ());
                }
            }
            catch (IdcNoSuchObjectException e)
            {
                log.error ("NamespaceServiceC: namespace " + child + " not " +
                           "found", e);

                // A missing segment fails the whole path rather than returning the deepest
                // namespace found so far.
                return null;
            }
            catch( Exception ex )
            {
                  log.error ("NamespaceServiceC: exception looking up namespace " + 
                             child, ex);
                  return null;
            }

        }

        // Holds the namespace for the last token; for the path "MAIN" alone that is the root.
        return namespace;
    }
    
}
