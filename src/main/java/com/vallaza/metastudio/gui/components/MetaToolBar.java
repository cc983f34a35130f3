/*
 * A rollover toolbar of icon buttons, each of which hands its click to the main frame's
 * MetaActions object. The buttons sit in three groups split by separators: open, save and print;
 * zoom in, zoom out and the columns toggle; then annotate. The toolbar also registers as a
 * MetaMenuListener, so enable or disable commands sent for menu items also switch the open and
 * save buttons.
 */
package com.vallaza.metastudio.gui.components;

import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.MetaMenuListener;
import com.vallaza.metastudio.gui.MetaActions;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.util.ImageLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class MetaToolBar extends JToolBar implements MetaMenuListener {

	private static final long serialVersionUID = 1L;
	private MetaActions metaActions;

	/**
	 * Each icon is loaded through ImageLoader from this folder name together with one of the file
	 * names below.
	 */
	static final String ICON_FOLDER = "toolbar";
	static final String ICON_OPEN = "open.gif";
	static final String ICON_SAVE = "save.gif";
	static final String ICON_PRINT = "print.gif";
	static final String ICON_ZOOM_IN = "zoom_in.gif";
	static final String ICON_ZOOM_OUT = "zoom_out.gif";
	static final String ICON_COLUMNS = "columns.gif";
	static final String ICON_COMMENTS = "annotation.gif";

	/**
	 * Only these two buttons are kept as fields because setEnabled reaches them after
	 * construction; the other buttons exist only as locals in addElements.
	 */
	JButton btnOpen;
	JButton btnSave;

	public MetaToolBar(MetaMainFrame mainFrame){
		// The anonymous listeners in addElements read this field when clicked, not when they are
		// created.
		this.metaActions = mainFrame.getActions();
		setRollover(true);
		addElements();
		EventManager.addEventListener(this);
		setVisible(true);
	}

	private void addElements(){

		btnOpen = new JButton(ImageLoader.getImageIcon(ICON_FOLDER,ICON_OPEN));
		btnOpen.setToolTipText("Connect to Repository...");
		btnOpen.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				metaActions.fileChangeHome();
			}
		});

		btnSave = new JButton(ImageLoader.getImageIcon(ICON_FOLDER,ICON_SAVE));
		btnSave.setToolTipText("Save");
		btnSave.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				metaActions.fileSave2Db();
			}		
		});
		
		JButton print = new JButton(ImageLoader.getImageIcon(ICON_FOLDER,ICON_PRINT));
		print.setToolTipText("Print...");
		print.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				metaActions.filePrint();
			}		
		});

		JButton zoomIn = new JButton(ImageLoader.getImageIcon(ICON_FOLDER,ICON_ZOOM_IN));
		zoomIn.setToolTipText("Zoom in");
		zoomIn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				metaActions.viewZoomIn();
			}		
		});

		JButton zoomOut = new JButton(ImageLoader.getImageIcon(ICON_FOLDER,ICON_ZOOM_OUT));
		zoomOut.setToolTipText("Zoom out");
		zoomOut.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				metaActions.viewZoomOut();
			}		
		});

		JButton columns = new JButton(ImageLoader.getImageIcon(ICON_FOLDER,ICON_COLUMNS));
		columns.setToolTipText("Columns (toggle)");
		columns.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				metaActions.viewColumnsToggle();
			}		
		});

		JButton comments = new JButton(ImageLoader.getImageIcon(ICON_FOLDER,ICON_COMMENTS));
		comments.setToolTipText("Annotate");
		comments.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae) {
                metaActions.showAnnotation();
		    }
		});

		// The order of these add calls sets the left-to-right order of the buttons on the bar.
		add(btnOpen);
		add(btnSave);
		add(print);
		addSeparator();
		add(zoomIn);
		add(zoomOut);
		add(columns);
		addSeparator();
		add(comments);

	}

	@Override
	public void setEnabled(String menuCommand,boolean enable) {
		if(menuCommand.equals("Connect to Repository...")){
			btnOpen.setEnabled(enable);
		}else if(menuCommand.equals("Save")){
			btnSave.setEnabled(enable);
		}

	}
}
