/*
 * Shows a non-modal progress window for a running import: a bar counting finished steps, a log of
 * step messages, and a Stop button. The import code calls setStepInfo and setNextStep, which queue
 * their updates on the Swing event thread, and calls setComplete when done. Stop and the window's
 * close box both go through close. That method either disposes a completed dialog or, after
 * confirmation, asks any attached import threads to stop after the current table.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.amplatform.swingutil.MessageBox;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.Import;
import com.vallaza.metastudio.gui.actions.ImportForPartitioning;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ImportProgressDlg
{
	private static final String TITLE			= "Import Progress";
	private static final Dimension SIZE	= new Dimension(650 , 400);

	private JDialog progressDlg;
	private JProgressBar progressBar;
	private JTextArea taskOutput;
	private JButton btnStop;
	private int currStep = 0;
	private boolean completed = false;
	// ties the Dialog to the import thread that is running... stopping the
	// dialog should stop the thread...
	private Import.ImportThread importThread;
	
	private ImportForPartitioning.ImportThread importPartitionThread;



	public ImportProgressDlg( MetaMainFrame mainFrame,
							  int lengthOfTask )
	{
		// No setModal call is made, so the dialog does not block the caller and the import can
		// report progress while it is shown.
		progressDlg = new JDialog( mainFrame );
		progressDlg.setTitle( TITLE );

		// The maximum starts at lengthOfTask and can grow through updateProgressBarForChild; each
		// setNextStep adds one to the value.
		progressBar = new JProgressBar( 0, lengthOfTask );
		progressBar.setValue( 0 );
		progressBar.setStringPainted( true );

		taskOutput = new JTextArea( 5, 20 );
		taskOutput.setMargin( new Insets( 5, 5, 5, 5 ) );
		taskOutput.setEditable( false );

		btnStop = new JButton( "Stop" );
		btnStop.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				close();
			}
		} );

		JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttonPanel.add( btnStop );

		//Create a panel that uses BorderLayout.
		JPanel panel = new JPanel( new BorderLayout() );
		panel.add( progressBar, BorderLayout.PAGE_START );
		panel.add( new JScrollPane( taskOutput ), BorderLayout.CENTER );
		panel.add( buttonPanel, BorderLayout.PAGE_END );
		panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

		progressDlg.getContentPane().add( panel );
		progressDlg.setSize( SIZE );
		progressDlg.setLocationRelativeTo( mainFrame );
		progressDlg.setVisible( true );
		// treat close button like pressing stop button
		progressDlg.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
		progressDlg.addWindowListener( new WindowAdapter() {

			@Override
			public void windowClosing( WindowEvent e )
			{
				close();
			}

		} );
	}

	public void updateProgressBarForChild( int newTasks )
	{
		// Raises the total rather than replacing it. For example, lengthOfTask 10 plus 3 gives a
		// maximum of 13, so 13 setNextStep calls fill the bar.
		progressBar.setMaximum( progressBar.getMaximum() + newTasks );
	}

	// ties the dialog to the actual thread that is running the file import
	public void setImportThread( Import.ImportThread importThread )
	{
		this.importThread = importThread;
	}

	public void close()
	{
		// if the import is complete, just close the dialog
		if( completed ) {
			// After setComplete the Stop button is disabled, so this branch is reached through the
			// close box.
			progressDlg.dispose();
		}
		// otherwise, throw up a warning about the implications of closing/canceling
		// the dialog
		else if( MessageBox.showQuestionDialog( progressDlg,
										   "Stop File Import",
										   "Import will stop after the current file is processed. \n"
										   + "You will be able to start over, but you will not be able to resume where you stopped.",
										   128 ) ) {
			// stop the thread (if one is running)
			if( importThread != null ) {
				// Either thread, both or neither may be attached, and each non-null one is asked
				// to stop. The dialog itself is not disposed here.
				importThread.stopAfterTable();
			}
			if (importPartitionThread != null) {
				importPartitionThread.stopAfterTable();
			}
		}
	}

	public void setComplete()
	{
		completed = true;
		// With Stop disabled, the close box is the way to dismiss the window, and it then disposes
		// without asking.
		btnStop.setEnabled( false );
	}

	public  void setStepInfo( final String lstrText )
	{
		SwingUtilities.invokeLater(new Runnable() {
			   public void run() {
			      // Queued on the event thread because callers may run on the import thread, while
			      // Swing components are meant to be touched only from the event thread.
			      taskOutput.append( lstrText + "\n" );
			   }
			});
	}

	public void setNextStep()
	{
		SwingUtilities.invokeLater(new Runnable() {
			   public void run() {
			      // currStep is read and incremented only inside these queued runnables, so all
			      // updates happen on the event thread in call order.
			      progressBar.setValue( ++currStep );
			   }
			});
	}

	public static String getVersion() throws Exception
	{
		return "2";
	}

    public ImportForPartitioning.ImportThread getImportPartitionThread() {
        return importPartitionThread;
    }

    public void setImportPartitionThread(ImportForPartitioning.ImportThread importPartitionThread) {
        this.importPartitionThread = importPartitionThread;
    }
}
