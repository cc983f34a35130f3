package com.vallaza.metastudio.event;

import com.vallaza.metastudio.model.subset.SubDrivingClass;

/**
 * This class is an event to indicate a change in a driving class
 */
public class SubsetChangeEvent extends ModelChangeEvent {

    /**
     * Create a new SubsetChangeEvent for the given driving class
     * drvingclass -the driving class
     * <p>
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     * <p>
     * excl - the ModelChangeListener that caused the event (null if not known).  This allows event suppression for the property dialogs so that
     * when the dialog fires an event, it is not processed by the dialog itself.
     */
    public SubsetChangeEvent(SubDrivingClass drvingclass, int type, ModelChangeListener excl) {
        // Only listeners registered with EventManager.SUBSET_TYPE receive this event; EventManager
        // keeps them in its driving-class list. The parent is read from the driving class at
        // construction.
        super(drvingclass, type, excl);
    }

    /**
     * Create a new Subset Change event for the given driving class
     * drvingclass - the driving class
     * type - the type of change (one of ModelChangeEvent.TYPE_XXX)
     */
    public SubsetChangeEvent(SubDrivingClass drvingclass, int type) {
        super(drvingclass, type);
    }

    /**
     * Static, so this hides ModelChangeEvent.getVersion() rather than overriding it. Calling it
     * through ModelChangeEvent returns that class's value instead.
     */
    public static String getVersion() throws Exception {
        return "3";
    }
}
