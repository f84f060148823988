package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.user.StructuredComment;
import com.galtaren.user.UserFactory;

import java.util.HashMap;
import java.util.Vector;

/**
 * Imports comments from CSV file and Persists that data into database.
 */
public class StructuredCommentLoaderC extends FileLoaderC implements DataLoader {
  /**
   * Comments are keyed by "shortName@orgShortName", so the same short name may exist once per
   * organization.
   */
  public static final String NAME = "Integral5 Structured Comment Loader";
  public static final String SORT_ORDER_KEY = "SortOrder";
  public static final String ORGANIZATION_KEY = "Organization";
  private HashMap comments;// all existed comments in database
  private HashMap organizations;//all existed organizations in database
  
  public StructuredCommentLoaderC() {
    super(NAME);
  }
  
  /**
  * Load the file data into the database
  *
  *@param aFileName The name of the file with the data to load.
  *
  *@return boolean True if successful, False if error.
  */
  public boolean load(String aFileName) {
    boolean passed = true;
    
    // Existing comments and organizations must be cached before rows are read, because loadComment
    // looks up both maps.
    startTransaction();
    
    passed &= loadComments();
    passed &= loadOrganizations();
    passed &= loadComment5_0(aFileName);
    
    endTransaction(passed);
    return passed;
  }
  
  /**
  * Loads the comment from CSV file
  *
  * @param aFileName name of the CVS file
  *
  * @return boolean True if successful, False if error.
  */
  public boolean loadComment5_0(String aFileName) {
    return loadNewObjects("StructuredComment", aFileName, "loadComment");
  }
  
  protected boolean loadComments() {
    comments = new HashMap();
    Vector objs = getTransaction().readAllObjects(StructuredComment.class);
    for (int i = 0; i < objs.size(); i++) {
      StructuredComment ne = (StructuredComment) objs.elementAt(i);          
      String name = getKey(ne);
      comments.put(name, ne);
    }    
    return true;
  }
  
  protected boolean loadOrganizations() {
    organizations = new HashMap();
    Vector objs = getTransaction().readAllObjects(Organization.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      organizations.put(ne.getShortName(), ne);
    }
    return true;
  }
  
  protected String getKey(StructuredComment comment) {
      // Assumes every stored comment has an organization; a comment without one throws here and
      // aborts the cache build.
      return getKey(comment.getShortName(), comment.getOrganization().getShortName());        
  }
  
  protected String getKey(String shortName, String orgName) {
      // Example: short name "Late" in organization "ORG1" gives "Late@ORG1".
      return shortName+'@'+orgName;
  }
  
  /**
  * Converts  the comment table map to Comment objects
  * 
  * @param props table HashMap
  * 
  * @return Object Object representation of comment table
  * 
  */
  public Object loadComment(HashMap props) {    
    StructuredComment comment = null;
    String shortName = (String) props.get("ShortName");
    String sortOrder = (String) props.get(SORT_ORDER_KEY);
    String org = (String) props.get(ORGANIZATION_KEY);
    
    try {
      
      String name = getKey(shortName, org);
      Organization orgE = (Organization)organizations.get(org);      
      
      // A row whose organization is absent or unknown is logged and returns null; nothing is
      // created.
      if(orgE == null){
        logError("organization name not specified. "+shortName);
      }else{
        // An existing comment with the same key is updated in place rather than duplicated.
        if (comments.containsKey(name)){          
          comment = (StructuredComment)comments.get(name);          
        }else{
          comment = UserFactory.newStructuredComment();
          comment = (StructuredComment)getTransaction().registerObject(comment);
          // The new comment goes into the cache so a later row with the same key in this file
          // updates it instead of creating a second one.
          comments.put(name, comment);
        }
        
        setNamedEntityAttributes(comment, props);          
        comment.setOrganization(orgE);

        // An empty SortOrder leaves the current value; a non-numeric one throws, is logged, and
        // the row returns null.
        if(sortOrder != null && sortOrder.length()>0){
          comment.setSortOrder(Integer.parseInt(sortOrder));
        }          
      }        
    }
    catch (Exception e) {
      logError("Error processing StructuredComment " + shortName, e);
      comment = null;
    }
    
    return comment;
  }
  /**
  * main method to import the comments from comments CSV file.
  * 
  * @param args command line options
  * 
  */
  public static void main(String[] args) {
    StructuredCommentLoaderC loader = new StructuredCommentLoaderC();
    
    try {
      loader.setOptions(args);
      loader.run();
    }
    catch(Exception e) {
      loader.logError("Error loading comments", e);
    }
  }
  
}
