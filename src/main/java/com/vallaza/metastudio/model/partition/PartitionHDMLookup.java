/*
 * Holds an immutable pair of a lookup code and its meaning, set once in the constructor. A static
 * accessor creates one shared database helper on first use and returns it on every later call.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.dbobjects.partition.PartitionDbHDMLookup;

public class PartitionHDMLookup {

    private String lookupMeaning;
    private String lookupCode;

    public static PartitionDbHDMLookup partitionDbHDMLookupObj;

    public static PartitionDbHDMLookup getPartitionDbHDMLookup() {

        if(partitionDbHDMLookupObj == null) {
            partitionDbHDMLookupObj = new PartitionDbHDMLookup();
        }

        return partitionDbHDMLookupObj;
    }

    public PartitionHDMLookup(String lookupCode, String lookupMeaning) {
        this.lookupCode = lookupCode;
        this.lookupMeaning = lookupMeaning;
    }

    public String getLookupMeaning() {
        return lookupMeaning;
    }

    public String getLookupCode() {
        return lookupCode;
    }


}
