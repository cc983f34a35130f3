/*
 * Builds a print preview frame for a JTree's association hierarchy, and can also print it
 * directly. The constructor lays out a header panel, then walks the tree twice through expand. The
 * first pass counts the nodes into numLines. The second pass fills textLines with one indented
 * "level / name" line per node, which become one label each in a scroll pane. The print method
 * splits the same textLines into pages and paints jPanel1 as the header on each page. The
 * constructor, expand and print share the fields iRunOnce, iLevelIndex, j, numLines and textLines.
 */
package com.vallaza.metastudio.gui.panel.subset;

import com.vallaza.metastudio.gui.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Print preview frame for an association tree.
 */
public class AssociationTreePrinter extends JFrame implements Printable
{


	private static final long serialVersionUID = 1L;

	//
	//  Actions
	//
	private AbstractAction m_actFile;
	private AbstractAction m_actPrint;
	private AbstractAction m_actExit;

//////////////////////////////////////////////////////////////////////////////////////////////////////////
	String sDrivingTableName = "AP_BATCHES_ALL";

	int iTreeLevel = 1;

	/**
	 * Current time in the default time zone, formatted as day, abbreviated month, two-digit year
	 * and 24-hour time, with one trailing space; shown in the header date label.
	 */
	String sDate = null;

 //////////////////////////////////////////////////////////////////////////////////////////////////////////

	//
	//  Model
	//
	private DefaultTreeModel  m_mdl;
	//
	//  UI components
	//
	public JTree jTree1 = null;
	/**
	 * Header page label; print sets it to the current page number while painting the header, then
	 * resets it to "Page 1".
	 */
	public JLabel jLabelPage = null;
	public JLabel jLabelTree = null;
	public JLabel jLabelDate = null;
	public JLabel jLabelDrivingClass = null;
	public JLabel jLabelTreeLevel = null;
	public JLabel jLabelLevelTableName = null;
	public JLabel jLabelArray[];
	public JPanel jPanelLabels;
	public JPanel jPanel1 = null;
	public JPanel jPanel2 = null;
	public JPanel jPanel3 = null;
	public JPanel jPanel4 = null;
	public JPanel jPanel5 = null;
	public JPanel jPanelMain = null;
	public JScrollPane scrTree = null;


	/**
	 * One entry per tree node in depth-first pre-order: the root at index 0, then each child
	 * before its own descendants.
	 */
	String textLines[];

	/**
	 * Starts at 1 for the root line; the counting pass adds one per non-root node. Example: a root
	 * with two children, one of which has three children, gives 1 + 2 + 3 = 6.
	 */
	int numLines = 1;

	/**
	 * 1 while expand only counts lines, 0 while it writes them into textLines; expand checks it
	 * for every child.
	 */
	int iRunOnce = 1;
	/**
	 * Depth of the node being expanded; expand raises it on entry to a non-leaf and lowers it on
	 * exit, so it is back at its start value after each top-level call.
	 */
	int iLevelIndex = 0;
	/**
	 * Next free index in textLines during the filling pass.
	 */
	int j = 0;




	/**
	 * Constructor.  
	 */


	protected AssociationTreePrinter(JTree jTree, String sDrivingTableName, int iTreeLevel, int iPrintOrPreview)
	  {
		// Puts the first expand call into counting mode.
		iRunOnce = 1;

		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat ("dd-MMM-yy HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		sDate = sdf.format(cal.getTime()).toString() + " ";


		//
		//  Panel
		//
		jPanelMain = new JPanel(new BorderLayout());
		BorderLayout bly1 = new BorderLayout();
        this.getContentPane().setLayout(bly1);
		this.setIconImage(ImageLoader.getImage("metastudio.gif"));
		this.setTitle("Association Tree Print Preview");
		//
		//  Actions
		//
		m_actFile = new cFileAction();

		m_actPrint = new cPrintAction();

		m_actExit = new cExitAction();
		//
		//  Menu
		//
		JMenuBar menuMain = new JMenuBar();
		JMenu menuFile = new JMenu(m_actFile);
		menuFile.add(m_actPrint);
		menuFile.addSeparator();
		menuFile.add(m_actExit);
		menuMain.add(menuFile);
		this.setJMenuBar(menuMain);
		//
		//  first tool bar with title
		//

		jTree1 = jTree;
		
		jLabelPage = new JLabel(" Page 1");
		jLabelTree = new JLabel("Association Tree");
		jLabelDate = new JLabel(sDate);

		// Built from the constructor parameter, which hides the field of the same name.
		jLabelDrivingClass = new JLabel(" Driving Class: " + sDrivingTableName);
		jLabelTreeLevel = new JLabel(" Tree Level:     " + iTreeLevel);
		jLabelLevelTableName = new JLabel(" Level     Table Name");
		
		jLabelPage.setFont(new Font("Arial", Font.PLAIN, 8));
		jLabelTree.setFont(new Font("Arial", Font.BOLD, 14));
		jLabelDate.setFont(new Font("Arial", Font.PLAIN, 8));

		jLabelDrivingClass.setFont(new Font("Arial", Font.BOLD, 9));
		jLabelTreeLevel.setFont(new Font("Arial", Font.BOLD, 9));
		jLabelLevelTableName.setFont(new Font("Arial", Font.BOLD, 9));
		
		jLabelPage.setHorizontalAlignment(JLabel.LEFT);
		jLabelTree.setHorizontalAlignment(JLabel.CENTER);
		jLabelDate.setHorizontalAlignment(JLabel.RIGHT);

		jLabelDrivingClass.setHorizontalAlignment(JLabel.LEFT);
		jLabelTreeLevel.setHorizontalAlignment(JLabel.LEFT);

		// Stacks three bordered strips: page, title and date on top, driving class and tree level
		// in the middle, and the column heading at the bottom.
		jPanel2 = new JPanel();
		jPanel2.setBackground(Color.WHITE);
		jPanel2.setLayout(new BorderLayout(0,1));
		jPanel4 = new JPanel();
		jPanel4.setLayout(new GridLayout(1,3,6,0));

		
		jPanel4.setBorder(BorderFactory.createLineBorder(Color.black));
		jPanel4.add(jLabelPage);
		jPanel4.add(jLabelTree);
		jPanel4.add(jLabelDate);
		jPanel4.setBackground(Color.WHITE);

		jPanel2.add(jPanel4, BorderLayout.NORTH);

		jPanel3 = new JPanel();
		jPanel3.setBackground(Color.WHITE);
		jPanel3.setLayout(new GridLayout(2,1,0,3));
		jPanel3.add(jLabelDrivingClass);
		jPanel3.add(jLabelTreeLevel);
		jPanel3.setBorder(BorderFactory.createLineBorder(Color.black));

		jPanel2.add(jPanel3, BorderLayout.CENTER);

		jPanel5 = new JPanel();
		jPanel5.setBackground(Color.WHITE);
		jPanel5.setLayout(new GridLayout(1,1));
		jPanel5.add(jLabelLevelTableName);
		jPanel5.setBorder(BorderFactory.createLineBorder(Color.black));

		jPanel2.add(jPanel5, BorderLayout.SOUTH);


		// Wrapper for the whole header; print paints this panel at the top of every printed page.
		jPanel1 = new JPanel();
		jPanel1.setLayout(new BorderLayout());


		jPanel1.add(jPanel2, BorderLayout.NORTH);
		jPanelMain.add(jPanel1, BorderLayout.NORTH);

		// Both casts require the tree to use a DefaultTreeModel with a DefaultMutableTreeNode
		// root; anything else throws ClassCastException.
		m_mdl = (DefaultTreeModel)jTree1.getModel();
		DefaultMutableTreeNode nodeRoot = (DefaultMutableTreeNode)m_mdl.getRoot();
      
	  m_mdl.nodeChanged(nodeRoot);

      // First pass only counts the lines
      expand(jTree1, nodeRoot);

		
		// Switches expand to writing mode and resets depth and index, so the second pass starts at
		// level 0 and array slot 0.
		iRunOnce = 0;
		iLevelIndex = 0;
		j=0;


		// Sized exactly from the count, because the second pass writes one entry per counted node.
		textLines = new String[numLines];

		// The filling pass uses a new JTree on the same model, so its path expansions don't change
		// the caller's tree; the counting pass expanded the caller's tree itself.
		JTree tree = new JTree(m_mdl);
	
		// expand writes only child lines, so the root's level-0 line goes in first, at index 0.
		textLines[j++] = "     " + iLevelIndex + "        " + m_mdl.getRoot().toString();
		TreeNode rootNode = (TreeNode) tree.getModel().getRoot();

      // Second pass fills the text lines
      expand(tree, rootNode);

      // Display text
				
		Font font = new Font("Arial", Font.PLAIN, 10);
				
		jLabelArray = new JLabel[numLines];

		// Keeps at least 37 grid rows, so a short tree still gets rows of the same height with
		// empty cells below.
		if (numLines < 37)
			jPanelLabels = new JPanel(new GridLayout(37,1));
		else
			jPanelLabels = new JPanel(new GridLayout(numLines,1));

		jPanelLabels.setBackground(Color.WHITE);
		
		for (int k = 0; k < numLines; k++) {

			jLabelArray[k] = new JLabel(textLines[k]);
			jLabelArray[k].setFont(font);
			jPanelLabels.add(jLabelArray[k]);
		}
		
		JScrollPane scrTree = new JScrollPane(jPanelLabels);
		jPanelMain.add(scrTree, BorderLayout.CENTER);
		
	//
	//  Main pane
	//
		this.getContentPane().add(jPanelMain, BorderLayout.CENTER);
		//
		//  Frame
		//
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		this.setSize(475, 600);
		this.setLocation(100, 0); 
		this.setResizable(false);
		this.setVisible(true);
		
		// A value of 0 means print without preview: the frame is hidden, the print dialog runs,
		// and the frame is disposed. Any other value leaves the preview on screen.
		if (iPrintOrPreview == 0) {
			this.setVisible(false);
			jPanel1.setVisible(true);
			this.printAction();
			this.dispose();
		}
		
	}

	/**
	 * Depth-first walk of node. For each non-leaf it expands that path in tree, then handles each
	 * child: in counting mode it adds one to numLines, otherwise it appends the child's line, then
	 * it recurses. Leaves return at once; their line comes from their parent's loop. The path is
	 * built from jTree1's model, so tree must show the same model.
	 */
	private void expand( JTree tree, TreeNode node )
   {
		String sSpaces = " ";

		if( node.isLeaf() )
			return;
		else
		{
		  TreeNode[] aPathNodes = ((DefaultTreeModel)jTree1.getModel()).getPathToRoot(node);
		  tree.expandPath(new TreePath(aPathNodes));

		  // Children of a node at depth d are labelled d + 1; the root's children get level 1.
		  iLevelIndex++;
		  
		  // Four spaces of indent per level on top of the leading one. Example: at level 2,
		  // sSpaces is 1 + 8 = 9 spaces.
		  for (int l = 0; l < iLevelIndex; l++) {
				sSpaces = sSpaces + "    ";
		  }
		  for ( int iChild = 0; iChild < node.getChildCount(); iChild++ )
		  {
				if (iRunOnce == 1) {
					numLines++;
				}
				else {
					textLines[j++] = "     " + iLevelIndex + sSpaces + "       " + node.getChildAt(iChild).toString();
				}
				// Recursing after the child's line is written keeps pre-order, so descendants
				// follow their parent.
				expand(tree, node.getChildAt(iChild));
		  }
		  
		  iLevelIndex--;
		  
		}
   }


	/**
	 * Shows the system print dialog and prints this frame's Printable pages only if the user
	 * confirms; a PrinterException is printed to stderr and not rethrown.
	 */
	public void printAction()
	{
		iRunOnce = 0;
		iLevelIndex = 0;

		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		boolean ok = job.printDialog();
		if (ok) {
		  try {
			 job.print();
		  }
		  catch (PrinterException ex) {
			 ex.printStackTrace();
		  }
		}
	}

	/**
	 * Index of the first line of each page after the first; filled on the first print call and
	 * reused by every later call on this instance.
	 */
	int[] pageBreaks;  // array of page break line positions.

	private final String FONT_FAMILY = "Arial";
	/**
	 * Called by the printer job once per page index. It paginates textLines, paints the header
	 * panel at the top of the printable area, draws a box below it and writes that page's lines
	 * inside the box.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {

		// User (0,0) is typically outside the imageable area, so we must
		// translate by the X and Y values in the PageFormat to avoid clipping.
		
		
		// Get Font and Font metrics.
		Font font = new Font(FONT_FAMILY, Font.PLAIN, 10);
		FontMetrics metrics = g.getFontMetrics(font);
		// Same font and size as the preview labels, so line height matches the screen.
		int lineHeight = metrics.getHeight();
		
		// Have we calculated the page breaks yet?
		if (pageBreaks == null) {
			
			// Calculate the number of lines that fit on a page.
			int linesPerPage = (int)(pf.getImageableHeight()/lineHeight);
			// Adjust by 5 to account for header.
			linesPerPage -= 5;
		
			// Calculate the number of pages needed.
			int numBreaks = (textLines.length-1)/linesPerPage;
			// Example: 100 lines at 44 per page gives (100 - 1) / 44 = 2 breaks, at 44 and 88, so
			// 3 pages. Subtracting one keeps an exactly full last page from adding an empty one:
			// 88 lines give 1 break.
			pageBreaks = new int[numBreaks];
			for (int b=0; b<numBreaks; b++) {
			pageBreaks[b] = (b+1)*linesPerPage;
			}
		}
		
		// Are we done printing yet?
		if (pageIndex > pageBreaks.length) {
			// Pages 0 to pageBreaks.length exist; any higher index ends the job.
			return Printable.NO_SUCH_PAGE;
		}
		
		// Otherwise we print.
		Graphics2D g2d = (Graphics2D)g;
		// Moves the origin into the printable area so the header and lines are not clipped.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		
		// Print header information.
		jLabelPage.setText("Page " + (pageIndex + 1));
		// The page label is set just before this, so the header shows the right page number.
		jPanel1.printAll(g2d);
		
		// Shifts 60 units down, below the header, then draws the frame for the remaining height
		// minus 62.
		g2d.translate(0, 60);
		g2d.drawRect(0, 2, (int)pf.getImageableWidth(), (int)(pf.getImageableHeight() - 62));

		// Calculate our start and end positions in the array of lines.
		int y = 0;
		int start = (pageIndex == 0) ? 0 : pageBreaks[pageIndex-1];
		int end = (pageIndex == pageBreaks.length)
			   ? textLines.length : pageBreaks[pageIndex];
		// Print each line in turn.
		g2d.setFont(font);
		for (int line=start; line<end; line++) {
			// y is advanced before drawing because drawString takes the baseline, so the first
			// line sits one line height below the top of the box.
			y += lineHeight;
			g.drawString(textLines[line], 0, y);
		}
		// Puts the preview's header label back to its on-screen text after the page is painted.
		jLabelPage.setText("Page 1");
		
		// Tell the caller we successfully printed this page.
		return Printable.PAGE_EXISTS;
	}
	
	/**
	*  "File" action.
	*/
	protected class cFileAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public cFileAction()
		{
			putValue(Action.NAME, "File");
			putValue(Action.SHORT_DESCRIPTION, "Files");
			putValue(Action.SMALL_ICON, null);
		}
		/**
		 * The File action only titles the menu, so selecting it does nothing.
		 */
		public void actionPerformed(ActionEvent e)
		{
	        // Does nothing
		}
	}
   /**
    *  "Print..." action.
    */
   protected class cPrintAction extends AbstractAction
   {
		private static final long serialVersionUID = 1L;

	   public cPrintAction()
      {
            putValue(Action.NAME, "Print...");
            putValue(Action.SHORT_DESCRIPTION, "Prints");
            putValue(Action.SMALL_ICON, null);
      }
      public void actionPerformed(ActionEvent e)
      {
      		printAction();
      }
   }
   /**
    *  "Exit" action.
    */
   protected class cExitAction extends AbstractAction
   {
	   private static final long serialVersionUID = 1L;

	   public cExitAction()
      {
            putValue(Action.NAME, "Exit");
            putValue(Action.SHORT_DESCRIPTION, "Exits");
            putValue(Action.SMALL_ICON, null);
      }
      public void actionPerformed(ActionEvent e)
      {
            // The frame is hidden on close, not disposed; Exit releases it.
            dispose();
      } // close method
   }

}
