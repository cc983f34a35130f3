/*
 * Modal help dialog that shows cascade help text in a read-only, word-wrapped text area with a
 * Close button. The text comes from loadCascHelp on the object returned by
 * SecureRuleConsistency.getSecureDbRuleConsistency, and it is loaded once while the constructor
 * lays out the widgets.
 */
package com.vallaza.metastudio.gui.wizard.secure;

import com.vallaza.metastudio.dbobjects.secure.SecureDbRuleConsistency;
import com.vallaza.metastudio.model.secure.SecureRuleConsistency;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CascadeHelpDialog extends JDialog implements ActionListener
{

	private static final long serialVersionUID = 1L;
	private JLabel cascadeHelpLbl = new JLabel();
	private JScrollPane cascadeHelpScroll = new JScrollPane();
	private JTextArea cascadeHelpTxt = new JTextArea();
	private JButton closeBtn = new JButton("Close");
	public CascadeHelpDialog(JFrame parentFrame)
	{
		super(parentFrame,"Cascade Help",true);
		// Any failure during layout, including loading the help text, is printed and the dialog is
		// still created, possibly without some of its widgets.
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	private void jbInit() throws Exception
	{
		this.setSize(new Dimension(700, 549));
		// Positioning is absolute, so the fixed 700 by 549 size and the bounds below must stay in
		// step.
		this.getContentPane().setLayout(null);
		this.setResizable(false);
		cascadeHelpLbl.setText("Cascade Help");
		cascadeHelpLbl.setBounds(new Rectangle(10, 10, 215, 20));
		cascadeHelpScroll.setBounds(new Rectangle(5, 30, 686, 450));
		closeBtn.setBounds(new Rectangle(597, 485, 95, 30));
		// The Close button is wired through this anonymous listener, which disposes the dialog.
		closeBtn.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e)
			{
			System.out.println("Adding Action Listener ... ");
			closeBtn_actionPerformed(e);
			
		}});
		cascadeHelpTxt.setText(setTextInTextPane());
		cascadeHelpScroll.getViewport().add(cascadeHelpTxt, null);
		cascadeHelpTxt.setEditable(false);
		cascadeHelpTxt.setLineWrap(true);
		cascadeHelpTxt.setWrapStyleWord(true);
		this.getContentPane().add(closeBtn, null);
		this.getContentPane().add(cascadeHelpScroll, null);
		this.getContentPane().add(cascadeHelpLbl, null);
	}
	
	private void closeBtn_actionPerformed(ActionEvent e)
	{
		this.dispose();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Disposes the dialog only for events from the Close button; other sources are ignored.
		if(e.getSource() == closeBtn)
		{
			this.dispose();
		}
	}
	
	private String setTextInTextPane()
	{
		SecureDbRuleConsistency securedb = SecureRuleConsistency.getSecureDbRuleConsistency();
		return securedb.loadCascHelp();
		
	}

}
