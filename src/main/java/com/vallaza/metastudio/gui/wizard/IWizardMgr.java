/*
 * The single callback every wizard manager implements; it receives the current page index.
 */
package com.vallaza.metastudio.gui.wizard;

public interface IWizardMgr {
    public void finishAction(int currentPage);
}
