/*
 * Runs a modal Swing dialog that collects DDL script options (database type, object type, all
 * objects or one named object, and the package source), asks for a save path, and passes them as a
 * string map to a generator from DDLGeneratorFactory. The constructor opens one database
 * connection, builds the panel, fills the combo boxes and then blocks in setVisible until the
 * dialog is dismissed. Combo changes go through itemStateChanged, which enables the single-object
 * choice only for TABLES or SEQUENCES and reloads object names over the shared connection. OK
 * picks a file, then prepareDataMap builds the map, runs generation and closes the connection;
 * Cancel and the window close button set canceled and close it instead. The radio listeners write
 * selectedGenOption and selectedSrcOption, and prepareDataMap reads them.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.ddlgenerator.DdlGenerator;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.util.DDLGeneratorFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Registered as the ItemListener of lstDbTypes and lstDbObjectTypes, so itemStateChanged handles
 * both combos and tells them apart by source.
 */
public class DDLGenerationDlg implements ItemListener {

    /**
     * Keys of the map handed to DDLGeneratorFactory; prepareDataMap also adds "TABLE" or
     * "SEQUENCE" literal keys in single-object mode.
     */
    private static final String GENERATE_OPTION_KEY = "GENERATE_OPTION";
    private static final String PACKAGE_SOURCE_OPTION_KEY = "PACKAGE_SOURCE";
    private static final String DB_TYPE_KEY = "DB_TYPE";
    private static final String DB_OBJECT_TYPE_KEY = "OBJECT_TYPE";
    private static final String OUTPUT_FILE_PATH_KEY = "OUTPUT_FILE";

    /**
     * Starting directory of the save dialog: an "export" folder under the JVM working directory.
     */
    private static final String DDL_SCRIPT_SAVE_DIR = System.getProperty("user.dir") + File.separatorChar + "export";
    private static final String DDL_SCRIPT_TITLE = "DDL Script File";

    /**
     * Static, so it is shared by every dialog instance; OK overwrites it with the save dialog's
     * result, which is null when that dialog was dismissed.
     */
    protected static String scriptFilePath = "create_ddl_script.ddl";

    protected final static Dimension SIZE = new Dimension(350, 350);
    protected final static String TITLE = "DDL Script Generation";

    /**
     * Option codes are plain instance ints compared by value; 0 and 1 here, and the same values
     * are reused for the source options.
     */
    protected int GENERATE_ALL_OPTION = 0;
    protected int GENERATE_ONE_OPTION = 1;
    /**
     * Starts as generate-all to match optGenAll, which is created already selected.
     */
    protected int selectedGenOption = GENERATE_ALL_OPTION;

    protected int DATA_DICTIONARY_SOURCE_OPTION = 0;
    protected int AM_STATEMENTS_SOURCE_OPTION = 1;
    protected String PACKAGE_SOURCE = "Package Source";
    protected String DATA_DICTIONARY = "Data Dictionary";
    protected String AM_STATEMENTS = "AM Statements";
    /**
     * Starts as the data dictionary source to match optDataDictSrc, which is created already
     * selected.
     */
    protected int selectedSrcOption = DATA_DICTIONARY_SOURCE_OPTION;

    protected String DB_TYPES = "Database Type";
    protected String DB_OBJECT_TYPES = "Database Objects Type";
    protected String DB_OBJECT_NAME = "Generate Script For Selected Database Object Below";
    protected String FILE_PATH_NAME = "DDL Script File";
    protected String GENERATE_ALL = "Generate Script For All Selected DB Objects Types";
    protected MetaMainFrame parentFrame;

    protected JLabel dbTypesLabel;
    protected JLabel dbObjectTypesLabel;
    protected JLabel dbObjectNameLabel;
    protected JLabel genAllLabel;
    protected JLabel filePathLabel;

    protected JTextField filePathTextField;

    protected JComboBox lstDbTypes;
    protected JComboBox lstDbObjectTypes;
    protected JComboBox lstDbObjects;

    /**
     * Holds -1 until itemStateChanged or prepareDataMap records the object-type combo's selected
     * index.
     */
    int curDbObjectTypeIndex = -1;

    JRadioButton optGenOne;
    JRadioButton optGenAll;

    protected JButton btnOK;
    protected JButton btnCancel;

    protected JPanel buttonPanel;

    protected JDialog optionDlg;

    protected boolean canceled = false;

    protected List dbTypeList = new ArrayList();
    protected List dbObjectTypeList = new ArrayList();

    protected List dbObjectsList = new ArrayList();

    /**
     * Read once at construction; its type is compared with the chosen database type, and it is
     * passed to every factory call.
     */
    private ConnectionParams params = DatabaseConnection.getHomeParams();

    /**
     * Stays null if opening failed in the constructor; prepareDataMap checks for that before
     * generating.
     */
    private Connection connection;

    public DDLGenerationDlg(MetaMainFrame parentFrame){
        this(parentFrame, TITLE, SIZE);

    }

    /**
     * The dialog is modal, so setVisible at the end blocks and the constructor returns only after
     * OK or Cancel disposes it or the window is closed. The connection opened here is closed by
     * Cancel, by closing the window or at the end of prepareDataMap.
     */
    protected DDLGenerationDlg(MetaMainFrame parentFrame, String title, Dimension size)  {
        this.parentFrame = parentFrame;

        try {
            // A failure here only reports and logs; the dialog is still built and shown, so the
            // user can cancel or get the error again on OK.
            connection = DatabaseConnection.getAmHomeConn().getConnection();
            MetaLogging.info("database connection opened");
        } catch (Exception ex) {
           parentFrame.showErrorMessage("Error While Connecting to Database");
          ex.printStackTrace();
        }

        optionDlg = new JDialog(parentFrame, title);
        optionDlg.setModal(true);
        // Closing the window runs neither button's code, so this listener must mark the dialog
        // canceled and release the connection itself.
        optionDlg.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                canceled = true;
                closeConnection();
            }
        });
        Container content = optionDlg.getContentPane();
        // Options go to the top of the content pane; initButtons adds the button row at the
        // bottom.
        content.add(createPanel(), BorderLayout.NORTH);

        initButtons();

        optionDlg.setSize(size);
        optionDlg.setLocationRelativeTo(parentFrame);

        // Because the dialog is modal, this call does not return until it is disposed.
        optionDlg.setVisible(true);
    }

    /**
     * True only after Cancel or closing the window; OK leaves it false even when generation fails.
     */
    public boolean isCanceled(){
        return canceled;
    }

    public int getSourceOption(){
        return selectedSrcOption;
    }

    public int getGenOption(){
        return selectedGenOption;
    }

    protected void initButtons(){
        JButton btnOk = new JButton("OK");
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // The file choice comes before generation; a null result leaves the options dialog
                // open so the user can choose again or cancel.
                scriptFilePath = getDDLScriptSaveFile();
                if(scriptFilePath != null) {
                    // prepareDataMap closes the connection in its finally block, so the dialog is
                    // disposed afterward whether generation succeeded or failed.
                    prepareDataMap();
                    optionDlg.dispose();
                }
            }
        });
        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                canceled = true;
                closeConnection();
                optionDlg.dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);
        optionDlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    private JPanel createPanel(){
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // Each row pairs a label placed with cLabel and a combo placed with cText; cFull is used
        // for the two option panels that take a whole row.
        GridBagConstraints cLabel = GridBagFactory.getLabelConstraints();
        GridBagFactory.getHeaderConstraints();
        GridBagConstraints cText = GridBagFactory.getTextConstraints();
        GridBagConstraints cFull = GridBagFactory.getFullConstraints();

        dbTypesLabel = new JLabel(DB_TYPES);
        dbObjectTypesLabel = new JLabel(DB_OBJECT_TYPES);

        lstDbTypes = new JComboBox();
        // The listener is attached before the combo is filled, so the first addItem (which selects
        // the first item of an empty combo) already fires itemStateChanged.
        lstDbTypes.addItemListener(this);

        lstDbObjectTypes = new JComboBox();
        lstDbObjectTypes.addItemListener(this);

        // Row 1
        panel.add(dbTypesLabel, cLabel);
        panel.add(lstDbTypes, cText);

        // Row 2
        panel.add(dbObjectTypesLabel, cLabel);
        panel.add(lstDbObjectTypes, cText);

        // Created selected, matching the initial selectedGenOption.
        optGenAll = new JRadioButton(GENERATE_ALL, true);
        optGenAll.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                selectedGenOption = GENERATE_ALL_OPTION;
            }
        });

        optGenOne = new JRadioButton(DB_OBJECT_NAME);
        optGenOne.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                selectedGenOption = GENERATE_ONE_OPTION;
                if(lstDbObjectTypes.getSelectedIndex() == -1) {
                    lstDbObjects.setEnabled(false);
                    optGenOne.setEnabled(false);
                }
                String selectedItem = (String)lstDbObjectTypes.getSelectedItem();

                // Only tables and sequences support picking a single object, so only then is the
                // object list enabled and loaded.
                if(selectedItem.equalsIgnoreCase("TABLES")||
                        selectedItem.equalsIgnoreCase("SEQUENCES")) {
                    lstDbObjects.setEnabled(true);
                    optGenOne.setEnabled(true);

                    // Entering single-object mode loads the names for the current object type over
                    // the open connection.
                    refreshDBObjectsData();
                }
            }
        });
        lstDbObjects = new JComboBox();
        // Disabled until single-object mode applies to TABLES or SEQUENCES.
        lstDbObjects.setEnabled(false);

        // The group makes all-objects and one-object mutually exclusive.
        ButtonGroup group1 = new ButtonGroup();
        group1.add(optGenAll);
        group1.add(optGenOne);

        //Set up the panel.
        JPanel genOptionsPanel = new JPanel(new GridLayout(3, 1));
        genOptionsPanel.setBorder( new CompoundBorder(new EmptyBorder(4, 4, 4, 4),new TitledBorder("DDL Script Generation Options") ));
        genOptionsPanel.add(optGenAll);
        genOptionsPanel.add(optGenOne);
        genOptionsPanel.add(lstDbObjects);

        // The two source radios set selectedSrcOption, which prepareDataMap maps to
        // "DATA_DICTIONARY" or "AM_STATEMENTS".
        JRadioButton optDataDictSrc = new JRadioButton(DATA_DICTIONARY, true);
        optDataDictSrc.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                selectedSrcOption = DATA_DICTIONARY_SOURCE_OPTION;
            }
        });

        JRadioButton optPkgSrc = new JRadioButton(AM_STATEMENTS);
        optPkgSrc.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                selectedSrcOption = AM_STATEMENTS_SOURCE_OPTION;
            }
        });

        ButtonGroup group = new ButtonGroup();
        group.add(optDataDictSrc);
        group.add(optPkgSrc);

        //Set up the panel.
        JPanel optionsPanel = new JPanel(new GridLayout(2, 1));
        optionsPanel.setBorder( new CompoundBorder(new EmptyBorder(4, 4, 4, 4),new TitledBorder(PACKAGE_SOURCE)));
        optionsPanel.add(optDataDictSrc);
        optionsPanel.add(optPkgSrc);

        // Row 3
        panel.add(genOptionsPanel, cFull);
        panel.add(optionsPanel, cFull);

        // file path controls are created but not added to the panel
        filePathLabel = new JLabel(FILE_PATH_NAME);
        filePathTextField = new JTextField(15);
        filePathTextField.setText("");
        filePathTextField.setEnabled(false);
        new JButton("...");

        // combo 1 & 2 data filling
        populateComboBoxData(lstDbTypes);
        // Must run after lstDbObjects and optGenOne exist, because selecting the first item fires
        // itemStateChanged, which touches both.
        populateComboBoxData(lstDbObjectTypes);
        // Selects the last entry, "ALL": itemStateChanged then disables the object list and
        // single-object radio and forces generate-all, so the dialog opens in that state.
        lstDbObjectTypes.setSelectedIndex(lstDbObjectTypes.getItemCount() - 1);

        return panel;
    }

    /**
     * Returns a fixed value; nothing in the body throws.
     */
    public static String getVersion() throws Exception {
        String DDL_GEN_EXE_VERSION = "2";
        return DDL_GEN_EXE_VERSION;
    }

    /**
     * The order matters: "ALL" must stay last because createPanel selects the final item as the
     * default.
     */
    private ArrayList<String> getDatabaseObjectTypes() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("TABLES");
        list.add("SEQUENCES");
        list.add("VIEWS");
        list.add("FUNCTIONS");
        list.add("PROCEDURES");
        list.add("PACKAGES");
        list.add("PACKAGEBODY");
        list.add("ALL");
        return list;
    }

    /**
     * Populates the combo box data according to which combo box is given.
     *
     * @param cb represents the ComboBox for which data needs to
     *           be populated.
     */

    void populateComboBoxData(JComboBox cb){
        // A combo other than the two option combos gets an empty list, so nothing is added to it.
        ArrayList<String> list = new ArrayList<String>();
        if(cb == lstDbTypes) {
            list = getDatabaseTypes();
        }else if(cb == lstDbObjectTypes) {
            list = getDatabaseObjectTypes();
        }else if(cb == lstDbObjects) {

        }

        for (int i = 0; i < list.size(); i++) {
            cb.addItem(list.get(i));
        }
    }

    void populateComboBoxData(JComboBox cb, ArrayList<String> inputList) {

        // Clears the old entries first so repeated refreshes replace the object names instead of
        // appending to them.
        cb.removeAllItems();
        for (int i = 0; i < inputList.size(); i++) {
            cb.addItem(inputList.get(i));
        }
    }

    /**
     * "ORACLE" comes first, so it becomes the initial selection and is compared with the home
     * database type during construction.
     */
    private ArrayList<String> getDatabaseTypes()  {
        ArrayList<String>  dbTypes = new ArrayList<String>();
        dbTypes.add("ORACLE");
        dbTypes.add("DB2");
        dbTypes.add("SQLSERVER");

        return dbTypes;
    }

    public void itemStateChanged(ItemEvent itemEvent) {
        JComboBox cb = (JComboBox)itemEvent.getSource();
        // Each change fires DESELECTED for the old item and SELECTED for the new one; ignoring
        // DESELECTED handles every change once.
        if(itemEvent.getStateChange() == ItemEvent.DESELECTED)
            return;

        if(cb == lstDbObjectTypes){
            curDbObjectTypeIndex = lstDbObjectTypes.getSelectedIndex();

            String selectedItem = (String)lstDbObjectTypes.getSelectedItem();
            // Example: choosing VIEWS takes the else branch, disabling the object list and forcing
            // generate-all; choosing TABLES enables both.
            if(selectedItem.equalsIgnoreCase("TABLES")||
                        selectedItem.equalsIgnoreCase("SEQUENCES")) {
                lstDbObjects.setEnabled(true);
                optGenOne.setEnabled(true);
                optGenAll.setSelected(false);
            } else {
                lstDbObjects.setEnabled(false);
                optGenOne.setSelected(false);
                optGenOne.setEnabled(false);
                // setSelected does not fire the radio buttons' action listeners, so
                // selectedGenOption is set here.
                optGenAll.setSelected(true);
                selectedGenOption = GENERATE_ALL_OPTION;
            }

            // In single-object mode, switching between TABLES and SEQUENCES reloads the list, so
            // it never shows names of the other type.
            if(selectedGenOption == GENERATE_ONE_OPTION) {
                refreshDBObjectsData();
            }
        }else if(cb == lstDbTypes){
            MetaLogging.info(" selected DbTypes :" + (String)cb.getSelectedItem());
            MetaLogging.info(" Home DbTypes :"+ params.getType());
            // A mismatch only shows a message; the selection stays and is still sent to the
            // generator.
            if(!((String)cb.getSelectedItem()).equals(params.getType())){
                MetaLogging.info(" Home DB Type and selected DB Type are not the same:");
                parentFrame.showInfoMessage("Home DB Type And Selected DB Type Are Not Same");
            }
        }else if(cb == lstDbObjects){
            MetaLogging.info(" lstDbObjects selected ");
        }
    }

    /**
     * This method updates the values in combo-box
     * which tells table names and sequence names existing
     * in selected environment
     */
    void refreshDBObjectsData() {
        final String selectedDbObjectType = (String)lstDbObjectTypes.getSelectedItem();
        final String selectedDbType = (String)lstDbTypes.getSelectedItem();

        // For object types other than tables or sequences the object list is left unchanged.
        if(selectedDbObjectType.equalsIgnoreCase("TABLES")){
            ArrayList<String> tablesList = getAllTables(selectedDbType,null);
            populateComboBoxData(lstDbObjects, tablesList);
        }

        if(selectedDbObjectType.equalsIgnoreCase("SEQUENCES")){
            ArrayList<String> seqList = getAllSequences(selectedDbType,null);
            populateComboBoxData(lstDbObjects, seqList);
        }
    }

    private String getDDLScriptSaveFile() {
        FileDialog fileDlg = new FileDialog(parentFrame, DDL_SCRIPT_TITLE, FileDialog.SAVE);
        fileDlg.setDirectory(DDL_SCRIPT_SAVE_DIR);
        String fileName = null;
        // FileDialog is modal, so this blocks until the user saves or cancels.
        fileDlg.setVisible(true);
        String filePath = null;
        // getFile returns null when the user cancels, which becomes the null result that keeps the
        // options dialog open.
        if(fileDlg.getFile() != null){
            fileName = fileDlg.getFile();
            System.out.println("selected file:" + fileName);
            // The extension is forced to .ddl, and the check is case-sensitive: "schema.sql" gives
            // "schema.ddl", "a.b.txt" gives "a.b.ddl" (last dot only), "schema" gives "schema.ddl"
            // and "X.DDL" gives "X.ddl".
            if(fileDlg.getFile().endsWith(".ddl")){
              filePath = fileDlg.getDirectory() + fileDlg.getFile();
            } else{
              MetaLogging.info(" file extention should be ddl, so changing..");
              int index = fileDlg.getFile().lastIndexOf(".");
              if(index == -1)
                  filePath = fileDlg.getDirectory() + fileDlg.getFile() + ".ddl";
              else
                  filePath = fileDlg.getDirectory() + fileDlg.getFile().substring(0,index) + ".ddl";

              MetaLogging.info(" changed file extention to " + filePath);
            }
            fileName = filePath;
            fileDlg.dispose();

        } else{
          fileDlg.dispose();
          fileName = null;
          MetaLogging.info(" file name from FileDialog returned null");
        }
        return fileName;
    }

    /**
     * Collects the selected options into a data map and generates
     * the DDL script from it.
     */
    void prepareDataMap() {
        // All values are strings; the generator receives this map together with the home params
        // and the open connection.
        HashMap<String, String> dataMap = new HashMap<String, String>();

        dataMap.put(DB_TYPE_KEY, (String)lstDbTypes.getSelectedItem());
        dataMap.put(DB_OBJECT_TYPE_KEY, (String)lstDbObjectTypes.getSelectedItem());
        dataMap.put(OUTPUT_FILE_PATH_KEY, scriptFilePath);

        if(selectedSrcOption == DATA_DICTIONARY_SOURCE_OPTION) {
            dataMap.put(PACKAGE_SOURCE_OPTION_KEY, "DATA_DICTIONARY");
        }else if(selectedSrcOption == AM_STATEMENTS_SOURCE_OPTION) {
            dataMap.put(PACKAGE_SOURCE_OPTION_KEY, "AM_STATEMENTS");
        }

        if(selectedGenOption == GENERATE_ALL_OPTION) {
            dataMap.put(GENERATE_OPTION_KEY, "ALL");
        }else if(selectedGenOption == GENERATE_ONE_OPTION) {
            dataMap.put(GENERATE_OPTION_KEY, "ONE");
            curDbObjectTypeIndex = lstDbObjectTypes.getSelectedIndex();
            String selectedItem = (String)lstDbObjectTypes.getSelectedItem();
            // equalsIgnoreCase matches the upper-case combo entries, so "TABLES" puts the chosen
            // object name under "TABLE"; the value is null when the object list is empty.
            if(selectedItem.equalsIgnoreCase("Tables")){
                dataMap.put("TABLE",(String)lstDbObjects.getSelectedItem());
            }
            if(selectedItem.equalsIgnoreCase("Sequences")){
                dataMap.put("SEQUENCE",(String)lstDbObjects.getSelectedItem());
            }
        }

        try{
            // On a null connection the method returns early, but the finally block still runs, and
            // closeConnection ignores a null connection.
            if(connection == null){
                parentFrame.showErrorMessage("Error While Connecting to Database");
                return;
            }
            DdlGenerator ddlGenerator = DDLGeneratorFactory.getDdlGenerator(params, connection, dataMap);
              ddlGenerator.generateDdls();
            parentFrame.showInfoMessage(" DDL Generation Completed Successfully and Saved to " + scriptFilePath);
        }catch(Exception ex){
            MetaLogging.error(this.getClass(),"Error while generating DDL:" + ex + " " + Arrays.toString(ex.getStackTrace()));
            parentFrame.showErrorMessage("Error while generating DDL, See Error Log.");
            ex.printStackTrace();
        }finally{
            // In finally, so the connection is released after success, failure or the early
            // return.
            closeConnection();
        }
    }

    private void closeConnection(){
         // The field is not reset after closing, so a second call closes the same connection
         // again.
         if(connection != null) {
            try{
                connection.close();
                MetaLogging.info(" database connection closed");
            } catch (Exception ex) {
                ex.printStackTrace();  
            }
        }
    }

    /**
     * Returns an empty list instead of throwing when the lookup fails.
     */
    ArrayList<String> getAllTables(String dbType, String tableName) {
        try{
            MetaLogging.info(" calling DDLGeneratorFactory.getALltables() with dbtype:" + dbType);
            // The cast assumes the factory returns an ArrayList; any other list type throws
            // ClassCastException, which the catch below turns into an empty list.
            return (ArrayList<String>)DDLGeneratorFactory.getAllTables(params, connection, dbType, tableName);
        }catch (Exception e) {
            MetaLogging.info(e + " " + Arrays.toString(e.getStackTrace()));
            e.printStackTrace();
            return new ArrayList<String>();
        }
    }

    /**
     * Returns an empty list instead of throwing when the lookup fails.
     */
    ArrayList<String> getAllSequences(String dbType, String seqName){
        try{
            MetaLogging.info("Calling DDLGeneratorFactory.getAllSequences() with dbtype:" + dbType);
            // Same pattern as getAllTables: a failed lookup or cast is logged and leaves an empty
            // sequence list in the combo.
            return (ArrayList<String>)DDLGeneratorFactory.getAllSequences(params, connection, dbType, seqName);
        }catch (Exception e) {
            MetaLogging.info(e + " " + Arrays.toString(e.getStackTrace()));
            e.printStackTrace();
            return new ArrayList<String>();
        }
    }
}
