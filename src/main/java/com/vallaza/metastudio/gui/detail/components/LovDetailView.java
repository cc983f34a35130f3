/*
 * Builds a tabbed Swing editor for a list-of-values definition with these tabs: general fields,
 * the tables it selects from, a free-text where clause, three column tables split by type code,
 * and a Test tab. The Test tab shows either a generated SELECT statement or a list of validation
 * messages. The constructor calls init to create the simple fields, then buildTabs, whose order
 * matters because the Test tab validates against the tables and where-clause area built earlier.
 * Focus changes on the tables and the where clause rerun validateEntries and generateSql to
 * refresh the Test tab. applyValues copies edited fields back into the Lov, and createModelObject
 * receives the insert codes 8 to 11 passed to addActionBtnComponent.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.model.LovColumnsModel;
import com.vallaza.metastudio.gui.detail.components.model.LovTablesModel;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.gui.detail.components.util.ButtonEditor;
import com.vallaza.metastudio.gui.detail.components.util.TableCellStringEditor;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.LovWizard;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.am.Lov;
import com.vallaza.metastudio.model.am.LovColumn;
import com.vallaza.metastudio.model.am.LovTable;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This class shows the detail view for a Lov
 */
public class LovDetailView extends AbstractDetailView implements FocusListener {

    private static final long serialVersionUID = 1L;

    /**
     * Type codes stored on each LovColumn, one per column tab; filteredList compares them with a
     * column's type ignoring case.
     */
    private static final String DISPLAY_TYPE = "D";

    private static final String RETURN_TYPE = "R";

    private static final String ORDER_TYPE = "S";

    /**
     * Slots in tblLovColumns for the display, return and order column tables; createModelObject
     * and applyValues use the same values to pick a table.
     */
    private static final int DISPLAY_INDEX = 0;

    private static final int RETURN_INDEX = 1;

    private static final int ORDER_INDEX = 2;

    /**
     * The Lov object
     */
    protected Lov currentLov;

    private JLabel lId, tId;

    private JLabel lName;

    protected JTextField tName;

    private JLabel lDescription;

    protected JTextField tDescription;

    private JLabel lComments;

    private JTextArea tComments;

    private MetaTable tblLovTables;

    private JTextArea textWhereClause;

    /**
     * Filled one slot per column type by buildTabForColumnType, so every slot is null until
     * buildTabs has run.
     */
    private MetaTable tblLovColumns[] = new MetaTable[3];

    /**
     * Created here so init can clear it, but buildTab7 replaces it with a new text area, and the
     * constructor's blocking list and all later SQL output use that replacement.
     */
    private JTextArea textSql = new JTextArea();

    /**
     * Constructor for LovDetailView.java
     * 
     * @param parentFrame
     *            The parent frame
     * @param lov
     *            The Lov for this detail view
     */
    public LovDetailView( MetaMainFrame parentFrame, Lov lov ) {
        super( parentFrame, lov );

        currentLov = lov;
        // init must run before buildTabs because the tab builders place the fields it creates;
        // subclasses override init and buildTab1Top to add their own fields.
        init();
        buildTabs( parentFrame );

        // Only after buildTabs do the tables and the final textSql area exist, so blocking is
        // applied here and not earlier.
        if( isBlocking ) {
            setComponentBlocking( new JComponent[] { tName, tDescription, tComments, textWhereClause, textSql,
                tblLovTables, tblLovColumns[0], tblLovColumns[1], tblLovColumns[2] } );
        }
    }

    /** {@inheritDoc} */
    protected void init() {
        lId = new JLabel( "ID" );
        tId = new JLabel( MetaUtil.getNotNullTrimmedString( currentLov.getId() ) );

        lName = new JLabel( "Name" );
        tName = new JTextField( MetaUtil.getNotNullTrimmedString( currentLov.getName() ) );

        lDescription = new JLabel( "Description" );
        tDescription = new JTextField( MetaUtil.getNotNullTrimmedString( currentLov.getDescription() ) );

        lComments = new JLabel( "Comments" );
        tComments = BuildJComponentHelper.buildTextArea();
        tComments.setText( MetaUtil.getNotNullTrimmedString( currentLov.getComments() ) );

        textSql.setText( "" );

    }

    /** {@inheritDoc} */
    protected void buildTabs( MetaMainFrame parentFrame ) {
        // The order matters: buildTab7 validates and generates SQL, which reads tblLovTables from
        // buildTab2 and textWhereClause from buildTab3, so it must be built after both.
        add( "General Information", buildTab1() );
        add( "Tables", buildTab2() );
        add( "Where Clause", buildTab3() );
        add( "Display Columns", buildTabForColumnType( DISPLAY_TYPE ) );
        add( "Return Columns", buildTabForColumnType( RETURN_TYPE ) );
        add( "Order", buildTabForColumnType( ORDER_TYPE ) );
        add( "Test", buildTab7() );
    }

    private JPanel buildTab1() {
        GridBagLayout gridbag = new GridBagLayout();
        JPanel tab1Panel = new JPanel( gridbag );
        buildTab1Top( tab1Panel, gridbag );
        addComponent( lName, tab1Panel, gridbag, cLabel );
        addComponent( tName, tab1Panel, gridbag, cText );
        addComponent( lDescription, tab1Panel, gridbag, cLabel );
        addComponent( tDescription, tab1Panel, gridbag, cText );
        addComponent( lComments, tab1Panel, gridbag, cLabel );
        addComponent( new JScrollPane( tComments ), tab1Panel, gridbag, cFull );

        return tab1Panel;
    }

    /**
     * Hook for the rows above the name; a subclass overrides it to show other fields in place of
     * the ID.
     */
    protected void buildTab1Top( JPanel tab1Panel, GridBagLayout gridbag ) {
        addComponent( lId, tab1Panel, gridbag, cLabel );
        addComponent( tId, tab1Panel, gridbag, cText );
    }

    private JPanel buildTab2() {
        JPanel tab2Panel = new JPanel( new BorderLayout() );

        // Column 2 of this table is Alias, which gets a string cell editor below; validateEntries
        // requires every alias to be non-blank.
        MetaTableModel model =
            new LovTablesModel( currentLov, currentLov.getLovTables(), new String[] { "Order", "Name", "Alias",
                "Include in From" }, new int[] { DISPLAY_INDEX, 1 } );
        tblLovTables = new MetaTable( model );
        tblLovTables.addFocusListener( this );
        tblLovTables.setColumnSize( new int[] { DISPLAY_INDEX, 3 } );
        tblLovTables.getColumnModel().getColumn( 2 ).setCellEditor( new TableCellStringEditor( 2, false ) );
        tab2Panel.add( new JScrollPane( tblLovTables ), BorderLayout.CENTER );

        // Insert code 8 reaches createModelObject, which opens the LOV wizard instead of adding a
        // row itself.
        addActionBtnComponent( tblLovTables, ButtonEditor.INSERT_UP_DOWN_REMOVE, tab2Panel, 8, this );
        return tab2Panel;
    }

    private JPanel buildTab3() {
        GridBagLayout gridbag = new GridBagLayout();
        JPanel tab3Panel = new JPanel( gridbag );
        textWhereClause = BuildJComponentHelper.buildTextArea();
        textWhereClause.setText( currentLov.getWhereClause() );
        // Registered so that leaving the where clause refreshes the Test tab through focusLost.
        textWhereClause.addFocusListener( this );
        addComponent( new JScrollPane( textWhereClause ), tab3Panel, gridbag, GridBagFactory.getFullConstraints() );

        return tab3Panel;
    }

    private JPanel buildTabForColumnType( String colType ) {
        JPanel tab4Panel = new JPanel( new BorderLayout() );

        ArrayList list = currentLov.getLovColumns();
        // The table model receives a new list holding only the columns whose type matches colType.
        ArrayList resList = filteredList( list, colType );

        int insertType, tableIndex;
        // Any code other than D or R is treated as the order type; for example R gives insert code
        // 10 and slot RETURN_INDEX.
        if( colType.equalsIgnoreCase( DISPLAY_TYPE ) ) {
            insertType = 9;
            tableIndex = DISPLAY_INDEX;
        } else if( colType.equalsIgnoreCase( RETURN_TYPE ) ) {
            insertType = 10;
            tableIndex = RETURN_INDEX;
        } else {
            insertType = 11;
            tableIndex = ORDER_INDEX;
        }
        MetaTableModel model =
            new LovColumnsModel( currentLov, resList, new String[] { "Order", "Expression", "Data type", "Label" },
                new int[] { DISPLAY_INDEX } );
        tblLovColumns[tableIndex] = new MetaTable( model );
        tblLovColumns[tableIndex].addFocusListener( this );
        tblLovColumns[tableIndex].setColumnSize( new int[] { DISPLAY_INDEX } );

        tab4Panel.add( new JScrollPane( tblLovColumns[tableIndex] ), BorderLayout.CENTER );

        // Column 2 is the Data type column, edited through a combo box of all LovColumn data
        // types.
        BuildJComponentHelper.buildComboBoxInTable( tblLovColumns[tableIndex], 2, LovColumn.getAllDataTypes() );

        addActionBtnComponent( tblLovColumns[tableIndex], ButtonEditor.INSERT_UP_DOWN_REMOVE, tab4Panel, insertType,
            this );
        return tab4Panel;
    }

    private JPanel buildTab7() {
        GridBagLayout gridbag = new GridBagLayout();
        JPanel tab7Panel = new JPanel( gridbag );

        // Replaces the text area created by the field initializer; from here on textSql refers to
        // this one.
        textSql = BuildJComponentHelper.buildTextArea();
        addComponent( new JScrollPane( textSql ), tab7Panel, gridbag, GridBagFactory.getFullConstraints() );

        // Runs once at build time so the Test tab opens with either the current SQL or the list of
        // problems.
        String errorMsg = validateEntries();

        if( errorMsg.length() == 0 ) {
            generateSql();
        } else {
            textSql.setText( errorMsg );
        }
        return tab7Panel;
    }

    /**
     * Builds a fragment with a trailing comma and space after every column, which generateSql
     * strips. A display column named a with description Amount gives a "Amount", while return and
     * order columns give just their name. Columns with a null type add nothing, and any element
     * that is not a LovColumn is cast to LovTable and its name appended without a separator.
     */
    private String getTextFromArray( ArrayList clauses ) {
        StringBuilder clause = new StringBuilder();

        for( int i = 0; i < clauses.size(); i++ ) {
            if( clauses.get( i ) instanceof LovColumn ) {
                LovColumn col = (LovColumn) clauses.get( i );
                if( col.getType() != null ) {
                    if( col.getType().equals( DISPLAY_TYPE ) ) {
                        clause.append( col.getName() + " \"" + col.getDescription() + "\", " );
                    } else if( ( col.getType().equals( RETURN_TYPE ) ) || ( col.getType().equals( ORDER_TYPE ) ) ) {
                        clause.append( col.getName() + ", " );
                    }
                }
            } else {
                LovTable col = (LovTable) clauses.get( i );
                clause.append( col.getName() );
            }
        }
        return String.valueOf( clause );
    }

    /**
     * Maps a type code to the tab label used in validation messages; null or an unrecognised code
     * gives Unknown.
     */
    private String getTabName( String shortType ) {
        if( DISPLAY_TYPE.equals( shortType ) ) {
            return "Display";
        } else if( RETURN_TYPE.equals( shortType ) ) {
            return "Return";
        } else if( ORDER_TYPE.equals( shortType ) ) {
            return "Order";
        } else {
            return "Unknown";
        }
    }

    /**
     * Collects one line per problem found in the name, tables and columns, returning an empty
     * string when there is none. As a side effect it colors textSql and sets the Lov's valid flag,
     * so each caller's text update afterwards shows in the matching color.
     */
    private String validateEntries() {
        String errorMsg = "";

        if( tName.getText().trim().equals( "" ) ) {
            errorMsg += "Please provide an LOV name. (check Basics tab) \n";
        }

        if( tblLovTables.getRowCount() == 0 ) {
            errorMsg += "No table defined. (check Tables tab) \n";
        }

        // One message is added per table row with a blank alias, so two such rows produce the same
        // line twice.
        for( int i = 0; i < tblLovTables.getRowCount(); i++ ) {
            LovTable tbl = (LovTable) ( (MetaTableModel) tblLovTables.getModel() ).getData().get( i );
            if( ( tbl.getAlias() == null ) || ( tbl.getAlias().trim().equals( "" ) ) ) {
                errorMsg += "Table alias is missing. (check Tables tab) \n";
            }
        }

        boolean hasDisplayColumns = false;
        boolean hasReturnColumns = false;

        // Columns are read from the Lov itself, while tables above are read from the table model.
        List<LovColumn> lovColumns = currentLov.getLovColumns();
        if( lovColumns != null ) {
            for( LovColumn col : lovColumns ) {
                if( ( col.getName() == null ) || ( col.getName().trim().equals( "" ) ) ) {
                    errorMsg += "Column name is missing. (check " + getTabName( col.getType() ) + " tab) \n";
                }
                // Order columns pass this check but set neither flag; a null or blank type is
                // reported against the Unknown tab.
                if( ( col.getType() != null ) && ( !col.getType().trim().equals( "" ) ) ) {
                    if( col.getType().equals( DISPLAY_TYPE ) ) {
                        hasDisplayColumns = true;
                        if( ( col.getDescription() == null ) || col.getDescription().trim().equals( "" ) ) {
                            errorMsg += "Label for display column is missing. (check Display tab) \n";
                        }
                    } else if( col.getType().equals( RETURN_TYPE ) ) {
                        hasReturnColumns = true;
                    }
                } else {
                    errorMsg += "Column type is missing. (check " + getTabName( col.getType() ) + " tab) \n";
                }

                // A data type that is set but whose lookup code is blank also counts as missing.
                if( ( col.getDataType() == null ) || ( col.getDataType().getLookupCode().trim().equals( "" ) ) ) {
                    errorMsg += "Column data type is missing. (check " + getTabName( col.getType() ) + " tab) \n";
                }
            }
        }

        if( !hasDisplayColumns ) {
            errorMsg += "No display column defined. (check Display tab) \n";
        }
        if( !hasReturnColumns ) {
            errorMsg += "No return column defined. (check Return tab) \n";
        }

        // Only an empty message string marks the Lov valid.
        if( errorMsg.equals( "" ) ) {
            textSql.setForeground( Color.BLACK );
            currentLov.setValid( true );
        } else {
            textSql.setForeground( Color.RED );
            currentLov.setValid( false );
        }

        return errorMsg;
    }

    /**
     * Assembles SELECT, FROM, an optional WHERE and an optional ORDER BY into textSql. The where
     * clause comes from the text area's current text rather than from the Lov, so unsaved edits
     * show in the Test tab.
     */
    public void generateSql() {
        String whereText = textWhereClause.getText();

        String dCol = getTextFromArray( filteredList( currentLov.getLovColumns(), DISPLAY_TYPE ) );
        String rCol = getTextFromArray( filteredList( currentLov.getLovColumns(), RETURN_TYPE ) );
        String sCol = getTextFromArray( filteredList( currentLov.getLovColumns(), ORDER_TYPE ) );
        String sql = "SELECT ";

        // Strips the trailing comma and space left by getTextFromArray, so a "A", b "B",  becomes
        // a "A", b "B".
        if( !dCol.equals( "" ) ) {
            sql += dCol.substring( 0, ( dCol.length() - 2 ) );
        }

        // Return columns follow the display columns after a comma.
        if( !rCol.equals( "" ) ) {
            sql += ", " + rCol.substring( 0, ( rCol.length() - 2 ) );
        }

        sql += "\n FROM ";

        // Tables come from the table model rows in their shown order, each followed by its alias
        // when one is set, giving for example EMP e, DEPT d.
        for( int i = 0; i < tblLovTables.getRowCount(); i++ ) {
            LovTable tbl = (LovTable) ( (MetaTableModel) tblLovTables.getModel() ).getData().get( i );

            if( i != 0 ) {
                sql += ", ";
            }
            sql += tbl.getName();
            if( tbl.getAlias() != null ) {
                sql += " " + tbl.getAlias();
            }
        }

        if( !whereText.trim().equals( "" ) ) {
            sql += "\n WHERE " + whereText;
        }

        // The ORDER BY part follows on the same line as the where clause, or as the FROM list when
        // there is no where clause.
        if( !sCol.equals( "" ) ) {
            sql += " ORDER BY ";
            sql += sCol.substring( 0, ( sCol.length() - 2 ) );
        }

        textSql.setText( sql );
    }

    /**
     * Returns a new list of the non-null columns whose type equals the given code ignoring case; a
     * null list gives an empty list, and a column with a null type never matches.
     */
    public ArrayList<LovColumn> filteredList( ArrayList<LovColumn> list, String type ) {
        LovColumn column;
        ArrayList<LovColumn> returnList = new ArrayList<LovColumn>();
        if( list == null ) {
            return returnList;
        }
        for( int i = 0; i < list.size(); i++ ) {
            column = list.get( i );
            if( ( column != null ) && ( type.equalsIgnoreCase( column.getType() ) ) ) {
                returnList.add( column );
            }
        }
        return returnList;
    }

    /**
     * Entering any table refreshes the Test tab with the SQL when validation passes and with the
     * messages otherwise.
     */
    public void focusGained( FocusEvent e ) {
        if( e.getSource() instanceof JTable ) {
            String errorMsg = validateEntries();
            if( errorMsg.length() == 0 ) {
                generateSql();
            } else {
                textSql.setText( errorMsg );
            }
        }
    }

    public void focusLost( FocusEvent e ) {
        if( e.getSource() instanceof JTable ) {
            JTable currentTable = (JTable) e.getSource();
            // Only an active edit triggers a refresh; the cast requires the table's current editor
            // to be a DefaultCellEditor, which is then set to start editing on a single click.
            if( currentTable.isEditing() ) {
                DefaultCellEditor cellEditor = (DefaultCellEditor) ( currentTable.getCellEditor() );
                cellEditor.setClickCountToStart( 1 );
                String errorMsg = validateEntries();
                if( errorMsg.length() == 0 ) {
                    generateSql();
                } else {
                    textSql.setText( errorMsg );
                }
            }
        } else if( e.getSource() instanceof JTextArea ) {
            String errorMsg = validateEntries();
            if( errorMsg.length() == 0 ) {
                generateSql();
            } else {
                textSql.setText( errorMsg );
            }
        }
    }

    /**
     * Adds an empty column to the array, or opens the LOV wizard for a new table.
     * 
     * @param dataType
     *            8 = open the LOV wizard, 9 = display column, 10 = return column, 11 = order column
     * @param row
     *            Row index where the new column or table is supposed to be added
     */
    public OrderedChangeableObject createModelObject( int dataType, int row ) {
        LovColumn lovColD;
        LovColumn lovColR;
        LovColumn lovColS;
        // Codes 9 to 11 build a column with row as its order and insert it at index row - 1 in the
        // matching table's data, so row 1 puts it first. Code 8 opens the wizard, and code 8 or
        // any unknown code returns null.
        switch( dataType ) {
        case 8:
            new LovWizard( parentFrame, currentLov, row );
            return null;

        case 9:
            lovColD = new LovColumn( currentLov, row, DISPLAY_TYPE );
            ( (MetaTableModel) tblLovColumns[DISPLAY_INDEX].getModel() ).getData().add( row - 1, lovColD );
            return lovColD;

        case 10:
            lovColR = new LovColumn( currentLov, row, RETURN_TYPE );
            ( (MetaTableModel) tblLovColumns[RETURN_INDEX].getModel() ).getData().add( row - 1, lovColR );
            return lovColR;

        case 11:
            lovColS = new LovColumn( currentLov, row, ORDER_TYPE );
            ( (MetaTableModel) tblLovColumns[ORDER_INDEX].getModel() ).getData().add( row - 1, lovColS );
            return lovColS;
        }
        return null;
    }

    /**
     * Saves the values modified from the GUI into the corresponding fields in the entity.
     * 
     * @return true if correct or false otherwise
     */
    public boolean applyValues() {
        if( currentLov == null ) {
            return true;
        }

        // Pending cell edits in all four tables are committed first so the checks below see them;
        // if that fails, nothing is applied.
        if( !stopCellEditing( new JTable[] { tblLovTables, tblLovColumns[DISPLAY_INDEX], tblLovColumns[RETURN_INDEX],
            tblLovColumns[ORDER_INDEX] } ) ) {
            return false;
        }

        // A changed name is checked against the other LOVs of the same product version; on failure
        // focus returns to the name field and nothing further is applied.
        if( !MetaUtil.equals( currentLov.getName(), tName.getText() ) ) {
            if( !MetaUtil.checkName( tName.getText(), currentLov, currentLov.getParentProductInVersion().getLovs(),
                "LOV", parentFrame ) ) {
                tName.requestFocus();
                return false;
            }
            currentLov.setName( tName.getText().trim() );
            currentLov.setChangedItself( true );
        }

        // Text is compared untrimmed but stored trimmed, so trailing spaces alone still mark the
        // Lov changed.
        if( !MetaUtil.equals( tDescription.getText(), currentLov.getDescription() ) ) {
            currentLov.setDescription( tDescription.getText().trim() );
            currentLov.setChangedItself( true );
        }

        if( !MetaUtil.equals( tComments.getText(), currentLov.getComments() ) ) {
            currentLov.setComments( tComments.getText().trim() );
            currentLov.setChangedItself( true );
        }
        if( !MetaUtil.equals( textWhereClause.getText(), currentLov.getWhereClause() ) ) {
            currentLov.setWhereClause( textWhereClause.getText().trim() );
            currentLov.setChangedItself( true );
        }

        // By this point the name and text fields have already been written to the Lov, so a false
        // result here or below leaves those changes in place.
        if( !checkValues( new JTable[] { tblLovTables, tblLovColumns[DISPLAY_INDEX], tblLovColumns[RETURN_INDEX],
            tblLovColumns[ORDER_INDEX] } ) ) {
            return false;
        }

        // More than 99 tables is rejected outright, unlike the validation problems below, which
        // the user may override.
        if( ( currentLov.getLovTables() ).size() > 99 ) {
            JOptionPane.showMessageDialog( parentFrame, "An LOV cannot contain more than 99 tables.",
                "Informatica Enterprise Data Manager", JOptionPane.ERROR_MESSAGE );
            return false;
        }

        // Validation errors do not block saving on their own. Only Yes continues; No or
        // closing the dialog aborts. The valid flag has already been set by validateEntries.
        String errorMsg = validateEntries();
        if( errorMsg.length() > 0 ) {
            textSql.setText( errorMsg );
            if( JOptionPane.showConfirmDialog( parentFrame,
                "The LOV is not valid (see the \"Test\" tab for details).\nContinue anyway?",
                "Informatica Enterprise Data Manager", JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION ) {
                return false;
            }
        }

        return true;
    }
}
