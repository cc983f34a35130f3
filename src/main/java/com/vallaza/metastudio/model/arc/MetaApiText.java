/*
 * Holds one text body of a MetaApi; both constructors add the object to the parent's apiTexts, and
 * all instances share one lazily created DbMetaApiText.
 */
package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.DbMetaApiText;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

/**
 * Class Api Text
 */

public class MetaApiText extends ChangeableObject {

    private static DbMetaApiText dbMetaApiText;
    private String apiText;

    public MetaApiText(MetaApi parent, long id, String text) {
        super(parent, id, null);
        this.apiText    = text;
        parent.addApiText(this);
    }

    /**
     * Passes null as the id, unlike the constructor above; MetaApi's creating constructor uses it
     * with an empty text.
     */
    public MetaApiText(MetaApi parent, String text) {
        super(parent, null, null);
        this.apiText    = text;
        parent.addApiText(this);
    }

    public DbObject getDbObject() {
        return getDbMetaApiText();
    }

    public static DbMetaApiText getDbMetaApiText() {
        // Created on the first call and shared by every text object afterwards.
        if (dbMetaApiText == null) {
            dbMetaApiText = new DbMetaApiText();
        }
        return dbMetaApiText;
    }

    /**
     * No dependents for this object.
     */
    public void loadDependents() throws MetaException {
    }

    public String getApiText() {
        return apiText;
    }

    public void setApiText(String apiText) {
        this.apiText = apiText;
    }
}
