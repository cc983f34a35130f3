package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.ArcEntityStepDetailView;
import com.vallaza.metastudio.gui.detail.components.ArcExtColumnParamDetailView;
import com.vallaza.metastudio.gui.detail.components.model.MetaTable;
import com.vallaza.metastudio.gui.detail.components.model.MetaTableModel;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionDimensionDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionEntityStepDetailView;
import com.vallaza.metastudio.gui.detail.components.partition.PartitionExtColumnParamDetailView;
import com.vallaza.metastudio.gui.detail.components.subset.SubTableDetailView;
import com.vallaza.metastudio.gui.util.ImageLoader;
import com.vallaza.metastudio.gui.wizard.panel.VirtualViewColumnsPanel;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Renders a table's row of action buttons and listens to the table's selection to enable or
 * disable them. A button type is an index into buttonArray and disabledButtonArray: 0 detail, 1
 * insert, 2 up, 3 down, 4 remove, 5 search.
 */
public class ButtonRenderer extends JButton implements ListSelectionListener {
	private static final long serialVersionUID = 1L;
    private static final String ICON_FOLDER = "icons";
    private static final ImageIcon ICON_DETAIL = ImageLoader.getImageIcon(ICON_FOLDER, "detail-info-idle.gif");
	private static final ImageIcon ICON_INSERT = ImageLoader.getImageIcon(ICON_FOLDER, "detail-new-idle.gif");
	private static final ImageIcon ICON_UP = ImageLoader.getImageIcon(ICON_FOLDER, "detail-up-idle.gif");
	private static final ImageIcon ICON_DOWN = ImageLoader.getImageIcon(ICON_FOLDER, "detail-down-idle.gif");
	private static final ImageIcon ICON_REMOVE = ImageLoader.getImageIcon(ICON_FOLDER, "detail-close-idle.gif");
	private static final ImageIcon ICON_SEARCH = ImageLoader.getImageIcon(ICON_FOLDER, "search.gif");
	
	private static final ImageIcon ICON_DETAIL_DIS = ImageLoader.getImageIcon(ICON_FOLDER, "detail-info-dis.gif");
	private static final ImageIcon ICON_INSERT_DIS = ImageLoader.getImageIcon(ICON_FOLDER, "detail-new-dis.gif");
	private static final ImageIcon ICON_UP_DIS = ImageLoader.getImageIcon(ICON_FOLDER, "detail-up-dis.gif");
	private static final ImageIcon ICON_DOWN_DIS = ImageLoader.getImageIcon(ICON_FOLDER, "detail-down-dis.gif");
	private static final ImageIcon ICON_REMOVE_DIS = ImageLoader.getImageIcon(ICON_FOLDER, "detail-close-dis.gif");
	private static final ImageIcon ICON_SEARCH_DIS = ImageLoader.getImageIcon(ICON_FOLDER, "search-dis.gif");	
	
	private ImageIconBtn[] tableBtns;
	private JTable dataTable;

	/**
	 * Both arrays are indexed by button type, so they must keep the same order and length. A
	 * btnType outside 0..5 throws ArrayIndexOutOfBoundsException when its ImageIconBtn is built.
	 */
	private static final ImageIcon[] buttonArray =  { ICON_DETAIL, ICON_INSERT, ICON_UP, ICON_DOWN, ICON_REMOVE, ICON_SEARCH };
	private static final ImageIcon[] disabledButtonArray =  { ICON_DETAIL_DIS, ICON_INSERT_DIS, ICON_UP_DIS, ICON_DOWN_DIS, ICON_REMOVE_DIS, ICON_SEARCH_DIS };
	
	/**
	 * constructor for the xmlTable buttons
	 * 
	 * @param table
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public ButtonRenderer(JTable table, int[] btnTypes, int type, AbstractDetailView comp) {
		// valueChanged casts this table's model to MetaTableModel, so the table must use one.
		dataTable = table;
		// createTableBtns writes into this field through getTableBtns(), so it must be assigned
		// before that call.
		tableBtns = new ImageIconBtn[btnTypes.length];
		createTableBtns( table, tableBtns, btnTypes, type, comp );
		// Without this, the background of the renderer is not painted in the cell.
		setOpaque(true);
	}
	/**
	 * constructor for the arcColumnTable buttons
	 * 
	 * @param table
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public ButtonRenderer(MetaTable table, int[] btnTypes, int type, ArcEntityStepDetailView comp) {
		dataTable = table;
		tableBtns = new ImageIconBtn[btnTypes.length];
		createTableBtns( table, tableBtns, btnTypes, type, comp );
		setOpaque(true);
	}
	/**
	 * constructor for the partition entity step table buttons
	 * 
	 * @param table
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public ButtonRenderer(MetaTable table, int[] btnTypes, int type, PartitionEntityStepDetailView comp) {
		dataTable = table;
		tableBtns = new ImageIconBtn[btnTypes.length];
		createTableBtns( table, tableBtns, btnTypes, type, comp );
		setOpaque(true);
	}
	/**
	 * constructor for the partition ext column param table buttons
	 * 
	 * @param table
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public ButtonRenderer(MetaTable table, int[] btnTypes, int type, PartitionExtColumnParamDetailView comp) {
		dataTable = table;
		tableBtns = new ImageIconBtn[btnTypes.length];
		createTableBtns( table, tableBtns, btnTypes, type, comp );
		setOpaque(true);
	}
	/**
	 * constructor for the arc ext column param table buttons
	 * 
	 * @param table
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public ButtonRenderer(MetaTable table, int[] btnTypes, int type, ArcExtColumnParamDetailView comp) {
		dataTable = table;
		tableBtns = new ImageIconBtn[btnTypes.length];
		createTableBtns( table, tableBtns, btnTypes, type, comp );
		setOpaque(true);
	}
	/**
	 * constructor for the ILM VirtualName table
	 * @param table
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public ButtonRenderer(MetaTable table, int[] btnTypes, int type, VirtualViewColumnsPanel comp) {
		dataTable = table;
		tableBtns = new ImageIconBtn[btnTypes.length];
		createTableBtns( table, tableBtns, btnTypes, type, comp );
		setOpaque(true);
	}
	/**
	 * constructor for the Subset column buttons
	 * @param table
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public ButtonRenderer(MetaTable table, int[] btnTypes, int type, SubTableDetailView comp) {
		dataTable = table;
		tableBtns = new ImageIconBtn[btnTypes.length];
		createTableBtns( table, tableBtns, btnTypes, type, comp );
		setOpaque(true);
	}
	
	/**
	 * Constructor for partition dimension buttons
	 * @param table
	 * @param btnTypes
	 * @param type
	 * @param panel
	 */
	public ButtonRenderer(MetaTable table, int[] btnTypes,
			int type, PartitionDimensionDetailView panel) {
		dataTable = table;
		tableBtns = new ImageIconBtn[btnTypes.length];
		createTableBtns( table, tableBtns, btnTypes, type, panel );
		setOpaque(true);
	}
	/**
	 * creates the table column button array for the xmlTableDetailView
	 * 
	 * @param table
	 * @param tableBtns
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public void createTableBtns( JTable table, JButton[] tableBtns,  int[] btnTypes, int type, AbstractDetailView comp ) {
		// Builds one button per entry of btnTypes, in the same order. Each button gets a
		// ButtonEditor bound to the table, its own type, the shared type and the view. Duplicate
		// types give duplicate buttons, and enDisableBtn toggles all of them.
		for ( int i = 0; i < btnTypes.length; i++ ) {
			ImageIconBtn imageBtn = new ImageIconBtn( btnTypes[i] );
		    imageBtn.addActionListener( new ButtonEditor( table, btnTypes[i], type, comp ));
		    getTableBtns()[i] = imageBtn;
		}
		finishTableBtns( comp );
	}
	/**
	 * creates the table column button array for the partition dimension table
	 * 
	 * @param table
	 * @param tableBtns
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public void createTableBtns( JTable table, JButton[] tableBtns,  int[] btnTypes, int type, PartitionDimensionDetailView comp ) {
		for ( int i = 0; i < btnTypes.length; i++ ) {
			ImageIconBtn imageBtn = new ImageIconBtn( btnTypes[i] );
		    imageBtn.addActionListener( new ButtonEditor( table, btnTypes[i], type, comp ));
		    getTableBtns()[i] = imageBtn;
		}
		finishTableBtns( comp );
	}
	/**
	 * creates the table column button array for the ArcColumnTable
	 * @param table
	 * @param tableBtns
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public void createTableBtns( MetaTable table, JButton[] tableBtns,  int[] btnTypes, int type, ArcEntityStepDetailView comp ) {
		for ( int i = 0; i < btnTypes.length; i++ ) {
			ImageIconBtn imageBtn = new ImageIconBtn( btnTypes[i] );
		    imageBtn.addActionListener( new ButtonEditor( table, btnTypes[i], type, comp ));
		    getTableBtns()[i] = imageBtn;
		}		
		finishTableBtns( comp );			
	}
	/**
	 * creates the table column button array for the partition entity step table
	 * 
	 * @param table
	 * @param tableBtns
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public void createTableBtns( MetaTable table, JButton[] tableBtns,  int[] btnTypes, int type, PartitionEntityStepDetailView comp ) {
		for ( int i = 0; i < btnTypes.length; i++ ) {
			ImageIconBtn imageBtn = new ImageIconBtn( btnTypes[i] );
		    imageBtn.addActionListener( new ButtonEditor( table, btnTypes[i], type, comp ));
		    getTableBtns()[i] = imageBtn;
		}		
		finishTableBtns( comp );			
	}
	/**
	 * creates the table column button array for the ArcIlmColumnTable
	 * 
	 * @param table
	 * @param tableBtns
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public void createTableBtns( MetaTable table, JButton[] tableBtns,  int[] btnTypes, int type, ArcExtColumnParamDetailView comp ) {
		for ( int i = 0; i < btnTypes.length; i++ ) {
			ImageIconBtn imageBtn = new ImageIconBtn( btnTypes[i] );
		    imageBtn.addActionListener( new ButtonEditor( table, btnTypes[i], type, comp ));
		    getTableBtns()[i] = imageBtn;
		}		
		finishTableBtns( comp );			
	}
	/**
	 * create the table column button array for the PartitionColumnTable
	 * @param table
	 * @param tableBtns
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public void createTableBtns( MetaTable table, JButton[] tableBtns,  int[] btnTypes, int type, PartitionExtColumnParamDetailView comp ) {
		for ( int i = 0; i < btnTypes.length; i++ ) {
			ImageIconBtn imageBtn = new ImageIconBtn( btnTypes[i] );
		    imageBtn.addActionListener( new ButtonEditor( table, btnTypes[i], type, comp ));
		    getTableBtns()[i] = imageBtn;
		}		
		finishTableBtns( comp );			
	}
	/**
	 * create the table column button array for the ArcVirtualIlmTable
	 * @param table
	 * @param tableBtns
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public void createTableBtns( MetaTable table, JButton[] tableBtns,  int[] btnTypes, int type, VirtualViewColumnsPanel comp ) {

		for ( int i = 0; i < btnTypes.length; i++ ) {
			ImageIconBtn imageBtn = new ImageIconBtn( btnTypes[i] );
		    imageBtn.addActionListener( new ButtonEditor( table, btnTypes[i], type, comp ));
		    getTableBtns()[i] = imageBtn;
		}		
		// For this view every button starts enabled and no blocking check is made.
		setInitBtnState( getTableBtns(), true );		
	}
	/**
	 * create the table column button array for the Subset Col Table
	 * @param table
	 * @param tableBtns
	 * @param btnTypes
	 * @param type
	 * @param comp
	 */
	public void createTableBtns( MetaTable table, JButton[] tableBtns,  int[] btnTypes, int type, SubTableDetailView comp ) {

		for ( int i = 0; i < btnTypes.length; i++ ) {
			ImageIconBtn imageBtn = new ImageIconBtn( btnTypes[i] );
		    imageBtn.addActionListener( new ButtonEditor( table, btnTypes[i], type, comp ));
		    getTableBtns()[i] = imageBtn;
		}		
		setInitBtnState( getTableBtns(), true );		
	}
	
	private void finishTableBtns( AbstractDetailView comp ) {
		// The order matters. setInitBtnState always re-enables insert, so checkBtnBlocking must
		// run after it to turn insert off. A blocking view ends with everything enabled but
		// insert. A non-blocking view ends with only insert enabled.
		setInitBtnState( getTableBtns(), comp.isBlocking() );
		if (comp != null) {
			checkBtnBlocking(comp);
		}
	}
	
	private void finishTableBtns( ArcExtColumnParamDetailView comp ) {
		setInitBtnState( getTableBtns(), comp.isBlocking() );
		if (comp != null) {
			checkBtnBlocking(comp);
		}
	}
	
	private void finishTableBtns( PartitionExtColumnParamDetailView comp ) {
		setInitBtnState( getTableBtns(), comp.isBlocking() );
		if (comp != null) {
			checkBtnBlocking(comp);
		}
	}
	
	private void finishTableBtns( ArcEntityStepDetailView comp ) {
		setInitBtnState( getTableBtns(), comp.isBlocking() );
		if (comp != null) {
			checkBtnBlocking(comp);
		}
	}
	
	private void finishTableBtns( PartitionEntityStepDetailView comp ) {
		setInitBtnState( getTableBtns(), comp.isBlocking() );
		if (comp != null) {
			checkBtnBlocking(comp);
		}
	}
	
	/**
	 * implements the interface ListSelectionListener 
	 * 
	 * @param e <code>ListSelectionEvent</code>
	 */
	public void valueChanged( ListSelectionEvent e ) {
		// Throws ClassCastException unless the table model is a MetaTableModel.
		MetaTableModel model = (MetaTableModel)dataTable.getModel();
		// This listener must be registered on a ListSelectionModel, because the event source is
		// cast to one.
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		if ( lsm.isSelectionEmpty() ) {
			// With no selection, every button is disabled except insert, which setInitBtnState
			// always enables.
			setInitBtnState( getTableBtns(), false );
		} else {
			setBtnState( lsm.getMinSelectionIndex(), lsm.getMaxSelectionIndex(), model.getRowCount() );
		}
	}
	
	/**
	 * new min and max row values are passed in to determine the state of each 
	 * button. All buttons are enabled first, then the move up and move down
	 * buttons are disabled at the first and last rows
	 * 
	 * @param min <code>ListSelectionModel.getMinSelectionIndex()</code>
	 * @param max <code>ListSelectionModel.getMaxSelectionIndex()</code>
	 * @param row <code>MetaTableModel.getRowCount()</code>
	 */
	public void setBtnState( int min, int max, int row ) {
		// search button
		enDisableBtn( 5, true );
		// make all active initially at each selection event
		for (int i = 0; i < getTableBtns().length; i++) {
			// Slots still null are skipped here.
			if (getTableBtns()[i] != null) {
				getTableBtns()[i].enabled( true );
			}
		}
		// move up button
		if (min == 0 || max == 0) {
		   	// Move up is disabled once the selection includes the first row. With 5 rows,
		   	// selecting rows 0..2 disables up.
		   	enDisableBtn( 2, false );
		}		
		// move down button
		if (min >= (row-1) || max >= (row-1))  {
		   	// Move down is disabled once the selection reaches the last row. With 5 rows,
		   	// selecting rows 3..4 disables down. In a one-row table, row 0 disables both up and
		   	// down.
		   	enDisableBtn( 3, false );
		}
	}
	/**
	 * handles the enable/disabled state for every button of the given type and the image to be 
	 * displayed
	 * 
	 * @param btnType
	 * @param b
	 */
	public void enDisableBtn(int btnType, boolean b) {
		for (int i = 0; i < getTableBtns().length; i++) {
			// Matches by type, so every button of that type changes. If the type is absent,
			// nothing happens.
			if (getTableBtns()[i].btnType == btnType) {
				getTableBtns()[i].enabled( b );
			}
		}
	}
	/**
	 * this is the starting state when a table is first shown
	 * 
	 * @param btnArray
	 * @param b
	 */
	public void setInitBtnState( ImageIconBtn[] btnArray, boolean b ) {
		for (int i = 0; i < btnArray.length; i++) {
			// set the default state
			btnArray[i].enabled( b );
			// This runs once per button, so insert always ends enabled whatever b is. With an
			// empty array the loop never runs, and insert is left untouched.
			enDisableBtn( 1, true );
		}
	}
	// if the column is blocking set the insert button to disabled
	private void checkBtnBlocking( AbstractDetailView comp ) {
		if (comp.isBlocking()) {
			// Blocking views may not insert, so insert is turned off after the initial state is
			// set.
			enDisableBtn( 1, false );
		}
	}
	
	private void checkBtnBlocking( ArcEntityStepDetailView comp ) {
		if (comp.isBlocking()) {
			enDisableBtn( 1, false );
		}
	}
	
	private void checkBtnBlocking( PartitionEntityStepDetailView comp ) {
		if (comp.isBlocking()) {
			enDisableBtn( 1, false );
		}
	}
	
	private void checkBtnBlocking( ArcExtColumnParamDetailView comp ) {
		if (comp.isBlocking()) {
			enDisableBtn( 1, false );
		}
	}
	
	private void checkBtnBlocking( PartitionExtColumnParamDetailView comp ) {
		if (comp.isBlocking()) {
			enDisableBtn( 1, false );
		}
	}
	
	/**
	 * returns the ImageIconBtn array for table buttons
	 * 
	 * @return ImageIconBtn[]
	 */
	public ImageIconBtn[] getTableBtns() {
		return tableBtns;
	}	
	
	/**
	 * attach an idle and a disabled image
	 * 
	 */
	public static class ImageIconBtn extends JButton {
		private static final long serialVersionUID = 1L;
		public int btnType;
		public ImageIconBtn( int btnType ) {
			super();
			this.btnType = btnType;
			// btnType selects both the idle and the disabled icon, so it must be within 0..5.
			setIcon( buttonArray[btnType] );
			setDisabledIcon( disabledButtonArray[btnType] );			
		}
		/**
		 * calls JButton setEnabled(b) and sets the appropriate size
		 * based on the image ( size ) being displayed
		 * 
		 * @param b
		 */
		public void enabled( boolean b ) {
			setEnabled( b );	
			// match the maximum size to the image shown for the current state
			if ( b ) {
				// The maximum size follows the icon shown for the new state, so layouts size the
				// button to that image.
				setMaximumSize( new Dimension ( buttonArray[btnType].getIconWidth(), buttonArray[btnType].getIconHeight() ));
			} else {
				setMaximumSize( new Dimension ( disabledButtonArray[btnType].getIconWidth(), disabledButtonArray[btnType].getIconHeight() ));
			}
		}
	}

}
