package com.vallaza.metastudio.model;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.dbobjects.DbChangeableObject;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.am.Annotation;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

/**
 * <p>Abstract class of ModelObject, that provides
 * functionalities of changeable objects.<br>
 * It defines states like valid, is Deleted ...</p>
 */


public abstract class ChangeableObject extends ModelObject {

//true for valid objects ,will be set into invalid state
    //if attribute has wrong value
    private boolean valid = true;
    // is true if the object has been deleted
    private boolean deleted = false;
    // is true if the object itself has changed,
    // needed, because for productFamily and Application
    // differentiation between version, package...is
    // needed, whereas these child can not be changed
    protected boolean changedItself = false;
    // is true if it has been created within this session,
    // and is saved to database as soon as it is changed
    protected boolean created = false;
    /**
     * A blocked object may not be changed or deleted. Only the first constructor sets this, and
     * only outside the internal version.
     */
    private boolean blocked = false;

    private Annotation annotation;

    /**
     * Constructor, with
     * @param   parent parent ModelObject
     * @param   id id within database, if not set, it is created and maintained
     * by the corresponding dbObject
     * @param   name name
     * @param   description description
     */
    public ChangeableObject(ModelObject parent,long id, String name, String description){
        // checkBlockCondition is overridable and runs here, before any subclass field initializers
        // have run.
        super(parent, id,name, description);
         // check if object is blocked, if so,then deletion and changing is not allowed
        if (!MetaStudio.isInternalVersion())
        	if (this.checkBlockCondition()){
            blocked = true;
        }
    }

    /**
     * Constructor for an existing object without description
     * @param   parent parent ModelObject
     * @param   id id within database, if not set, it is created and maintained
     * by the corresponding dbObject
     * @param   name name
     */
    public ChangeableObject(ModelObject parent,long id, String name){
        this(parent, id,name,null);
    }

    /**
     * Constructor for a new object
     * node objects are default not modifable, ( f.e. Products)
     * if in internal version values can be changed
     * isBlocked returns is only true if important
     * node object
     * @param   parent parent ModelObject
     * @param   name name
     * @param   description description
     */
    public ChangeableObject(ModelObject parent, String name, String description){
        // new objects don't have a valid id, since they are created within
        // dbObject
        super(parent, (Long)null, name, description);
        // An empty list counts as loaded, so setDeleted on a new object never loads children from
        // the database.
        setChildren(new ArrayList());
        // This makes save2Db call createObject instead of updateObject.
        created = true;
        // if object is newly created, already setChanged(true),
        // hence parent becomes changed, if parent type is ChangeableObject
        // it if a package,version...object,
        setChangedItself(true);
        MetaLogging.debug(getClass(), "new", "for parent: " + parent);

    }

    /**
     * Constructor for a new object, use it, if you don't care about any
     * parameter
     * @param   parent parent ModelObject
     */
    public ChangeableObject(ModelObject parent){
        this(parent, (String)null, (String)null);
    }


    protected boolean checkBlockCondition() {
    // A null or negative id is unblocked for admins. Ids 100 and 445 are unblocked for everyone,
    // and every other case is blocked.
    if (( (getId() == null) || (getIdAsInt() < 0)) && User.getInstance().isAdmin())
      return false;
    else if ( (getId().longValue() == 100) || (getId().longValue() == 445))
      return false;
    return true;
  }
  
  /**
   * Only origin code 1 combined with an admin user is unblocked.
   */
  protected boolean checkBlockCondition(int originCode){
	  if (originCode == 1 && User.getInstance().isAdmin())
		  return false;
	  else
		  return true;
  }
  
  protected int getOriginCode(){
		// Returns 0 for the internal version and 1 otherwise. The value 1 is the one that
		// checkBlockCondition(int) tests.
		return MetaStudio.isInternalVersion() ? 0 : 1;
	}

    /**
     * Saves any change within this object to the db, by
     * calling dbObject.updateObject(this). After this, changedItself is false.
     * @throws MetaException
     */
    public void save2Db() throws MetaException {
        // Deletion is checked before creation, so an object created and then deleted in the same
        // session goes to deleteObject.
        if (isChangedItself()) {
            DbChangeableObject dbObject = (DbChangeableObject) getDbObject();
            if (isDeleted()) {
                dbObject.deleteObject(this);
            } else if (isCreated()) {

                dbObject.createObject(this);
                // Cleared so that the next save updates the row instead of creating it again.
                created = false;

            } else {
                dbObject.updateObject(this);
            }
            // Cleared only after the database call succeeds, so a failed call leaves the flag set
            // for a later save.
            setChangedItself(false);
        }

    	// The annotation is saved even when this object itself is unchanged.
    	if(annotation != null){
    		annotation.save2Db();
    	}


        // Order is fixed: this object's own row first, then its annotation, then its children.
        super.save2Db();
    }


    /**
     * Handles creation only. It neither updates nor deletes, and leaves changedItself and the
     * children untouched.
     */
    protected void singleCreateInDb() throws MetaException {
        if (isCreated()) {
            DbChangeableObject dbObject = (DbChangeableObject) getDbObject();
            dbObject.createObject(this);
            created = false;

        }
    }

    /**
     * Sets changedItself to yes/no for this object. If yes, the
     * parent is also set to changed.
     * @param   changed true, if this object was changed
     */
    public void setChangedItself(boolean changed) {
    	setChangedItself(changed,true);
    }

    /**
     * Sets changedItself to yes/no for this object. If yes, the
     * parent is also set to changed.
     * @param   changed true, if this object was changed
     * @param   propagateToParent true, if changed, should be
     * propagated to the parent
     */
    public void setChangedItself(boolean changed, boolean propagateToParent) {

        changedItself = changed;
        // Only setting the flag propagates to the parent; clearing it never clears the parent's
        // flag. The event fires in both cases.
        if ((propagateToParent && changed)
            && (getParent() != null)
            ) {
            getParent().setChangedChildren(true);
        }
        EventManager.fireEvent(new ModelChangeEvent(this, ModelChangeEvent.TYPE_UPDATE));

    }

    /**
     * Returns if the object or it's children have changed.
     * @return true, if it has changed
     */
    public boolean isChanged() {
        // Extends the base check, which covers only the children, with this object's own change.
        return changedItself || hasChangedChildren();
    }


    public boolean isChangedItself() {
        return changedItself;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setUndeleted() {

        // Only the deleted flag is reset. changedItself and any children already removed stay as
        // they are.
        deleted = false;
        MetaLogging.debug(getClass(), "setUndeleted", this, "");


    }

    public void setDeleted() {
        // The base method first loads the children and removes every one of them, then this object
        // is marked.
        super.setDeleted();

        deleted = true;

        setChangedItself(true);
        // An annotation does not cascade the deletion to an annotation of its own.
        if ( ! (this instanceof Annotation)) {
        	if(annotation != null) {
        		annotation.setDeleted();
        	}
        }

        MetaLogging.debug(getClass(), "setDeleted", this, "");
        // When the call comes through removeChild, the child receives this event and a second one
        // from removeChild.
        EventManager.fireEvent(new ModelChangeEvent(this, ModelChangeEvent.TYPE_DELETE));

    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isCreated() {
        return created;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public Annotation getAnnotation() throws MetaException {
    	// annotations of an annotation shall not be loaded
    	if(annotation == null && !(this instanceof Annotation)){
    		Annotation.getDbAnnotation().load(this);
    	}
    	return annotation;
    }

    public void setAnnotation(Annotation annotation) {
    	this.annotation = annotation;
    }



    public String getTypeName(){
    	// For example, "a.b.Foo" yields "Foo". A name without a dot gives -1 + 1 = 0, which keeps
    	// the whole name.
    	String className = this.getClass().getName();
    	int index = className.lastIndexOf("."); // get (last index of '.') + 1
    	index++;
    	className = className.substring(index); // from index to className length
    	return className;
    }

}
