package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbProfile;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A profile under a product family version, holding profiled relationships and uniqueness results.
 */
public class Profile extends ChangeableObject {
	private static DbProfile gobjDb = null;

	private String profileType;
	private String status;
	private Date startDate;
	private Date endDate;
	private List<ProfiledRelationship> relationships;
	private List<ProfiledUniqueness> uniquenessResults;
	
	public Profile(ProductFamilyVersion parent, String profileId, String profileName) {
		// Every profile gets id 1. The profile id is stored as the name and the profile name as
		// the description.
		super(parent, 1L, profileId, profileName);
		// Registers itself with the parent version on construction.
		parent.addProfile(this);
	}
	
	public static DbProfile getDbProfile() {
		if (gobjDb == null) {
			gobjDb = new DbProfile();
		}
		return gobjDb;
	}
	
	@Override
	public DbObject getDbObject() {
		return getDbProfile();
	}

	@Override
	public void loadDependents() throws MetaException {
	}
	
	public void setProfileId(String profileId) {
		setName(profileId);
	}
	public String getProfileId() {
		return getName();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * Created empty on first access, so callers never get null.
	 */
	public List<ProfiledRelationship> getRelationships() {
		if (relationships == null)
			relationships = new ArrayList<ProfiledRelationship>();
		return relationships;
	}
	
	public void addRelationship(ProfiledRelationship relationship) {
		getRelationships().add(relationship);
	}

	public void removeRelationship(ProfiledRelationship relationship) {
		getRelationships().remove(relationship);
		relationship.setDeleted();
	}

	public void loadRelationships() throws MetaException {
		// Cleared first so a reload does not keep earlier entries next to the loaded ones; unsaved
		// changes are dropped.
		getRelationships().clear();
		ProfiledRelationship.getDbProfilingRelationships().load(this);
	}

	public List<ProfiledUniqueness> getUniquenessResults() {
		if (uniquenessResults == null)
			uniquenessResults = new ArrayList<ProfiledUniqueness>();
		return uniquenessResults;
	}
	
	public void addUniqueness(ProfiledUniqueness uniqueness) {
		getUniquenessResults().add(uniqueness);
	}

	public void removeUniqueness(ProfiledUniqueness uniqueness) {
		getUniquenessResults().remove(uniqueness);
		uniqueness.setDeleted();
	}

	public void loadUniquenessResults() throws MetaException {
		getUniquenessResults().clear();
		ProfiledUniqueness.getDbProfiledUniqueness().load(this);
	}

	public String getProfileType() {
		return profileType;
	}

	public void setProfileType(String profileType) {
		this.profileType = profileType;
	}

	@Override
	public void setDeleted() {
		super.setDeleted();
		// The cascade reaches only lists already created; children never loaded are not marked
		// deleted.
		if (relationships != null) {
			for (ProfiledRelationship relationship : relationships) {
				relationship.setDeleted();
			}
		}
		if (uniquenessResults != null) {
			for (ProfiledUniqueness uniqueness : uniquenessResults) {
				uniqueness.setDeleted();
			}
		}
	}

	@Override
	public void save2Db() throws MetaException {
		// Children are saved before the profile itself; lists never created are skipped.
		if (relationships != null) {
			for (ProfiledRelationship relationship : relationships) {
				relationship.save2Db();
			}
		}
		if (uniquenessResults != null) {
			for (ProfiledUniqueness uniqueness : uniquenessResults) {
				uniqueness.save2Db();
			}
		}
		super.save2Db();
	}
	
}
