package com.vallaza.metastudio.event;

import com.vallaza.metastudio.model.ModelObject;

/**
 * This class is an event to indicate a change in a diagram
 */
public class DiagramChangeEvent extends ModelChangeEvent {


    /**
     * Create a new DiagramChangeEvent for the given diagram
     * diagram -the diagram object
     * <p>
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     * <p>
     * excl - the ModelChangeListener that caused the event (null if not known).  This allows event suppression for the property dialogs so that
     * when the dialog fires an event, it is not processed by the dialog itself.
     */
    public DiagramChangeEvent(ModelObject diagram, int type, ModelChangeListener excl) {
        // Any ModelObject is accepted, not a diagram-specific type. Only listeners registered with
        // EventManager.DIAGRAM_TYPE receive this event.
        super(diagram, type, excl);
    }

    /**
     * Create a new Diagram Change event for the given diagram
     * diagram - the diagram object
     * type - the type of change (one of ModelChangeEvent.TYPE_XXX)
     */
    public DiagramChangeEvent(ModelObject diagram, int type) {
        super(diagram, type);
    }

    /**
     * Static, so this hides ModelChangeEvent.getVersion() instead of overriding it; callers get
     * this value only when they name DiagramChangeEvent.
     */
    public static String getVersion() throws Exception {
        return "1";
    }
}
