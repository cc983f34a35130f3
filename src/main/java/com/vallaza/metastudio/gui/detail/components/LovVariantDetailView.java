package com.vallaza.metastudio.gui.detail.components;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.LovVariant;
import com.vallaza.metastudio.model.am.Platform;
import com.vallaza.metastudio.util.MetaUtil;

import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Editor for an LOV variant that reuses the LOV detail view and shows a database platform combo
 * box in place of the ID row. Its init and buildTab1Top override the parent's hooks, which run
 * inside the parent constructor. applyValues checks the platform, delegates the rest to the
 * parent, then stores the platform.
 */
public class LovVariantDetailView extends LovDetailView {

    private static final long serialVersionUID = 1L;

    private JLabel lDbType;

    private JComboBox cbDbType;

    /**
     * Constructor for LovVariantDetailView.java
     * 
     * @param parentFrame
     *            The parent frame
     * @param lovVariant
     *            The entity for this detail view
     */
    public LovVariantDetailView( MetaMainFrame parentFrame, LovVariant lovVariant ) {
        super( parentFrame, lovVariant );
        // Name and description are locked for every variant whatever isBlocking says; the platform
        // combo is locked only in blocking mode.
        setComponentBlocking( new JComponent[] { tName, tDescription } );
        if( isBlocking ) {
            setComponentBlocking( new JComponent[] { cbDbType } );
        }
    }

    /** {@inheritDoc} */
    protected void init() {
        // Runs during the parent constructor; lDbType and cbDbType have no field initializers, so
        // the values set here are not reset once this class's constructor continues.
        super.init();
        lDbType = new JLabel( "Database Type" );
        cbDbType = new JComboBox( Model.getPlatforms().toArray() );
        cbDbType.setSelectedItem( currentLov.getPlatform() );
    }

    /** {@inheritDoc} */
    protected void buildTab1Top( JPanel tab1Panel, GridBagLayout gridbag ) {
        addComponent( lDbType, tab1Panel, gridbag, cLabel );
        addComponent( cbDbType, tab1Panel, gridbag, cText );
    }

    public static String getVersion() throws Exception {
        return "1";
    }

    /**
     * Saves the values modified from the GUI into the corresponding fields in the entity.
     * 
     * @return true if correct or false otherwise
     */
    public boolean applyValues() {
        // Checked before the parent applies anything, so an empty platform leaves the variant
        // unchanged.
        if( ( cbDbType.getSelectedItem() == null ) || ( cbDbType.getSelectedItem().equals( "" ) ) ) {
            JOptionPane.showMessageDialog( null, "The Database type cannot be empty.", "Alert!",
                JOptionPane.ERROR_MESSAGE );
            return false;
        }

        if( !super.applyValues() ) {
            return false;
        }

        // The platform is written only after the parent's checks, and the user's confirmation when
        // the LOV is invalid, have succeeded.
        if( !MetaUtil.equals( cbDbType.getSelectedItem(), currentLov.getPlatform() ) ) {
            currentLov.setPlatform( (Platform) cbDbType.getSelectedItem() );
            currentLov.setChangedItself( true );
        }
        return true;
    }
}
