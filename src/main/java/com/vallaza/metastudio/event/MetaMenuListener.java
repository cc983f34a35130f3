package com.vallaza.metastudio.event;

/**
 * This interface defines how menu items should be enabled and disabled
 */
public interface MetaMenuListener {

    /**
     * Enable or disable the given menu item
     */
    void setEnabled(final String menuCommand, final boolean enabled);

}
