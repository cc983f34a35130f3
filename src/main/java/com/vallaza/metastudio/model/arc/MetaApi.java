/*
 * Models one API under a MetaApiType, with its text bodies held as MetaApiText children. The
 * constructors copy the API type from the parent's name and the product id from the grandparent
 * GenericProduct, then add the API to the parent. Removing a text moves it from apiTexts to
 * delApiTexts, and save2Db persists both lists when children changed. Texts are loaded from the
 * database only once, through the shared DbMetaApiText.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.DbMetaApi;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Api
 */

public class MetaApi extends ChangeableObject {

    /**
     * Shared by every instance and created on first use by getDbMetaApi.
     */
    private static DbMetaApi dbMetaApi;

    /**
     * Makes loadDependents fetch texts only once per object.
     */
    private boolean loadedDependents = false;

    /**
     * Null until the first text registers itself through addApiText.
     */
    private ArrayList<MetaApiText> apiTexts;
    /**
     * Texts removed since the last save; null until the first removal, and set back to null after
     * a save with changed children.
     */
    private ArrayList<MetaApiText> delApiTexts;

    private String apiType;
    private int platformId;
    private long productId;
    private String platformName;


    public MetaApi(MetaApiType parent, long id, int platformId, String apiName, String apiDesc, String platformName) {

        super(parent, id, apiName, apiDesc);
        this.platformId = platformId;
        this.platformName = platformName;
        this.apiType = parent.getName();
        // The parent's parent must be a GenericProduct, or this cast throws ClassCastException.
        this.productId = ((GenericProduct)parent.getParent()).getIdAsInt();
        parent.addApi(this);
    }

    /**
     * Creates one empty MetaApiText, which adds itself to apiTexts. This happens before
     * parent.addApi fires its create event, so listeners already see a text.
     */
    public MetaApi(MetaApiType parent, String apiName, String apiDesc, int platformId, String platformName) throws MetaException {

        super(parent, apiName, apiDesc);
        this.platformId = platformId;
        this.platformName = platformName;
        this.apiType = parent.getName();
        this.productId = ((GenericProduct)parent.getParent()).getIdAsInt();
        new MetaApiText(this, "");

        parent.addApi(this);
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public static DbMetaApi getDbMetaApi() {
        if (dbMetaApi == null) {
            dbMetaApi = new DbMetaApi();
        }
        return dbMetaApi;
    }

    public DbObject getDbObject() {
        return getDbMetaApi();
    }

    public boolean isDependentsLoaded() {
        return loadedDependents;
    }


    public void loadDependents() throws MetaException {
        if (!loadedDependents) {
            MetaApiText.getDbMetaApiText().load(this);
        }
        // If the load throws, this line is not reached and a later call retries the load.
        loadedDependents = true;
    }

    public void save2Db() throws MetaException {
        // Read before super.save2Db runs, so the decision uses the changed state as it was on
        // entry.
        boolean hasChangedChildren = this.hasChangedChildren();
        super.save2Db();

        if (hasChangedChildren) {
            saveChangedObjects(apiTexts);
            saveChangedObjects(delApiTexts);
            // Cleared so texts already saved as deleted are not saved again on the next call.
            delApiTexts = null;
            setChangedChildren(false);
        }
    }

    public void setDeleted() {
        super.setDeleted();
        List<MetaApiText> apitextList = getApiTexts();
        if (apitextList != null) {
            // Each removeApiText call takes index 0 out of apiTexts, the same list this loop
            // watches, so the loop stops once every text has been moved to delApiTexts and marked
            // deleted.
            while (apitextList.size() > 0) {
                MetaApiText text = apiTexts.get(0);
                removeApiText(text);
            }
        }
    }

    /**
     * A text that is not in apiTexts is still added to delApiTexts and marked deleted.
     */
    public void removeApiText(MetaApiText text) {
        if (delApiTexts == null) {
            delApiTexts = new ArrayList<MetaApiText>();
        }
        apiTexts.remove(text);
        delApiTexts.add(text);

        text.setDeleted();
    }

    public void addApiText(MetaApiText text) {
        if (apiTexts == null) {
            apiTexts = new ArrayList<MetaApiText>();
        }
        apiTexts.add(text);
    }

    public ArrayList<MetaApiText> getApiTexts() {
        return apiTexts;
    }

    public void setApiTexts(ArrayList<MetaApiText> apiTexts) {
        this.apiTexts = apiTexts;
    }

    public ArrayList<MetaApiText> getDelApiTexts() {
        return delApiTexts;
    }

    public void setDelApiTexts(ArrayList<MetaApiText> delApiTexts) {
        this.delApiTexts = delApiTexts;
    }
}
