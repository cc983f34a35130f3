package com.vallaza.metastudio.model;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.LovChangeEvent;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.Product;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

/**
 * Product within a product family version, holding its lovs.
 * 
 */
public class ProductInVersion extends GenericProduct {

    /**
     * Null until loadLovs, setLovs or addLov assigns it.
     */
    private ArrayList<Lov> lovs;

    private ArrayList<Lov> delLovs;

    /**
     * @param p
     * @param parent
     */
    public ProductInVersion(Product p, ProductFamilyVersion parent) {
        super(p, parent);

    }

    /**
     * @throws MetaException
     */
    public void save2Db() throws MetaException {
        // Only the lovs are written here. Live entries go first, then the deleted ones, and the
        // flag is cleared so later saves skip them until a child changes again.
        if (hasChangedChildren()) {
            saveChangedObjects(lovs);
            saveChangedObjects(delLovs);
            delLovs = null;
            setChangedChildren(false);
        }
    }

    public void setDeleted() {
        super.setDeleted();
        if (lovs == null) {
            loadLovs();
        }
        // Always removes the head. Each removeLov moves it to delLovs and marks it deleted, which
        // shrinks lovs until it is empty.
        while (lovs.size() > 0) {
            Lov deleteLov = lovs.get(0);
            removeLov(deleteLov);
        }
    }

    public void loadLovs() {
        // load lovs from db unless the parent version is newly created
        lovs = new ArrayList<Lov>();
        if (!getParentProductFamilyVersion().isCreated()) {
            try {
                Lov.getDbLov().load(this);
            } catch (MetaException e) {
                // A load failure is logged, the list is reset to unloaded and the failure is passed on.
                MetaLogging.error(this.getClass(), "loadLovs", e);
                lovs = null;
                throw new IllegalStateException("lovs could not be loaded", e);
            }
        }
    }

    /**
     * @param lovs
     */
    public void setLovs(ArrayList<Lov> lovs) {
        this.lovs = lovs;
    }

    public ArrayList<Lov> getLovs() {
        return lovs;
    }

    /**
     * @param deleteLov
     */
    public void addLov(Lov deleteLov) {
        if (lovs == null) {
            lovs = new ArrayList<Lov>();
        }
        lovs.add(deleteLov);
        // create and fire LovChangeEvent
        EventManager.fireEvent(new LovChangeEvent(deleteLov, ModelChangeEvent.TYPE_CREATE));
    }

    /**
     * @param deleteLov
     */
    public void removeLov(Lov deleteLov) {
        if (delLovs == null) {
            delLovs = new ArrayList<Lov>();
        }
        lovs.remove(deleteLov);
        delLovs.add(deleteLov);
        deleteLov.setDeleted();
    }

    /**
     * @return ProductFamilyVersion
     */
    public ProductFamilyVersion getParentProductFamilyVersion() {
        return (ProductFamilyVersion) getParent();
    }
}
