/*
 * Exports a subtree of masking metadata to a quoted CSV file. The subtree can start at an
 * application, entity, rule set or rule. startExport opens the shared writer and writes ten
 * guideline rows. It then descends application, entity, rule set, rule and cascade. Each level
 * calls loadDependents before reading its children and writes its own row before them, so each
 * parent row comes before its children. Every row carries its own id and its parent's id. The
 * export methods write through pw, which exists only while startExport runs, so they must be
 * reached through it.
 */
package com.vallaza.metastudio.util.secure;

import com.vallaza.amplatform.exception.AMException;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.ProductFamilyVersion;
import com.vallaza.metastudio.model.secure.CascadeType;
import com.vallaza.metastudio.model.secure.SecureEntity;
import com.vallaza.metastudio.model.secure.SecureMaskParam;
import com.vallaza.metastudio.model.secure.SecureMaskParamValue;
import com.vallaza.metastudio.model.secure.SecureRule;
import com.vallaza.metastudio.model.secure.SecureRuleConsistency;
import com.vallaza.metastudio.model.secure.SecureRuleSet;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SecureExportAcceleratorToCSV { 
	private String fileName = "";
	private ModelObject exportObj = null; 
	private OutputStreamWriter pw = null;
	
	private String newline = System.getProperty("line.separator");
	
	/**
	 * Counts every row written, the ten guideline rows included.
	 */
	private int nbrRows = 0;
	
	/**
	 * Set only when an Application is exported.
	 */
	private ProductFamilyVersion pfv = null;
	

	public SecureExportAcceleratorToCSV(String fName,ModelObject obj) throws FileNotFoundException {
		// The extension check ignores case: "rules" becomes "rules.csv", and "Rules.CSV" is kept
		// as is.
		if (!fName.toLowerCase().endsWith(".csv")) fileName = fName + ".csv";
		else fileName = fName;
		exportObj = obj;
	}
	
	/**
	 * Returns true on success. A failure is logged and rethrown, so the method does not return
	 * false. The writer is closed in either case, which leaves a partly written file after an
	 * error.
	 */
	public boolean startExport() throws Exception {
		boolean status = false;
		try {
			try {
				FileOutputStream fout = new FileOutputStream(fileName);
				pw = new OutputStreamWriter(fout);
				addHeaders();
				if (exportObj instanceof Application) {
					pfv = ((Application)exportObj).getParentProductFamilyVersion();
					exportApplication((Application)exportObj);
				}
				if(exportObj instanceof SecureEntity) {
					exportEntity((SecureEntity)exportObj);					
				} 
				if(exportObj instanceof SecureRuleSet) {
					exportRuleSet((SecureRuleSet)exportObj);
				}
				if(exportObj instanceof SecureRule) {
					exportRule((SecureRule)exportObj);
				}
			} catch (Exception e) {
				MetaLogging.info(this.getClass(), AMException.getStackTrace(e));
				status = false;
				throw e;
			}
			
			status = true;
		} finally {
			if (pw != null) pw.close();
		} 
		return status;
	}
	
	/**
	 * Writes exactly ten rows, the count that the last guideline row says an import skips.
	 */
	public void addHeaders() throws Exception{
		doWriteData(new String[]{"********************************************GUIDE LINES TO BE FOLLOWED********************************************"});
		doWriteData(new String[]{"Entity:"});
		doWriteData(new String[]{"ENTITY","EntityID","EntityName","Entitydesc","Appid"});
		doWriteData(new String[]{"RuleSet:"});
		doWriteData(new String[]{"RULESET","RSetID","RSetName","RSetDesc","EntityId"});
		doWriteData(new String[]{"Rule:"});
		doWriteData(new String[]{"RULE","RuleID","RuleName","RuleDesc","TableName","ColumnName","MaskTypeName","MaskOptionName","RowQual","GroupBy","ParamVal1~Val2","RuleSetID"});
		doWriteData(new String[]{"Cascade: (Auto Cascades neither Imported nor Exported)"});
		doWriteData(new String[]{"CASCADE","CascID","MetaTabName","MetaColName","JoinCond","Expression","RuleID"});
		doWriteData(new String[]{"************FILE SHOULD BE HIRARCHICAL, LEAVE IDS BLANK FOR FRESH INSERTIONS, FIRST 10 ROWS WILL BE IGNORED FOR HEADING********************"});
	} 
	
	public void exportApplication(Application app) throws Exception {
		app.loadDependents();
			List<SecureEntity> entities = app.getSecureEntities();
			Iterator<SecureEntity> it = entities.iterator();
			while(it.hasNext()) {
				SecureEntity entity = it.next();
				exportEntity(entity);
			}
	}
	public void exportEntity(SecureEntity entity) throws Exception{
		entity.loadDependents();
		// The last field is the parent application's id, which links the row to its parent.
		doWriteData(new String[]{"ENTITY",entity.getIdAsInt()+"",entity.getName(),entity.getDescription(),entity.getParent().getIdAsInt()+""});	
		List<SecureRuleSet> ruleSets = entity.getRulesets();
		Iterator<SecureRuleSet> it = ruleSets.iterator() ;
		while(it.hasNext()) {
			SecureRuleSet ruleSet = it.next();
			exportRuleSet(ruleSet);
		}		
	}
	public void exportRuleSet(SecureRuleSet ruleSet) throws Exception{
		ruleSet.loadDependents();
		doWriteData(new String[]{"RULESET",ruleSet.getIdAsInt()+"",ruleSet.getName(),ruleSet.getDescription(),ruleSet.getParent().getIdAsInt()+""});
		List<SecureRule> srules = ruleSet.getRules();
		Iterator<SecureRule> it = srules.iterator();
		while(it.hasNext()) {
			SecureRule rule = it.next();
			exportRule(rule);
		}
	}
	public void exportRule(SecureRule rule) throws Exception{
		rule.loadDependents();
		List<SecureMaskParamValue> vals = rule.getMaskParamValues();
		List<SecureMaskParam> sop = (List<SecureMaskParam>)rule.getMaskOption().getChildren();
		// Values are sorted, then one is taken for each parameter of the mask option. The rule
		// must hold at least as many values as the option has parameters, and extra values are not
		// written.
		Collections.sort(vals);
		Iterator<SecureMaskParamValue> valitr = vals.iterator();
		StringBuffer sb = new StringBuffer() ;
		for(int i=0;i<sop.size();i++){
			SecureMaskParamValue value = valitr.next();
			sb.append(value.getValue()).append("~");
		}	
		// Drops the trailing "~": two parameters with values A and B give "A~B". With no
		// parameters the field stays empty.
		if(sb.length()>0) {
			sb.setLength(sb.length()-1);
		}
		doWriteData(new String[]{"RULE",rule.getIdAsInt()+"",rule.getName(),rule.getDescription(),rule.getSecureTable().getMetaTable().getName(),rule.getColumn().getName(),rule.getMaskType().getName().toUpperCase(),rule.getMaskOption().getName().toUpperCase(),rule.getRowQualifier(),rule.getGroupBy(),sb.toString(),rule.getParent().getIdAsInt()+""});
		// Expression cascades are written before value cascades, each as a CASCADE row.
		List<SecureRuleConsistency> rulecons = rule.getRuleExprConsistencies();
		Iterator<SecureRuleConsistency> it = rulecons.iterator();
		while(it.hasNext()){
			SecureRuleConsistency cons = it.next();
			exportRuleConsitencies(cons);
		}	
		rulecons = rule.getRuleValueConsistencies();
		it = rulecons.iterator();
		while(it.hasNext()){
			SecureRuleConsistency cons = it.next();
			exportRuleConsitencies(cons);
		}
	}
	public void exportRuleConsitencies(SecureRuleConsistency ruleCon) throws Exception{
		ruleCon.loadDependents();
		// Value cascades get a blank join condition. When there is no expression, the value takes
		// its place.
		String joinCond = ruleCon.getCascType()==CascadeType.VALUE_CASCADE?"":ruleCon.getJoinCondition();
		String expression = ruleCon.getExpression();
		if(expression==null) {
			expression = ruleCon.getValue();
		}
		doWriteData(new String[]{"CASCADE",ruleCon.getIdAsInt()+"",ruleCon.getMetaTable().getName(),ruleCon.getColumn().getName(),joinCond,expression,ruleCon.getParent().getIdAsInt()+""});
	}
	
	/**
	 * Separates fields with commas and wraps each non-null value in quotes. A null leaves an empty
	 * field, which differs from "": ["A", null, "x"] gives "A",,"x". Each row ends with the
	 * platform line separator.
	 */
	public void doWriteData(String[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				pw.write(",");
			} 
			if (values[i] != null) {
				pw.write("\"");
				pw.write(toCSVValue(values[i]));
				pw.write("\"");
			}
		}
		pw.write(newline);
		nbrRows++;
	}

	/**
	 * Doubles each double quote, so He said "hi" becomes He said ""hi"". Commas and line breaks
	 * are kept, because the surrounding quotes protect them.
	 */
	private String toCSVValue(String str) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			sb.append(c);
			switch (c) {
				case '"': {
					sb.append('"');
					break;
				}
			}
		}
		return sb.toString();
	}

	public ProductFamilyVersion getPfv() {
		return pfv;
	}

	public void setPfv(ProductFamilyVersion pfv) {
		this.pfv = pfv;
	}
}
