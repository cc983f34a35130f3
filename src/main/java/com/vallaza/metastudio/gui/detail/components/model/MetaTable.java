package com.vallaza.metastudio.gui.detail.components.model;

import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.AbstractDetailView;
import com.vallaza.metastudio.gui.detail.components.secure.EachRowEditor;
import com.vallaza.metastudio.gui.detail.components.util.EntityTblButtonEditor;
import com.vallaza.metastudio.model.ChangeableObject;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
 * JTable over a MetaTableModel. For each cell the model's getDynamicCellEditor is asked first, and
 * the column's default editor is used only when it returns null.
 */
public class MetaTable extends JTable {

	private static final long serialVersionUID = 1L;

	public MetaTable(MetaTableModel metaModel) {
		super(metaModel);
		setPreferredScrollableViewportSize(new Dimension(500, 70));
		// Columns are not rebuilt when the model's structure changes, so column widths and
		// settings made on this table survive.
		setAutoCreateColumnsFromModel(false);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setRowSelectionAllowed(true);

		// stop any cell editing when the table header is clicked
		getTableHeader().addMouseListener(new MouseAdapter() {
			// Commits the value in an open editor before the header acts on the click.
			public void mousePressed(MouseEvent e) {
				JTableHeader header = (JTableHeader) e.getSource();
				JTable table = header.getTable();
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
			}

		});

		//On focus, register the enclosing detail view as last focused and pass it the selected model object
		addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent fe){
				MetaTable table = (MetaTable) fe.getSource();

				AbstractDetailView detailView = table.getDetailView();
				MetaMainFrame mainFrame = MetaMainFrame.getRootFrame();
				// A table that is not inside an AbstractDetailView changes nothing on focus.
				if(detailView!=null){
					mainFrame.setLastFocussedComponent(detailView);
					detailView.setFocusedModelObject(getModelObject());
				}
			}
		});
	}


	public TableCellEditor getCellEditor(int row, int column) {
		// Columns may have been moved in the view, so the model gets the model column index. The
		// row is passed unconverted.
		int modelColumn = convertColumnIndexToModel(column);//convert the view col into the model col value

		TableCellEditor dynEditor = ((MetaTableModel)getModel()).getDynamicCellEditor(row, modelColumn);
		if (dynEditor != null) {
			return dynEditor;
		}
		return super.getCellEditor(row, column);
	}


	/**
	 * Overriding this method, to make the focus move to the cell editor component ( that was created from  getCellEditor(row,column) ) when its clicked 
	 *	without this method, when a empty cell is clicked and a focus listener is added to show the current attribute on the detailView, nothing would show
	 */

	public void changeSelection(int row, int column, boolean toggle, boolean extend) { 

		// While an EachRowEditor or EntityTblButtonEditor is editing, clicks do not move the
		// selection.
		if(getCellEditor() instanceof EachRowEditor){
			if(!isEditing())
				super.changeSelection(row, column, toggle, extend);
		}else if(getCellEditor() instanceof EntityTblButtonEditor){
			if(!isEditing())
				super.changeSelection(row, column, toggle, extend);
		}else if(isEditing() && ((DefaultCellEditor)getCellEditor()).getComponent() instanceof JTextComponent){
			((DefaultCellEditor)getCellEditor()).getComponent().requestFocusInWindow();   
		}else{
			super.changeSelection(row, column, toggle, extend); 
		} 
	}

	/** used for calculating the width of the column according to the header name and adding a column margin */
	public void setColumnSize(int[] columns) {

		FontMetrics fm = getFontMetrics(getFont());
		// Each column's maximum width is the header text width plus two margins plus 14 px. For
		// example, a 40 px header with a 1 px margin gives 40 + 2 + 14 = 56.
		int extra = 2 * getColumnModel().getColumnMargin() + 14;
		// The given indices are view column indices, as getColumnName and getColumn both expect.
		for (int i = 0; i < columns.length; i++) {
			String colName = getColumnName(columns[i]);
			TableColumn column = getColumnModel().getColumn(columns[i]);
			column.setMaxWidth(SwingUtilities.computeStringWidth(fm, colName) + extra);
		}
	}

	public static String getVersion() throws Exception {
		return "1";
	}



	public ChangeableObject getModelObject(){
		MetaTableModel model = (MetaTableModel) getModel();  
		// The selected view row is used directly as an index into the model data. Returns null
		// when nothing is selected or the row is not a ChangeableObject.
		if( getSelectedRow() != -1 && model.getData().get(getSelectedRow()) instanceof ChangeableObject)
			return (ChangeableObject) model.getData().get(getSelectedRow());
		else return null;
	}

	public AbstractDetailView getDetailView(){
		// Walks up the parents to the nearest enclosing AbstractDetailView.
		for(Container container = getParent(); container != null; container = container.getParent()){
			if (container instanceof AbstractDetailView) {
				return((AbstractDetailView) container);
			 }
		}
		return null;
	}
}
