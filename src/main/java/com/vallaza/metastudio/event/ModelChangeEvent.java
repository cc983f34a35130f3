package com.vallaza.metastudio.event;

import com.vallaza.metastudio.model.ModelObject;

/**
 * This class is an event to indicate a change in a model object
 */
public class ModelChangeEvent {

    /**
     * EventManager dispatches on these values: create and activate call handlers with the parent,
     * update and delete without it. Any other value is delivered to no handler.
     */
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;
    public static final int TYPE_ACTIVATE = 4;

    private ModelObject object;
    private ModelObject parent;
    private int type;
    /**
     * Compared by identity in EventManager, so the listener that fired the event must pass itself,
     * not an equal copy, to be skipped.
     */
    private ModelChangeListener excludedListener;

    /**
     * Create a ModelChangeEvent for the given object.
     * object -the object
     * parent -the objects parent
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     * excl - the ModelChangeListener that caused the event (null if not known).  This allows event suppression for the property dialogs so that
     * when the dialog fires an event, it is not processed by the dialog itself.
     */
    public ModelChangeEvent(ModelObject object, ModelObject parent, int type, ModelChangeListener excl) {
        this.object = object;
        this.parent = parent;
        this.type = type;
        this.excludedListener = excl;
    }

    /**
     * Create a ModelChangeEvent for the given object and parent.
     * object -the object
     * parent -the objects parent
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     */
    public ModelChangeEvent(ModelObject object, ModelObject parent, int type) {
        // The parent is stored as given and may differ from object.getParent(). No listener is
        // excluded.
        this(object, parent, type, null);
    }

    /**
     * Create a ModelChangeEvent for the given object; the parent is taken from the object.
     * object -the object
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     * excl - the ModelChangeListener that caused the event (null if not known).  This allows event suppression for the property dialogs so that
     * when the dialog fires an event, it is not processed by the dialog itself.
     */
    public ModelChangeEvent(ModelObject object, int type, ModelChangeListener excl) {
        // The parent is a snapshot taken now. A null object yields a null parent instead of
        // throwing.
        this(object, object != null ? object.getParent() : null, type, excl);
    }

    /**
     * Create a ModelChangeEvent for the given object; the parent is taken from the object.
     * object -the object
     * type -the type of change (one of ModelChangeEvent.TYPE_XXX)
     */
    public ModelChangeEvent(ModelObject object, int type) {
        this(object, object != null ? object.getParent() : null, type, null);
    }

    /**
     * Return the object
     */
    public ModelObject getObject() {
        return object;
    }

    /**
     * Return the object's parent
     */
    public ModelObject getParent() {
        return parent;
    }

    /**
     * Returns the type of change
     */
    public int getType() {
        return type;
    }

    /**
     * Return the listener that caused the event or null if not known.
     */
    public ModelChangeListener getExcludedListener() {
        return excludedListener;
    }

    /**
     * Static methods are hidden, not overridden, so each subclass's getVersion answers only for
     * calls that name that subclass.
     */
    public static String getVersion() throws Exception {
        return "6";
    }
}
