package com.vallaza.metastudio.model;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract super class of all model classes and uses the framework of
 * {@link DbObject}.
 * Implements general methods for acces to database and maintaining
 * the id, name, description.
 * Further implements functionality of Comparable.
 */


public abstract class ModelObject implements Comparable<Object> {

    private ModelObject parent;
    private Long id;
    private String name;
    private String description;
    /**
     * Set upward through the parent chain; clearing it affects only this object.
     */
    private boolean changedChildren = false;
  	private ArrayList<ModelObject> children = null;
  	/**
  	 * Holds removed children until the next save writes them; the list is then dropped.
  	 */
  	protected ArrayList<ModelObject> deletedChildren = null;



    /**
     * Constructor for existing and new objects
     * @param   parent parent ModelObject
     * @param   id id within database, if not set, it is created and maintained
     * by the corresponding dbObject
     * @param   name name
     * @param   description desciption
     */
    public ModelObject(ModelObject parent,Long id, String name, String description){
        this.id = id;
        this.name = name;
        this.description = description;
        this.parent = parent;
    }

    /**
      * Constructor for existing and new objects with id as long.
      * @param   parent parent ModelObject
      * @param   id id within database
      * @param   name name
      * @param   description desciption
      */
     public ModelObject(ModelObject parent,long id, String name, String description){
        this(parent,Long.valueOf(id), name, description);
     }

    /**
     *
     * @return the dbObject connected to this ModelObject
     */
    public abstract DbObject getDbObject();

    /**
     * Reloads all children that where queried by the object
     * loadChildren()
     *
     * @throws MetaException
     */
    public abstract void loadDependents() throws MetaException;

    /**
     * @return true if children objects are already loaded
     */
	public boolean isDependentsLoaded(){
		// Null children means not loaded. An empty list counts as loaded.
		return (children != null);
	}
    
    /**
     * Saves all changed children to the database.
     *
     * @throws MetaException
     */
    public void save2Db() throws MetaException {

        // Deleted children are written only when children is non-null. The flag is cleared only if
        // no save throws.
        if (hasChangedChildren()){
        	if (children != null){
        		saveChangedObjects(children);
        		saveChangedObjects(deletedChildren);
        		deletedChildren = null;
        	}
            

            setChangedChildren(false);
        }
    }
    
    public boolean validateObject() throws MetaException {
    		
    	boolean process = true;
        // Validation stops at the first changed child that fails.
        if (hasChangedChildren() &&  children != null)
        	process = doValidateObject(children);

        return process;
    }
    
    
  	protected void saveChangedObjects(List<? extends ModelObject> list) throws MetaException{
  		
  		if (list != null)
            for (Iterator iter = list.iterator(); iter.hasNext();)
            {
               ModelObject mo = (ModelObject) iter.next();
               
              
               
               // Null entries and unchanged entries are skipped.
               if (mo != null && mo.isChanged())
                  mo.save2Db();
            }
  	}
  	
  	
  	protected boolean doValidateObject(List<? extends ModelObject> list) throws MetaException{
  		
  		boolean process = true;
        if (list != null)
            for (Iterator iter = list.iterator(); iter.hasNext();)
            {
               ModelObject mo = (ModelObject) iter.next();
               
               if (mo != null && mo.isChanged()){
               		
               		process = mo.validateObject();
               		if (!process){
               			break;
               		}
               }
            }
        
        return process;
  	}
  	


    /**
     * Gets ModelObject from a collection by it's id.
     * @param   id id
     * @param   all collection over all object of type ModelObject
     * @return  object, null if not found within collection
     */
    public static <T extends ModelObject> T  getObjectById(long id,
        Collection<T> all) {

        if (all != null)
            for (Iterator<T> iter = all.iterator(); iter.hasNext();) {
               T moObj = iter.next();
               // Compared through getIdAsInt, so an element with a null id matches 0.
               if (moObj != null && moObj.getIdAsInt() == id)
                  return moObj;
            }
        return null;
    }

    /**
       * Gets ModelObject from a collection by it's name.
       * @param   name name
       * @param   all collection over all object of type ModelObject
       * @return  object, null if not found within collection
       */
      public static <T extends ModelObject> T  getObjectByName(String name,
          Collection<T> all) {

          if (all != null)
              for (Iterator<T> iter = all.iterator(); iter.hasNext();) {
                 T moObj = iter.next();
                 // The first match wins, and the comparison is case-sensitive.
                 if (moObj != null && moObj.getName().equals(name))
                    return moObj;
              }
          return null;
      }

      
      public static <T extends ModelObject> T getObjectByNameDesc(String name, String desc, Collection<T> all) {
    	  if (all != null)
              for (Iterator<T> iter = all.iterator(); iter.hasNext();) {
                 T moObj = iter.next();
                 // Name and description are both compared ignoring case; desc must not be null.
                 if (moObj != null && moObj.getName().equalsIgnoreCase(name) && desc.equalsIgnoreCase(moObj.getDescription()) )
                    return moObj;
              }
          return null;
	}

    /**
     * Gets the name, and if isChanged is set as prefix an asterix
     * @return the displayed name
     */
    public String getMetaTreeName() {
        // For example, a changed object named "Foo" shows as "* Foo".
        String pre = isChanged() ? "* " : "";
        return pre + getName();
    }

    public ModelObject getParent() {
        return parent;
    }

    public Long getId() {
        return id;
    }

    public long getIdAsInt() {
        // A null id maps to 0.
        return (id == null ? 0 : id.longValue());
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns if the children have changed.
     * @return true, if it has changed
     */
    public boolean isChanged() {
        return changedChildren;
    }


    public boolean hasChangedChildren() {
        return changedChildren;
    }

    /**
     * Sets changedChildren to yes/no for this object.If yes, parent is also set to changed.
     *
     * @param   changed
     */
    public void setChangedChildren(boolean changed) {
    		// Setting the flag propagates up to the root; clearing it does not.
    		changedChildren = changed;
        if (changed && parent != null)
            parent.setChangedChildren(true);

    }

	protected <T extends ModelObject> void addChild(T child) {
    	if (children == null)
    		children = new ArrayList<ModelObject>();
    	
    	children.add(child);
    	
        EventManager.fireEvent(new ModelChangeEvent(child, ModelChangeEvent.TYPE_CREATE));
    }
	
	
	 public void removeChild(ChangeableObject child){
		 // children must be non-null. The removed child is kept in deletedChildren so the next
		 // save deletes it.
		 if (deletedChildren == null)
			 deletedChildren = new ArrayList<ModelObject>();
		 	children.remove(child);
		 	deletedChildren.add(child);
	        child.setDeleted();
	        EventManager.fireEvent(new ModelChangeEvent(child, ModelChangeEvent.TYPE_DELETE));
	    }
	 
	 public void removeChild(int index){
		 if (deletedChildren == null)
			 deletedChildren = new ArrayList<ModelObject>();
		 	// Removes by position, so later children shift down by one.
		 	ModelObject child = children.remove(index);
		 	deletedChildren.add(child);
	        child.setDeleted();
	        EventManager.fireEvent(new ModelChangeEvent(child, ModelChangeEvent.TYPE_DELETE));
	    }
	
	
	public void setDeleted(){
		try{
			
			
			
			// Children are loaded first so that all of them are marked deleted too. Each child's
			// setDeleted recurses the same way.
			if (! isDependentsLoaded())
			{
				loadDependents();
			}
			
			// always remove the first child until the list is empty
			if (children != null)
	          while (children.size()>0)
			  	    removeChild(0);
	         
		}catch(MetaException ex){
	        	// If loading fails, nothing is removed. If a removal fails, the children already
	        	// removed stay removed.
	        	MetaLogging.error(getClass(), "setDeleted", ex);
		}
	}
	
		

    public List<? extends ModelObject> getChildren() {
        return  children ;
    }

    public void setChildren(ArrayList<? extends ModelObject> children) {
        // The list is stored as given, not copied; the cast is unchecked.
        this.children = (ArrayList<ModelObject>)children;
    }

    /**
     * Compares the name.
     * @param   o ModelObject to compare.
     * @return int
     */
    public int compareTo(Object o) {

        if (o instanceof ModelObject) {

            // A null name on this object sorts first.
            if (this.getName() == null)
                return -1;
            else
                return this.getName().compareTo( ( (ModelObject) o).getName());
        }
        else {
            throw new ClassCastException("Not a ModelObject!");
        }
    }


    public String toString() {
        return getName();
    }
    
    /**
     * Default for objects without a flag; ChangeableObject overrides it with its own field.
     */
    public boolean isBlocked(){return true;}

}
