/*
 * Routes events from the model and the UI to registered listeners through one static registry, so
 * every caller in the process shares the same listener lists and the same on/off switch. Listeners
 * register per category with one of the EventManager type codes. The fireEvent overload that Java
 * picks at compile time from the event's declared class decides which list is walked. Every
 * model-change category passes through fireModelChangeEvent, which skips the listener named as
 * excluded and maps the change type onto one handler method. General model listeners are held only
 * through weak references, so they can be collected without being removed; the other lists keep
 * their listeners alive until removeEventListener is called.
 */
package com.vallaza.metastudio.event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This class manages all of the various events and listeners and
 * routes events to listeners.
 */
public class EventManager {

    /**
     * Category codes accepted by addEventListener and removeEventListener for model-change
     * listeners. Any other value matches no case, so the call silently does nothing. SUBSET_TYPE
     * selects the driving-class list that fireEvent(SubsetChangeEvent) walks.
     */
    public static final int MODEL_TYPE = 1;
    public static final int LOV_TYPE = 2;
    public static final int STATEMENT_TYPE = 3;
    public static final int DIAGRAM_TYPE = 4;
    public static final int SUBSET_TYPE = 5;
    public static final int CONSTRAINT_TYPE = 6;
    public static final int API_TYPE = 7;
    public static final int DIMENSION_TYPE = 8;

    /* Listener collections */
    private static ArrayList<WeakReference<ModelChangeListener>> modelChangeListeners = new ArrayList<>();
    /**
     * Unlike the general model list, these lists hold strong references, so a registered listener
     * stays reachable until it is removed explicitly.
     */
    private static ArrayList<ModelChangeListener> lovChangeListeners = new ArrayList<>();
    private static ArrayList<ModelChangeListener> statementChangeListeners = new ArrayList<>();
    private static ArrayList<ModelChangeListener> constraintChangeListeners = new ArrayList<>();
    private static ArrayList<ModelChangeListener> diagramChangeListeners = new ArrayList<>();
    private static ArrayList<StatusListener> statusListeners = new ArrayList<>();
    private static ArrayList<MessageListener> messageListeners = new ArrayList<>();
    private static ArrayList<MetaMenuListener> menuListeners = new ArrayList<>();
    private static ArrayList<ModelChangeListener> metaAPIListeners = new ArrayList<>();
    private static ArrayList<ModelChangeListener> partitionDimensionListeners = new ArrayList<>();
    private static ArrayList<ModelChangeListener> drivingClassChangeListeners = new ArrayList<>();

    /* Event enablement */
    private static boolean enabled = true;

    /**
     * Turn the event system on or off
     */
    public static void enableEvents(boolean enabled) {
        // While events are off, no fire method delivers anything, and events are dropped rather
        // than queued. Turning events back on does not replay them.
        EventManager.enabled = enabled;
    }

    /**
     * Add a listener for menu events
     */
    public static void addEventListener(MetaMenuListener l) {
        // contains uses equals, so a listener equal to one already registered is not added a
        // second time.
        if (!menuListeners.contains(l)) {
            menuListeners.add(l);
        }
    }

    /**
     * Add a listener for status events
     */
    public static void addEventListener(StatusListener l) {
        if (!statusListeners.contains(l)) {
            statusListeners.add(l);
        }
    }

    /**
     * Add a listener for message events
     */
    public static void addEventListener(MessageListener l) {
        if (!messageListeners.contains(l)) {
            messageListeners.add(l);
        }
    }

    /**
     * Add a listener for model change events
     */
    public static void addEventListener(ModelChangeListener l, int type) {
        switch (type) {
            case MODEL_TYPE:
                // Entries are compared by identity of their referent, so a listener is held at
                // most once.
                if (modelChangeListeners.stream().noneMatch(wr -> wr.get() == l)) {
                    // Only a weak reference is kept, so the caller must hold its own strong
                    // reference to the listener. Otherwise the listener may stop receiving events
                    // once it is garbage collected.
                    WeakReference<ModelChangeListener> wrL = new WeakReference<>(l);
                    modelChangeListeners.add(wrL);
                }
                break;
            case LOV_TYPE:
                if (!lovChangeListeners.contains(l)) {
                    lovChangeListeners.add(l);
                }
                break;
            case STATEMENT_TYPE:
                if (!statementChangeListeners.contains(l)) {
                    statementChangeListeners.add(l);
                }
                break;
            case DIAGRAM_TYPE:
                if (!diagramChangeListeners.contains(l)) {
                    diagramChangeListeners.add(l);
                }
                break;
            case SUBSET_TYPE:
                if (!drivingClassChangeListeners.contains(l)) {
                    drivingClassChangeListeners.add(l);
                }
                break;
            case CONSTRAINT_TYPE:
                if (!constraintChangeListeners.contains(l)) {
                    constraintChangeListeners.add(l);
                }
                break;
            case API_TYPE:
                if (!metaAPIListeners.contains(l)) {
                    metaAPIListeners.add(l);
                }
                break;
            case DIMENSION_TYPE:
                if (!partitionDimensionListeners.contains(l)) {
                    partitionDimensionListeners.add(l);
                }
                break;
        }
    }

    /**
     * Remove a listener for menu events
     */
    public static void removeEventListener(MetaMenuListener l) {
        menuListeners.remove(l);
    }

    /**
     * Remove a listener for status events
     */
    public static void removeEventListener(StatusListener l) {
        statusListeners.remove(l);
    }

    /**
     * Remove a listener for a message
     */
    public static void removeEventListener(MessageListener l) {
        messageListeners.remove(l);
    }

    /**
     * Remove a listener for model change events
     */
    public static void removeEventListener(ModelChangeListener l, int type) {
        switch (type) {
            case MODEL_TYPE:
                // Matches by identity of the referent, mirroring the check in addEventListener, so
                // an equal but distinct listener is not removed.
                modelChangeListeners.removeIf(wr -> wr.get() == l);
                break;
            case LOV_TYPE:
                // remove drops only the first equal entry, which is enough because
                // addEventListener never stores duplicates.
                lovChangeListeners.remove(l);
                break;
            case STATEMENT_TYPE:
                statementChangeListeners.remove(l);
                break;
            case DIAGRAM_TYPE:
                diagramChangeListeners.remove(l);
                break;
            case SUBSET_TYPE:
                drivingClassChangeListeners.remove(l);
                break;
            case CONSTRAINT_TYPE:
                constraintChangeListeners.remove(l);
                break;
            case API_TYPE:
                metaAPIListeners.remove(l);
                break;
            case DIMENSION_TYPE:
                partitionDimensionListeners.remove(l);
                break;
        }
    }

    /**
     * Fire a menu event
     */
    public static void fireEvent(MetaMenuEvent e) {
        // Menu, status and message listeners are called directly, with no excluded-listener filter
        // and no weak references.
        if (enabled) {
            for (MetaMenuListener l : menuListeners) {
                l.setEnabled(e.getMenuCommand(), e.isEnabled());
            }
        }
    }

    /**
     * Fire a status event
     */
    public static void fireEvent(StatusEvent e) {
        if (enabled) {
            for (StatusListener l : statusListeners) {
                l.showStatus(e);
            }
        }
    }

    /**
     * Fire a message event
     */
    public static void fireEvent(MessageEvent e) {
        if (enabled) {
            for (MessageListener l : messageListeners) {
                l.showMessage(e);
            }
        }
    }

    /**
     * Fire a model change event, dropping listeners that have been garbage collected
     */
    public static void fireEvent(ModelChangeEvent e) {
        // Iterates over a copy so that stale entries can be removed from the live list inside the
        // loop without a ConcurrentModificationException. A listener added or removed during
        // delivery does not change this pass.
        ArrayList<WeakReference<ModelChangeListener>> newList = new ArrayList<>(modelChangeListeners);
        for (WeakReference<ModelChangeListener> wr : newList) {
            ModelChangeListener wrl = wr.get();
            if (wrl == null) {
                // A null referent means the listener was garbage collected, so its entry is pruned
                // from the live list while the event goes on to the rest.
                modelChangeListeners.remove(wr);
                continue;
            }
            fireModelChangeEvent(wrl, e);
        }
    }

    /**
     * Fire an LOV change event
     */
    public static void fireEvent(LovChangeEvent e) {
        // Overloads are chosen by declared type. A LovChangeEvent passed as a LovChangeEvent
        // reaches only the LOV listeners, while the same object held in a ModelChangeEvent
        // variable goes to the general model listeners instead.
        for (ModelChangeListener l : lovChangeListeners) {
            fireModelChangeEvent(l, e);
        }
    }

    /**
     * Fire a statement change event
     */
    public static void fireEvent(StatementChangeEvent e) {
        for (ModelChangeListener l : statementChangeListeners) {
            fireModelChangeEvent(l, e);
        }
    }

    /**
     * Fire an API change event
     */
    public static void fireEvent(ApiChangeEvent e) {
        for (ModelChangeListener l : metaAPIListeners) {
            fireModelChangeEvent(l, e);
        }
    }

    /**
     * Fire a dimension change event
     */
    public static void fireEvent(DimensionChangeEvent e) {
        for (ModelChangeListener l : partitionDimensionListeners) {
            fireModelChangeEvent(l, e);
        }
    }

    /**
     * Fire a subset change event
     */
    public static void fireEvent(SubsetChangeEvent e) {
        // Subset events go to the listeners registered under SUBSET_TYPE.
        for (ModelChangeListener l : drivingClassChangeListeners) {
            fireModelChangeEvent(l, e);
        }
    }

    /**
     * Fire a diagram change event
     */
    public static void fireEvent(DiagramChangeEvent e) {
        for (ModelChangeListener l : diagramChangeListeners) {
            fireModelChangeEvent(l, e);
        }
    }

    /**
     * Fire a model change event to a listener if the listener is not the one
     * that generated the event
     */
    private static void fireModelChangeEvent(ModelChangeListener l, ModelChangeEvent e) {
        // The excluded listener is compared by identity, and with a null exclusion every listener
        // receives the event. For example, when a dialog passed as excl fires an UPDATE, that
        // dialog is skipped and each other listener still gets handleUpdate.
        if (enabled && l != e.getExcludedListener()) {
            // CREATE and ACTIVATE pass the parent captured when the event was built, while UPDATE
            // and DELETE pass only the object. Any other type code is ignored for every listener.
            switch (e.getType()) {
                case ModelChangeEvent.TYPE_CREATE:
                    l.handleCreate(e.getObject(), e.getParent());
                    break;
                case ModelChangeEvent.TYPE_UPDATE:
                    l.handleUpdate(e.getObject());
                    break;
                case ModelChangeEvent.TYPE_DELETE:
                    l.handleDelete(e.getObject());
                    break;
                case ModelChangeEvent.TYPE_ACTIVATE:
                    l.handleActivate(e.getObject(), e.getParent());
                    break;
            }
        }
    }

    /**
     * Returns a fixed revision string; the body never throws, despite the declared exception.
     */
    public static String getVersion() throws Exception {
        return "19";
    }
}
