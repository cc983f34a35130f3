/*
 * Models one constraint of a Table. Its type is a Lookup resolved by code from the CONSTRAINT_TYPE
 * list; codes "P", "U", "R" and "X" answer the type checks. Constraint columns are held as
 * ChangeableObject children, with a separate constraintColumns list beside them. The products
 * using the constraint are held as ConstraintProduct objects, and deletions are queued so that
 * save2Db can write them. A referential constraint stores the referenced schema, table and
 * constraint by name and id, and resolves and caches the matching Schema, Table and Constraint
 * objects on demand through the parent product family version.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbConstraint;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.Entity;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

public class Constraint
extends ChangeableObject{

    /**
     * One DbConstraint shared by all instances, created on first use by getDbConstraint.
     */
    private static DbConstraint gobjDb;
    public static final String TYPE_LOOKUP_TYPE = "CONSTRAINT_TYPE";
    /**
     * Type lookups, loaded once by getAllTypes and then shared by every constraint.
     */
    private static ArrayList<Lookup> TYPES = null;
    private Lookup type;
    private boolean enabled;
    /**
     * The ref...Name fields and refConstraintId hold the stored reference; refTable, refSchema and
     * refConstraint are cached objects resolved from those names.
     */
    private String refSchemaName;
    private String refTableName;
    private com.vallaza.metastudio.model.am.Table refTable;
    private Schema refSchema;
    private String refConstraintName;
	private String constraintCondition;
    private Long refConstraintId;
    private Constraint refConstraint;
    private ArrayList<ConstraintProduct> constraintProducts;
    /**
     * Products and columns removed from this constraint wait here, already marked deleted; save2Db
     * writes and clears only delConstraintProducts.
     */
    private ArrayList<ConstraintProduct> delConstraintProducts;
    private ArrayList<ConstraintColumn> constraintColumns;
    private ArrayList<ConstraintColumn> delConstraintColumns;
	/**
	 * Overwritten on every getConcatColumns call, so a value given to setConcatColumns is not what
	 * the getter returns; the same holds for concatRefColumns.
	 */
	private String concatColumns;
    private String concatRefColumns;
    private String sourceTypeCode = "M";

    /**
     * Creates a new, disabled constraint and writes it to the database through singleCreateInDb
     * before registering it with the table. constraintColumns is left null.
     */
    public Constraint(Table parent
                       ,String name
                       ,String type)
                       throws MetaException{

        super(parent, name, null);

        this.type = getTypeLookup(type);
        this.enabled = false;
        constraintProducts = new ArrayList<ConstraintProduct>();
        singleCreateInDb();
        parent.addConstraint(this);
    }

    /**
     * Same as the three-argument constructor, except that the enabled flag comes from the caller
     * and the creation is logged.
     */
    public Constraint(Table parent
                       ,String name
                       ,String type
                       ,boolean status)
                       throws MetaException{
        super(parent, name, null);
        this.type = getTypeLookup(type);
        MetaLogging.info(this.getClass(),"Creating constraint ="+name + " with status "+status);
        this.enabled = status;
        constraintProducts = new ArrayList<ConstraintProduct>();
        singleCreateInDb();
        parent.addConstraint(this);
    }

    /**
     * Builds a constraint already stored in the database, without writing it. constraintProducts
     * stays null, so loadDependents loads the products later.
     */
    public Constraint(Table parent
                      ,long id
                      ,String name
                      ,String type
                      ,boolean enabled
                      ,String refSchemaName
                      ,String refTableName
                      ,String refConstraintName
                      ,Long refConstraintId){

        super(parent, id, name);
        this.type = getTypeLookup(type);
        this.enabled = enabled;
        this.refSchemaName = refSchemaName;
        this.refTableName = refTableName;
        this.refConstraintName = refConstraintName;
        this.refConstraintId = refConstraintId;
        parent.addConstraint(this);
    }

    public DbObject getDbObject(){
        return getDbConstraint();
    }

    public static DbConstraint getDbConstraint(){

        if (gobjDb == null){
            gobjDb = new DbConstraint();
        }
        return gobjDb;
    }

    /**
     * Each part is loaded only when its list is still null. The two persisting constructors start
     * with an empty product list, so no products are loaded for constraints created through them.
     */
    public void loadDependents()
    throws MetaException{
        if (getColumns() == null){
            ConstraintColumn.getDbConstraintColumn().load(this);
        }
        if (constraintProducts == null){
            ConstraintProduct.getDbConstraintProduct().load(this);
        }
    }

    public Table getParentTable(){
        return (Table)getParent();
    }

    public Lookup getTypeLookup(String type){
       // Looks the code up in the cached type list; what comes back for an unknown code depends on
       // Lookup.getLookupByCode.
       return Lookup.getLookupByCode(type, getAllTypes());
    }

    /**
     * False when no type is set; otherwise true only for code "P". isUnique, isReferential and
     * isConditionalConstraint follow the same rule with "U", "R" and "X".
     */
    public boolean isPrimaryKey(){
        if (getType() != null){
            if (getType().getLookupCode().equals("P")){
                return true;
            }
        }
        return false;
    }

    public boolean isUnique(){
        if (getType() != null){
            if (getType().getLookupCode().equals("U")){
                return true;
            }
        }
        return false;
    }

    public boolean isReferential(){
         if (getType() != null){
            if (getType().getLookupCode().equals("R")){
                return true;
            }
        }
        return false;
    }
	
	public boolean isConditionalConstraint(){
         if (getType() != null){
            if (getType().getLookupCode().equals("X")){
                return true;
            }
        }
        return false;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public Lookup getType(){
        return type;
    }

    public void setType(Lookup type){
        this.type = type;
    }

    /**
     * False when the constraint has no children list; otherwise true once any child column reports
     * the type "Column".
     */
    public boolean hasColumnTypeChild(){
        List<ConstraintColumn> columns = getColumns();
        if (columns == null){
            return false;
        }
        for (ConstraintColumn constCol:columns){
            if (constCol.getType().equals("Column")){
                return true;
            }
        }
        return false;
    }

    /**
     * Goes into the children list read by getColumns; this is not the constraintColumns list used
     * by addConstraintColumn.
     */
    public void addColumn(ConstraintColumn conColumn){
        super.addChild(conColumn);
    }

    public List<ConstraintColumn> getColumns() {
        return (List<ConstraintColumn>)super.getChildren();
    }

    public void removeColumn(int index){
        ConstraintColumn conColumn = getColumns().remove(index);
        super.removeChild(conColumn);
        conColumn.setDeleted();
    }

    public void setColumns(ArrayList<ConstraintColumn> conColumns){
        super.setChildren(conColumns);
    }

    /**
     * A null or blank name gives null. A child matches on its column name or, when it has no
     * column name, on its constant value. For example, a child with no column name and the
     * constant "N" is found by "N".
     */
    public ConstraintColumn getConstraintColumnByName(String columnName){
        if (columnName == null || columnName.trim().equals("")){
            return null;
        }
        for (ConstraintColumn constCol:getColumns()){
            if ((columnName.equals(constCol.getColumnName()))
              ||(constCol.getColumnName() == null && columnName.equals(constCol.getConstantValue()))){
                return constCol;
            }
        }
        return null;
    }

    public Long getRefConstraintId() {
        return refConstraintId;
    }

    public void setRefConstraintId(Long refConstraintId) {
        this.refConstraintId = refConstraintId;
    }

    public String getRefConstraintName(){
        return refConstraintName;
    }

    /**
     * The cached refConstraint is re-resolved only when refTable is already cached; otherwise it
     * is left as it was.
     */
    public void setRefConstraintName(String refConstraintName){
        this.refConstraintName = refConstraintName;
        if(this.refTable != null){
            this.refConstraint = this.refTable.getConstraintByName(refConstraintName);
        }
    }

    public String getRefTableName(){
        return refTableName;
    }

    /**
     * The cached refTable is re-resolved only when refSchema is already cached.
     */
    public void setRefTableName(String refTableName){
        this.refTableName = refTableName;
        if (this.refSchema != null){
            this.refTable = this.getRefSchema().getTableByName(refTableName);
        }
    }

    public String getRefSchemaName(){
        return this.refSchemaName;
    }

    public void setRefSchemaName(String refSchemaName){
        this.refSchemaName = refSchemaName;
        // Unlike the other two setters, this resolves the schema at once through the parent table,
        // schema and product family version.
        this.refSchema = this.getParentTable().getParentSchema().getParentProductFamilyVersion().getSchemaByName(refSchemaName);
    }

    
    /**
     * Resolves schema, table and constraint by their stored names. The referenced table's
     * dependents are loaded first if needed, so that its constraints can be found. A MetaException
     * is logged and null returned. When nothing is found the cache stays null, so the next call
     * tries again.
     */
    public Constraint getRefConstraint(){

        if (this.refConstraint == null){
            if (refConstraintName != null){
                try{
                    ProductFamilyVersion pfv = getSuperParentProductFamilyVersion();

                    Schema s = pfv.getSchemaByName(refSchemaName);
                    
                    if (s != null){
                        Table t = s.getTableByName(refTableName);
                        
                        if (t != null  ){
                            if (t.isDependentsLoaded() == false){
                                t.loadDependents();
                            }
                            Constraint c = t.getConstraintByName(refConstraintName);
                            if (c != null){
                                refConstraint = c;
                            }
                        }
                    }
                }catch (MetaException e){
                    MetaLogging.error(this.getClass(), "getRefConstraint","Error while loading referential constraint: "+ e.getMessage());
                }
            }
        }
        return this.refConstraint;
    }

    
     /**
      * Copies the names and id from the target, and null clears all four. The cached refSchema and
      * refTable objects are cleared so that they are resolved again from the stored names.
      */
     public void setRefConstraint(Constraint refConstraint){
        this.refConstraint = refConstraint;
        this.refSchema = null;
        this.refTable = null;
        if (refConstraint != null){
            this.refSchemaName = refConstraint.getParentTable().getParentSchema().getName();
            this.refTableName = refConstraint.getParentTable().getName();
            this.refConstraintName = refConstraint.getName();
            this.refConstraintId = refConstraint.getId();
        }
        else{
            this.refSchemaName = null;
            this.refTableName = null;
            this.refConstraintName = null;
            this.refConstraintId = null;
        }
    }

    /**
     * Creates the product list on first use.
     */
    public void addConstraintProduct(ConstraintProduct constraintProduct){
        if (constraintProducts == null){
            constraintProducts = new ArrayList<ConstraintProduct>();
        }
        constraintProducts.add(constraintProduct);

    }
    /**
     * Moves the product into delConstraintProducts and marks it deleted; constraintProducts must
     * be non-null.
     */
    public void removeConstraintProduct(ConstraintProduct constraintProduct){
        if (delConstraintProducts == null){
            delConstraintProducts = new ArrayList<ConstraintProduct>();
        }
            constraintProducts.remove(constraintProduct);
            delConstraintProducts.add(constraintProduct);
            constraintProduct.setDeleted();

    }
    public ArrayList<ConstraintProduct> getConstraintProducts(){
        return constraintProducts;
    }
    public void setConstraintProducts (ArrayList<ConstraintProduct> constraintProducts){
        this.constraintProducts = constraintProducts;
    }

    /**
     * Linear search on entity id; gives null when the product list or the entity is null, or when
     * no product matches.
     */
    public ConstraintProduct getConstraintProduct(Entity entity){

        if (constraintProducts != null && entity != null){
            Long entityId = entity.getId();
            for (int i=0; i < constraintProducts.size(); i++){
                ConstraintProduct consProd = constraintProducts.get(i);
                if (entityId.equals(consProd.getEntityId())){
                    return consProd;
                }
            }
        }
        return null;
    }
    public void addConstraintColumn(ConstraintColumn constraintColumn){
        if (constraintColumns == null){
            constraintColumns = new ArrayList<ConstraintColumn>();
        }
        constraintColumns.add(constraintColumn);
    }
    public void removeConstraintColumn(ConstraintColumn constraintColumn){
        if (delConstraintColumns == null){
            delConstraintColumns = new ArrayList<ConstraintColumn>();
        }
            constraintColumns.remove(constraintColumn);
            delConstraintColumns.add(constraintColumn);
            constraintColumn.setDeleted();
    }

    public ArrayList<ConstraintColumn> getConstraintColumns(){
        return constraintColumns;
    }
    
    public void setConstraintColumns(ArrayList<ConstraintColumn> columns){
        constraintColumns = columns;
    }
    
    public boolean isUsedByProduct(Entity entity){

        if (getConstraintProduct(entity) != null){
            return true;
        }
        return false;
    }

    /**
     * With use false an existing product is removed. With use true and none existing, a
     * ConstraintProduct is constructed for the entity's id; this method itself does not call
     * addConstraintProduct. Every other combination, including a null entity with use true,
     * changes nothing.
     */
    public void setUsedByProduct(Entity entity
                                 , boolean use){

        ConstraintProduct consProd = getConstraintProduct(entity);

        if (consProd != null && use == false){
            removeConstraintProduct(consProd);
            }
        else if (consProd == null && use == true && entity != null){
            new ConstraintProduct(this, entity.getId());
        }
    }

    /**
     * Invalid constraints are skipped. The children flag is read before super.save2Db, then the
     * products and the queued product deletions are written; the flag is reset and the deletion
     * list cleared so that those deletions are not written twice. Constraint columns are not saved
     * here.
     */
    public void save2Db()
    throws MetaException{

        if (!isValid()){return;}

        boolean hasChangedChildren = hasChangedChildren();

        super.save2Db();

        if (hasChangedChildren){
            saveChangedObjects(constraintProducts);
            saveChangedObjects(delConstraintProducts);
            setChangedChildren(false);
            this.delConstraintProducts = null;
        }
    }




    /**
     * After the base deletion, every product and every entry of constraintColumns is moved into
     * its deletion list one by one until both lists are empty; the children list read by
     * getColumns is left untouched.
     */
    public void setDeleted(){

        super.setDeleted();



        if (constraintProducts != null){
            while (constraintProducts.size() > 0){
                ConstraintProduct consProduct = constraintProducts.get(0);
                removeConstraintProduct(consProduct);
            }
        }
        if (constraintColumns != null){
            while(constraintColumns.size() > 0){
                ConstraintColumn consColumn = constraintColumns.get(0);
                removeConstraintColumn(consColumn);
            }
        }
    }

    /**
     * Loads the CONSTRAINT_TYPE lookups on the first call only; later calls return the same cached
     * list.
     */
    public static List<Lookup> getAllTypes(){
        if (TYPES == null){
            TYPES = Lookup.getDbLookup().getAll(TYPE_LOOKUP_TYPE);
        }
        return TYPES;
    }



    public ProductFamilyVersion getSuperParentProductFamilyVersion(){
        return getParentTable().getSuperParentProductFamilyVersion();
    }

    public String toString(){
        // Calls getRefConstraint, so printing a constraint can load the dependents of the
        // referenced table.
        if (getRefConstraint() != null){
            return getName() + " (" + getRefTableName() + ")";
        }
        return super.toString();
    }

    /**
     * @return the refTable
     */
    public Table getRefTable() {
        // Resolves the schema first if needed, then the table by refTableName; if either is not
        // found it returns null and tries again on the next call.
        if (this.refTable == null){
            if(this.refSchema == null){
                this.refSchema = this.getRefSchema();
            }
            if (this.refSchema != null){
                this.refTable = this.refSchema.getTableByName(refTableName);
            }
        }
        return refTable;
    }

    /**
     * @param refTable the refTable to set
     */
    public void setRefTable(Table refTable) {
        // refTable must be non-null. The stored name is updated, but refConstraint and its name
        // keep their current values.
        this.refTable = refTable;
        this.refTableName = refTable.getName();
    }

    /**
     * @return the refSchema
     */
    public Schema getRefSchema() {
        // Resolved through the parent table, schema and product family version on first need, then
        // cached.
        if (this.refSchema == null){
            this.refSchema = this.getParentTable().getParentSchema().getParentProductFamilyVersion().getSchemaByName(refSchemaName);
        }

        return refSchema;
    }

    /**
     * @param refSchema the refSchema to set
     */
    public void setRefSchema(Schema refSchema) {
        this.refSchema = refSchema;
        this.refSchemaName = refSchema.getName();
    }

	/**
     * @return the table level constraint condition
     */
	
    public String getConstraintCondition() {
        return constraintCondition;
    }

    public void setConstraintCondition(String constraintCondition) {
        this.constraintCondition = constraintCondition;
    }
    
    /**
     * Dependents are loaded first so that the columns can be copied. The copy is built through the
     * persisting constructor, so it is written to the database at once. Products are not copied.
     */
    public Constraint clone(Table table) throws MetaException{

        Constraint con = null;
		String name = this.getName();
             
		if (!this.isDependentsLoaded()){
			this.loadDependents();
		}
		
		// A constraint with no type is cloned with the code "C".
		String type = this.getType()!=null?this.getType().getLookupCode():"C";
		
		con = new Constraint(table, name, type);
		con.setConstraintCondition(this.getConstraintCondition());
		con.setDescription(this.getDescription());
		con.setEnabled(this.enabled);
		
		if (this.isReferential()){
			// The reference is copied only if the target table's product family version has a
			// schema of the same name. Setting the schema name first caches that schema; with it
			// set, setRefTableName caches the table; with that set, setRefConstraintName caches
			// the constraint.
			Schema cloneRefSchema = table.getParentSchema().getParentProductFamilyVersion().getSchemaByName(this.getRefSchemaName());
			
			if (cloneRefSchema != null){
				con.setRefSchemaName(cloneRefSchema.getName());
				con.setRefTableName(this.getRefTableName());
				con.setRefConstraintName(this.getRefConstraintName());
			}
			
		}
		// Marked changed so that the save2Db below writes the copied condition, description,
		// enabled flag and reference.
		con.setChangedItself(true);
		
		for (ConstraintColumn conColumn:this.getColumns()){
			conColumn.clone(con);
		}
		
		con.save2Db();
        
        return con;
    }

    public String getConcatColumns(){
		concatColumns="";		
		if(this.getChildren() == null){
			return null;
		}
		for (int i=0; i < this.getChildren().size(); i++){
			ModelObject mo = (ModelObject)this.getChildren().get(i);
			if (mo == null || mo.getName() == null || "null".equals(mo.getName())){
				continue;
			}
			if(concatColumns.equals("")){
				concatColumns += mo.getName()+"@##@"+(i+1);
			}
			else{
				concatColumns += "@##@"+mo.getName()+"@##@"+(i+1);
			}
		}
		return concatColumns;
	}
    
    public void setConcatColumns(String concatColumns){
    	this.concatColumns = concatColumns;
    }
    
    /**
     * Builds the same format over the referenced constraint's children. A non-referential
     * constraint gives an empty string; a reference that cannot be resolved, or that has no
     * children list, gives null.
     */
    public String getConcatRefColumns(){
		concatRefColumns="";
		if(this.isReferential()==false){
			return concatRefColumns;
		}
		if(this.getRefConstraint()==null){
			return null;
		}
		if(this.getRefConstraint().getChildren() == null){
				return null;
		}
		List<ModelObject> refColumns = (List<ModelObject>)this.getRefConstraint().getChildren();
		for(int i=0; i < refColumns.size(); i++){
			ModelObject mo = refColumns.get(i);
			if (mo == null || mo.getName() == null || "null".equals(mo.getName())){
				continue;
			}
			if(concatRefColumns.equals("")){
				concatRefColumns += mo.getName()+"@##@"+(i+1);
			}
			else{
				concatRefColumns += "@##@"+mo.getName()+"@##@"+(i+1);
			}
		}
		return concatRefColumns;
	}
    
    public void setConcatRefColumns(String concatRefColumns){
    	this.concatRefColumns=concatRefColumns;
    }

	/**
	 * @return the sourceTypeCode
	 */
	public String getSourceTypeCode() {
		return this.sourceTypeCode;
	}

	/**
	 * @param sourceTypeCode the sourceTypeCode to set
	 */
	public void setSourceTypeCode(String sourceTypeCode) {
		this.sourceTypeCode = sourceTypeCode;
	}
}
