/*
 * Builds the installer's progress screen: an optional image column beside a data column with
 * heading, component, step description, progress bar and a scrolling log of steps. The constructor
 * shows the first image from the manifest's image container and may start a thread that cycles the
 * rest. Callers then drive it through the setters, calling setNumberSteps before setCurrentStep;
 * each setStepInfo replaces the description and appends to the log.
 */
package com.vallaza.installer.gui;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.ProgressImageContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ProgressPanel extends JPanel {
	/**
	 * Grid rows of the data panel; rows with no component take no height in GridBagLayout, so the
	 * gaps between these numbers only set order.
	 */
	private static final int PP_HEADING_LINE       = 1;
	private static final int PP_COMPONENT_LINE     = 2;
	private static final int PP_INSTALLSTEPINFO_LINE = 3;
	private static final int PP_PROGRESSBAR_LINE   = 8;
	private static final int PP_TERMINAL_ERROR_LINE= 9;
	private static final int PP_BLANK_LINE         = 10;
	private static final int PP_LIST_OF_STEPS		= 11;
	private static final int PP_COLUMNS_FOR_GRAPHICS	= 8;
	private static final int PP_COLUMNS_FOR_INFO	= 16;
	private static final int PP_ROWS_ON_PAGE		= 15;
	private static final int JPG_IMAGE_WIDTH		= 140;
	private static final int DATA_PANEL_WIDTH		= 420;
	
	private GridBagConstraints mPanelCons;
	private GridBagConstraints c;
	private int totalSteps = 0;
	
	private JLabel progressTitle;
	private JLabel progressComponent;
	private JTextArea progressAllSteps;
	private JProgressBar progressBar;
	private JScrollPane scrollPane;
	private JTextArea progressDescription;
	private JPEGPanel progressImage;
	private JPanel dataPanel = new JPanel();
	private JPanel jpgPanel = new JPanel(new BorderLayout());
	private JPanel mainPanel = new JPanel(new GridBagLayout());
	
	ProgressPanel() {
		setLayout(new BorderLayout());
		dataPanel.setLayout(new GridBagLayout());
		mPanelCons = createConstraints();
		mPanelCons.weightx = 1;
		
		c = createConstraints();
		c.gridwidth = PP_COLUMNS_FOR_INFO;
		c.weightx = 1;
		
		Dimension d = getSize();

		Manifest manifest = Manifest.getInstance();
		ProgressImageContainer imgContainer = manifest.getImageContainer();
		if (imgContainer != null) {
			if (imgContainer.getImageCount() > 0) {
				progressImage = new JPEGPanel();
				// get reference is 0 based index
				File file = imgContainer.getReference(0);

				progressImage.openImage(file);
				
				jpgPanel.setPreferredSize(new Dimension(JPG_IMAGE_WIDTH, d.height));
				jpgPanel.setSize(JPG_IMAGE_WIDTH, d.height);
				jpgPanel.add(progressImage, BorderLayout.CENTER);
				// The image column spans 15 rows with no horizontal weight, so extra width goes to
				// the data column, which is then added at gridx 1; without an image the data
				// column stays at gridx 0.
				mPanelCons.gridheight = PP_ROWS_ON_PAGE;
				mPanelCons.weighty = 1;
				mPanelCons.weightx = 0;
				mainPanel.add(jpgPanel, mPanelCons);
				mPanelCons.gridx = 1;
				mPanelCons.weightx = 1;

				// start timer for interval showing images
				if (imgContainer.changeOnTimeInterval()) 
					imageChangeOnTime(imgContainer);
			}
		}

		progressTitle = new JLabel();
		progressTitle.setFont(new Font("Arial", Font.PLAIN, 11));

		progressComponent = new JLabel();
		progressComponent.setFont(new Font("Arial", Font.PLAIN, 11));
		
		progressDescription = new JTextArea();
		progressDescription.setBackground(this.getBackground());
		progressDescription.setFont(new Font("Arial", Font.PLAIN, 11));
		progressDescription.setEditable(false);
		progressDescription.setLineWrap(true);
		progressDescription.setWrapStyleWord(true);

		progressAllSteps = new JTextArea();
		progressAllSteps.setRows(10);
		progressAllSteps.setBackground(this.getBackground());
		progressAllSteps.setFont(new Font("Arial", Font.PLAIN, 10));
		progressAllSteps.setEditable(false);
		progressAllSteps.setLineWrap(false);
		progressAllSteps.setWrapStyleWord(false);
		progressAllSteps.setAutoscrolls(true);
		scrollPane = new JScrollPane(progressAllSteps);

		progressBar = new JProgressBar();
		progressBar.setBorderPainted(true);
		progressBar.setStringPainted(true); 	

		//
		//  do the display
		//
		c.gridy = PP_HEADING_LINE;
		dataPanel.add(progressTitle, c);
		
		c.gridy = PP_COMPONENT_LINE;
		dataPanel.add(this.progressComponent, c);

		c.gridy = PP_INSTALLSTEPINFO_LINE;
		dataPanel.add(progressDescription, c);

		c.gridy = PP_PROGRESSBAR_LINE;
		dataPanel.add(progressBar, c);
		
		// The empty label at row 10 takes all spare vertical space, pushing the four-row step log
		// at row 11 to the bottom.
		c.gridy = PP_BLANK_LINE;
		c.weighty = 1;
		// filler
		dataPanel.add(new JLabel(), c);
		c.weighty = 0;
		c.gridheight = 4;
		c.weighty = 0;
		c.gridy = PP_LIST_OF_STEPS; 
		dataPanel.add(scrollPane, c);
		mainPanel.add(dataPanel, mPanelCons);
		add(mainPanel,  BorderLayout.CENTER);
	}

  /**
   * Returns a fresh constraint object, anchored west, filling both ways with 3-pixel insets at
   * cell 0,0 and no weight, which each caller then adjusts.
   */
  private GridBagConstraints createConstraints() {
    GridBagConstraints cTemp = new GridBagConstraints();

    cTemp.anchor = GridBagConstraints.WEST;
    cTemp.fill = GridBagConstraints.BOTH;
    cTemp.insets = new Insets(3, 3, 3, 3);
  
    cTemp.gridheight = 1;
    cTemp.gridwidth  = 1;
    cTemp.gridx      = 0;
    cTemp.gridy      = 0;
    cTemp.weightx    = 0.0;
    cTemp.weighty    = 0.0;
    return cTemp;
    }
	
	/**
	 * Constructing ImageChanger starts its thread at once; any exception from that is swallowed,
	 * so the installer runs on without cycling images.
	 */
	public void imageChangeOnTime(ProgressImageContainer iContainer) {
		try {
			// instantiate runnable class and start it
			new ImageChanger(iContainer);
		} catch (Exception ex) {
			// let application keep running
		}
	}

	public class ImageChanger implements Runnable {
		ProgressImageContainer iContainer;
		public ImageChanger(ProgressImageContainer iContainer) {
			this.iContainer = iContainer;
			Thread execThread = new Thread(this);
			execThread.start();
		}

		// sleeps for the interval, then shows the next image, forever
		public void run() {
			// Starts at 1 because the constructor already showed image 0. With 3 images the shown
			// indexes run 1, 2, 0, 1: after showing 2 the increment gives 3, and 3 % 3 is 0.
			int index = 1;
			int timeInterval = iContainer.getInterval(); // interval in seconds
			int cnt = iContainer.getImageCount();
			// The loop has no exit; interrupts and other exceptions are caught inside it and
			// ignored, so cycling continues indefinitely.
			while (true) {
				try {
					Thread.sleep(timeInterval*1000);
					final File nextImage = iContainer.getReference(index++);
					// The swap is posted to the event dispatch thread because Swing components
					// must be changed there, not from this worker.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							progressImage.openImage(nextImage);
							progressImage.revalidate();
						}
					});
					index = (index % cnt); // recycle images
				} catch (InterruptedException ie) {
					// keep cycling
				} catch (Exception ex) {
					// keep cycling
				}
			}
		}
	}
		
	
  public void setHeading (String lstrText)    { progressTitle.setText(lstrText); }

  public void setComponent (String lstrText)  { progressComponent.setText(lstrText); }
	
	  /**
	   * Requires non-null text, since endsWith is called on it. A newline is added when missing so
	   * consecutive log entries never run together on one line.
	   */
	  public void setStepInfo  (String lstrText)  { 
		Rectangle r = null;
		// Update the current step
		progressDescription.setText(lstrText);
		// Also update the text area for steps
		progressAllSteps.append(lstrText);
		if (!lstrText.endsWith("\n")) {
			progressAllSteps.append("\n");
		}
		// display last line in JScrollPane
		   Document d = progressAllSteps.getDocument();
		   // Putting the caret at the end and scrolling the rectangle at that offset into view
		   // keeps the newest entry visible; if modelToView throws, r stays null and no scroll
		   // happens.
		   progressAllSteps.setCaretPosition(d.getLength());
		   try {
			   r = progressAllSteps.modelToView(d.getLength());
		   } catch (BadLocationException ble) { /* do nothing, defaults to null */ }
		   if (r != null) {
			   progressAllSteps.scrollRectToVisible(r);
		   }
	  }
	  
	  /**
	   * The maximum is one past the step count, so the last step does not fill the bar: with 4
	   * steps the range is 0 to 5 and setCurrentStep(4) shows 80%.
	   */
	  public void setNumberSteps(int stepCount) {
		this.totalSteps = stepCount;
		progressBar.setMinimum(0);
		progressBar.setMaximum(stepCount+1);
	}
	  
	public void setCurrentStep (int currStep)  { 
		progressBar.setValue(currStep); 
	  }

	public void showProgressBar(boolean bVisible) {
		progressBar.setVisible(bVisible);
	}

	
	
}
