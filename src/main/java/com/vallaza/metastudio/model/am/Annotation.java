package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbAnnotation;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * Annotation belongs to a ChangeableObject and holds its annotation content.
 * 
 */
public class Annotation extends ChangeableObject{

	/**
	 * Created once on first use and shared by every Annotation.
	 */
	private static DbAnnotation gobjDb;
	
    /**
     * Constructor.
     *
     */
	public Annotation(ChangeableObject parent, long id, String content){
        // The content serves as both name and description.
        super(parent, id, content, content);
        setAnnotation(null);
        // parent must be non-null. The parent is linked back to this annotation, replacing any
        // annotation it held.
        parent.setAnnotation(this);
    }
	
    /**
     *  getDbObject 
     * @return DbObject
     */
    public DbObject getDbObject() {
        return getDbAnnotation();
    }
	
	public void loadDependents()
		throws MetaException {}
	
	/**
	 * Factory method for corresponding DbAnnotation.
	 * 
	 * @return DbAnnotation for this Annotation.
	 */
	public static DbAnnotation getDbAnnotation() {
		if (gobjDb == null) {
			gobjDb = new DbAnnotation();
		}
		return gobjDb;
	}
	
    /**
     * 
     * @throws MetaException
     */
    public void save2Db() throws MetaException {
        super.save2Db();
    }
    
    /**
     * Sets the created.
     * 
     * @param created
     *            The created to set.
     */
    public void setCreated(boolean created) {
        // Sets the inherited created flag directly.
        this.created = created;
    }
}
