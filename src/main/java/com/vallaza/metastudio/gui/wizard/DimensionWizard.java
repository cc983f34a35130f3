/*
 * Shows a single MetaApiPanel for a given MetaApiType and, on finish, has that panel create a
 * MetaApi under the type. The constructor sets a per-type title, builds the one-panel array and
 * opens the WizardFrame through initApiWizard and callWizard. finishAction then either reports a
 * creation failure or fires an ApiChangeEvent for the new API.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.event.ApiChangeEvent;
import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.ModelChangeEvent;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.panel.MetaApiPanel;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.arc.MetaApi;
import com.vallaza.metastudio.model.arc.MetaApiType;
import com.vallaza.metastudio.util.MetaException;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DimensionWizard implements IWizardMgr {
    /**
     * An instance field rather than a constant because it includes the type's name: a type named
     * Region gives "Add Region". It is also the title of the error dialog in finishAction.
     */
    private String WIZARD_TITLE;
    private static final Dimension WIZARD_SIZE = new Dimension(350, 180);

    private JPanel[] wfPanels;
    private ModelObject parentObject;

    public DimensionWizard(MetaMainFrame parentFrame, MetaApiType
            apiType) {
        parentObject = apiType;
        WIZARD_TITLE = "Add " + apiType.getName();
        wfPanels = new JPanel[1];
        wfPanels[0] = new MetaApiPanel(this, apiType);
        initApiWizard(parentFrame, apiType, 1, 0);
    }

    private void initApiWizard(MetaMainFrame parentFrame, MetaApiType
        apiType, int panelIndex, int tableIndex) {
        // only the API panel is shown; the other parameters are not used
        callWizard(wfPanels, parentFrame);
    }

    private void callWizard(JPanel[] wfPanels, MetaMainFrame parentFrame) {
        WizardFrame dlg = new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1, false, parentFrame);
        dlg.setResizable(true);
        dlg.setAutoResize(true);
        dlg.setVisible(true);
    }

    public void finishAction(int currentPage) {
        MetaApi parentApi = null;
        try {
            // The constructor always stores a MetaApiType here, so this branch runs for any wizard
            // built through it. If it did not, parentApi would stay null and the event below would
            // carry null.
            if (parentObject instanceof MetaApiType) {
                parentApi =
                        (MetaApi)((MetaApiPanel)wfPanels[0]).createObject(parentObject);
            }
        } catch (MetaException e) {
            // A failed create is logged and reported to the user; no change event is fired.
            MetaLogging.error(getClass(), "finishAction", e);
            JOptionPane.showMessageDialog(null, e.getMessage(), WIZARD_TITLE,
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        EventManager.fireEvent(new ApiChangeEvent(parentApi, ModelChangeEvent.TYPE_ACTIVATE));
    }

}
