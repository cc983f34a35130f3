package com.vallaza.metastudio.event;

import com.vallaza.metastudio.model.arc.MetaApi;

/**
 * This class is an event to indicate a change in a MetaApi
 */
public class ApiChangeEvent extends ModelChangeEvent {

    /**
     * Create a new ApiChangeEvent for the given API
     * opt -the API
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     * excl - the ModelChangeListener that caused the event (null if not known).  This allows event suppression for the property dialogs so that
     * when the dialog fires an event, it is not processed by the dialog itself.
     */
    public ApiChangeEvent(MetaApi opt, int type, ModelChangeListener excl) {
        super(opt, type, excl);
    }

    /**
     * Create a new ApiChangeEvent for the given API
     * opt -the API
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     */
    public ApiChangeEvent(MetaApi opt, int type) {
        // The parent is read from the API once, here, so later reparenting of the API does not
        // change this event's parent.
        super(opt, type);
    }

    /**
     * Static, so this hides ModelChangeEvent.getVersion() rather than overriding it; the string
     * returned depends on the class named in the call.
     */
    public static String getVersion() throws Exception {
        return "3";
    }
}
