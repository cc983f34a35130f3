/*
 * Imports CSV rows into SQL Server metadata tables: entities, mask rule sets, mask rules with
 * their option parameter values, and rule cascades. Each import method reads fields from the
 * inherited parser by column position and deletes any row that has the given ID. It then takes a
 * parent ID either from the row or from the current ID that the previous level left behind, and
 * inserts the new row. When a row supplies an explicit ID, the insert runs with IDENTITY_INSERT on
 * for that table, which is switched off afterwards or on failure; otherwise the generated ID is
 * read back by parent and name. Calls follow the hierarchy: importEntity sets curEntId for
 * importRuleSet, which sets curRSetId and resets ruleorder for importRule, which sets curRuleId
 * and resets cascorder for importRuleConsitencies.
 */
package com.vallaza.metastudio.util.secure;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.metastudio.MetaLogging;
import com.vallaza.metastudio.db.DbUtil;
import com.vallaza.metastudio.model.ModelObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.StringTokenizer;

public class SecureImportAcceleratorFromCSVSQLServer extends SecureImportAcceleratorFromCSV 
{
	public SecureImportAcceleratorFromCSVSQLServer(String fName,AMConnection amcon,ModelObject obj) throws Exception
	{
		super(fName,amcon,obj);
	}

	public void importEntity() throws Exception 
	{
		// Field 2 holds an optional explicit ID and field 3 the name; a null ID leaves ID
		// generation to the database.
		Long entId = AcceleratorUtil.getNullableLong(parser,2);
		curEntName=AcceleratorUtil.getNullableString(parser,3);

		//if same entity exists then delete
		if (entId != null)
		{
			// Deleting the row first lets a re-import with the same ID replace it instead of
			// colliding on the key.
			PreparedStatement dps=con.prepareStatement("DELETE FROM XS_ENTITIES WHERE ENTITY_ID=?");
		    dps.setLong(1,entId);
		    dps.executeUpdate();
		    dps.close();
		}
					
		// Field 5 is an optional parent application ID; when it is absent the entity is placed
		// under curAppId.
		Long parentId=AcceleratorUtil.getNullableLong(parser,5);
		if (parentId==null)
		{
			parentId=curAppId;
		}
		else
		{
			AcceleratorUtil.hasValidParent(con,"SELECT META_APPLICATION_NAME FROM AM_META_APPLICATIONS WHERE META_APPLICATION_ID=?",parentId);
		}

		// The lookup compares against upper(ENTITY_NAME) and is limited to the chosen parent, so
		// uniqueness holds per application.
		boolean valid=AcceleratorUtil.isValidEntityName(con,"SELECT ENTITY_NAME FROM XS_ENTITIES WHERE upper(ENTITY_NAME)=? and APPLICATION_ID=?",curEntName,parentId);
		if (!valid)
		{
			throw new Exception("Duplicate Entity Name for Application");
		}

		// pindx is the next placeholder index, and it advances past the optional ID so the
		// remaining bindings serve both INSERT forms. For example, with an ID the name binds at 2
		// and APPLICATION_ID at 6; without one they bind at 1 and 5.
		int pindx=1;
		PreparedStatement ps=null;

        Statement identityStmt = null;
		try
		{
		if (entId != null)
		{
		    // SQL Server accepts an explicit value for an identity column only while
		    // IDENTITY_INSERT is ON for that table in the session.
		    identityStmt = con.createStatement();
		        identityStmt.execute("set identity_insert XS_ENTITIES ON");	
		    
			ps=con.prepareStatement("INSERT INTO XS_ENTITIES (ENTITY_ID, ENTITY_NAME, ENTITY_DESC, CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATE_BY_AMUID, APPLICATION_ID) VALUES (?,?,?,GETDATE(),?,GETDATE(),?,?)");
			ps.setLong(pindx++,entId);
		}
		else
		{
			ps=con.prepareStatement("INSERT INTO XS_ENTITIES(ENTITY_NAME, ENTITY_DESC, CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATE_BY_AMUID, APPLICATION_ID) values (?,?,GETDATE(),?,GETDATE(),?,?)");
		}
		DbUtil.setNullableString(ps,pindx++,curEntName);
		DbUtil.setNullableString(ps,pindx++,AcceleratorUtil.getNullableString(parser,4));
		// userid is bound twice, once for the creator column and once for the last updater column.
		ps.setInt(pindx++,userid);
		ps.setInt(pindx++,userid);
		ps.setLong(pindx++,parentId);
		ps.executeUpdate();
		}
		catch (Exception e)
		{
			// identityStmt is null when no explicit ID was given, and the helper then returns
			// without doing anything.
			identityInsertOff(identityStmt,"XS_ENTITIES");
			throw e;
		}
		ps.close();

		if (entId == null)
		{
			// The generated ID is found by parent and name. If several rows match, the loop keeps
			// the last one; if none match, entId stays null.
			PreparedStatement sps=con.prepareStatement("select ENTITY_ID from XS_ENTITIES WHERE APPLICATION_ID=? AND ENTITY_NAME=?");
			sps.setLong(1,parentId);
			sps.setString(2,curEntName);
			ResultSet rs=sps.executeQuery();
			while (rs.next())
			{
				entId=rs.getLong(1);
			}
			rs.close();
			sps.close();
		}
		else
		{
		    // Only the explicit-ID path opened a statement and switched IDENTITY_INSERT on, so
		    // only that path switches it off here.
		    if (identityStmt != null)
		    {
			    identityStmt.execute("set identity_insert XS_ENTITIES OFF");	    
			    identityStmt.close();
		    }
		}
		// curEntId becomes the default parent for the rule-set rows that follow.
		curEntId=entId;
	}

	public void importRuleSet() throws Exception 
	{
		Long rsetId = AcceleratorUtil.getNullableLong(parser,2);
		curRSetName = AcceleratorUtil.getNullableString(parser,3);
		if (rsetId != null) 
		{
			PreparedStatement dps=con.prepareStatement("DELETE FROM XS_MASK_RULE_SETS WHERE MASK_RULE_SET_ID=?");
			dps.setLong(1,rsetId);
			dps.executeUpdate();
			dps.close();
		}

		// Field 5 is an optional parent entity ID; when it is absent, the entity imported just
		// before is used.
		Long parentId = AcceleratorUtil.getNullableLong(parser,5);
		if (parentId==null)
		{
			parentId=curEntId;
		}
		else
		{
			AcceleratorUtil.hasValidParent(con,"SELECT ENTITY_NAME FROM XS_ENTITIES WHERE ENTITY_ID=?",parentId);
		}

		boolean valid=AcceleratorUtil.isValidEntityName(con,"SELECT MASK_RULE_SET_NAME FROM XS_MASK_RULE_SETS WHERE upper(MASK_RULE_SET_NAME)=? and ENTITY_ID=?",curRSetName,parentId);
		if (!valid)
		{
			throw new Exception("Duplicate Ruleset Name for Entity");
		}

		int pindx=1;
		PreparedStatement ps = null;
        Statement identityStmt = null;

		try
		{
		if (rsetId != null)
		{
		    identityStmt = con.createStatement();
		        identityStmt.execute("set identity_insert XS_MASK_RULE_SETS ON");	

			ps=con.prepareStatement("INSERT INTO XS_MASK_RULE_SETS (MASK_RULE_SET_ID,MASK_RULE_SET_NAME,MASK_RULE_SET_DESC,CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATE_BY_AMUID,ENTITY_ID,PUBLISHED_FLAG) values (?,?,?,GETDATE(),?,GETDATE(),?,?,?)");
			ps.setLong(pindx++,rsetId);
		}
		else
		{
			ps=con.prepareStatement("INSERT INTO XS_MASK_RULE_SETS (MASK_RULE_SET_NAME,MASK_RULE_SET_DESC,CREATION_DATE,CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATE_BY_AMUID,ENTITY_ID,PUBLISHED_FLAG) values (?,?,GETDATE(),?,GETDATE(),?,?,?)");
		}
		DbUtil.setNullableString(ps,pindx++,curRSetName);
		DbUtil.setNullableString(ps,pindx++,AcceleratorUtil.getNullableString(parser,4));
		ps.setInt(pindx++,userid);
		ps.setInt(pindx++,userid);
		ps.setLong(pindx++,parentId);
		// New rule sets are stored with PUBLISHED_FLAG "N".
		ps.setString(pindx++ ,"N");
		ps.executeUpdate();
		}
		catch (Exception e)
		{
			identityInsertOff(identityStmt,"XS_MASK_RULE_SETS");
			throw e;
		}
		ps.close();

		if (rsetId == null)
		{
			PreparedStatement sps= con.prepareStatement("SELECT MASK_RULE_SET_ID from XS_MASK_RULE_SETS WHERE ENTITY_ID=? AND MASK_RULE_SET_NAME=?");
			sps.setLong(1,parentId);
			sps.setString(2,curRSetName);
			ResultSet rs=sps.executeQuery();
			while (rs.next())
			{
				rsetId=rs.getLong(1);
			}
			rs.close();
			sps.close();
		}
		else
		{
		    if (identityStmt != null)
		    {
			    identityStmt.execute("set identity_insert XS_MASK_RULE_SETS OFF");	    
			    identityStmt.close();
		    }
		}

		curRSetId=rsetId;
		// Resetting ruleorder makes the rules under this set number from 1.
		ruleorder=1;
	}
	
	public void importRule() throws Exception 
	{
		// The whole body sits inside the try so that any failure is logged with the rule name
		// before it is rethrown.
		Long ruleId = AcceleratorUtil.getNullableLong(parser,2);
		Statement identityStmt = null;
		try
		{
			curRuleName = AcceleratorUtil.getNullableString(parser,3);
			if (ruleId != null)
			{
				PreparedStatement dps=con.prepareStatement("DELETE FROM XS_MASK_RULES WHERE MASK_RULE_ID=?");
				dps.setLong(1,ruleId);
				dps.executeUpdate();
				dps.close();
			}

			int pindx=1;

			// Field 12 is an optional parent rule-set ID, defaulting to curRSetId.
			Long parentId = AcceleratorUtil.getNullableLong(parser,12);
			if (parentId==null)
			{
				parentId=curRSetId;
			}
			else
			{
				AcceleratorUtil.hasValidParent(con,"SELECT MASK_RULE_SET_NAME FROM XS_MASK_RULE_SETS WHERE MASK_RULE_SET_ID=?",parentId);		
			}

			boolean valid=AcceleratorUtil.isValidEntityName(con,"SELECT MASK_RULE_NAME FROM XS_MASK_RULES WHERE upper(MASK_RULE_NAME)=? and  MASK_RULE_SET_ID=?",curRuleName,parentId);
			if (!valid)
			{
				throw new Exception("Duplicate Rule Name for RuleSet");
			}

			PreparedStatement ps=null;

			if (ruleId != null)
			{
			    identityStmt = con.createStatement();
			        identityStmt.execute("set identity_insert XS_MASK_RULES ON");	

				ps=con.prepareStatement("INSERT INTO XS_MASK_RULES (MASK_RULE_ID,MASK_RULE_NAME, MASK_RULE_DESC, ROW_QUALIFIER, COL_IS_UNIQUE, CREATION_DATE, CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATE_BY_AMUID,MASK_OPTION_ID, MASK_TYPE_ID, MASK_RULE_SET_ID, META_TABLE_ID, META_COLUMN_ID, MASK_RULE_ORDER_NUM, GROUP_BY)  values (?,?,?,?,?,GETDATE(),?,GETDATE(),?,?,?,?,?,?,?,?)");
				ps.setLong(pindx++,ruleId);
			}
			else
			{
			ps=con.prepareStatement("INSERT INTO XS_MASK_RULES (MASK_RULE_NAME, MASK_RULE_DESC, ROW_QUALIFIER, COL_IS_UNIQUE, CREATION_DATE, CREATED_BY_AMUID,LAST_UPDATE_DATE,LAST_UPDATE_BY_AMUID,MASK_OPTION_ID, MASK_TYPE_ID, MASK_RULE_SET_ID, META_TABLE_ID, META_COLUMN_ID, MASK_RULE_ORDER_NUM, GROUP_BY)  values (?,?,?,?,GETDATE(),?,GETDATE(),?,?,?,?,?,?,?,?)");
           }

			DbUtil.setNullableString(ps,pindx++,curRuleName);
			DbUtil.setNullableString(ps,pindx++,AcceleratorUtil.getNullableString(parser,4));
			// Field 9 supplies ROW_QUALIFIER, and COL_IS_UNIQUE is then fixed to "N".
			DbUtil.setNullableString(ps,pindx++,AcceleratorUtil.getNullableString(parser,9));
			ps.setString(pindx++,"N");
			ps.setInt(pindx++,userid);
			ps.setInt(pindx++,userid);

			// Fields 7 and 8 name the mask type and option, and both must resolve to IDs before
			// anything more is bound. The option is bound before the type to match the column
			// order MASK_OPTION_ID, MASK_TYPE_ID.
			Long typeId = AcceleratorUtil.getMaskingId(con,AcceleratorUtil.getNullableString(parser,7),"TYPE");
			Long optId = AcceleratorUtil.getMaskingId(con,AcceleratorUtil.getNullableString(parser,8),"OPTION");

			if ((typeId==null) || (optId==null))
			{
				throw new Exception("Mask Option or Type Not Found");
			}

			ps.setLong(pindx++,optId);
			ps.setLong(pindx++,typeId);
			ps.setLong(pindx++,parentId);

			// Field 5 names the table, which is resolved within pfvId; field 6 names a column
			// inside that table.
			Long tabId=AcceleratorUtil.getTableId(con,AcceleratorUtil.getNullableString(parser,5),pfvId);
			if (tabId==null)
			{
				throw new Exception("Table Not Found");
			}

			Long colId=AcceleratorUtil.getColumnId(con,tabId,AcceleratorUtil.getNullableString(parser,6));
			if (colId==null)
			{
				throw new Exception("Column Not Found");
			}

			ps.setLong(pindx++,tabId);
			ps.setLong(pindx++,colId);
			// Post-increment gives the first rule of a set order 1 and the next one 2, continuing
			// within the set.
			ps.setInt(pindx++,ruleorder++);
			// Field 10 supplies GROUP_BY.
			DbUtil.setNullableString(ps,pindx++,AcceleratorUtil.getNullableString(parser,10));
			ps.executeUpdate();

			if (ruleId == null)
			{
				PreparedStatement sps=con.prepareStatement("SELECT MASK_RULE_ID from XS_MASK_RULES WHERE MASK_RULE_SET_ID=? AND MASK_RULE_NAME=?");
				sps.setLong(1,parentId);
				sps.setString(2,curRuleName);
				ResultSet rs=sps.executeQuery();
				while (rs.next())
				{
					ruleId=rs.getLong(1);
				}
				rs.close();
				sps.close();
			}
			else
			{
			    if (identityStmt != null)
			    {
				    identityStmt.execute("set identity_insert XS_MASK_RULES OFF");	    
				    identityStmt.close();
			    }
		    }

			curRuleId=ruleId;

			String paramVals=AcceleratorUtil.getNullableString(parser,11);
			// Field 11 holds the tilde-separated parameter values. Both IDs are narrowed to int to
			// match the called method's signature.
			importRuleParamVals(paramVals,ruleId.intValue(),optId.intValue());

			ps.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MetaLogging.info(getClass(),"Error occured Loading Rule Name: "+curRuleName+": Exception "+e.getMessage());
			identityInsertOff(identityStmt,"XS_MASK_RULES");
			throw e;
		}

		// Resetting cascorder numbers the cascades of this rule from 1.
		cascorder=1;
	}

	public void importRuleParamVals(String paramVals,int ruleId,int optId) throws Exception
	{
		// A null list becomes the literal "null", so the first parameter still receives a row with
		// a SQL NULL value.
		if (paramVals==null)
		{
			paramVals="null";
		}
		// Existing values for the rule are removed first; if the option turns out to have no
		// parameters, the rule ends with none.
		PreparedStatement dps=con.prepareStatement("DELETE FROM XS_MASK_OPTION_PARAM_VALUES WHERE MASK_RULE_ID=?");
		dps.setInt(1,ruleId);
		dps.executeUpdate();
		dps.close();

		// The buffer starts with 10 slots and doubles when it is full, so the 11th parameter ID
		// grows it to 20.
		int opt[]=new int[10];

		// Sorting by parameter ID pairs the n-th token with the n-th parameter of the option.
		PreparedStatement ips=con.prepareStatement("SELECT MASK_OPTION_PARAM_ID FROM XS_MASK_OPTION_PARAMS WHERE MASK_OPTION_ID=? ORDER BY MASK_OPTION_PARAM_ID");
		ips.setInt(1,optId);
		ResultSet rs=ips.executeQuery();
		int i=0;
		while (rs.next())
		{
			if (i==opt.length)
			{
				opt=Arrays.copyOf(opt,i*2);
			}
			opt[i++]=rs.getInt(1);
		}
		rs.close();
		ips.close();

		if (i==0)
		{
			return;
		}
		
		// StringTokenizer returns no empty tokens, so consecutive tildes do not produce a value of
		// their own.
		StringTokenizer st=new StringTokenizer(paramVals,"~");
		int count=i;
		i=0;
		// Without a column list, the insert depends on the table's column order of value, rule ID,
		// then parameter ID.
		PreparedStatement ps=con.prepareStatement("INSERT INTO XS_MASK_OPTION_PARAM_VALUES values (?,?,?)");
		// The loop stops at whichever runs out first. For example, with three parameters and
		// "5~null", the first gets "5", the second NULL and the third no row at all.
		while (st.hasMoreTokens() && i<count)
		{
			String token=st.nextToken().trim();
			// Only the exact lowercase text "null", after trimming, is stored as SQL NULL.
			if (token != null && token.equals("null"))
			{
				token=null;
			}
			DbUtil.setNullableString(ps,1,token);
			ps.setInt(2,ruleId);
			ps.setInt(3,opt[i++]);
			ps.executeUpdate();
		}
		ps.close();
	}

	public void importRuleConsitencies() throws Exception 
	{
		String cascTable="";
		String cascColumn="";
		PreparedStatement ps=null;
		Statement identityStmt = null;
		try
		{
			// Field 2 is an optional explicit cascade ID, and fields 3 and 4 give the table and
			// column names.
			cascTable=AcceleratorUtil.getNullableString(parser,3);
			cascColumn=AcceleratorUtil.getNullableString(parser,4);
			Long casId=AcceleratorUtil.getNullableLong(parser,2);
			if (casId != null)
			{
				PreparedStatement dps=con.prepareStatement("DELETE FROM XS_MASK_CASCADES WHERE MASK_CASCADE_ID=?");
				dps.setLong(1,casId);
				dps.executeUpdate();
				dps.close();
			}

			// Field 7 is an optional parent rule ID, defaulting to curRuleId; no parent lookup is
			// made at this level.
			Long parentId = AcceleratorUtil.getNullableLong(parser,7);
			if (parentId ==null)
			{
				parentId=curRuleId;
			}
			
			int pindx=1;
			
			if (casId != null)
			{
			    identityStmt = con.createStatement();
			        identityStmt.execute("set identity_insert XS_MASK_CASCADES ON");	

				ps=con.prepareStatement("INSERT INTO XS_MASK_CASCADES (MASK_CASCADE_ID, MASK_RULE_ID, META_TABLE_ID, META_COLUMN_ID,JOIN_CONDITION,CASCADE_ORDER,IS_DATABASE_CASCADE, VALUE_FORMATTER,CASCADE_TYPE) values (?,?,?,?,?,?,?,?,?)");
				ps.setLong(pindx++,casId);
			}
			else
			{
				ps=con.prepareStatement("INSERT INTO XS_MASK_CASCADES (MASK_RULE_ID, META_TABLE_ID, META_COLUMN_ID,JOIN_CONDITION,CASCADE_ORDER,IS_DATABASE_CASCADE, VALUE_FORMATTER,CASCADE_TYPE) values (?,?,?,?,?,?,?,?)");
			}
			ps.setLong(pindx++,parentId);

			Long tabId=AcceleratorUtil.getTableId(con,cascTable,pfvId);
			if (tabId==null)
			{
				throw new Exception("Table Not Found");
			}

			Long colId=AcceleratorUtil.getColumnId(con,tabId,cascColumn);
			if (colId==null)
			{
				throw new Exception("Column Not Found");
			}

			ps.setLong(pindx++,tabId);
			ps.setLong(pindx++,colId);
			
			// Field 5 is the join condition. When it is null or empty, "table.column" is stored in
			// its place, so for ORDERS and CUST_ID the stored value is "ORDERS.CUST_ID".
			String joinCond=AcceleratorUtil.getNullableString(parser,5);
			if (joinCond==null || joinCond.equals(""))
			{
				DbUtil.setNullableString(ps,pindx++,cascTable+"."+cascColumn);
			}
			else
			{
				DbUtil.setNullableString(ps,pindx++,joinCond);
			}
			// cascorder is post-incremented, so successive cascades of one rule are numbered 1, 2
			// and so on.
			ps.setInt(pindx++,cascorder++);
			// IS_DATABASE_CASCADE is fixed to "N", and field 6 supplies VALUE_FORMATTER.
			ps.setString(pindx++,"N");
			DbUtil.setNullableString(ps,pindx++,AcceleratorUtil.getNullableString(parser,6));

			// The cascade type is 2 when no join condition was given and 3 when one was given.
			int cscType=3;
			if ((joinCond==null || joinCond.equals("")))
			{
				cscType=2;
			}
			ps.setInt(pindx++,cscType);
			ps.executeUpdate();
			ps.close();

		    // After a successful insert of an explicit ID the identity setting is switched off
		    // here. On failure the catch block switches it off.
		    if (identityStmt != null)
		    {
			    identityStmt.execute("set identity_insert XS_MASK_CASCADES OFF");	    
			    identityStmt.close();
		    }
	    }
		catch (Exception e)
		{
			e.printStackTrace();
			MetaLogging.info(getClass(),"Error occured Loading Cascade for Rule Id: "+curRuleId+" : Exception "+e.getMessage());
			identityInsertOff(identityStmt,"XS_MASK_CASCADES");
			// The statement is closed here because the normal close was skipped; any error while
			// closing is dropped so the original exception is rethrown.
			if (ps != null)
			{
				try
				{
					ps.close();
				}
				catch (Exception ignore)
				{
				}
			}
			throw e;
		}
	}

	/**
	 * Turns IDENTITY_INSERT off for table and closes stmt. Errors here are ignored so the
	 * original exception reaches the caller.
	 */
	private void identityInsertOff(Statement stmt,String table)
	{
		if (stmt == null)
		{
			return;
		}
		try
		{
			// Every caller in this class passes a fixed table name, which is concatenated into the
			// statement.
			stmt.execute("set identity_insert "+table+" OFF");
		}
		catch (Exception ignore)
		{
		}
		try
		{
			stmt.close();
		}
		catch (Exception ignore)
		{
		}
	}
}
