/*
 * Swing detail view for an API entry, with a single tab holding its description, a platform combo
 * box and the text of its first API text. init loads platform names and ids into platFormsMap; the
 * combo box offers the names, and applyValues uses the map to set the matching id. applyValues
 * writes back only the fields that differ according to checkIfEqual, which ignores surrounding
 * whitespace and treats null and blank as equal.
 */
package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.db.EntityObjectsSQL;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.util.BuildJComponentHelper;
import com.vallaza.metastudio.model.OrderedChangeableObject;
import com.vallaza.metastudio.model.arc.MetaApi;
import com.vallaza.metastudio.model.arc.MetaApiText;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class MetaApiDetailView extends AbstractDetailView {

    private static final long serialVersionUID = 1L;

    private MetaApi currentApi;

    private JLabel ldesc, lPlatform, lApiText;

    private JTextField tdesc;

    private JComboBox platFormCmb;

    private JTextArea tStmt;

    /**
     * Maps each platform name to its id; the keys fill the combo box in the map's iteration order.
     */
    private HashMap<String, Integer> platFormsMap;

    public MetaApiDetailView( MetaMainFrame parentFrame, MetaApi metaApi ) {
        super( parentFrame, metaApi );
        currentApi = metaApi;
        init();
        buildTabs( parentFrame );

        if( isBlocking ) {
            setComponentBlocking( new JTextComponent[] { tdesc, tStmt } );
            setComponentBlocking( new JComboBox[] { platFormCmb } );
        }
    }

    /** {@inheritDoc} */
    protected void init() {
        ldesc = new JLabel( "Description" );
        tdesc = new JTextField( MetaUtil.getNotNullTrimmedString( currentApi.getDescription() ) );
        lPlatform = new JLabel( "PlatForm" );
        lApiText = new JLabel( "Text" );
        // If loading fails, the error is printed, platFormsMap is left empty, and the combo box is
        // created without items.
        try {
            platFormsMap = EntityObjectsSQL.loadPlatForms();
        } catch( Exception e ) {
            System.out.println( "Error obtaining platforms:" + e.getMessage() );
            platFormsMap = new HashMap<String, Integer>();
        }
        if( platFormsMap != null ) {

            List<Object> platforms = new ArrayList<Object>( platFormsMap.keySet() );

            platFormCmb = new JComboBox( platforms.toArray() );
            platFormCmb.setSelectedItem( currentApi.getPlatformName() );
        }
        tStmt = BuildJComponentHelper.buildTextArea();
        // Reads the first element of the API texts, so that list must be non-null and non-empty
        // when the view is built.
        tStmt.setText( MetaUtil.getNotNullTrimmedString( currentApi.getApiTexts().get( 0 )
            .getApiText() ) );
    }

    /** {@inheritDoc} */
    protected void buildTabs( MetaMainFrame parentFrame ) {
        add( "Basics", buildTab1() );
    }

    /**
     * @return tab 1 panel
     */
    private JPanel buildTab1() {
        GridBagLayout gridbag = new GridBagLayout();
        JPanel tab1Panel = new JPanel( gridbag );

        addComponent( ldesc, tab1Panel, gridbag, cLabel );
        addComponent( tdesc, tab1Panel, gridbag, cText );
        addComponent( lPlatform, tab1Panel, gridbag, cLabel );
        addComponent( platFormCmb, tab1Panel, gridbag, cText );
        addComponent( lApiText, tab1Panel, gridbag, cLabel );
        addComponent( new JScrollPane( tStmt ), tab1Panel, gridbag, cFull );

        return tab1Panel;
    }

    /**
     * Saves the values modified from the GUI into the corresponding fields in the entity.
     * 
     * @return true if correct or false otherwise
     */
    public boolean applyValues() {

        if( currentApi == null ) {

            return true;
        }

        // The platform is compared by name; on a change the id is looked up in platFormsMap by the
        // selected name.
        if( platFormCmb.getSelectedItem() != null
            && !checkIfEqual( currentApi.getPlatformName(), platFormCmb.getSelectedItem().toString() ) ) {
            currentApi.setPlatformName( platFormCmb.getSelectedItem().toString() );
            currentApi.setPlatformId( platFormsMap.get( platFormCmb.getSelectedItem() ) );
            currentApi.setChangedItself( true );
        }

        if( !checkIfEqual( currentApi.getDescription(), tdesc.getText() ) ) {
            currentApi.setDescription( tdesc.getText().trim() );
            currentApi.setChangedItself( true );
        }

        // check API text
        if( currentApi.getApiTexts() != null && currentApi.getApiTexts().size() > 0 ) {
            // When checkMandatoryField rejects the text, focus returns to it and false is
            // returned, even though the platform and description above have already been applied.
            if( !MetaUtil.checkMandatoryField( tStmt.getText(), "API Details", parentFrame ) ) {
                tStmt.requestFocusInWindow();
                return false;
            }

            // Only the first text is edited; a change marks the API as having changed children and
            // the text itself as changed.
            if( !checkIfEqual( currentApi.getApiTexts().get( 0 ).getApiText(), tStmt.getText() ) ) {
                currentApi.getApiTexts().get( 0 ).setApiText( tStmt.getText().trim() );
                currentApi.setChangedChildren( true );
                currentApi.getApiTexts().get( 0 ).setChangedItself( true );
            }
        }
        return true;
    }

    /**
     * This view creates no model objects.
     * 
     * @param dataType
     *            The type of the new object
     * @param row
     *            Row index where the new object is supposed to be added
     * @return always null
     */
    public OrderedChangeableObject createModelObject( int dataType, int row ) {

        return null;
    }

    /**
     * Returns true when both strings are null or blank, for example null and "  ". If s1 is null
     * while s2 is not blank it returns false, and s1.equals(null) also gives false when only s2 is
     * null. Otherwise the trimmed strings are compared, so " abc " equals "abc".
     */
    public static boolean checkIfEqual( String s1, String s2 ) {

        if( ( s1 != null && s1.trim().length() != 0 ) || ( s2 != null && s2.trim().length() != 0 ) ) {
            if( s1 == null ) {
                return false;
            } else if( s2 == null ) {
                return s1.equals( s2 );
            } else {
                return s1.trim().equals( s2.trim() );
            }
        }
        return true;
    }

}
