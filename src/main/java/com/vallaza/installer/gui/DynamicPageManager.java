package com.vallaza.installer.gui;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XMLObjects.Page;
import com.vallaza.installer.exceptions.FormValidateException;

import javax.swing.JPanel;

/**
 * Manages the sequence of installer pages.  It supports the "Back" and "Forward"
 * operation by controlling which page is shown next in the sequence.
 */
public class DynamicPageManager
{	
	/**
	 * Only FORWARD is tested for; any value other than FORWARD or BACKWARD makes moveDirection
	 * return null immediately.
	 */
	public final static int BACKWARD = 1;
	public final static int FORWARD = 256;
	
	/**
	 * -1 means no page has been shown yet, so the first FORWARD move lands on page 0.
	 */
	private int currPage = -1;
	private Manifest pkgManifest;
	private PageInterface workpage;
	/**
	 * Construct the page manager for the pages of the given manifest
	 */

	public DynamicPageManager( Manifest lobjManifest ) 
	{
		pkgManifest = lobjManifest;
	}
	
	public int getCurrentPageNumber()
	{
		return currPage;
	}
	
	public String getCurrentPageHeading()
	{
		Page page = (Page) pkgManifest.getPages().get(currPage);
		//parse heading to see if product substitution is necessary
		if(page.getHeading()!=null){
			// The two-word phrase must be replaced before its parts, or it would come out as the
			// new name twice. The Page itself is rewritten, so later calls see the replaced text.
			page.setHeading(page.getHeading().replace("Vallaza Informia", "Informatica"));
			page.setHeading(page.getHeading().replace("Vallaza", "Informatica"));
			page.setHeading(page.getHeading().replace("Informia", "Informatica"));
		}
				
		return page.getHeading();
	}
	
	public String getCurrentPageBannerText()
	{
		Page page = (Page) pkgManifest.getPages().get(currPage);
		return page.getBannerText();
	}	
		
	/**
	 * Return a count of the number of pages in the manifest.
	 */
	public int getPageCount()
	{
		return pkgManifest.getPages().size(); 
	}
	
	/**
	 * Steps one page at a time, skipping pages whose condition is false, until one is built.
	 * Returns null when no page remains in that direction, with currPage left at the last page
	 * examined.
	 */
	public JPanel moveDirection( int direction ) throws Exception
	{								
		// Bounds check prevents moving beyond the first or "final" page
		AMLogging log = AMLogManager.createLogger("Installer");
		while ((direction == FORWARD && currPage + 1 < pkgManifest.getPages().size())
				|| (direction == BACKWARD && currPage > 0)) {

			try {
				//move to next page
				currPage += direction == FORWARD ? 1 : -1;
				log.info("");
				log.info("++++++++++++++++++++");
				log.info("Processing page:"+currPage);
				Page page = (Page) pkgManifest.getPages().get(currPage);
			
				//check for conditional exclusion
				if (page.evaluateCondition()) {
					// Check what type of page
					if(page.isSplashScreen()){
						workpage = new SplashPage();
					}else{
						workpage = new WorkPage();
					}
					workpage.BuildWorkPage(page);
					
					log.info("++ Page Displayed ++");
					
					return (JPanel) workpage;
				}
				// Otherwise continue loop looking for next page to display
			} catch (Exception ex) {
				// On failure the error is shown on the most recently created page object; if none
				// exists yet, null is returned while currPage stays advanced.
				log.error("Error in building page: " + ex.getMessage() );
				if(workpage!=null)
				workpage.buildProblemPage( ex.getMessage());
				return (JPanel)workpage;
			}

		}
		return null;
		
	}

	public void setCursorPlacement(JPanel  page) {
		((PageInterface)page).setCursorPlacement();
	}
	
	public void validateFormData(JPanel page) throws FormValidateException
	{
			((PageInterface)page).validateFormData();
	}
}
