package com.vallaza.metastudio.model.arc;

import com.vallaza.metastudio.dbobjects.DbObject;
import com.vallaza.metastudio.dbobjects.arc.ArcDbStep;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.util.MetaException;

import java.util.ArrayList;


    
/**
 * Steps have no parent. The full set is loaded once into the static steps list and shared.
 */
public class ArcStep extends ModelObject {

        /**
     * Object for accessing the database objects.
     */
    private static ArcDbStep gobjDb = null;
    /**
     * Contains all objects of the model.
     */
    private static ArrayList<ArcStep> steps;


    public ArcStep(long id, String name, String description) {

        super(null, id, name, description);


    }



    /**
     * Provides a reference to an ArcDbStep which is a static
     * object (i.e. singleton).
     * Note: the gobjDb is initiated just once, the first time that
     * this method is called.
     */
    public static ArcDbStep getArcDbStep() {

        if (gobjDb == null) {
            gobjDb = new ArcDbStep();
        }

        return gobjDb;
    }


    public DbObject getDbObject() {

        return getArcDbStep();
    }


    public void loadDependents() throws MetaException {

    }


    /**
     * Returns a collection of all objects that belong to the class.
     */
    public static ArrayList<ArcStep> getAllSteps() throws MetaException {

        // Loaded on first use and then reused. Later database changes are not seen through this
        // list.
        if (steps == null) {

            steps = getArcDbStep().getAll();
        }
        return steps;
    }



    public static ArcStep getStepById(long id) throws MetaException {

        if (steps == null) {

            steps = getArcDbStep().getAll();
        }
        // Uses the same cached list, so the first call here also fills it for getAllSteps.
        return ArcStep.getObjectById(id, steps);

    }


    public String toString() {

        // Lists that render steps show the description, not the name.
        return this.getDescription();
    }


}
