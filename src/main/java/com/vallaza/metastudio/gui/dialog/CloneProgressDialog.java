/*
 * Non-modal progress window for a multi-step clone, showing a bar from 0 to lengthOfTask and a log
 * area. setStepInfo and setNextStep can be called from a worker thread because they queue their
 * changes onto the event dispatch thread. The Close button stays disabled until setComplete is
 * called. Pressing it disposes the window and restores the main frame's cursor, enabled state and
 * visibility.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.gui.MetaMainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class CloneProgressDialog{
	
	private static final String                 TITLE = "Cloning Progress";
	private static final Dimension    SIZE = new Dimension (350, 400);

	private JDialog progressDlg;
	private JProgressBar progressBar;
	private JTextArea taskOutput;
	private JButton btnClose;
	/**
	 * Changed only inside the runnable in setNextStep, so it is only touched on the event dispatch
	 * thread.
	 */
	private int currStep = 0;
	private MetaMainFrame mainFrame;
    
	public CloneProgressDialog(MetaMainFrame mainFrame, int lengthOfTask) {
		this.mainFrame = mainFrame;
		progressDlg = new JDialog(mainFrame);
		progressDlg.setTitle(TITLE);
	    
        progressBar = new JProgressBar(0, lengthOfTask);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        
        taskOutput = new JTextArea(5,20);
        taskOutput.setMargin(new Insets(5,5,5,5));
        taskOutput.setEditable(false);
        
        btnClose = new JButton("Close");
        btnClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				progressDlg.dispose();
				mainFrame.setDefaultCursor();
				mainFrame.setEnabled(true);
				mainFrame.setVisible(true);
			}
        });
        btnClose.setEnabled(false);
		
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnClose);
        
		JPanel panel = new JPanel(new BorderLayout());
        panel.add(progressBar, BorderLayout.PAGE_START);
        panel.add(new JScrollPane(taskOutput), BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.PAGE_END);
	    panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        
	    progressDlg.getContentPane().add(panel);
	    progressDlg.setSize(SIZE);
        progressDlg.setLocationRelativeTo(mainFrame);
	    progressDlg.setVisible(true);
	    // Closing from the title bar does nothing, so the dialog can only be closed with the Close
	    // button once setComplete has enabled it.
	    progressDlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}
    
	public MetaMainFrame getMainFrame() {
		return mainFrame;
	}
	
	public void setComplete() {	
		// Clears the status bar message and enables Close.
		mainFrame.getStatusBar().setMsg("");
		btnClose.setEnabled(true);
		progressDlg.setVisible(true);
	}
	
	public void setStepInfo(final String lstrText) {
		
        /*
         * Before touching the GUI, create the updating task and perform the task
         * on the event dispatching thread
         */
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				taskOutput.append(lstrText + "\n");
			}
		});
	}
	
	public void setNextStep() {
		
        /*
         * Before touching the GUI, create the updating task and perform the task
         * on the event dispatching thread
         */
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				// Pre-increment means the bar shows n after n calls.
				progressBar.setValue(++currStep);
			}
		});
	}
	
	

}
