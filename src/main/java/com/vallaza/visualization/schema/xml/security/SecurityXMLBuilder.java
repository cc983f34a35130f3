/*
 * Writes a security XML file that grants each table of an entity only to a given set of roles.
 * generateSecurityXML first stores its arguments in instance fields. The private helpers then read
 * those fields to build a SecurityDefinition tree top-down: the root, one grant list per entity
 * table, and one granted rule per list. The tree is marshalled with JAXB, written to disk, and the
 * file path is returned. Because the per-call inputs live in fields, two concurrent calls on one
 * instance overwrite each other's values.
 */
package com.vallaza.visualization.schema.xml.security;

import com.vallaza.metastudio.model.am.Table;
import com.vallaza.metastudio.model.arc.ArcEntity;
import com.vallaza.metastudio.model.arc.ArcEntityTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

public class SecurityXMLBuilder {

    private String saveLocation;
    private String entityName;
    private String dataSourceName;
    ArcEntity arcEntity;
    ArrayList<String> rolesList;

    public String generateSecurityXML(String saveLocation, String entityName, String dataSourceName, ArcEntity arcEntity, ArrayList<String> rolesList) throws Exception {


        this.saveLocation = saveLocation;
        this.entityName = entityName;
        this.arcEntity = arcEntity;
        this.rolesList = rolesList;
        this.dataSourceName = replaceSpecialCharacters(dataSourceName);

        SecurityDefinition securityDefinition = new SecurityDefinition();
        // Set root element
        securityDefinition.setVersion("1.0");
        securityDefinition.setXmlns("http://www.jaspersoft.com/2007/SL/XMLSchema");
        // The root and each per-table list both default to denied; the only granted access in the
        // document comes from the role rule built in getItemGroupAccessGrantWithExpr.
        securityDefinition.setItemGroupDefaultAccess("denied");

        ItemGroupAccessGrants itemGroupAccessGrants = getItemGroupAccessGrants();
        securityDefinition.setItemGroupAccessGrants(itemGroupAccessGrants);

        return serializeResource(securityDefinition);
    }

    private ItemGroupAccessGrants getItemGroupAccessGrants() {
        ItemGroupAccessGrants itemGroupAccessGrants = new ItemGroupAccessGrants();
        List<ItemGroupAccessGrantList> accessGrantList = getItemGroupAccessGrantList();
        itemGroupAccessGrants.setItemGroupAccessGrantList(accessGrantList);
        return itemGroupAccessGrants;
    }

    private List<ItemGroupAccessGrantList> getItemGroupAccessGrantList() {
        List<ItemGroupAccessGrantList> accessGrantList = new ArrayList<ItemGroupAccessGrantList>();
        // One list element is produced per table, in iteration order; an entity with no tables
        // yields no list elements in the output.
        Collection<Table> arcEntitytables = arcEntity.getAllEntityTables();

        for (Table entityTable : arcEntitytables) {
            ArcEntityTable entityTab = entityTable.getEntityTbl();

            ItemGroupAccessGrantList accessGrantListElement = new ItemGroupAccessGrantList();
            // Id, label and itemGroupId share the cleaned schema_table name, e.g. schema sales and
            // table order items give sales_order_items, with restrict_ prefixed to the id.
            accessGrantListElement.setId("restrict_" + replaceSpecialCharacters(entityTab.getSchemaName() + "_" + entityTab.getName()));
            accessGrantListElement.setLabel(replaceSpecialCharacters(entityTab.getSchemaName() + "_" + entityTab.getName()));
            accessGrantListElement.setItemGroupId(replaceSpecialCharacters(entityTab.getSchemaName() + "_" + entityTab.getName()));
            accessGrantListElement.setDefaultAccess("denied");
            accessGrantListElement.setItemGroupAccessGrants(getItemGroupAccessGrantsForList(entityTab));

            accessGrantList.add(accessGrantListElement);
        }
        return accessGrantList;
    }

    private List<ItemGroupAccessGrants> getItemGroupAccessGrantsForList(ArcEntityTable entityTab) {
        List<ItemGroupAccessGrants> itemGroupAccessGrantsList = new ArrayList<ItemGroupAccessGrants>();

        ItemGroupAccessGrants itemGroupAccessGrantsInList = new ItemGroupAccessGrants();
        ItemGroupAccessGrant accessGrantWithExpr = getItemGroupAccessGrantWithExpr(entityTab);
        itemGroupAccessGrantsInList.setItemGroupAccessGrant(accessGrantWithExpr);
        itemGroupAccessGrantsList.add(itemGroupAccessGrantsInList);
        return itemGroupAccessGrantsList;
    }

    private ItemGroupAccessGrant getItemGroupAccessGrantWithExpr(ArcEntityTable entityTab) {

        ItemGroupAccessGrant accessGrantWithExpr = new ItemGroupAccessGrant();
        accessGrantWithExpr.setAccess("granted");
        accessGrantWithExpr.setId("item_access_grant_" + replaceSpecialCharacters(entityTab.getSchemaName() + "_" + entityTab.getName()));
        StringBuffer roleListAsString = new StringBuffer();

        // A null or empty role list leaves the bracket list empty, producing [  ].
        if (rolesList != null) {
            int listLen = rolesList.size();
            int ctr = 0;

            for (String roleName : rolesList) {
                // Escape so a role name cannot break out of the quoted literal
                String escapedRole = roleName.toUpperCase().replace("\\", "\\\\").replace("'", "\\'");
                // Names are upper-cased and prefixed, e.g. admin and sales give
                // 'ROLE_ADMIN','ROLE_SALES'; the pre-incremented counter equals the size only on
                // the last name, so no comma trails.
                roleListAsString.append("'ROLE_").append(escapedRole).append("'");
                if (++ctr != listLen) {
                    roleListAsString.append(",");
                }
            }
        }

        // For roles admin and sales this reads authentication.getPrincipal().getRoles().any{
        // it.getRoleName() in [ 'ROLE_ADMIN','ROLE_SALES' ] }.
        accessGrantWithExpr.setPrincipalExpression("authentication.getPrincipal().getRoles().any{ it.getRoleName() in [ " + roleListAsString + " ] }");
        return accessGrantWithExpr;
    }

    private String serializeResource(SecurityDefinition securityDefinition) throws Exception {
        // Creating the context from the package name makes JAXB load this package's ObjectFactory,
        // so every bound type must be reachable from it.
        JAXBContext jc = JAXBContext.newInstance(securityDefinition.getClass().getPackage().getName());
        Marshaller m = jc.createMarshaller();
        // The whole document is buffered in memory before any file is opened, so a marshalling
        // failure leaves no file behind.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        m.marshal(securityDefinition, bos);
        return publishToFile(bos);
    }

    private String publishToFile(ByteArrayOutputStream bos) throws Exception {
        // E.g. saveLocation /tmp, entity Orders and data source my db give
        // /tmp/Orders_my_db_security.xml; an existing file there is overwritten.
        String fileName = saveLocation + "/" + entityName + "_" + dataSourceName + "_security.xml";
        FileOutputStream output = new FileOutputStream(new File(fileName));
        try {
            output.write(bos.toByteArray());
        } finally {
            output.close();
        }
        bos.close();
        return fileName;
    }

    public static String replaceSpecialCharacters(String label) {
        // Each run of characters other than ASCII letters, digits and slash becomes one
        // underscore, e.g. a.b - c gives a_b_c; a null label throws NullPointerException.
        return label.replaceAll("[^a-zA-Z0-9/]+\\s*", "_");
    }

    public static void main(String args[]) {
        SecurityXMLBuilder securityXMLBuilder = new SecurityXMLBuilder();
    }
}
