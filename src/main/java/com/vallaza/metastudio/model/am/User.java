/*
 * Represents a login user and keeps process-wide login state in static fields. validateLogin loads
 * the user by name, stores it in a static field for getInstance, and returns it only if the
 * encrypted password matches; the field is set as soon as the load succeeds, before the
 * comparison. The static helpers for applications, entities and security groups all read that
 * stored user, so they need a prior successful load. Assignment checks taking a ModelObject use a
 * shared AccessibleSecGrpObject that getAccessibleObject rebuilds.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.amplatform.encrypt.Encryptor;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbUsers;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class User extends ModelObject {

	/**
	 * Shared by all User instances and created on first call to getDbUser.
	 */
	private static DbUsers gobjDb = null;

	private String password;
	private String role;
	
	/**
	 * Role names are compared ignoring case in isAdmin and isApplicationAssignedToUser.
	 */
	public static final String DEVELOPER_ROLE = "DEVELOPER";
	public static final String ADMINISTRATOR_ROLE = "SYSADMIN";
	public static final String VIEWER_ROLE = "OPERATOR";
	/**
	 * Current user, set by validateLogin and read by every static helper.
	 */
	private static User user = null;
	/**
	 * Shared by all instances; null until getAccessibleObject or setAccessibleObject runs.
	 */
	private static AccessibleSecGrpObject accessibleObject;
	
	private  ArrayList<Long> assignedAppsList = new ArrayList<Long>();
	private  ArrayList<Long> assignedEntitiesList = new ArrayList<Long>();

	/**
	 * No parent; the username is the model name and fullName goes to the description slot. The
	 * role is left null until setRole.
	 */
	public User(long id, String username, String fullName, String password) {
		super(null, id, username, fullName);
		this.password = password;
	}
	
	
	public static DbUsers getDbUser(){
		if (gobjDb == null){
			gobjDb = new DbUsers();
		}
		System.out.println("gobjDb is "+ gobjDb.toString());
		return gobjDb;
	}

	
	
	
	@Override
	public DbObject getDbObject() {
		return getDbUser();
	}

	@Override
	public void loadDependents() throws MetaException {
		
	}

	/**
	 * Returns the password.
	 * @return String
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the password.
	 * @param password The password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * Method validateLogin.
	 * @param connection
	 * @param userName
	 * @param password
	 * @return User
	 */
	public static User validateLogin(Connection connection, String userName, String password) {
		// A null name or password returns null without touching the database.
		if(userName != null && password != null){

			
			try {
				user = getDbUser().load(userName,connection);

				// The input is encrypted with the connection and file encoding, then compared with
				// the stored value ignoring case.
				Encryptor encryptor = 
					new Encryptor(connection, MetaStudio.FILE_ENCODING);
				String encPasswd = encryptor.encrypt(password);
				MetaLogging.info("In validateLogin---user role"+user.getRole());
				
				if (!encPasswd.equalsIgnoreCase(user.getPassword())){
					return null;
				}else{
					System.out.println("validateLogin---matched passwords");
					return user;
					
				}
				
			}
			
			catch(MetaException e) {
				// Get an error dialog, and let the user see why it failed.
				e.printStackTrace();
				// If the database given does not have valid Application Home tables, then
				// give a more descriptive error message.
				JOptionPane.showMessageDialog(null, "The database must contain an Vallaza Home schema; this database does not.", "Informatica Enterprise Data Manager", JOptionPane.WARNING_MESSAGE);
				// A MetaException from the load shows a warning dialog and returns null; other
				// exceptions are only logged.
				return null;
			}
			catch(Exception e) {
				MetaLogging.error("User", "validateLogin", userName, e);
				return null;
			}
			
		}
		else {
			return null;
		}
		
	}
	/**
	 * @return the role
	 */
	public String getRole() {
		return role;
	}
	/**
	 * @param role the role to set
	 */
	public void setRole(String role) {
		this.role = role;
	}
	
	public static User getInstance(){
		
		return user;
	}
	
	public boolean isAdmin(){
		// The internal-version check grants admin outright. Otherwise a developer or sysadmin role
		// counts only when isAtleastOneObjectAssigned returns false, e.g. "sysadmin" qualifies in
		// that case and loses it once it returns true.
		if(MetaStudio.isInternalVersion()) {
			return true;
		}
		if(accessibleObject == null){
			return false;
		}
		return (DEVELOPER_ROLE.equalsIgnoreCase(getRole()) || ADMINISTRATOR_ROLE.equalsIgnoreCase(getRole())) 
				&& accessibleObject.isAtleastOneObjectAssigned() == false;
	}


	public static ArrayList<Long> getAccessibleApplicationsForUser(){
		ArrayList<Long> appIds = new ArrayList<Long>();
		try {

			// Also caches the ids on the stored user; the return in finally makes any failure
			// yield the empty list.
			appIds = getDbUser().getAppsForUser(user.getId().longValue());
			user.assignedAppsList = appIds;
		}catch(Exception ex) {
			MetaLogging.error("User","getAccessibleApplicationsForUser",getInstance().getName(), ex);
		}finally{
			return appIds;
		}
	}
	public static ArrayList<Long> getAccessibleEntitiesForUser(){
		ArrayList<Long> entityIds = new ArrayList<Long>(); 
		try {

			// Also caches the ids on the stored user; the return in finally makes any failure
			// yield the empty list.
			entityIds = getDbUser().getEntitiesForUser(user.getId().longValue());
			user.assignedEntitiesList = entityIds;	
			MetaLogging.info(user.assignedEntitiesList.size()+" entities are assigned to this user");
		}catch(Exception ex) {
			MetaLogging.error("User","getAccessibleEntitiesForUser",getInstance().getName(), ex);
		}finally{
			return entityIds;
		}
	}
	
	
	public static void loadAccessibleObjects(){
		
		getAccessibleObject();
	} 
	
	public ArrayList<Long> getAssignedEntitiesList() {
		return assignedEntitiesList;
	}
	
	public ArrayList<Long> getAssignedAppsList() {
		return assignedAppsList;
	}

	public void setAssignedEntitiesList(ArrayList<Long> assignedEntitiesList) {
		this.assignedEntitiesList = assignedEntitiesList;
	}	

	public boolean isEntityAssignedToUser(ModelObject entity){
		// Each ModelObject check uses a different count threshold: entity above 0, application at
		// least 2, PFV at least 4.
		return accessibleObject.getAssignmentCount(entity)>0;
	}

	public boolean isPFVAssignedToUser(ModelObject pfv){
		return accessibleObject.getAssignmentCount(pfv)>=4;
	}

	public boolean isApplicationAssignedToUser(ModelObject app){
		return accessibleObject.getAssignmentCount(app)>=2;
	}


	public boolean isEntityAssignedToUser(long entityId){

		// Uses the list cached by getAccessibleEntitiesForUser; the long is boxed to Long, so
		// contains compares by value.
		return assignedEntitiesList.contains(entityId);			


	}
	
	
	public void setAssignedAppsList(ArrayList<Long> assignedAppsList) {
		this.assignedAppsList = assignedAppsList;
	}
	

	public int getAssignmentCount(ModelObject object){
		return accessibleObject.getAssignmentCount(object);
	}
	
	public boolean isApplicationAssignedToUser(long appId){

		// Developer and sysadmin roles pass for any id, whatever the cached list holds.
		return assignedAppsList.contains(appId) ||
		role.equalsIgnoreCase("DEVELOPER") || role.equalsIgnoreCase("SYSADMIN");

	}
	
	
	public static AccessibleSecGrpObject getAccessibleObject(){
		
		// A new shared object replaces the old one on every call and is filled from three queries;
		// on failure it is logged and returned partly filled.
		accessibleObject = new AccessibleSecGrpObject();
		long userId = User.getInstance().getId();
		try {
			ArrayList<Long> entityIds = getDbUser().getEntitiesForUser(userId);
			ArrayList<Long> appsIds = getDbUser().getAppsForUser(userId);
			ArrayList<Long> pfvIds = getDbUser().getPFVsForUser(userId);
			accessibleObject.setAssignedEntityIdList(entityIds);
			accessibleObject.setAssignedAppIdList(appsIds);
			accessibleObject.setAssignedPfvIdList(pfvIds);
		}catch(Exception ex) {
			MetaLogging.error("Error while fetching security groups data assigned to user ");
		}
		return accessibleObject;
	}


	public static void setAccessibleObject(AccessibleSecGrpObject accessibleObject) {
		User.accessibleObject = accessibleObject;
	}
	
	
	
	
}
