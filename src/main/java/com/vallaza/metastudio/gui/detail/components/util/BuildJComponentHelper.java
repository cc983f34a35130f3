/*
 * Static helpers that build preconfigured Swing pieces for the detail screens: word-wrapped text
 * areas, scroll panes with an etched titled border and a 500 by 200 preferred size, and
 * single-click combo-box cell editors for a table column. A combo editor whose items include a
 * Lookup also keeps its tooltip on the selected item's description, and the last helper clears
 * every item listener from a combo box.
 */
package com.vallaza.metastudio.gui.detail.components.util;

import com.vallaza.metastudio.model.am.Lookup;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableColumn;

public class BuildJComponentHelper {

    public static JTextArea buildTextArea(){
        return buildTextArea(false);
    }

    /**
     * When blocked is true the text area is read-only; either way it wraps at word boundaries
     * instead of scrolling horizontally.
     */
    public static JTextArea buildTextArea(boolean blocked){
        JTextArea textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(!blocked);
        return textArea;
    }

    public static JScrollPane buildScrollPane(JComponent comp, String title){
        JScrollPane scrollPane = new JScrollPane(comp);
        scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title));
        Dimension dm = new Dimension();
        dm.width=500;
        dm.height=200;
        scrollPane.setPreferredSize(dm);
        return scrollPane;
    }

    /**
     * With null data the column still gets a combo editor, but with no items and no tooltip
     * listener.
     */
    public static void buildComboBoxInTable(JTable table, int tableColIndex, Collection data){
        JComboBox comboBox = new JComboBox();
        boolean isLookupObj = false;

        TableColumn tableCol = table.getColumnModel().getColumn(tableColIndex);
        if (data!=null){
            Iterator dataIt = data.iterator();
            while (dataIt.hasNext()) {
                Object entry = dataIt.next();
                comboBox.addItem(entry);
                // One Lookup anywhere in the data is enough to turn on the tooltip, so mixed
                // collections also get the listener.
                if (entry instanceof Lookup) {
                    isLookupObj = true;
                }
            }
                // The listener is added once, after the loop, so a collection with many Lookups
                // does not register it several times.
                if(isLookupObj)
                    comboBox.addActionListener(new ComboboxLookupToolTip());
        }
        DefaultCellEditor dce = new DefaultCellEditor(comboBox);
        // Editing starts on the first click on a cell of this column.
        dce.setClickCountToStart(1);
        tableCol.setCellEditor(dce);

    }

    /**
     * On each combo action, copies the selected Lookup's description into the tooltip; a selection
     * that is not a Lookup leaves the previous tooltip in place.
     */
    private static class ComboboxLookupToolTip implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof JComboBox) {
                JComboBox comboBox = (JComboBox)e.getSource();
                if(comboBox.getSelectedItem() instanceof Lookup){
                    Lookup comboItem = (Lookup)comboBox.getSelectedItem();
                    comboBox.setToolTipText(comboItem.getDescription());
                }
            }

        }
    }

    /**
     * Removes each item listener returned by getItemListeners, so the box can be repopulated or
     * rewired without old handlers firing.
     */
    public static void removeComboboxItemListeners(JComboBox cBox) {
        ItemListener[] listeners = cBox.getItemListeners();
        for (int i=0; i<listeners.length; i++) {
            cBox.removeItemListener(listeners[i]);
        }
    }
}
