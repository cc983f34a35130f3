/*
 * Exports one metadata component (an archive entity, partition entity, secure entity or an
 * application's set of these) by picking a MetaDataMover call from the model object's type and,
 * for an Application, the kind of tree shown in the main frame. getFileName builds the output name
 * from the parent family, version and owner names and also stores the side file name in
 * xmlFileName, which callExport later reads. getFileName therefore has to run before callExport
 * when the side file path is used. The boolean result of the chosen MetaDataMover call is handed
 * back as the export outcome.
 */
package com.vallaza.metastudio.gui.actions;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.MetaDataMover;
import com.vallaza.metastudio.gui.MetaMainFrame;
import com.vallaza.metastudio.gui.dialog.ExportComponentOptionDlg;
import com.vallaza.metastudio.gui.dialog.ExportSharedOptionDlg;
import com.vallaza.metastudio.gui.dialog.ExportSharedSubmitOptionDlg;
import com.vallaza.metastudio.gui.tree.ModelTree;
import com.vallaza.metastudio.gui.tree.PartitionTree;
import com.vallaza.metastudio.gui.tree.secure.SecureTree;
import com.vallaza.metastudio.gui.tree.subset.SubsetTree;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcModule;
import com.vallaza.metastudio.model.partition.PartitionEntity;
import com.vallaza.metastudio.model.secure.SecureEntity;

import java.util.ArrayList;
import java.util.List;

public class ExportComponent extends Export 
{
	
	/**
	 * Only the ArcEntity constructor sets this; every other constructor leaves it false. It is
	 * passed to the single-entity ArcEntity and PartitionEntity exports.
	 */
	private boolean xmlArchiveEntity = false;
	/**
	 * Written only in the ArcEntity branch of getFileName, so it keeps its earlier value for any
	 * other model type.
	 */
	private String xmlFileName; 
	
	public ExportComponent(ArcEntity entity, MetaMainFrame mainFrame, boolean xmlArchiveEntity)
	{ 
	  super(entity, mainFrame,false);
	  this.xmlArchiveEntity = xmlArchiveEntity;
	}
	
	public ExportComponent(ArcModule module, MetaMainFrame mainFrame)
	{
	  super(module, mainFrame, false);
	}
	
	public ExportComponent(Application application, MetaMainFrame mainFrame)
	{
	  super(application, mainFrame, false);
	}
	
	public ExportComponent(SecureEntity sentity, MetaMainFrame mainFrame)
	{
	  super(sentity, mainFrame, false);
	}

	public ExportComponent(PartitionEntity parcEntity, MetaMainFrame mainFrame)
	{
	  super(parcEntity, mainFrame, false);
	}
	
	@Override
	protected ExportSharedOptionDlg callOptionDlg(MetaMainFrame mainFrame) 
	{
		// callExport casts optDlg to ExportComponentOptionDlg to read the component option, which
		// needs the option dialog to be of this type.
		return new ExportComponentOptionDlg(mainFrame);	
	}
	
	@Override
	protected ExportSharedSubmitOptionDlg callSubmitOptionDlg(MetaMainFrame mainFrame)
	{
		return new ExportSharedSubmitOptionDlg(mainFrame);
	}

	@Override
	protected String getFileName() 
	{
		String fileName = null;	
		if (modelObject instanceof Application)	{
			 Application app = (Application)modelObject;
			 ProductFamilyVersion pfv = app.getParentProductFamilyVersion();
			 // For family "F", version "V1" and application "A", this yields "F_V1_A.xml".
			 fileName = pfv.getParentProductFamily().getName() + "_" + pfv.getName() + "_" + app.getName() + ".xml";
		}
		else if (modelObject instanceof ArcEntity) {
			//The FileArchive object is written to a separate file
			ArcEntity entity = (ArcEntity)modelObject;
			ProductFamilyVersion pfv = entity.getParentModule().getParentProductFamilyVersion();
			// For family "F", version "V1", module "M" and entity "E", the side file is
			// "F_V1_M_E_FileArchive.xml" and the main file is "F_V1_M_E.xml".
			xmlFileName = pfv.getParentProductFamily().getName() + "_" + pfv.getName() + "_" + entity.getParentModule().getName() + "_" + entity.getName() + "_FileArchive.xml";              
			fileName = pfv.getParentProductFamily().getName() + "_" + pfv.getName() + "_" + entity.getParentModule().getName() + "_" + entity.getName() + ".xml"; 			
		}
		else if (modelObject instanceof PartitionEntity) {
			PartitionEntity entity = (PartitionEntity)modelObject;
			// The version comes from getSuperParentProductFamilyVersion here, and the name segment
			// comes from the parent application rather than a module.
			ProductFamilyVersion pfv = entity.getSuperParentProductFamilyVersion();
			fileName = pfv.getParentProductFamily().getName() + "_" + pfv.getName() + "_" + entity.getParentApplication().getName() + "_" + entity.getName() + ".xml"; 
		}
		else if (modelObject instanceof ArcModule) {
			// For family "F", version "V1", application "A" and module "M", this yields "F_V1_A_M.xml".
			ArcModule module = (ArcModule)modelObject;
			Application app = module.getParentArchiveProduct().getParentApplication();
			ProductFamilyVersion pfv = app.getParentProductFamilyVersion();
			fileName = pfv.getParentProductFamily().getName() + "_" + pfv.getName() + "_" + app.getName() + "_" + module.getName() + ".xml";
		}
		else {
			// Every type not matched above is taken for a SecureEntity.
			SecureEntity sentity = (SecureEntity)modelObject;
			// Any other type fails this cast with a ClassCastException.
			ProductFamilyVersion pfv = sentity.getSuperParentProductFamilyVersion();
			fileName = pfv.getParentProductFamily().getName() + "_" + pfv.getName() + "_" + sentity.getApplication().getName() + "_" + sentity.getName() + ".xml"; 	
		}
						
		return fileName;
	}

	@Override
	protected boolean callExport(String filePath, AMLogging logger, AMConnection dbConnection)
	{
		boolean ret = false;
		// Branches are tried in order. A single entity is matched by its type alone, but an
		// Application is matched by type plus the current tree, so the same Application exports
		// differently under each tree.
		if (modelObject instanceof ArcEntity)	
		{	
			// The id passed first is the parent module's id, widened from getIdAsInt to long.
			long appId = ((ArcEntity)modelObject).getParentModule().getIdAsInt(); 			
			List<Long> arcEntities = new ArrayList<Long>();
			arcEntities.add(((ArcEntity)modelObject).getId()); 
			// The side file path is the file dialog's directory joined directly to xmlFileName, so
			// it relies on getFileName having set xmlFileName for this entity.
			ret = MetaDataMover.exportEntities(appId, arcEntities, filePath, optDlg.getSharedOption(), ((ExportComponentOptionDlg)optDlg).getComponentOption(), logger, dbConnection,xmlArchiveEntity,getFileDlg().getDirectory()+xmlFileName);
		}	
		else if (modelObject instanceof Application && mainFrame.getCurrentTree() instanceof ModelTree)
		{
			long appId = ((Application)modelObject).getIdAsInt(); 			
			List<Long> arcEntities = new ArrayList<Long>();
			// Collects the ids of every ArcEntity of the application. An application with no
			// entities yields an empty list that is still passed on.
			for (ArcEntity entity : ((Application)modelObject).getEntities())
				arcEntities.add(entity.getId()); 
			// The flag is fixed to false here, so no separate side file is requested for a
			// whole-application export.
			ret = MetaDataMover.exportEntities(appId, arcEntities, filePath, optDlg.getSharedOption(), ((ExportComponentOptionDlg)optDlg).getComponentOption(), logger, dbConnection,false,xmlFileName);
		}
		else if (modelObject instanceof Application && mainFrame.getCurrentTree() instanceof SubsetTree)
		{
			// The subset export takes the application and version ids as decimal strings instead
			// of a list of entity ids.
			String applicationId = String.valueOf(((Application)modelObject).getIdAsInt());
			String pfv = String.valueOf(((Application)modelObject).getParentProductFamilyVersion().getIdAsInt());
			ret = MetaDataMover.exportSubsetComponent(applicationId,pfv,filePath, optDlg.getSharedOption(), ((ExportComponentOptionDlg)optDlg).getComponentOption(), logger, dbConnection);
		}
		else if (modelObject instanceof Application && mainFrame.getCurrentTree() instanceof SecureTree)
		{
			String applicationId = String.valueOf(((Application)modelObject).getIdAsInt());			
			List<Long> secureEntities = new ArrayList<Long>();
			// Gathers the ids of all secure entities of the application so that they are exported
			// together.
			for (SecureEntity entity : ((Application)modelObject).getSecureEntities())
				secureEntities.add(entity.getId()); 
			ret = MetaDataMover.exportSecureComponent(applicationId, secureEntities, filePath, optDlg.getSharedOption(), ((ExportComponentOptionDlg)optDlg).getComponentOption(), logger, dbConnection);
		}
		else if (modelObject instanceof SecureEntity)
		{
			// The application id comes from the secure entity's own application, so a single
			// entity is exported within its owning application.
			String applicationId = String.valueOf(((SecureEntity)modelObject).getApplication().getIdAsInt());			
			List<Long> secureEntities = new ArrayList<Long>();
			secureEntities.add(((SecureEntity)modelObject).getId()); 
			ret = MetaDataMover.exportSecureComponent(applicationId, secureEntities, filePath, optDlg.getSharedOption(), ((ExportComponentOptionDlg)optDlg).getComponentOption(),logger, dbConnection);
		}
		else if (modelObject instanceof PartitionEntity) 
		{	
			long appId = ((PartitionEntity)modelObject).getParentModule().getIdAsInt(); 			
			List<Long> arcEntities = new ArrayList<Long>();
			arcEntities.add(((PartitionEntity)modelObject).getId()); 
			ret = MetaDataMover.exportPartitionEntities(appId, arcEntities, filePath, optDlg.getSharedOption(), ((ExportComponentOptionDlg)optDlg).getComponentOption(), logger, dbConnection, xmlArchiveEntity, getFileDlg().getDirectory()+xmlFileName);
		}
		else if (modelObject instanceof Application && mainFrame.getCurrentTree() instanceof PartitionTree)
		{
			long appId = ((Application)modelObject).getIdAsInt(); 			
			List<Long> arcEntities = new ArrayList<Long>();
			// Same pattern as the ModelTree branch, but over the application's partition entities
			// and using the partition export call.
			for (PartitionEntity entity : ((Application)modelObject).getPartitionEntities())
				arcEntities.add(entity.getId()); 
			ret = MetaDataMover.exportPartitionEntities(appId, arcEntities, filePath, optDlg.getSharedOption(), ((ExportComponentOptionDlg)optDlg).getComponentOption(), logger, dbConnection,false,xmlFileName);
		}
		// An ArcModule, or an Application shown under any tree other than the four checked,
		// matches no branch, so false is returned.
		return ret;
	}
	
	public static String getVersion() throws Exception
	{
		// Always the constant "2". Nothing in the body throws, despite the declared exception.
		return "2";
	}

	@Override
	protected void callExportStandAlone(String filePath, AMLogging logger,
			AMConnection dbConnection) 
	{
		// Nothing to be done here in this case
	}
}
