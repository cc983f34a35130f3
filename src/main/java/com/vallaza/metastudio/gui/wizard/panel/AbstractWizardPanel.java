/*
 * Base Swing panel for wizard pages. initialize(WizardFrame) stores the frame, runs the subclass's
 * initialize() and then marks the page initialized, so subclasses can test bInitialized on later
 * calls. The other hooks do nothing or return 0 unless overridden.
 */
package com.vallaza.metastudio.gui.wizard.panel;

import com.vallaza.amplatform.swing.wizard.IWizardPanel;
import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;

import javax.swing.JPanel;

public abstract class AbstractWizardPanel extends JPanel implements IWizardPanel {
	protected IWizardMgr wizardMgr;
	protected WizardFrame wizardDlg;
	
	protected boolean bInitialized = false;
	
	public void display() {
        // default implementation does nothing
        ;
    }

	public abstract void initialize();

	/**
	 * Always returns 1. bInitialized is still false while the subclass initialize() runs, so that
	 * method can tell its first call from later ones.
	 */
	public int initialize(WizardFrame jDlg) {
        wizardDlg = jDlg;
        this.initialize();
        this.bInitialized = true;
		return 1;
    }
 
	public int preRun() {
		return 0;
	}
	
	public int run() {
		return 0;
	}

    public void globalCancel() {
        // default implementation does nothing
        ;
    }
}
