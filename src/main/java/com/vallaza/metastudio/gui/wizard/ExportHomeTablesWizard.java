/*
 * Lets the user choose home tables to export and a target XML file path. Each constructor turns
 * its table names into a list and calls createWizardPanel, which shows two SubsetPanels in a
 * WizardFrame. finishAction stores the chosen page's selection and asks for a save path with a
 * FileDialog. Callers then read getSelectedTableList and getExportFilePath.
 */
package com.vallaza.metastudio.gui.wizard;

import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.wizard.panel.TablePickerPanel;
import com.vallaza.metastudio.gui.wizard.panel.subset.SubsetPanel;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ExportHomeTablesWizard implements IWizardMgr {
    /**
     * The default folder for the save dialog: an export folder under the JVM's working directory.
     */
    private static final String EXPORT_DIR = System.getProperty("user.dir") + File.separatorChar + "export";
    private static final String EXPORT_FILE_TITLE = "Export XML File";
    /**
     * Static, so the path is shared by every instance and the latest finish overwrites it. It is
     * null until a finish, and null again after a cancelled dialog.
     */
    protected static String exportFilePath = null;
    private static final String WIZARD_TITLE = "Export Home Tables Wizard";
    private static final Dimension WIZARD_SIZE = new Dimension(360, 600);

    private JPanel[] wfPanels;
    List selectedTableList = null;
    private List<String> applicationTables;
    private MetaMainFrame parentFrame;

    public ExportHomeTablesWizard(MetaMainFrame parentFrame,
                                  List<String> tabList) {
        applicationTables = tabList;
        this.parentFrame = parentFrame;
        this.createWizardPanel();
    }

    public ExportHomeTablesWizard(MetaMainFrame parentFrame,
                                  String[] strTabList) {
        this.parentFrame = parentFrame;
        ArrayList<String> tabList = new ArrayList<String>();
        // The array is copied element by element into a new list before the panels are built.
        for (int i = 0; i < strTabList.length; i++) {
            tabList.add(strTabList[i]);
        }
        applicationTables = tabList;
        this.createWizardPanel();

    }
    public ExportHomeTablesWizard(MetaMainFrame parentFrame,
                                  ArrayList<String> tabList) {
        this.parentFrame = parentFrame;        
        applicationTables = tabList;
        this.createWizardPanel();        
    }

    private void createWizardPanel() {
        wfPanels = new JPanel[2];
        wfPanels[0] = new SubsetPanel(this, applicationTables);
        wfPanels[1] = new SubsetPanel(this, false);
        
        WizardFrame dlg =
            new WizardFrame(wfPanels, 0, 3, WIZARD_TITLE, WIZARD_SIZE, 1, false, parentFrame);
        dlg.setResizable(true);
        dlg.setVisible(true);
              

    }
    public void finishAction(int currentPage) {
        // currentPage indexes wfPanels directly, and that panel is read as a TablePickerPanel.
        selectedTableList = ((TablePickerPanel)wfPanels[currentPage]).getSelectedObjects();               
        exportFilePath = getFilePath();
    }
    public String getExportFilePath(){
    	return exportFilePath;
    }
    private String getFilePath() {
        FileDialog fileDlg = new FileDialog(parentFrame, EXPORT_FILE_TITLE, FileDialog.SAVE);
        fileDlg.setDirectory(EXPORT_DIR);
        fileDlg.setFile(getFileName());
        fileDlg.setVisible(true);

        // getFile is null when the user cancels the dialog, which makes the export path null.
        if (fileDlg.getFile() != null) {
            return fileDlg.getDirectory() + fileDlg.getFile();
        } else {
            return null;
        }
    }

    private String getFileName() {
        return "am_home_tables";
    }

    /**
     * Returns null if no finish has happened. Otherwise it returns a fresh list with each selected
     * item cast to String, so an empty selection gives an empty list.
     */
    public ArrayList<String> getSelectedTableList() {
        ArrayList<String> selectedTablesAsString = null;
        if (selectedTableList != null) {
            selectedTablesAsString = new ArrayList<String>();
            for (int i = 0; i < selectedTableList.size(); i++)
                selectedTablesAsString.add((String)selectedTableList.get(i));
        }
        return selectedTablesAsString;
    }
}
