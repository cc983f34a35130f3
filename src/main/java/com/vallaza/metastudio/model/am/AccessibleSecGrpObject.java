package com.vallaza.metastudio.model.am;

import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.arc.ArcEntity;

import java.util.ArrayList;

/**
 * This class contains all Ids of the accessible Entities/Applications/Pfvs.
 * 
 */
public class AccessibleSecGrpObject
{
    // List of Accessible Pfv object's Id
    private ArrayList<Long> assignedPfvIdList;

    // List of Accessible Applications object's Id
    private ArrayList<Long> assignedAppIdList;

    // List of Accessible Arc Entities object's Id
    private ArrayList<Long> assignedEntityIdList;

    /**
     * Constructor
     */
    public AccessibleSecGrpObject()
    {
        // All three lists start empty, so the checks below work before any setter runs.
        assignedPfvIdList = new ArrayList<Long>();
        assignedAppIdList = new ArrayList<Long>();
        assignedEntityIdList = new ArrayList<Long>();
    }

    /**
     * Sets List of Accessible Arc Entities object's Id.
     * 
     * @param assignedEntityIdList
     */
    void setAssignedEntityIdList(ArrayList<Long> assignedEntityIdList)
    {
        // The list passed in replaces the current one and must not be null, since the checks call
        // contains on it.
        this.assignedEntityIdList = assignedEntityIdList;
    }

    /**
     * Sets List of Accessible Applications object's Id.
     * 
     * @param assignedAppIdList
     */
    void setAssignedAppIdList(ArrayList<Long> assignedAppIdList)
    {
        this.assignedAppIdList = assignedAppIdList;
    }

    /**
     * Sets List of Accessible Pfv object's Id.
     * 
     * @param assignedPfvIdList
     */

    void setAssignedPfvIdList(ArrayList<Long> assignedPfvIdList)
    {
        this.assignedPfvIdList = assignedPfvIdList;
    }

    /**
     * Add the Arc Entity's id on list.
     */
    void addEntityId(long arcEntityId)
    {
        // Duplicates are not filtered. Lookups use Long.equals, so ids compare by value.
        assignedEntityIdList.add(arcEntityId);
    }

    /**
     * Add the Application's id on list.
     */
    void addAppId(long applicationId)
    {
        assignedAppIdList.add(applicationId);
    }

    /**
     * Add the Pfv's id on list.
     */
    void addPfvId(long pfvId)
    {
        assignedPfvIdList.add(pfvId);
    }

    /**
     * Checks if the Entity is already assigned to secGrp.
     */
    public boolean isEntityAssigned(Long arcEntityId)
    {
        if (assignedEntityIdList.contains(arcEntityId))
        {
            return true;
        }

        return false;
    }

    /**
     * Checks if the Entity's Application is already assigned to secGrp.
     */
    public boolean isEntityApplicationAssigned(Long arcEntityAppId)
    {
        if (assignedAppIdList.contains(arcEntityAppId))
        {
            return true;
        }

        return false;
    }

    /**
     * Checks if the Entity's Application's Pfv is already assigned to secGrp.
     */
    public boolean isEntityPfvAssigned(Long arcEntityAppPfvId)
    {
        if (assignedPfvIdList.contains(arcEntityAppPfvId))
        {
            return true;
        }

        return false;
    }

    /**
     * Checks if there is at least one object assigned to secGrp.
     */
    public boolean isAtleastOneObjectAssigned()
    {
        // True when any of the three lists is non-empty, whatever type of object each id belongs
        // to.
        if (assignedEntityIdList.size() > 0 || assignedAppIdList.size() > 0
                || assignedPfvIdList.size() > 0)
            return true;

        return false;
    }

    /**
     * Returns assign/not assigned state to secGrp.
     */
    int getAssignmentCount(ModelObject assignedObject)
    {
        // Each kind of assignment adds its own bit: 1 for the entity, 2 for the application, 4 for
        // the pfv. For example, an entity assigned together with its pfv gives 1 + 4 = 5, and an
        // application with its pfv gives 2 + 4 = 6.
        int groupState = 0;

        /*
         * evaluate assignment status for arcml entity. Logic is: it is checked,
         * if secgrp is assigned to entity or to its parent application or to
         * its parent pfv.
         * 
         * @assignmentcount values 1 if secgrp assigned to entity 2* if secgrp
         * assigned to entity's application 4* if secgrp is assigned to
         * entities's pfv
         * 
         * groupstate= 1,2,3,4,5,6 or 7 if secgrp assigned to entity and/or to
         * his affliated pfv's
         * 
         * groupstate=-1 if secgrp is assigned only to other objects
         * 
         * groupstate=0 if secgrp has no assignment at all
         */
        if (!isAtleastOneObjectAssigned())
            return 0;

        // For an entity the parent must be an Application, and that parent's parent a
        // ProductFamilyVersion, or the casts below throw.
        if (assignedObject instanceof ArcEntity)
        {
            ArcEntity arcEntity = (ArcEntity) assignedObject;

            if (arcEntity != null && arcEntity.getId() != null
                    && isEntityAssigned(arcEntity.getId()))
            {

                groupState += 1;
            }

            Application app = (Application) arcEntity.getParent();

            if (isEntityApplicationAssigned(app.getId()))

            {
                groupState += 2;
            }

            ProductFamilyVersion pfv = (ProductFamilyVersion) app.getParent();

            if (isEntityPfvAssigned(pfv.getId()))
            {
                groupState += 4;
            }
        }

        /*
         * evaluate assignment status for arcml application. similar logic to
         * above
         * 
         * @assignmentcount values 2* if secgrp assigned to application
         * 
         * 4* if secgrp assigned to application's pfv
         * 
         * groupstate= 2,4,6 if secgrp assigned to application and/or to his
         * affliated pfv's
         * 
         * groupstate=-1 if secgrp is not assigned to application or its pfv
         */

        if (assignedObject instanceof Application)
        {
            Application app = (Application) assignedObject;

            if (app != null && app.getId() != null
                    && isEntityApplicationAssigned(app.getId()))
            {

                groupState += 2;
            }

            // Unlike the entity branch, a null pfv or pfv id is tolerated here and adds nothing.
            ProductFamilyVersion pfv = (ProductFamilyVersion) app.getParent();

            if (pfv != null && pfv.getId() != null && isEntityPfvAssigned(pfv.getId()))

            {
                groupState += 4;
            }
        }

        /*
         * evaluate assignment status for pfv. similar logic to above
         * 
         * @assignmentcount values 4* if secgrp assigned to pfv
         * 
         * groupstate= 4 if secgrp assigned to pfv
         * 
         * groupstate=-1 if secgrp not assigned to pfv
         */

        if (assignedObject instanceof ProductFamilyVersion)
        {
            ProductFamilyVersion pfv = (ProductFamilyVersion) assignedObject;

            if (isEntityPfvAssigned(pfv.getId()))
                groupState += 4;
        }

        // Some assignment exists, but none touches this object or its parents. This includes
        // objects of any other type. That case returns -1, which keeps it apart from the 0 for no
        // assignment at all.
        if (groupState == 0)
        {
            return -1;
        }

        return groupState;
    }

}
