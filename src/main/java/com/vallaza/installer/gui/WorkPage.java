package com.vallaza.installer.gui;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMSysProperties;
import com.vallaza.amplatform.util.AMTypeValidator;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.CheckBox;
import com.vallaza.installer.XMLObjects.DropDownList;
import com.vallaza.installer.XMLObjects.Field;
import com.vallaza.installer.XMLObjects.Page;
import com.vallaza.installer.XMLObjects.TextBlock;
import com.vallaza.installer.XMLObjects.TextLine;
import com.vallaza.installer.XMLObjects.UIComponent;
import com.vallaza.installer.exceptions.FormValidateException;
import com.vallaza.installer.exceptions.UnknownConstantException;
import com.vallaza.installer.processors.ConditionEval;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

/**
 * The WorkPage class is used for constructing and validating forms for user
 * input and display purposes.  This class is used exclusively for constructing 
 * pages from User Interface elements defined in the manifest.
 * 
 */
public class WorkPage extends JPanel implements PageInterface
{
   // maximum vertical size of a body page in lines
   private static final int MAX_LINES_PER_PAGE = 17;

   // maximum number of horizontal characters in a text area
   private static final int MAX_COLS_PER_TEXTAREA = 75;
   
   // component sizes for the different elements supported on the form
   private final static Dimension shortField  = new Dimension(20,20);
   private final static Dimension labelField  = new Dimension(150,20);
   private final static Dimension editField   = new Dimension(225,20);
   
   // Static Text Font
   private static Font staticTextFont = new Font("Arial", Font.PLAIN, 11);
   
   // reference to the page object for the work page
   private Page pageRef  = null;
   
   // reference to the first user input component on the page
   private JComponent componentField = null;
   
   // error message when defined page is too large
   private static final String lstrPageTooLong = "Defined page exceeds available space";
   
   // Constructor for class
   WorkPage()
   {
	   // check the available Fonts
	   GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	   Font[] fonts = ge.getAllFonts();
	   AMLogging log = AMLogManager.createLogger("Installer");
	   int entries = fonts.length;
	   boolean bFound = false;
	   for (int i = 0; i < entries; i++)
	   {
		   if (fonts[i].getFamily().equalsIgnoreCase("Arial"))
			   bFound = true;
	   }
	   
	   // Either a missing Arial family or a SunOS host switches to 10-point Helvetica. The font is
	   // static, so the switch applies to every page built afterwards in this JVM, and no later
	   // construction sets Arial back.
	   if ((!bFound) || (AMSysProperties.isSunOS()))
	   {
		   log.debug("Substituiting Arial Font for Helvetica");
		   staticTextFont = new Font("Helvetica", Font.PLAIN, 10);
	   }
   }

   /**
    * This method adds a checkbox to the current form
    * 
    * @param constraints grid layout constraints for the current position on the form
    * @param currfield Reference to the field being constructed 
    * @return Object reference to the added field
    * @exception none
    * @see addDropDownList
    * @see addTextField
    */
   private JCheckBox addCheckBox(GridBagConstraints constraints, CheckBox currfield)
   {
      // A check box carries its own label, so it spans 4 columns with no separate label cell.
      constraints.gridwidth = 4;
      JCheckBox checkbox = new JCheckBox(currfield.getLabel());
      checkbox.setFont(staticTextFont);
      checkbox.setSelected(currfield.isSelected());
      // validateFormData maps each control back to its definition through the FieldDef client
      // property, so every input control must carry it.
      checkbox.putClientProperty("FieldDef", currfield);
      add(checkbox, constraints);

      String desc = currfield.getToolTip();
      if (desc != null)
         checkbox.setToolTipText(desc);

      constraints.gridwidth = 1;
      constraints.gridy++;
      return checkbox;
   }
   
   /**
    * This method adds a dropdown list to the current form
    * 
    * @param constraints grid layout constraints for the current position on the form
    * @param ddl Reference to the field being constructed 
    * @return Object reference to the added field
    * @exception none
    * @see addCheckBox
    * @see addTextField
    */
   private JComboBox addDropDownList(GridBagConstraints constraints, DropDownList ddl)
   {
      // generate the label
      constraints.gridwidth = 2;
      JLabel cntlLabel = new JLabel(ddl.getLabel() + ":");
      cntlLabel.setFont(staticTextFont);
      cntlLabel.setPreferredSize(labelField);
      add(cntlLabel, constraints);
      constraints.gridx += 2;

      // generate the dropdown list
      constraints.gridwidth = 4;
      // The list starts at column 2 after its label. setSelectedIndex accepts -1 for no selection
      // and throws IllegalArgumentException for an index past the end of the list.
      JComboBox comboBox = new JComboBox(ddl.getDisplayValues());
      comboBox.setPreferredSize(editField);
      comboBox.putClientProperty("FieldDef", ddl);
      comboBox.setSelectedIndex(ddl.getSelectedItem());
      add(comboBox, constraints);      

      String desc = ddl.getToolTip();
      if (desc != null)
    	  comboBox.setToolTipText(desc);

      constraints.gridwidth = 1;
      constraints.gridy++;
      return comboBox; 
   }

   /**
    * This method adds a text line to the current form
    * 
    * @param constraints grid layout constraints for the current position on the form
    * @param lineField Reference to the field being constructed 
    * @return Object reference to the added field
    * @exception none
    * @see addCheckBox
    * @see addTextField
    * @see addDropDownList
    */
   private JLabel addTextLine(GridBagConstraints constraints, TextLine lineField)
   {
      constraints.gridwidth = 6;
      
      JLabel textLine = new JLabel(lineField.getValue());
      textLine.setFont(staticTextFont);
      textLine.putClientProperty("FieldDef", lineField);
      
      add(textLine, constraints);
      constraints.gridwidth = 1;
      constraints.gridy++;
      return textLine;
   }
   
   /**
    * This method adds a text area to the current form
    * 
    * @param constraints grid layout constraints for the current position on the form
    * @param blockField Reference to the field being constructed 
    * @param maxTextAreaSize Total remaining vertical lines allocated to remaining
    * 			text areas. 
    * @return always null
    * @exception none
    * @see addCheckBox
    * @see addDropDownList
    * @see addTextLine
    */
   private JEditorPane addTextBlock(GridBagConstraints constraints, TextBlock blockField, int maxTextAreaSize)
   {
      JEditorPane editPane = null;
      JTextArea textPane = null;
      
      // If text area contains no specified height, then use all remaining space.
      // If any remaining empty areas are specified, the remaining space is
      // allocated to each empty field evenly.
      int fieldHeight = blockField.getLineCount() == -1 ? maxTextAreaSize : blockField.getLineCount();
      constraints.gridwidth = 6;
      // The block occupies as many grid rows as it has lines; gridy advances by the same amount
      // afterwards so the next field starts below it.
      constraints.gridheight = fieldHeight;
      String desc = blockField.getToolTip();

      // find the fixed font dimensions ...
      JLabel benchmark = new JLabel("W");
      benchmark.setFont(new Font("monospaced", Font.PLAIN, 12));
      Dimension space = benchmark.getPreferredSize();
      // Sizes the scroll pane from one monospaced "W". Example: if it measures 7x15 pixels, a
      // 3-line block asks for 525x45, which is 7*75 by 15*3.
      space.height *= fieldHeight;
      space.width  *= MAX_COLS_PER_TEXTAREA;

      // determine the method of display
      if (blockField.isPlainText())
      {
         textPane = new JTextArea("", 0, MAX_COLS_PER_TEXTAREA);
         if (blockField.isStaticLook())
            textPane.setBackground( getBackground() );
         textPane.setFont(new Font("monospaced", Font.PLAIN, 12));
         textPane.setEditable(false);
         textPane.setLineWrap(true);
         textPane.setWrapStyleWord(true);
         textPane.setText(blockField.getValue());
         if (desc != null)
        	 textPane.setToolTipText(desc);
      }
      else  // display rich text format
      {
         editPane = new JEditorPane();
         editPane.setEditable(false);
         
         // determine if the interpreter uses html or rtf
         String textType;
         if (blockField.isHtmlText())
            textType = "text/html";
         else
            textType = "text/rtf";
         editPane.setContentType(textType);
         
         if (desc != null)
        	 editPane.setToolTipText(desc);
         if (blockField.isStaticLook())
        	 editPane.setBackground( getBackground() );
         
         // RTF content always comes from getValue; the file URL is consulted only for HTML.
         if (!blockField.isHtmlText())
        	 editPane.setText(blockField.getValue());
         else
         {
        	 String url = blockField.getFileUrl();
        	 if (url == null)
        		 editPane.setText(blockField.getValue());
        	 else
        	 {
        		 try 
        		 {
        			 // A page that cannot be loaded shows a fixed message instead of failing the
        			 // whole page build.
        			 editPane.setPage(blockField.getFileUrl());
        		 } 
        		 catch (Exception e) 
        		 {
        			 editPane.setText("Unable to display web page");
        		 }
        	 }
         }
      }

      // finally add the display to the current panel inside a scroll pane
      JScrollPane scroller = new JScrollPane();
      JViewport port = scroller.getViewport();
      scroller.createHorizontalScrollBar();
      scroller.createVerticalScrollBar();
      port.add(blockField.isPlainText() ? textPane : editPane);
      scroller.setPreferredSize(space);
      add(scroller, constraints);
      
      constraints.gridy += fieldHeight;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      // Always null, so a text block is never the focus target.
      return null;
   }
   
   /**
    * This method adds a text input field to the current form
    * 
    * @param constraints grid layout constraints for the current position on the form
    * @param textFld Reference to the field being constructed 
    * @return Object reference to the added field
    * @exception none
    * @see addCheckBox
    * @see addDropDownList
    */
   private JTextField addTextField(GridBagConstraints constraints, Field textFld)
   {
      // if the field has a variable binding function, process it
      textFld.bindData();
      
      // add the manifest label and build it for the form
      constraints.gridwidth = 2;      
      JLabel label = new JLabel(textFld.getLabel() + ":");
      label.setFont(staticTextFont);
      label.setPreferredSize(labelField);
      add(label, constraints);
      constraints.gridx += 2;

      // generate the actual text field
      constraints.gridwidth = 3;
      // Only the input box gets horizontal weight, so extra panel width goes to it; weight and
      // fill are reset after it is added so the following component does not stretch.
      constraints.weightx = 1.0;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      JTextField fieldText = null;
      String fieldType = textFld.getType();
      
      // The type is compared ignoring case. A "password" field is masked and gets no case filter;
      // every other type gets the filter when getTextCase is nonzero.
      if (fieldType.compareToIgnoreCase("password") == 0)
         fieldText = new JPasswordField();
      else
      {
         fieldText = new JTextField();
         // a text case of 0 means no case conversion
         if (textFld.getTextCase() != Field.FIELD_CASE_MIXED)
         {
             DocumentFilter dfilter = new PageFieldFilter(textFld.getTextCase());
             ((AbstractDocument)fieldText.getDocument()).setDocumentFilter(dfilter);
         }
      }

      fieldText.setPreferredSize(editField);
      fieldText.putClientProperty("FieldDef", textFld);
      
      // set the size of the field        
      if (textFld.getMaxLength() > 0)
      {
         LimitedSizeDocument lsd = new LimitedSizeDocument(textFld.getMaxLength());
         DocumentFilter dfilter = ((AbstractDocument)fieldText.getDocument()).getDocumentFilter();
         fieldText.setDocument(lsd);
         if (dfilter != null)
            ((AbstractDocument)fieldText.getDocument()).setDocumentFilter(dfilter);
      }
      
      // set the default values for the field.  The order in which default values are selected is
      // 1) previous defined value  2) variable setting  3) default stub default
      String seedvalue = textFld.getValue();
      // An empty string counts as unset at each step, so an empty stored value falls through to
      // the variable contents and then to the default.
      if ((seedvalue == null) || (seedvalue.length() == 0))
      {
    	  seedvalue = textFld.getVariableContents();
  	      if ((seedvalue == null) || (seedvalue.length() == 0))
  	         seedvalue = textFld.getDefaultValue();    		  
      }
      // Text is seeded only after any setDocument call, because replacing the document would
      // discard text set earlier.
      if ( seedvalue != null )
         fieldText.setText(seedvalue);
      
      String desc = textFld.getToolTip();
      if (desc != null)
    	  fieldText.setToolTipText(desc);
      
      add(fieldText, constraints);
      constraints.gridx += 3;
      constraints.gridwidth = 1;
      constraints.weightx = 0.0;
      constraints.fill = GridBagConstraints.NONE;
      
      // check the field type.  If it is a directory, then add a directory selector to the grid for
      // selecting existing directories
      if (fieldType.compareToIgnoreCase("directory") == 0 && !textFld.isRemote())
      {
         // The browse button appears only for local directory fields; FieldCtl ties the button to
         // the text field it belongs to.
         FileListener fileBtnListener = new FileListener(this);
         JButton fileButton = new JButton("...");
         fileButton.putClientProperty("FieldDef", textFld);
         fileButton.putClientProperty("FieldCtl", fieldText);
         fileButton.setSize(fileButton.getHeight(), 12);
         fileButton.addActionListener(fileBtnListener);
         fileButton.setPreferredSize(shortField);
         add(fileButton, constraints);
      }
      
      constraints.gridy++;
      return fieldText;
   }
   
   /**
    * This method is called when creating the problem page.  It displays the
    * given text on the page.
    * 
    * @param text - the text for the form
    * @return none
    * @exception none
    */
   @Override
   public void buildProblemPage(String text)
   {
      JTextArea textPane = new JTextArea("", 0, MAX_COLS_PER_TEXTAREA);
      textPane.setBackground( getBackground() );
      textPane.setFont(new Font("monospaced", Font.PLAIN, 16));
      textPane.setEditable(false);
      textPane.setLineWrap(true);
      textPane.setWrapStyleWord(true);
      textPane.setText(text);
      add (textPane);
   }

  /**
   * Creates the body page window                                  
   * 
   * @param page the page to be built
   * @return none
   * @exception Exception throws exception if there is a problem with the page definition
   */
   @Override
   public void BuildWorkPage(Page page) throws Exception
   {
      // validateFormData reads the validation function and postproc from this reference, so
      // BuildWorkPage must run before validation.
      pageRef = page;

      // retrieve the manifest and its name resolver
      Manifest pkgManifest = pageRef.getManifest();
      NameResolver nr = pkgManifest.getNameResolver();
      
      // save the number of components defined on the form
      int fieldCount = page.getFieldCount();
      
      // resolve description constants
      String desc = page.getDescription();
      if ( desc != null )
         desc = nr.Resolve(desc);
      
      setLayout(new GridBagLayout());
   	  // The description is resolved through the name resolver before it becomes the border title.
   	  // Without a description a fixed prompt is used and no line is reserved for it.
   	  setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), (desc == null ? "Please provide the following information" : desc)));
      
      // set up the constraints list for the page
      GridBagConstraints  constraints = new GridBagConstraints();
      // These constraints are shared by every add method, which reset gridwidth and gridheight to
      // 1 before returning. addTextField leaves fill at NONE, so components added after a text
      // field no longer fill their cells.
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.insets = new Insets(2, 7, 2, 7);
      constraints.gridheight = 1;
      constraints.gridwidth = 1;
      constraints.gridy = 0;
      
      // set up the form capacity
      int maxTextAreaSize = MAX_LINES_PER_PAGE;
      // Counts text blocks with a line count of -1; these share whatever lines the other fields
      // leave. A null page field is not a TextBlock, so it still costs a line in the capacity loop
      // even though the build loop skips it.
      int remainField = 0;
      
      // check to see if there's a heading description, so reduce the form size by 1
      if (desc != null)
         maxTextAreaSize--;
      
      // find the size of any text areas being added on the page
      for (int i = 0; i < fieldCount; i++)
      {
         // retrieve the current field
         UIComponent currfield = page.getPageField(i);
         
         // determine if it is a text area or not
         if (!(currfield instanceof TextBlock))
            maxTextAreaSize--;
         else if (((TextBlock)currfield).getLineCount() != -1)
            maxTextAreaSize -= ((TextBlock)currfield).getLineCount();
         else
            remainField++;
      }
      
      // determine the number of auto-size fields and allocate if all fields on the page could be put in use
      if (remainField > 0)
      {
         // Integer division shares the leftover lines evenly among auto-sized text blocks and
         // drops the remainder. Example: 17 lines, minus 1 for the description, minus 5 other
         // fields, minus a fixed 4-line block leaves 7; two auto blocks then get 3 lines each and
         // 1 line stays unused. Each auto block needs at least one line or the page is rejected,
         // while a page with no auto blocks may fill all lines exactly and fails only when the
         // remainder goes negative.
         maxTextAreaSize /= remainField;
         if (maxTextAreaSize < 1)
            throw new Exception(lstrPageTooLong);
      }
      else if (maxTextAreaSize < 0)
         throw new Exception(lstrPageTooLong);

      // build each of the fields on the page
      JComponent  returnedField = null;
      // Each field starts at column 0 and each add method leaves gridy at the next free row. Rows
      // are six columns wide: label 2 + input 3 + button 1 for text fields, label 2 + list 4 for
      // drop-downs, 4 for check boxes, 6 for text lines and blocks.
      for (int i = 0; i < fieldCount; i++)
      {
         // retrieve the component
         constraints.gridx = 0;
         // Any component not matched as one of the four named types is cast to Field, so a page
         // may hold only these five kinds. addTextBlock returns null, so a leading text block
         // leaves componentField null and the next control built takes the focus slot.
         UIComponent currfield = page.getPageField(i);
            
         // check to see if the field was successfully retrieved
         if (currfield != null)
         {
            // check the class type of field to determine how it should be dealt with
            if (currfield instanceof CheckBox)
               returnedField = addCheckBox(constraints, (CheckBox)currfield);
            else if (currfield instanceof DropDownList)
               returnedField = addDropDownList(constraints, (DropDownList)currfield);
            else if (currfield instanceof TextBlock)
               returnedField = addTextBlock(constraints, (TextBlock)currfield, maxTextAreaSize);
            else if (currfield instanceof TextLine)
               returnedField = addTextLine(constraints, (TextLine)currfield);
            else
               returnedField = addTextField(constraints, (Field)currfield);
            
            // save a pointer to the first field control for autofocus
            if ((i == 0 || componentField == null) && !(returnedField instanceof JLabel))
               componentField = returnedField;
         }
      }
      
      // force the form to be refreshed
      setVisible(true);
      repaint();
   }
   
   /**
    * sets the cursor to the first control field on the current body page                                  
    * 
    * @param none
    * @return none
    * @exception none
    */
   @Override
   public void setCursorPlacement()
   {
      // set the focus to the first text field and make it "catch" user input
      if (componentField != null)
         componentField.grabFocus();
   }
   
   /**
    * Validates and stores form data on the current body page                                  
    * 
    * @param none
    * @return none
    * @exception FormValidateException throws exception if there is a problem validating the data
    */
   @Override
   public void validateFormData() throws FormValidateException
   {
      boolean  bgotAllReq = false;
      
      // create a place to store the data
      String  value = null;
      
      // get the number of controls on the panel
      int  pageCompCount = getComponentCount();
      
      // loop through each of the components
      for (int index = 0; index < pageCompCount; index++)
      {
         // get the control
         JComponent  component = (JComponent)getComponent(index);
         
         // skip blanks
         if (component == null)
            continue;
               
         // retrieve the form field information
         if (component.getClass() == JTextField.class || component.getClass() == JPasswordField.class)
         {
            // Only controls whose class is exactly JTextField or JPasswordField reach here;
            // labels, buttons, scroll panes and subclasses fall through every branch. Controls are
            // visited in the order they were added, so the first failing field in page order gets
            // the focus.
            Field formField = (Field)component.getClientProperty("FieldDef");
            JTextField textField = (JTextField)component;
            value = textField.getText();
            // The trimmed text is what gets validated and stored, so whitespace-only input counts
            // as empty.
            value = value.trim();
            if (value == null || value.length() == 0)
            {
               // An empty optional field is not rejected and is still stored below as an empty
               // string.
               if (formField.isRequired())
               {
                  component.grabFocus();
                  // When this throws, fields earlier in the component order have already had
                  // setValue applied.
                  throw new FormValidateException(formField, "The \"" + formField.getLabel() + "\" field is required.");
               }
            }
            else  // validate the data
            {
               // Only the types integer, decimal, email, directory and string get a content check;
               // "string" is matched against the field's regex, and any other type is stored
               // unchecked.
               if (formField.getType().compareToIgnoreCase("integer") == 0 &&
                  !AMTypeValidator.isInteger(value))
               {
                  component.grabFocus();
                  throw new FormValidateException(formField, "The \"" + formField.getLabel() +
                     "\" field requires an integer value.");
               }
               else if (formField.getType().compareToIgnoreCase("decimal") == 0)
               {
                  if (!AMTypeValidator.isFloat(value))
                  {
                     component.grabFocus();
                     throw new FormValidateException(formField, "The \"" + formField.getLabel() +
                        "\" field requires an integer or decimal value.");
                  }
               }
               else if (formField.getType().compareToIgnoreCase("email") == 0)
               {
                  if (!AMTypeValidator.isEmailAddress(value))
                  {
                     component.grabFocus();
                     throw new FormValidateException(formField, "The \"" + formField.getLabel() +
                        "\" field does not contain a valid email address.");
                  }
               }
               else if (formField.getType().compareToIgnoreCase("directory") == 0)
               {
                  String osType = formField.getRemoteOs();
                  boolean result;
                  
                  // Local directories use isDirectory. Remote ones are checked only by name form:
                  // no remote OS accepts either form, "windows" selects the Windows check, and any
                  // other name selects the Unix check.
                  if (!formField.isRemote())
                     result = AMTypeValidator.isDirectory(value);
                  else if (osType == null)
                     result = AMTypeValidator.isAnyDirectory(value);
                  else if (osType.compareToIgnoreCase("windows") == 0)
                     result = AMTypeValidator.isWindowsDirectory(value);
                  else
                     result = AMTypeValidator.isUnixDirectory(value);
                  
                  if (!result)
                  {
                     component.grabFocus();
                     throw new FormValidateException(formField, "The \"" + formField.getLabel() +
                        "\" field does not contain a directory name.");
                  }
               }
               else if (formField.getType().compareToIgnoreCase("string") == 0 &&
                  !formField.regexMatch(value))
               {
                  component.grabFocus();
                  throw new FormValidateException(formField, "The \"" + formField.getLabel() +
                     "\" field contains invalid data. The field content does not match the \"" +
                     formField.getRegEx() + "\" pattern.");
               }
            }
            
            // store the value in the field definition
            formField.setValue(value);
         }
         else if (component.getClass() == JCheckBox.class)
         {
            CheckBox formField = (CheckBox)component.getClientProperty("FieldDef");
            JCheckBox checkBox = (JCheckBox)component;
            formField.setSelected(checkBox.isSelected());
         }
         else if (component.getClass() == JComboBox.class)
         {
            JComboBox comboBox = (JComboBox)component;
            DropDownList formField = (DropDownList)component.getClientProperty("FieldDef");
            
            int itemIndex = comboBox.getSelectedIndex();
            // -1 means nothing is selected. A list that is not required then keeps its previous
            // selected item in the definition.
            if (itemIndex == -1)
            {
               if (formField.isRequired())
               {
                  component.grabFocus();
                  throw new FormValidateException(formField, "You must make a selection in the \"" + 
                     formField.getLabel() + "\" field.");
               }
            }
            else
               formField.setSelectedItem(itemIndex);
         }
      }
      // gather log instance
      AMLogging log = AMLogManager.createLogger("Installer");
      
      // see if there's a final validation processing that is needed.
      if (pageRef.getValidationFunction() != null)
      {
         log.info("Evaluating the valfunc for the page");
         
         // gather condition from manifest and parse it
         Manifest pkgManifest = pageRef.getManifest();
         // The page condition runs only after every control has passed and been written back. A
         // parse failure and a false result both throw with a null field, so no control gets the
         // focus.
         ConditionEval condProcessor = new ConditionEval(pkgManifest);
         if (!condProcessor.parseCondition(pageRef.getValidationFunction()))
         {
            String errText = "Invalid form evaluation function specified in manifest.  Unable to process.";
            log.error(errText);
            throw new FormValidateException(null, errText);
         }
         
         // evaluate the condition
         else if (!condProcessor.evaluateCondition())
         {
            // make sure there is an appropriate error message
            String errText = pageRef.getValFuncErrorText();
            if (errText == null)
               errText = "Form Validation expression returned an error.  Please check the " +
                  "values supplied on the form for accuracy.";
            log.info( "Form validation failed. Valfunc returned false." );
            log.info(errText);
            throw new FormValidateException(null, errText);
         }
      }
      
      if (pageRef.getPostProc() != null)
      {
         log.info("Running postproc on page");
         
         // retrieve the data
         Manifest pkgManifest = pageRef.getManifest();
         String    fncName = pageRef.getPostProc();
         
         // Finally, interpret the constant
         NameResolver nr = pkgManifest.getNameResolver();
         // An unresolvable postproc constant is logged and swallowed, so validation still succeeds
         // and the completion message is logged anyway.
         try
         {
           value = nr.Resolve(fncName);
         }
         catch (UnknownConstantException uce)
         {
           log.error("Postproc on page failed");
         }
         log.info("Postproc complete on page");
      }
   }
   
   /**
    * Internal method: sets the focus to the first control on the page that is not a label.
    */
   private void setControlFocus()
   {
      int pageCompCount = getComponentCount();
      for (int index = 0; index < pageCompCount; index++)
      {
         JComponent  component = (JComponent)getComponent(index);
         if (component == null || component.getClass() == JLabel.class)
            continue;
         component.grabFocus();
         break;
      }
   }
}
