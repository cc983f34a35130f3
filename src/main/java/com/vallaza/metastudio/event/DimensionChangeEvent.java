package com.vallaza.metastudio.event;

import com.vallaza.metastudio.model.partition.Dimension;

/**
 * This class is an event to indicate a change in a Dimension
 */
public class DimensionChangeEvent extends ModelChangeEvent {

    /**
     * Create a new DimensionChangeEvent for the given dimension
     * stmt -the Dimension
     * <p>
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     * <p>
     * excl - the ModelChangeListener that caused the event (null if not known).  This allows event suppression for the property dialogs so that
     * when the dialog fires an event, it is not processed by the dialog itself.
     */
    public DimensionChangeEvent(Dimension stmt, int type, ModelChangeListener excl) {
        super(stmt, type, excl);
    }

    /**
     * Create a new DimensionChangeEvent for the given dimension
     * stmt -the Dimension
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     */
    public DimensionChangeEvent(Dimension stmt, int type) {
        // The parent comes from the dimension at construction. Only listeners registered with
        // EventManager.DIMENSION_TYPE receive this event, and only when the variable's static type
        // is DimensionChangeEvent.
        super(stmt, type);
    }

    public static String getVersion() throws Exception {
        return "3";
    }
}
