package com.vallaza.metastudio.gui.wizard.panel.xml;

import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.detail.components.util.ComponentsUtils;
import com.vallaza.metastudio.gui.detail.components.util.DocumentValidationFilter;
import com.vallaza.metastudio.gui.util.GridBagFactory;
import com.vallaza.metastudio.gui.wizard.IWizardMgr;
import com.vallaza.metastudio.gui.wizard.panel.ObjectPanel;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.xml.XmlEntity;
import com.vallaza.metastudio.util.MetaException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard panel that creates an XmlEntity. It listens to its own archive entity list so the chosen
 * entity becomes the new object's parent.
 */
public class XmlEntityPanel 
extends ObjectPanel implements ListSelectionListener {

    // id to handle serialization
	 private static final long serialVersionUID = 1L;
	
    private static String OBJECT_TYPE_NAME = "XmlEntity";
    
    /**
     * Null means no archive entity has been chosen, and createObject then uses the typed name and
     * description.
     */
    private ArcEntity parentArcEntity;

    // gridBagConstraints
    private static GridBagConstraints cFull = GridBagFactory.getFullConstraints();
    private JList lstArchiveEntities;
    /**
     * If this is constructed without a parent obj then it allows you to enter name, description, etc
     */
    public XmlEntityPanel(IWizardMgr wizardMgr) {
        this(wizardMgr, null);
    }

    /**
     * If this is constructed with a parent obj then the details panel allows you to select the archive entity which
     * is parent of the new xml entity you are creating
     */
    public XmlEntityPanel(IWizardMgr wizardMgr, Application parentObj) {
        super(wizardMgr, parentObj);      
    }
    
    /**
     * Create an XmlEntity object from the GUI, based on the selected archive entity if there is one
     */
    public ChangeableObject createObject(ModelObject parentObj) throws MetaException {
    	
        // With no archive entity chosen, the object is built from the typed name and description.
        // Once one is chosen, those fields are not passed and the entity is used instead.
        // parentObj must be an Application or the cast fails.
        if (this.getParentArcEntity() == null) {
            return new XmlEntity((Application) parentObj, getNameText(),getDescriptionText());
        } else {
            return new XmlEntity((Application) parentObj, getParentArcEntity());
        }
    }
            
	/** 
	 * Get the object type name 
	 */
    protected String getObjectTypeName() { 
        return OBJECT_TYPE_NAME; 
    }

    /**
     * Archive entity which will be the parent of the new xml entity being built.
     */    
    public ArcEntity getParentArcEntity() {
        return parentArcEntity;
    }

    public void setParentArcEntity(ArcEntity parentArcEntity) {
        this.parentArcEntity = parentArcEntity;
    }
            
	/**
	 * Initialize the dialog panel
	 */
	public void initialize() {    	

	   	// Components are built only while bInitialized is false.
	   	if (!bInitialized) {
    		JPanel controlPanel = new JPanel();
    		controlPanel.setLayout(new GridBagLayout());
            controlPanel.setBorder( new CompoundBorder( new EmptyBorder( 2, 2, 2, 2 ) , 
            		new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED ), "New " + getObjectTypeName() ) ) );    

			// name
			JLabel lName = new JLabel("Name");
			controlPanel.add(lName, cLabel);
			tName = new JTextField();
			controlPanel.add(tName, cText);
			
			// description
			JLabel lDescription = new JLabel("Description");
			controlPanel.add(lDescription, cLabel);
			tDescription = new JTextField();
			controlPanel.add(tDescription, cText);		
	        
			// if we have a parent application then show its archive entities in a list
			if (parentObj !=null) {
				JPanel entitiesPanel = new JPanel(new BorderLayout());
				
		        Application app = (Application) parentObj;
		        try {
					// Dependents are loaded first so that getEntities returns the application's
					// archive entities.
					app.loadDependents();
					// create a list of the application's archive entities
					List<ArcEntity> arcEntities = app.getEntities();                                     
					// The list holds a copy of the entities as they are now, so later changes to
					// the application's entities are not shown.
					lstArchiveEntities = new JList(arcEntities.toArray());
					lstArchiveEntities.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		            lstArchiveEntities.setVisibleRowCount(5);	
		            
		            // panel for label and list
		            entitiesPanel.add(new JLabel("Parent Archive Entity: "), BorderLayout.NORTH);
		            entitiesPanel.add(new JScrollPane(lstArchiveEntities),BorderLayout.CENTER);
		            
		            lstArchiveEntities.addListSelectionListener(this);
		            
				} catch (MetaException e) {
                    // A load failure is shown and logged, and the rest of the form is still built.
                    MetaMainFrame mainFrame = MetaMainFrame.getRootFrame();
                    mainFrame.showExceptionMessage("" + e.getMessage());
                    MetaLogging.error(this.getClass(), "initialize()", e);                    
				}
		        // Added even when loading failed, in which case the panel holds no list.
		        controlPanel.add(entitiesPanel,cFull);			
			}
				        
			setLayout(new BorderLayout());
			add(controlPanel, BorderLayout.NORTH);
		
			// create name listener so we can follow name changes
			nameListener = new MandatoryField(tName);
			tName.getDocument().addDocumentListener(nameListener);
	        
	        // Apply validation filters to text components
	        ComponentsUtils.createAbstractDocument(tName).setDocumentFilter(new DocumentValidationFilter(maxNameLength+10));
	        // Description is limited to maxDescriptionLength, while tName was given
	        // maxNameLength+10, e.g. 40 characters for a limit of 30.
	        ComponentsUtils.createAbstractDocument(tDescription).setDocumentFilter(new DocumentValidationFilter(maxDescriptionLength));
		}
    }

    /**
     * Whenever the list selection changes update the parent archive entity and set the name and description of the new object
     */
	public void valueChanged(ListSelectionEvent e) {		
		// A cleared selection gives null and is ignored, so the last chosen entity stays as the
		// parent.
		if (lstArchiveEntities.getSelectedValue() !=null) {
			ArcEntity entity = (ArcEntity) lstArchiveEntities.getSelectedValue();        	
        	this.setParentArcEntity(entity);
	        // Overwrites whatever the user typed with the entity's own name and description.
	        tName.setText( entity.getName() );
	        tDescription.setText( entity.getDescription() );	        	        
		}	
	}
    
}
