package com.vallaza.metastudio.event;

/**
 * This class indicates when a menu command should be enabled or disabled
 */
public class MetaMenuEvent {

    private String menuCommand;
    /**
     * EventManager passes only getMenuCommand() and isEnabled() to each MetaMenuListener. The
     * event object itself is never handed to listeners.
     */
    private boolean enabled;

    /**
     * Create a MetaMenuEvent with the menu command to be enabled and the
     * status of the enable.
     */
    public MetaMenuEvent(String menuCommand, boolean enabled) {
        this.menuCommand = menuCommand;
        this.enabled = enabled;
    }

    /**
     * Return if the menu item should be enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Return the menu command to enable/disable
     */
    public String getMenuCommand() {
        return menuCommand;
    }
}
