/*
 * Gathers the options for copying entities from another application version into the current one,
 * then sends the copy job to a server over HTTP. The constructor turns each pfvs row into a
 * PFVModel, builds the modal dialog, and blocks in setVisible until the dialog is closed. The OK
 * handler checks the selection and the prefix, fills args, and calls submitJob. submitJob encodes
 * args into a query string, requests copyEntity.htm, scans the response for a job id and reports
 * the result. Cancel only sets canceled, so callers read isCanceled and getArgs once the
 * constructor returns.
 */
package com.vallaza.metastudio.gui.dialog;

import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.gui.MetaMainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class CopyEntitiesEntitySubmitOptionsDlg {
    // the size for this dialog
    protected static final Dimension SIZE = new Dimension(450, 600);

    // the title for this dialog
    protected static final String TITLE = "Copy Entities from Application Version";
    
	// the current PFV id, set by the caller of the dialog.
    protected long pfvId;
    
    /**
     * Destination choices built in the constructor; it must be filled before createOptionsPanel
     * runs, because the combo box model is made from it in list order.
     */
    private List<PFVModel> allNode;

    // the parent frame for this dialog
    protected MetaMainFrame parentFrame;

    // the prefix for entity name
    protected String prefixForEntity;
    
    // the suffix for entity name
    protected String suffixForEntity;

    // is beyond schemas
    protected boolean beyondSchemas = true;

    // If this dialog is canceled
    protected boolean canceled = false;

    // pass as the arguments
    protected Map<String, Object> args;

    // Dialog
    protected JDialog optionDlg;
    
    /**
     * Holds PFVModel items once createOptionsPanel sets its model; the names shown come from
     * PFVModel.toString.
     */
    JComboBox fromPfv = new JComboBox();
    JTextField txtPrefix = new JTextField(25);
    
    // continue operation after error.
    JCheckBox chkBeyondSchemas = null;

    JLabel label = null;
    JButton chooseFile = null;

    JComboBox cbMineChildTbls = null;

    // Button panel.
    JPanel buttonPanel = null;
    
    /**
     * the map stores the arguments which are gotten from the user input
     */
    public Map<String, Object> getArgs() {
		// Stays null (or whatever setArgs stored) until OK succeeds with a non-blank prefix;
		// Cancel does not touch it.
		return args;
	}

	public void setArgs(Map<String, Object> args) {
		this.args = args;
	}
    /* isBeyondSchemas */
    public boolean isBeyondSchemas() {
        return beyondSchemas;
    }

    /* set beyondSchemas */
    public void setBeyondSchemas(boolean beyondSchemas) {
        this.beyondSchemas = beyondSchemas;
    }

    /* getPrefixForEntity */
    public String getPrefixForEntity() {
        return prefixForEntity;
    }

    /* set PrefixForEntity */
    public void setPrefixForEntity(String prefixForEntity) {
        this.prefixForEntity = prefixForEntity;
    }

    /* getSuffixForEntity */
    public String getSuffixForEntity() {
        return suffixForEntity;
    }

    /* set suffixForEntity */
    public void setSuffixForEntity(String suffixForEntity) {
        this.suffixForEntity = suffixForEntity;
    }
    
    /**
     * Uses the class defaults TITLE and SIZE for the dialog title and size.
     */
    public CopyEntitiesEntitySubmitOptionsDlg(MetaMainFrame parentFrame, List<Object[]> pfvs, long pfvId) {
        this(parentFrame, TITLE, SIZE, pfvs, pfvId);
    }

    protected CopyEntitiesEntitySubmitOptionsDlg(MetaMainFrame parentFrame, String title, Dimension size, List<Object[]> pfvs, long pfvId) {
    	// Each row must hold a Long at index 0 and a String at index 1, or the cast throws
    	// ClassCastException before any window is built.
    	List<PFVModel> pfvMs = new ArrayList<PFVModel>();
		for(Object[] pfv:pfvs) {
			pfvMs.add(new PFVModel((Long)pfv[0],(String)pfv[1]));
		}
        // Set the parent frame.
        this.parentFrame = parentFrame;

        this.allNode = pfvMs;
        
        this.pfvId = pfvId;

        // Create the dialog.
        this.optionDlg = new JDialog(parentFrame, title);
        // Modal, so setVisible(true) below blocks until an OK or Cancel handler calls dispose.
        this.optionDlg.setModal(true);

        // Add components to the content pane.
        this.optionDlg.getContentPane().add(createOptionsPanel(title), BorderLayout.NORTH);
        // BEFORE_LINE_BEGINS is the line-start region of BorderLayout, which is the west side in
        // left-to-right layouts.
        this.optionDlg.getContentPane().add(createExpressionsPanel(), BorderLayout.BEFORE_LINE_BEGINS);

        // Add buttons.
        this.initButtons();

        this.optionDlg.setSize(size);
        this.optionDlg.setLocationRelativeTo(parentFrame);
        this.optionDlg.setVisible(true);
    }

    /**
    	  * Create the panel with the help text
   	  * */
    private JPanel createExpressionsPanel() {

        JPanel controlPanel = new JPanel();
        JPanel expression = new JPanel();


        controlPanel.setLayout(new FlowLayout());

        expression.setLayout(new GridBagLayout());
        expression.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), new TitledBorder(new EtchedBorder(), "Example")));

        // Sized at 5 rows by 55 columns; word wrapping is turned on below so long help lines fold
        // instead of scrolling sideways.
        JTextArea help = new JTextArea(5,55);
        help.setText(
                "Select the Application version to copy Entities from:\n"+
        		"Prefix for Entity:\n"+
                "A prefix will be appended before the entity name to identify it with the retirement entity.\n" +
                        "When the prefix is abc for an entity 1, the entity appears as Abc_1. \n" +
                        "The total length of the entity name including the prefix cannot be more than 45 characters.");

        JScrollPane scrollingArea = new JScrollPane(help);
        help.setLineWrap(true);
        help.setWrapStyleWord(true);
        // This BorderLayout replaces the GridBagLayout set above, so the scroll pane fills the
        // whole titled Example panel.
        expression.setLayout(new BorderLayout());
        expression.add(scrollingArea, BorderLayout.CENTER);
        controlPanel.setLayout(new GridLayout());
        controlPanel.add(expression,null);
        return controlPanel;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    /**
     *    Create the options panel.
     */
    protected JPanel createOptionsPanel(String title) {
        // Build panel.
    	JPanel panel1 = new JPanel();
    	panel1.setLayout(new BorderLayout());
        // The trailing spaces pad the label so the combo box and the prefix field start at roughly
        // the same column.
        JLabel label1 = new JLabel("Application Version                        ");
        panel1.add(label1, BorderLayout.WEST);
        panel1.add(fromPfv);

    	JPanel panel2 = new JPanel();
    	panel2.setLayout(new BorderLayout());
        JLabel label2 = new JLabel("Prefix for Entity                            ");
        panel2.add(label2, BorderLayout.WEST);
        panel2.add(txtPrefix);
    	
        JPanel panel4 = new JPanel();
    	panel4.setLayout(new FlowLayout(FlowLayout.LEADING));
        // Starts checked, which matches the default beyondSchemas value of true.
        chkBeyondSchemas = new JCheckBox(" Continue operation after error", true);
        ComboBoxModel model = new DefaultComboBoxModel(allNode.toArray());
        fromPfv.setModel(model);

        panel4.add(chkBeyondSchemas);

        // Keeps beyondSchemas in step with the box for isBeyondSchemas; setBeyondSchemas does not
        // change the box, and the OK handler reads the box directly.
        chkBeyondSchemas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                beyondSchemas = chkBeyondSchemas.isSelected();
            }
        });

        // Pull it all together.
        JPanel optionsPanel = new JPanel(new GridLayout(4, 2));
        optionsPanel.setBorder(new CompoundBorder(new EmptyBorder(1, 1, 1, 1), new TitledBorder(title)));
        optionsPanel.add(panel1);
        optionsPanel.add(panel2);
        optionsPanel.add(panel4);
        return optionsPanel;
    }

    
    protected void initButtons() {
        JButton btnOk = new JButton("OK");
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String prefix = txtPrefix.getText();
                boolean numFlag = false;

                if (null != prefix) {
                    prefix = prefix.trim();
                }
                
                // A null selection happens when pfvs was empty; the dialog stays open after the
                // error.
                if(fromPfv.getSelectedItem() == null){
                	JOptionPane.showMessageDialog(null, "The detination Application version cannot be emplty.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
                }
                
                // Safe to cast because the combo model holds only the PFVModel objects from
                // allNode.
                Long destPfvId = ((PFVModel)(fromPfv.getSelectedItem())).getId();
                // A prefix of only spaces trims to length 0 and goes to the error branch, which
                // leaves the dialog open.
                if (null != prefix && prefix.trim().length() > 0 ) {
                    args = new HashMap<String, Object>();
                    // Stores the raw field text, so any spaces around it are sent to the server as
                    // well.
                    args.put("ENTITY_PREFIX", txtPrefix.getText());
                    // The server receives the checkbox state as the string "Y" or "N".
                    if (chkBeyondSchemas.isSelected()) {
                        args.put("CONT_ON_ERROR", "Y");
                    } else {
                        args.put("CONT_ON_ERROR", "N");
                    }
                    args.put("destPfvId", destPfvId);
                    args.put("currPfvId", pfvId);
                    // A failed submission is shown to the user, but the dialog is still disposed
                    // below and canceled stays false.
                    try {
						submitJob();
					} catch (Exception e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(parentFrame,
			                    "Error Submitting Copy Entity Job" + "\n" + e1.getMessage());
					}
                     optionDlg.dispose();
                    } else {
                   JOptionPane.showMessageDialog(null, "The prefix value cannot be empty.", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

            }
        });

        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                canceled = true;
                optionDlg.dispose();
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);
        this.optionDlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }
    
    private void submitJob() throws Exception {
        // Builds a string such as ENTITY_PREFIX=abc&DEST_PFV_ID=12&CURR_PFV_ID=7&CONT_ON_ERROR=Y.
        // Each key and value is URL-encoded as UTF-8, so a prefix "a b" is sent as "a+b".
        String data = URLEncoder.encode("ENTITY_PREFIX", "UTF-8") + "=" + URLEncoder.encode(args.get("ENTITY_PREFIX").toString(), "UTF-8") +
                "&" + URLEncoder.encode("DEST_PFV_ID", "UTF-8") + "=" + URLEncoder.encode(args.get("destPfvId").toString()+"", "UTF-8")+
                "&" + URLEncoder.encode("CURR_PFV_ID", "UTF-8") + "=" + URLEncoder.encode(args.get("currPfvId").toString()+"", "UTF-8")+
                "&" + URLEncoder.encode("CONT_ON_ERROR", "UTF-8") + "=" + URLEncoder.encode(args.get("CONT_ON_ERROR").toString(), "UTF-8");

        String homeURL = MetaStudio.EDM_URL;
        // Keeps the text before "jsp/RunEdm.jsp", so copyEntity.htm is resolved beside the jsp
        // folder. If the marker is missing, indexOf returns -1 and substring throws, and the OK
        // handler reports that error.
        homeURL = homeURL.substring(0, homeURL.indexOf("jsp/RunEdm.jsp"));
        URL url = new URL(homeURL+"copyEntity.htm?"+data);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // All the parameters travel in the query string; no request body is written even though
        // the method is POST.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.connect();
        int jobId=0;
        BufferedReader in = null;
        try {
        in = new BufferedReader(new InputStreamReader(
                url.openStream()));
        String line = null;
        while ((line = in.readLine()) != null) {
            // A line "JOBID:42" is split on ':', the first token is skipped and 42 is parsed.
            // "JOBID: 42" fails to parse because of the space; the error is printed and jobId
            // keeps its earlier value. If several lines parse, the last one wins.
            if (line.contains("JOBID")) {
                try {
                    System.out.println("In Minedatabase,miningstandaline,line contains jobid--"+line);
                    StringTokenizer st = new StringTokenizer(line, ":");
                    if (st.hasMoreTokens()) {
                        st.nextToken();
                        if (st.hasMoreTokens()) {
                            String jobNumber = st.nextToken();
                            if (jobNumber != null) {
                                jobId = Integer.parseInt(jobNumber);
                            }
                        }
                    }
                } catch (NumberFormatException ne) {
                    System.out.println(ne.getMessage());
                } catch (NoSuchElementException nsuche) {
                    System.out.println(nsuche.getMessage());
                }
            } else {
                System.out.println(line);
            }
        }
        } finally {
            // The finally block closes the reader and disconnects even when reading throws, and
            // the exception still reaches the OK handler.
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
        String mesg = "The Copy Entity job has been submitted, but we are unable to retrieve the job id. Please view log for additional information.";
        // A jobId of 0 means no JOBID line parsed, so the fallback message stays.
        if(jobId>0) {
        	mesg = "Copy Entity job "+ jobId +" has been submitted successfully. "
    				+ "Please view log for additional information.";
        }
        JOptionPane.showMessageDialog(parentFrame, mesg);
    }

    /**
     * Pairs an application version id with its name. toString returns the name, which is what the
     * combo box displays, while the OK handler uses getId for destPfvId.
     */
    class PFVModel{
    	
    	private Long id;
    	private String name;

    	
    	public PFVModel(Long id, String name) {
    		this.id = id;
    		this.name = name;
    	}
    	
    	public void setId(Long id) {
    		this.id = id;
    	}
    	
    	public Long getId() {
    		return this.id;
    	}
    	
    	public void setName(String name) {
    		this.name = name;
    	}
    	
    	public String getName() {
    		return this.name;
    	}
    	
    	@Override
    	public String toString() {
    		return this.name;
    	}

    }

}
