/*
 * Shows a non-modal progress window for creating a batch of entities, with a progress bar, a text
 * log and a Stop button. The constructor shows the window and returns at once, so a worker can
 * report progress while it runs. The worker calls setStepInfo to add log lines and setNextStep to
 * advance the bar, and both queue their changes onto the Swing event thread.
 * updateProgressBarForChild raises the bar's maximum when more work turns up. Both the Stop button
 * and the window's close box go through close(): before setComplete it asks for confirmation and
 * tells the registered thread to stop after the current table, and after setComplete it disposes
 * the window.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.amplatform.swingutil.MessageBox;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.CreateEntities;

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

public class MultipleEntityCreationProgressDlg {
	private static final String TITLE = "Entity Creation Process";
	private static final Dimension SIZE = new Dimension(350, 400);

	private JDialog progressDlg;
	private JProgressBar progressBar;
	private JTextArea taskOutput;
	private JButton btnStop;
	/**
	 * Count of finished steps, changed only inside invokeLater runnables, so it is only touched on
	 * the event thread; values past the bar's maximum are clamped by the bar's model.
	 */
	private int currStep = 0;
	/**
	 * Set only by setComplete; decides whether close() disposes the window or asks to stop the
	 * work.
	 */
	private boolean completed = false;

	/**
	 * Stays null until setCreateEntityThread is called, which is why close() checks it before
	 * asking the thread to stop.
	 */
	private CreateEntities.CreateEntityThread entityThread;

	public MultipleEntityCreationProgressDlg(MetaMainFrame mainFrame,
			int lengthOfTask) {
		progressDlg = new JDialog(mainFrame);
		progressDlg.setTitle(TITLE);
		progressBar = new JProgressBar(0, lengthOfTask);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		taskOutput = new JTextArea(5, 20);
		taskOutput.setMargin(new Insets(5, 5, 5, 5));
		taskOutput.setEditable(false);
		btnStop = new JButton("Stop");
		btnStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(btnStop);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(progressBar, BorderLayout.PAGE_START);
		panel.add(new JScrollPane(taskOutput), BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.PAGE_END);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		progressDlg.getContentPane().add(panel);
		progressDlg.setSize(SIZE);
		progressDlg.setLocationRelativeTo(mainFrame);
		progressDlg.setVisible(true);
		// Without this, the close box would hide the window directly; with it, the WindowAdapter
		// below sends the close request through close() like the Stop button.
		progressDlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		progressDlg.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * Grows the maximum by newTasks without resetting the value, e.g. 10 plus 3 gives 13, so the
	 * bar's percentage drops to reflect the added work; it runs on the caller's thread, not
	 * through invokeLater.
	 */
	public void updateProgressBarForChild(int newTasks) {
		progressBar.setMaximum(progressBar.getMaximum() + newTasks);
	}

	public void setCreateEntityThread(CreateEntities.CreateEntityThread entityThread) {
		this.entityThread = entityThread;
	}

	public static String getVersion() throws Exception {
		return "2";
	}

	/**
	 * While work is running, answering no leaves everything as it was, and answering yes only asks
	 * the thread to stop; the window stays open either way until setComplete has been called and
	 * close() runs again.
	 */
	public void close() {
		if (completed) {
			progressDlg.dispose();
		} else if (MessageBox
				.showQuestionDialog(
						progressDlg,
						"Stop Database Mining",
						"Mining will stop after the current table is done. \nYou will be able to start over, but you will not be able to resume where you stopped.",
						128)) {
			if (entityThread != null) {
				entityThread.stopAfterTable();
			}
		}
	}

	/**
	 * Once complete, only the close box remains, and it now disposes the window without a
	 * question.
	 */
	public void setComplete() {
		completed = true;
		btnStop.setEnabled(false);
	}

	public void setStepInfo(final String lstrText) {
		javax.swing.SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				taskOutput.append(lstrText + "\n");

			}
		});

	}

	public void setNextStep() {
		javax.swing.SwingUtilities.invokeLater(new Runnable() {

			// The pre-increment makes the first call show 1, so after n calls the bar shows n.
			@Override
			public void run() {
				progressBar.setValue(++currStep);

			}
		});
	}

}
