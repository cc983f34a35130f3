/*
 * Describes a lookup attached to a Column. It names a constraint of the column's table, table
 * aliases and a where clause, and it holds XmlLookupColumn children. Lookups can form a chain in
 * which each points to a predecessor, either by the preLookup object or by its stored id. While a
 * lookup has no id, the chain flag stands in for the search for successors. Object references win
 * over stored ids wherever both exist, and clearing a reference also clears the id.
 */
package com.vallaza.metastudio.model.xml;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.xml.DbXmlLookup;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.am.Column;
import com.vallaza.metastudio.model.am.Constraint;
import com.vallaza.metastudio.util.MetaException;
import com.vallaza.metastudio.util.MetaUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XmlLookup extends ChangeableObject {

    private static DbXmlLookup gobjDb = null;

    private String whereClause;

    private String parentTableAlias;

    private String refTableAlias;

    private long metaConstraintId;

    private Constraint metaConstraint;

    private Long preLookupId;

    // Flag which enables the chain construction while this lookup has no id yet
    private boolean chain = false;

    private XmlLookup preLookup;

    private ArrayList<XmlLookupColumn> ilmLookups;

    private ArrayList<XmlLookupColumn> deletedIlmLookups;

    private boolean areDependentsLoaded = false;

    /**
     * Registers itself as the parent column's child lookup and sets the created flag.
     */
    public XmlLookup(Column parent) {
        super(parent);
        this.preLookup=this.preLookup;
        if((this.preLookup!=null)&&(this.preLookup.getId()==null)){
            this.preLookup.chain=true;
        }
        parent.setChildLookup(this);
        this.created = true;

    }

    /**
     * Becomes the child lookup of parentColumn and is also added to currentColumn's ilm lookups;
     * the created flag is set.
     */
    public XmlLookup(Column parentColumn, Column currentColumn) {
        super(parentColumn);
        parentColumn.setChildLookup(this);
        currentColumn.addIlmLookup(this);
        this.created = true;

    }

    /**
     * Load constructor
     */
    public XmlLookup(Column parent, long refId, long metaConstraintId, String parentTableAlias, String refTableAlias,
            String whereClause) {
        // Load constructor. It keeps only the constraint id, and getMetaConstraint resolves the
        // Constraint object on demand. The created flag is not set.
        super(parent, refId, null);
        this.metaConstraintId = metaConstraintId;
        this.parentTableAlias = parentTableAlias;
        this.refTableAlias = refTableAlias;
        this.whereClause = whereClause;
        parent.setChildLookup(this);
    }

    public String getWhereClause() {
        return whereClause;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public String getParentTableAlias() {
        return parentTableAlias;
    }

    public void setTableAlias(String parentTableAlias) {
        this.parentTableAlias = parentTableAlias;
    }

    public String getRefTableAlias() {
        return refTableAlias;
    }

    public void setRefTableAlias(String refTableAlias) {
        this.refTableAlias = refTableAlias;
    }

    public long getMetaConstraintId() {
        // Uses the resolved constraint's id if there is one; otherwise the stored id, which is 0
        // after setMetaConstraint(null).
        return metaConstraint != null ? metaConstraint.getIdAsInt() : metaConstraintId;
    }

    public Constraint getMetaConstraint() {
        // Resolved through the parent column's table and then cached. A null result is not cached,
        // so the search repeats on the next call.
        if (metaConstraint == null) {
            metaConstraint = getParentMetaColumn().getParentTable().getConstraintById(metaConstraintId);
        }
        return metaConstraint;
    }

    public void setMetaConstraint(Constraint metaConstraint) {
        this.metaConstraint = metaConstraint;
        if (metaConstraint == null) {
            this.metaConstraintId = 0;
        }
    }

    public Long getPreLookupId() {
        // A set predecessor supplies the id, which may itself be null while that predecessor has
        // no id.
        return preLookup != null ? preLookup.getId() : preLookupId;
    }

    public XmlLookup getPreLookup() {
        return preLookup;
    }

    public void setPreLookup(XmlLookup preLookup) {
        this.preLookup = preLookup;
        if (preLookup == null) {
            this.preLookupId = null;
        }
    }

    public Column getParentMetaColumn() {
        return (Column) getParent();
    }

    public List<XmlLookupColumn> getLookupColumns() {
        return (List<XmlLookupColumn>) getChildren();
    }

    public void setLookupColumns(ArrayList<XmlLookupColumn> lookupColumns) {
        setChildren(lookupColumns);
    }

    public void addLookupColumn(XmlLookupColumn iobjLookupColumn) {
        addChild(iobjLookupColumn);
    }

    public void removeLookupColumn(int index) {
        removeChild(index);
    }

    public void removeLookupcolumns() {
        // Always removes index 0 until the children list is empty or null.
        while (getChildren() != null && getChildren().size() != 0) {
            removeLookupColumn(0);
        }
    }

    /**
     * Removes all IlmLookups succeeding this chain
     */
    public void removeChainSuccessors() {
        // Trims the parent column's ilm lookup list from its end. The loop stops when no successor
        // remains, when only one lookup is left, or when this lookup is itself last.
        // hasChainSuccessor is checked again after each removal. For a lookup without an id, the
        // chain flag is then cleared.
        Column parentColumn = getParentMetaColumn();
        while (hasChainSuccessor() && parentColumn.getIlmLookups().size() > 1
                && !this.equals(parentColumn.getIlmLookups().get(getParentMetaColumn().getIlmLookups().size()-1))) {
            parentColumn
                    .removeIlmLookup(getParentMetaColumn().getIlmLookups().size() - 1);
        }
        if (getId() == null) {
            chain = false;
        }
    }

    @Override
    public DbObject getDbObject() {
        return getDbXmlLookup();
    }

    /**
     * Singleton instance of DbXmlLookup class for CRUD
     */
    public static DbXmlLookup getDbXmlLookup() {
        if (gobjDb == null) {
            gobjDb = new DbXmlLookup();
        }
        return gobjDb;
    }

    /**
     * Loads dependent classes
     * 
     * @throws MetaException
     */
    @Override
    public void loadDependents() throws MetaException {
        // Guarded by its own flag, so repeated calls load the lookup columns only once.
        if (!areDependentsLoaded) {
            XmlLookupColumn.getDbXmlLookupColumn().load(this);
            areDependentsLoaded = true;
        }
    }

    /**
     * Finds out if there are other ilm lookups with parent = this lookup.
     */
    public boolean hasChainSuccessor() {
        // Without an id no successor can reference this lookup, so the chain flag answers instead.
        // With an id, the parent column's ilm lookups are searched for one whose predecessor id
        // equals this one.
        if (getId() == null) {
            return chain;
        }

        return getLookupByParent(this.getId(), getParentMetaColumn().getIlmLookups()) != null;
    }

    public void setCreated() {
        this.created = true;
    }

    public static  XmlLookup getLookupByParent(Long preLookupId, Collection<XmlLookup> all) {
        // Returns the first lookup whose predecessor id matches by MetaUtil.equals, or null when
        // none matches or the collection is null.
        if (all != null) {
            for (XmlLookup current : all) {
                if (MetaUtil.equals(current.getPreLookupId(), preLookupId)) {
                    return current;
                }
            }
        }
        return null;
    }

    public List<Constraint> getReferralConstraints() {
        List<Constraint> refConstraints=null;
        refConstraints = getParentMetaColumn().getParentTable().getReferentialConstraints();
        // An empty result shows an error message in the main frame but is still returned to the
        // caller.
        if(refConstraints.size()==0){
            MetaMainFrame parentFrame = MetaMainFrame.getRootFrame();
            parentFrame.showErrorMessage("This Column does not have referal constraints");
        }
        return refConstraints;
    }
       
    @Override
    public void setDeleted() {
        // After the base deletion, every lookup column is marked deleted too.
        super.setDeleted();

        for (XmlLookupColumn lookupColumn : getLookupColumns()) {
            lookupColumn.setDeleted();
        }
    }
}
