/*
 * Groups the MetaApi objects of one API type under a GenericProduct and adds itself to that
 * product when constructed. It has no persistence object of its own. Loading fetches its APIs
 * through DbMetaApi and then each API's texts. Saving only writes the current and removed API
 * lists when children have changed.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.event.ApiChangeEvent;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;

/**
 * Class Api Type
 */

public class MetaApiType extends ModelObject {

    private boolean loadedDependents = false;

    /**
     * Created eagerly, unlike delApis, which stays null until the first removal.
     */
    private ArrayList<MetaApi> apis = new ArrayList<MetaApi>();
    private ArrayList<MetaApi> delApis;

    public MetaApiType(GenericProduct parent, String name, long id) {
        super(parent, id, name, null);
        parent.addAPIType(this);
    }

    /**
     * No DB access for API
     */
    public DbObject getDbObject() {
        return null;
    }

    /**
     * The flag is set only after the APIs and every API's texts load without throwing, so a
     * failure leaves the next call to try again.
     */
    public void loadDependents() throws MetaException {
        if (!loadedDependents) {
            MetaApi.getDbMetaApi().load(this);
            for (MetaApi api : getApis()) {
                api.loadDependents();
            }
        }
        loadedDependents = true;
    }

    public void removeApi(MetaApi api) {
        if (delApis == null) {
            delApis = new ArrayList<MetaApi>();
        }
        apis.remove(api);
        delApis.add(api);

        api.setDeleted();
    }

    /**
     * Every addition fires an ApiChangeEvent of create type, including additions made from MetaApi
     * constructors while loading.
     */
    public void addApi(MetaApi api) {
        if (apis == null) {
            apis = new ArrayList<MetaApi>();
        }
        apis.add(api);

        EventManager.fireEvent(new ApiChangeEvent(api, ModelChangeEvent.TYPE_CREATE));
    }

    public ArrayList<MetaApi> getApis() {
        return apis;
    }

    public void setApis(ArrayList<MetaApi> apis) {
        this.apis = apis;
    }

    public ArrayList<MetaApi> getDelApis() {
        return delApis;
    }

    public void setDelApis(ArrayList<MetaApi> delApis) {
        this.delApis = delApis;
    }

    /**
     * Nothing is written for the type itself, and nothing happens unless a child was marked
     * changed.
     */
    public void save2Db() throws MetaException {
        boolean hasChangedChildren = this.hasChangedChildren();
        if (hasChangedChildren) {
            saveChangedObjects(apis);
            saveChangedObjects(delApis);
            setChangedChildren(false);
        }
    }
}
