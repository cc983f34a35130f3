/*
 * A multi-select JList whose model keeps its items sorted by their toString text after every add,
 * remove or replace, and fires Swing list events so the view repaints. The model works on the list
 * passed in and sorts it in place, and it can cap how many items an add may reach. Reads past the
 * end return null instead of throwing, and getElements relies on this to skip stale indices.
 */
package com.vallaza.metastudio.gui.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class JListPrototype extends JList  { 
	private static final long serialVersionUID = 1L;
	
	private ListProtoModel listModel;
	/**
	 * The flag is kept for callers; nothing in this class reads it.
	 */
	private boolean isDataList;	

	/**
	 * The model keeps the caller's list and sorts it in place, so the caller sees both the new
	 * order and any later changes.
	 */
	public JListPrototype(List<Object> list, boolean dataList) {
		this.listModel = new ListProtoModel(list);
		this.setModel(listModel);	
		this.isDataList=dataList;
		
        this.setOpaque(true);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Selects the first row, if there is one.
        setSelectedIndex(0);
        setVisibleRowCount(20);		
	}
	public ListProtoModel getListModel() {
		return this.listModel;
	}
	public void addElement(Object obj) {
		listModel.add(obj);
	}
	public void addElements(Object[] source) {
		listModel.addElements(source);
		this.clearSelection();
	}
	public void addElements(List source) {
		listModel.addElements(source);
		this.clearSelection();
	}	
	public void removeEverything() {
		listModel.removeAll();
	}
	/**
	 * Indices at or beyond the row count give null from get and are skipped, so indices {0, 7} on
	 * a 3-row list return just the first item.
	 */
	public List<Object> getElements(int[] indices) {
		List<Object> resultArray = new ArrayList<Object>();
		for (int i=0; i<indices.length; i++) { // the indices could be more than rows
			if (this.get(indices[i])!=null) {
				resultArray.add(this.get(indices[i]));
			}
		}
		return resultArray;
	}
	public Object get(int row) {
		return listModel.getElementAt(row); 
	}
	public void removeElement(int row) {
		listModel.remove(row);
	}
	public void removeElements(int[] indices) {
		listModel.removeElements(indices);
		this.clearSelection();
	}	
	public void removeByClicks(int[] indices) {
		listModel.removeElements(indices);
		this.clearSelection();
	}
	public int  rowSize(){    			
		return listModel.getSize();		                 				
	}		
	public boolean isDataList() {
		return isDataList;
	}
	public void setDataList(boolean isDataList) {
		this.isDataList = isDataList;
	}
	public boolean isEmpty() {
		if (listModel.getSize() == 0) {
			return true;
		}
		return false;
	}
	public class ListProtoModel extends AbstractListModel implements Comparator {
		private static final long serialVersionUID = 1L;
		
		private List<Object> dataList;
		/**
		 * Zero means no limit; a positive value caps how many items an add may reach.
		 */
		private int restrictLength=0;
		
		public ListProtoModel(List<Object> list) {
			this.dataList = list;
			Collections.sort(dataList,this);
		}
		public int compare(Object o1, Object o2) {
			// Items are compared by their toString text, case-sensitively, so "Zeta" sorts before
			// "alpha". A null item, or one whose toString returns null, throws here.
			return (o1.toString()).compareTo(o2.toString());
		}		
		@Override
		public Object getElementAt(int index) {
			return elementAt(index);
		}
		@Override
		public int getSize() {
			return dataList.size();
		}
		public void add(Object obj) {
			int index = dataList.size();
			if (restrictLength==0 || (restrictLength>0 && index<=restrictLength)) {	
				dataList.add(obj);	
				Collections.sort(dataList, this); 
				// The event reports the new last index, though after sorting the item may sit
				// elsewhere.
				fireIntervalAdded(this, index, index);
			}
		}
		public void addElements(List source) {
			int index = dataList.size();
			if (source!=null) {
				index+=source.size();
			}
			// The whole batch is checked at once. With a limit of 5 and 3 items, adding 2 is
			// accepted and adding 3 is dropped without notice.
			if (restrictLength==0 || (restrictLength>0 && index<=restrictLength)) {
				dataList.addAll(source); 
				Collections.sort(dataList, this);
				if (source.size() > 0) {
					// Reports the last source.size() rows as added, so 3 items plus 2 gives the
					// interval 3 to 4.
					fireIntervalAdded(this, getSize()-source.size(), getSize()-1);
				}
			}
		}	
		public void addElements(Object[] source) {
			int index = dataList.size();
			if (source!=null) {
				index+=source.length;
			}
			if (restrictLength==0 || (restrictLength>0 && index<=restrictLength)) {	
				for (int i=0; i<source.length; i++) {
					// Elements go straight into the data list; the limit was checked above and
					// the list is sorted once afterwards.
					dataList.add(source[i]);
				}
				Collections.sort(dataList, this);
				if (source.length > 0) {
					fireIntervalAdded(this, getSize()-source.length, getSize()-1);
				}
			}
		}
		public void remove(int row) {
			dataList.remove(row);	
			Collections.sort(dataList, this);
			fireIntervalRemoved(this, row, row);
		}
		public void removeAll() {
			int size = dataList.size();
			dataList.clear();	
			Collections.sort(dataList, this);
			if (size > 0) {
				fireIntervalRemoved(this, 0, size-1);
			}
		}		
		public void removeElements(int[] indices) {
			boolean actionPeformed = false;
			int oldSize = dataList.size();
			for (int i=indices.length-1; i>=0; i--) { // need to read in reverse order cause we might have shifts if removing from the top
				// Only the list size is checked, so every index must be within range or get
				// throws.
				if (dataList.size()>0 && dataList.get(indices[i])!=null) {
					dataList.remove((indices[i]));	
					actionPeformed=true;
				}
			}
			Collections.sort(dataList, this);
			if (actionPeformed) {
				// A single removal event covers the tail, so removing 2 of 5 items reports rows 3
				// to 4.
				fireIntervalRemoved(this, getSize(), oldSize-1);
			}
		}
		/**
		 * Synchronized on the model. A negative index still reaches get and throws.
		 */
		public synchronized Object elementAt(int index) {
			if (index >= getSize()) { 
				return null;
			}else {           
				return dataList.get(index);                                    
			}                    
		}                                
		public List<Object> getDataList() {
			return dataList;
		}
		public void setDataList(List<Object> dataList) {
			// Replaces the backing list and sorts the new list in place.
			this.dataList = dataList;
			Collections.sort(this.dataList, this);	
			fireContentsChanged(this.dataList, this.dataList.size(), this.dataList.size());
		} 
		
		public void restrictLengthTo(int length) {
			restrictLength = length;
		}
		
		public int getRestrictLength() {
			return restrictLength;
		}
		
	}
}
