package com.vallaza.metastudio.event;

import com.vallaza.metastudio.model.ModelObject;

/**
 * This interface defines how a class handles change events.  It allows separation of change
 * event handling and processing without chaining the handler to the ModelObject.
 */
public interface ModelChangeListener {

    /**
     * Create the given object.
     * object -the object to create
     * parent - the parent
     */
    void handleCreate(final ModelObject object, final ModelObject parent);

    /**
     * Update the given object.
     * object -the object to update
     */
    void handleUpdate(final ModelObject object);

    /**
     * Delete the given object.
     * object -the object to delete
     */
    void handleDelete(final ModelObject object);

    /**
     * Activate the given object
     * object -the object
     * parent - the object's parent
     */
    void handleActivate(final ModelObject object, final ModelObject parent);


}
