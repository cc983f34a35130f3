/*
 * Holds one profiling run under a product family version, with its type, status, and start and end
 * dates. It also owns two child collections: relationship results and uniqueness results. Children
 * join through the add methods or their own constructors, and the remove methods move them into
 * pending-removal lists. save2Db writes removed children first, then current children, and the
 * profile itself last.
 */
package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.am.DbProfile;
import com.vallaza.metastudio.model.ChangeableObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Profile extends ChangeableObject {
	private static DbProfile gobjDb = null;

	private String profileType;
	private String status;
	private Date startDate;
	private Date endDate;
	/**
	 * Created on first access by the getters; setDeleted and save2Db read the fields directly, so
	 * a list never read stays null and is skipped.
	 */
	private List<ProfiledRelationship> relationships;
	private List<ProfiledUniqueness> uniquenessResults;
	/**
	 * Children taken out by the remove methods wait here until save2Db writes their deletion and
	 * empties the list.
	 */
	private List<ProfiledRelationship> removedRelationships = new ArrayList<ProfiledRelationship>();
	private List<ProfiledUniqueness> removedUniquenessResults = new ArrayList<ProfiledUniqueness>();
	
	/**
	 * The profile id becomes the object's name and the profile name goes in the description
	 * position; the new profile then adds itself to the parent version.
	 */
	public Profile(ProductFamilyVersion parent, String profileId, String profileName) {
		super(parent, 1L, profileId, profileName);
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

	public List<ProfiledRelationship> getRelationships() {
		if (relationships == null)
			relationships = new ArrayList<ProfiledRelationship>();
		return relationships;
	}
	
	public void addRelationship(ProfiledRelationship relationship) {
		getRelationships().add(relationship);
	}

	/**
	 * The relationship is queued for deletion only if it was in the list, so removing it twice
	 * queues it once; it is marked deleted either way.
	 */
	public void removeRelationship(ProfiledRelationship relationship) {
		if (getRelationships().remove(relationship))
			removedRelationships.add(relationship);
		relationship.setDeleted();
	}

	/**
	 * Empties both the current and the removed lists before loading, so unsaved additions and
	 * pending removals are dropped.
	 */
	public void loadRelationships() throws MetaException {
		getRelationships().clear();
		removedRelationships.clear();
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
		if (getUniquenessResults().remove(uniqueness))
			removedUniquenessResults.add(uniqueness);
		uniqueness.setDeleted();
	}

	public void loadUniquenessResults() throws MetaException {
		getUniquenessResults().clear();
		removedUniquenessResults.clear();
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

	/**
	 * Each removal list is cleared only after all its children have saved, so if one save throws,
	 * a later call saves them all again.
	 */
	@Override
	public void save2Db() throws MetaException {
		for (ProfiledRelationship relationship : removedRelationships) {
			relationship.save2Db();
		}
		removedRelationships.clear();
		for (ProfiledUniqueness uniqueness : removedUniquenessResults) {
			uniqueness.save2Db();
		}
		removedUniquenessResults.clear();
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
