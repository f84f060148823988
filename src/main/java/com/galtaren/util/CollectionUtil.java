package com.galtaren.util;

import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;

import java.util.Collection;

/**
 * This utility class provides operations on collections.
 *
 */
public class CollectionUtil {

   /**
    * Tests if "container" contains all objects of "candidates" based on "isSameAs" equality. That is number of elements
    * of each MUST be same along with elements.
    *
    * @param <E>
    * @param container full superset.
    * @param candidates subset.
    * @return true, if container contains "all" of candidates else false.
    */
   public static <E extends Entity> boolean containsAll(Collection<E> container, Collection<E> candidates) {
      // Sizes must match first, so a container with extra elements is never treated as containing
      // all of the candidates.
      if (!sizeCheckEquals(container, candidates)) {
         return false;
      } else {
         boolean containsAll = true;
         // Each candidate is matched independently, so duplicates can match the same container
         // element. For example, [a,b] against [a,a] is false, but [a,a] against [a,b] is true
         // when isSameAs holds.
         for (E candidate: candidates) {
            if (!contains(container, candidate)) {
               containsAll = false;
               break;
            }
         }

         return containsAll;
      }
   }

   /**
    * Tests if "candidate" is present in "container" (based on "isSameAs" equality)
    *
    * @param <E>
    * @param container  full superset.
    * @param candidate
    * @return true, if container contains candidate else false.
    */
   public static <E extends Entity> boolean contains(Collection<E> container, E candidate) {
      boolean contains = false;

      if ((null != container) && (container.size() > 0)) {
         for (final E entity: container) {
            // This calls isSameAs on the candidate, so a null candidate throws when the container
            // is non-empty.
            if (candidate.isSameAs(entity)) {
               contains = true;
               break;
            }
         }
      }

      return contains;
   }

   /**
    * Tests if "container" contains all objects of "candidates" based on "isSameAs" / equals based on useEquals flag. That
    * is number of elements of each MUST be same along with elements.
    *
    * @param <E>
    * @param container   full superset.
    * @param candidates  subset.
    * @param useEquals
    * @return true, if container contains "all" of candidates else false.
    */
   public static <E extends Entity> boolean containsAll(Collection<E> container, Collection<E> candidates, boolean useEquals) {
      // When useEquals is false, this delegates to the isSameAs version.
      if (!useEquals) {
         return containsAll(container, candidates);
      } else {
         if (!sizeCheckEquals(container, candidates)) {
            return false;
         } else {
            boolean containsAll = true;
            for (E candidate: candidates) {
               if (!contains(container, candidate, true)) {
                  containsAll = false;
                  break;
               }
            }

            return containsAll;
         }
      }
   }

   /**
    * Tests if container contains candidate.
    *
    * @param <E>
    * @param container
    * @param candidate
    * @param useEquals
    * @return true, if container contains candidate else false.
    */
   public static <E extends Entity> boolean contains(Collection<E> container, E candidate, boolean useEquals) {
      if (!useEquals) {
         return contains(container, candidate);
      } else {
         boolean contains = false;

         if ((null != container) && (container.size() > 0)) {
            for (final E entity: container) {
               // equals is called on the candidate, so a null candidate throws when the container
               // is non-empty.
               if (candidate.equals(entity)) {
                  contains = true;
                  break;
               }
            }
         }

         return contains;
      }
   }

   /**
    * Tests if "container" contains all objects of "candidates" based on "equals". That is number of elements of each MUST be
    * same along with elements.
    *
    * @param <E>
    * @param container   full superset.
    * @param candidates  subset.
    * @return true, if container contains "all" of candidates else false.
    */
   public static <E extends Dependent> boolean containsAllTypeDependent(Collection<E> container, Collection<E> candidates) {
      boolean containsAll = true;

      if (!sizeCheckEquals(container, candidates)) {
         return false;
      }

      for (E candidate: candidates) {
         if (!containsTypeDependent(container, candidate)) {
            containsAll = false;
            break;
         }
      }

      return containsAll;
   }

   /**
    * Compares the two collections.
    *
    * @param <E>
    * @param c1  first collection.
    * @param c2  second collection.
    * @return true, if collections instances are same. Same implies both are null, empty or "equal" to each other.
    */
   public static <E extends Entity> boolean isSame(Collection<E> c1, Collection<E> c2) {
      // Null and empty are treated as the same. Otherwise equals decides, which for lists includes
      // order.
      return (isEmpty(c1) && isEmpty(c2)) || ((c1 != null) && (c2 != null) && c1.equals(c2));
   }

   /**
    * Returns true if collection is empty or null.
    *
    * @param  c
    * @return true
    */
   public static boolean isEmpty(Collection c){
      return c == null || c.isEmpty();
   }

   /**
    * Size check equals. That is source1 and source2 must be same size.
    *
    * @param  source1
    * @param  source2
    * @return true, if both sources have same size
    */
   @SuppressWarnings("rawtypes")
   private static boolean sizeCheckEquals(Collection source1, Collection source2) {
      // Null and empty count as equal size, so two empty-or-null collections pass the check.
      if (CollectionUtil.isEmpty(source1)) {
         if (CollectionUtil.isEmpty(source2)) {
            return true;
         } else {
            return false;
         }
      }

      if (CollectionUtil.isEmpty(source2)) {
         return false;
      } else {
         if (source1.size() != source2.size()) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Tests if the candidate entity exists in "container" based on equals comparison.
    *
    * @param <E>
    * @param container   full superset.
    * @param candidate
    * @return true, if container contains candidate else false.
    */
   public static <E extends Dependent> boolean containsTypeDependent(Collection<E> container, E candidate) {
      boolean contains = false;

      // A null or empty container gives false without touching the candidate.
      if ((null != container) && (container.size() > 0)) {
         for (final E entity: container) {
            if (candidate.equals(entity)) {
               contains = true;
               break;
            }
         }
      }

      return contains;
   }
   
   /**
    * Tests if the candidate entity exists in "container" based on shortname from the same namespace
    *
    * @param <E>
    * @param container   collection of entities.
    * @param candidateShortName  entity short name
    * @param ns namespace context for finding
    * @return true, if container contains an entity with that short name in that namespace else false.
    */
   public static <E extends NamedEntity> boolean contains(Collection<E> container, String candidateShortName, Namespace ns) {
	   boolean contains = false;

       if ((null != container) && (container.size() > 0)) {
          for (final E element: container) {
             // The short name is matched first, and the namespace is checked only for matching
             // names; the element's namespace must not be null.
             if (candidateShortName.equals(element.getShortName())) {
            	 if (element.getNamespace().isSameAs(ns)) {
            		 contains = true;
            		 break;
            	 }
             }
          }
       }

       return contains;
   }
}
