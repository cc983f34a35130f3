package com.vallaza.metastudio.event;

import com.vallaza.metastudio.model.am.Lov;

/**
 * This class is an event to indicate a change in an LOV
 */
public class LovChangeEvent extends ModelChangeEvent {

    /**
     * Create a new LovChangeEvent for the given lov
     * lov -the LOV
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     * excl - the ModelChangeListener that caused the event (null if not known).  This allows event suppression for the property dialogs so that
     * when the dialog fires an event, it is not processed by the dialog itself.
     */
    public LovChangeEvent(Lov lov, int type, ModelChangeListener excl) {
        // The parent is taken from the LOV at construction. Only listeners registered with
        // EventManager.LOV_TYPE receive this event, and only when it is passed as a
        // LovChangeEvent.
        super(lov, type, excl);
    }

    /**
     * Create a new LovChangeEvent for the given lov
     * lov -the LOV
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     */
    public LovChangeEvent(Lov lov, int type) {
        super(lov, type);
    }

    public static String getVersion() throws Exception {
        return "3";
    }
}
