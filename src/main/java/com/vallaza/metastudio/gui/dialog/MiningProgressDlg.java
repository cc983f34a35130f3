/*
 * Shows a non-modal progress window for database mining. The bar starts with a maximum of
 * lengthOfTask and can grow later; each setNextStep moves it forward by one, and each setStepInfo
 * appends a line of text. setStepInfo and setNextStep post their updates to the Swing event
 * thread, so a mining thread can call them. The Stop button and the window X both go through
 * close, which either asks the mining thread to stop after its current table or, once setComplete
 * has been called, disposes the window.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.amplatform.swingutil.MessageBox;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.actions.MineDatabase;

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
import javax.swing.WindowConstants;

public class MiningProgressDlg {
    private static final String TITLE    = "Database Mining Progress";
    private static final Dimension SIZE  = new Dimension(350, 400);

    private JDialog progressDlg;
    private JProgressBar progressBar;
    private JTextArea taskOutput;
    private JButton btnStop;
    private int currStep = 0;
    private boolean completed = false;

    /**
     * Set after construction; while it is null, confirming a stop changes nothing.
     */
    private MineDatabase.MineDatabaseThread miningThread;

    /**
     * Constructor
     *
     * @param mainFrame the main gui
     * @param lengthOfTask how many progress steps total (min val is set automatically to 0)
     */
    public MiningProgressDlg(MetaMainFrame mainFrame, int lengthOfTask) {
        // set up window
        progressDlg = new JDialog(mainFrame);
        progressDlg.setTitle(TITLE);

        // create components
        progressBar = new JProgressBar(0, lengthOfTask);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        taskOutput = new JTextArea(5, 20);
        taskOutput.setMargin(new Insets(5,5,5,5));
        taskOutput.setEditable(false);
        btnStop = new JButton("Stop");
        btnStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnStop);

        // layout window
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(progressBar, BorderLayout.PAGE_START);
        panel.add(new JScrollPane(taskOutput), BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.PAGE_END);
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        progressDlg.getContentPane().add(panel);

        // display dialog
        progressDlg.setSize(SIZE);
        progressDlg.setLocationRelativeTo(mainFrame);
        // The dialog is not modal, so the constructor returns right after showing the window and
        // the caller can start mining.
        progressDlg.setVisible(true);

        // capture windows X on mining progress window
        progressDlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Default close is set to do nothing so the X cannot dispose the window while mining runs;
        // this listener sends the X through close instead.
        progressDlg.addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /**
     * Calculate the steps the progress bar needs.
     * This method can be called many times and keeps the min at 0.
     */
    public void updateProgressBarForChild(int newTasks) {
        // Adds to the current maximum; for example, a maximum of 10 plus 5 new tasks gives 15, so
        // the bar's percentage drops while its value stays the same.
        progressBar.setMaximum(progressBar.getMaximum() + newTasks);
    }

    public void setMiningThread(MineDatabase.MineDatabaseThread miningThread) {
        this.miningThread = miningThread;
    }

    public void close() {
        // Before completion the window stays open even when the user confirms the stop. Mining
        // then stops after the current table, and the window is disposed only when close runs
        // after setComplete.
        if (completed) {
            progressDlg.dispose();
        } else if (MessageBox.showQuestionDialog(progressDlg, "Stop Database Mining",
                "Mining will stop after the current table is done. \n" +
                "You will be able to start over, but you will not be able to resume where you stopped.",
                128) && miningThread != null)
        {
            miningThread.stopAfterTable();
        }
    }

    public void setComplete() {
        completed = true;
        // With Stop disabled, the window X is the remaining way to dispose the completed dialog.
        btnStop.setEnabled(false);
    }

    public void setStepInfo(final String lstrText) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                taskOutput.append(lstrText + "\n");
            }
        });
    }

    public void setNextStep() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // currStep changes only inside these event-thread tasks, so increments queued from
                // another thread are applied one at a time, in order.
                progressBar.setValue(++currStep);
            }
        });
    }

    public static String getVersion() throws Exception {
        return "2";
    }
}
