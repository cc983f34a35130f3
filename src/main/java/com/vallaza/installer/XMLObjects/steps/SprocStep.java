package com.vallaza.installer.XMLObjects.steps;

import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.StringTokenizer;

/********************************************************************************
*	Module Name:	com.vallaza.installer.XMLObjects.steps.SprocStep.java
*	Purpose:		This class encapsulates the XML object defined by the SprocStep
*					tag.  This is similar to the SQL step but it is used to call
*					stored procedures.
********************************************************************************/

public class SprocStep extends Step
{
	private String  istrResource;
	private String  istrQuery;
	private String	istrFile;
	private String  istrDescription;

	/**
	 * Array order must match the case numbers in setAttribute: resource 0, query 1, description 2,
	 * onfail 3, condition 4, errtext 5.
	 */
	static final private String[] iStepAttrs = new String[]
	   {	"resource", "query", "description", "onfail", "condition", "errtext" };

	public SprocStep() {} // SprocStep

	/**
	 * The index is the attribute's position in getValidAttributes(); an index outside 0 to 5 is
	 * ignored.
	 */
	public void setAttribute( int iiNum, String lstrValue )
	{
		switch( iiNum )
		{
			case 0:
				setResource( lstrValue );
				return;
			case 1:
				setQuery( lstrValue );
				return;
			case 2:
				setDescription( lstrValue );
				return;
			case 3:
				setOnFailCode( TranslateOnFailCode( lstrValue ) );
				return;
			case 4:
				setCondition( lstrValue );
				return;
			case 5:
				setManifestErrorText( lstrValue );
				return;
		}
	} // setAttribute()

	public String[] getValidAttributes()
	{
		return( iStepAttrs );
	}
	/**
	 * Complete only when exactly one of query and file is non-empty; neither or both is
	 * incomplete.
	 */
	public boolean isComplete()
	{
		boolean bQuery=false;
		boolean bFile=false;

		if( istrQuery != null && istrQuery.length() > 0 )
			bQuery = true;
		if( istrFile != null && istrFile.length() > 0 )
			bFile = true;

		//we need one query.  Not multiple
		if( (bQuery == false && bFile==false) || (bFile == true && bQuery == true) )
				return( false );
		return( true );
	}

	public String getQuery()										{ return( istrQuery ); }
	public void   setQuery( String istrQuery )					{ this.istrQuery = istrQuery; }

	private void setResource( String istrResource )				{ this.istrResource = istrResource; }
	private String getResource()								{ return( istrResource ); }

	public String getDescription()								{ return( istrDescription ); }
	public void   setDescription( String istrDescription )		{ this.istrDescription = istrDescription; }

	private String getSQL()
	{
   	return( istrQuery );
	} // getSQL()


	// Class stored procedure parameter
	private class ProcParm
	{
		/**
		 * IN and OUT are separate bits, so INOUT is IN | OUT (0x11) and each direction can be
		 * tested with &.
		 */
		public static final int IN = 0x01;
		public static final int OUT = 0x10;
		public String name;
		public String strVarBind;
		public String datatype;
		public int    javaType = 0;
		public int varBind = 0;
	} // Proc Parm class

	// Parsed information on the statement
	private class ParsedProcStmt
	{
		private boolean bFunc = false;
		private ArrayList iobjParms = new ArrayList();
		private String istrFuncProto;
		private String istrFunctionName;
		private String istrReturnVarName;

		public void    addParam( ProcParm lobjParm ) { iobjParms.add( lobjParm ); }
		public ProcParm getParam( int i ) { return( (ProcParm) iobjParms.get( i ) ); }
		public int getParamCount() { return( iobjParms.size() ); }

		public String getFunctionProto() { return( istrFuncProto ); }
		public void setFunctionProto( String proto ) { istrFuncProto = proto; }
		public void setReturnVariableName( String name ) { istrReturnVarName = name; }
		public String getReturnVariableName() { return( istrReturnVarName ); }
		public void setFunctionName( String name ) { istrFunctionName = name; }
		public String getFunctionName() { return( istrFunctionName ); }
		public boolean isFunction() { return( bFunc ); }
		public void setFunction( boolean bFunc ) { this.bFunc = bFunc; }

	} // class ParsedProcStmt

	/**
	 * Type names match case-insensitively; any other name returns 0, the value of Types.NULL.
	 */
	private int getJavaType( String datatype )
	{
		int iJavaType = 0;
		if( datatype.compareToIgnoreCase( "char" ) == 0 )
			return( Types.CHAR );
		if( datatype.compareToIgnoreCase( "varchar2" ) == 0 )
			return( Types.VARCHAR );
		if( datatype.compareToIgnoreCase( "LONG" ) == 0 )
			return( Types.LONGVARCHAR );
		if( datatype.compareToIgnoreCase( "NUMBER" ) == 0 )
			return( Types.NUMERIC );
		if( datatype.compareToIgnoreCase( "RAW" ) == 0 )
			return( Types.BINARY );
		if( datatype.compareToIgnoreCase( "LONG RAW" ) == 0 )
			return( Types.LONGVARBINARY );
		if( datatype.compareToIgnoreCase( "DATE" ) == 0 )
			return( Types.DATE );
		if( datatype.compareToIgnoreCase( "BLOB" ) == 0 )
			return( Types.BLOB );
		if( datatype.compareToIgnoreCase( "CLOB" ) == 0 )
			return( Types.CLOB );
		return( iJavaType );

	} //getJavaType

	//This function will parse a function or a proc call and return information
	//that can be used to execute the function or proc properly.  The general form
	// is varname = function_name ( parm1 IN|OUT|INOUT datatype, parm2 IN|OUT|INOUT datatype )
	// or simple function_name ( parm1 IN|OUT|INOUT datatype, parm2 IN|OUT|INOUT datatype )
	// or simple function_name ( )
	private ParsedProcStmt ParseStatement() throws Exception
	{
	  int startLocation = 0;
	  ParsedProcStmt pps = new ParsedProcStmt();

	  String errText = "Invalid Stored Proc call in manifest";

	  // The trimmed text is stored back into istrQuery.
	  istrQuery = istrQuery.trim();
	  // If it starts with alpha numberic then look for = sign.
	  if( istrQuery.matches( "^[a-zA-Z0-9]*.*=.*[a-zA-Z0-9]*.*" ) )
	  {
	  	pps.setFunction( true );
	  	pps.setReturnVariableName( istrQuery.substring( 0, istrQuery.indexOf( '=' ) ).trim() );
	  	startLocation = istrQuery.indexOf( '=' ) + 1;
	  }

	  // The name is the text between the '=' (or the start) and the first '('.
	  pps.setFunctionName( istrQuery.substring( startLocation, istrQuery.indexOf( '(' )).trim() );
	  // Text between the first '(' and the first ')'; for "name( )" this is blank and adds no
	  // parameters.
	  String params = istrQuery.substring( istrQuery.indexOf( '(' ) + 1, istrQuery.indexOf( ')' ) );

	  // Example: "rc = p( a IN varchar2, b OUT NUMBER )" builds "{ ? = call p( ?, ? ) }".
	  StringBuffer proto = new StringBuffer( "{ " );
	  proto.append( pps.isFunction() ? "? = " : "" );
	  proto.append( "call " );
	  proto.append( pps.getFunctionName() );
	  proto.append( "( " );

	  // If there are parms, then parse them out.
	  if( params != null && params.length() > 0 )
	  {
		  StringTokenizer lobjSTCP = new StringTokenizer( params, "," );
		  // the token count shrinks as tokens are consumed, so take it once
		  int paramCount = lobjSTCP.countTokens();

		  for( int i = 0; i < paramCount; i++ )
		  {
			// Each parameter is three space-separated words, name, direction and type, or four
			// when the type has two words (LONG RAW).
			StringTokenizer lobjSTParam = new StringTokenizer( lobjSTCP.nextToken(), " " );
			if( lobjSTParam.countTokens() != 3 && lobjSTParam.countTokens() != 4 )
				throw new Exception( errText );

			ProcParm param = new ProcParm();
			param.name = lobjSTParam.nextToken();
			param.strVarBind = lobjSTParam.nextToken();
			param.datatype = lobjSTParam.nextToken();
			if( lobjSTParam.hasMoreTokens() )
				param.datatype += " " + lobjSTParam.nextToken();

			// check parm bind type
			if( param.strVarBind.compareToIgnoreCase( "IN" ) == 0 )
				param.varBind = ProcParm.IN;
			else if( param.strVarBind.compareToIgnoreCase( "OUT" ) == 0 )
				param.varBind = ProcParm.OUT;
			else if( param.strVarBind.compareToIgnoreCase( "INOUT" ) == 0 )
				param.varBind = ProcParm.IN | ProcParm.OUT;
			else
				throw new Exception( errText );

			param.javaType = getJavaType( param.datatype );

			// A separator goes before every placeholder except the first.
			if( i != 0 )
				proto.append( ", " );
			proto.append( "?" );
			pps.addParam( param );

	      }
		}
		proto.append( " ) }" );
		pps.setFunctionProto( proto.toString() );
		return( pps );
	} // ParseStatement

	/*************************************************************************
	*	Method:			reportConfig()
	*	Parameters:		none
	*	Return:			Report line
	*	Description:	This method returns a string describing this step
	*					in the manifest.
	*************************************************************************/
	public String reportConfig()
	{
		return null;
	}	// end of reportConfig()

	/*************************************************************************
	*	Method Name:	Execute
	*	Parameters:		String lstrPayloadDir - payload directory
	*	Return:			0 - Good return
	*					-1 - Bad Return
	*	Purpose:		Calls the stored procedure or function given in the query
	*************************************************************************/
	public int Execute( String lstrPayloadDir )
	{
		// First get the database connecting information.
		DatabaseDef lobjDB = iobjManifest.getDatabaseDef( getResource() );

		if( lobjDB == null )
		{
			setErrorText( "Mising or invalid Database definition in Manifest" );
			setRC( -1 );
			return( -1 );
		}

		// get the connection for execution
		Connection conn = lobjDB.getConnection();
		if( conn == null )
		{
			setErrorText( "Mising or invalid Database definition in Manifest" );
			setRC( -1 );
			return( -1 );
		}

		// Parse the statement...
		CallableStatement stmt = null;

	    try
	    {
	  	  ParsedProcStmt pps = ParseStatement();
	  	  if( pps != null )
	  	  {
	    	  stmt = conn.prepareCall( pps.getFunctionProto() );

	    	  // JDBC indices start at 1; a function's return value takes 1, so declared parameters
	    	  // then start at 2.
	    	  int position = 1; // 1 based parm array

			  if( pps.isFunction() )
			  {
		    	// The return value is always registered as INTEGER, whatever the procedure
		    	// returns.
		    	stmt.registerOutParameter( position, Types.INTEGER );
		    	position++;
		      }

		      for( int i = 0; i < pps.getParamCount(); i++ )
		      {
		    	ProcParm param = pps.getParam( i );

		    	// for return parms
			    if( (param.varBind & ProcParm.OUT) != 0 )
			    {
					// VARCHAR2 and DATE register the type alone; every other type uses the
					// overload with a scale of 2.
					if(
						// for character data and scalars
						(param.datatype.compareToIgnoreCase( "VARCHAR2" ) == 0)
						|| (param.datatype.compareToIgnoreCase( "DATE" ) == 0)
						)
						stmt.registerOutParameter( position, param.javaType );
					else // for long, raw and long raw data
						stmt.registerOutParameter( position, param.javaType, 2 );
				}

				// for input parms
				if( (param.varBind & ProcParm.IN) != 0 )
		    	{
		          // VARCHAR, CHAR, NUMBER and DATE inputs are bound, and the bound value is the
		          // parameter's name text from the query; other input types get no value.
		          switch( param.javaType )
		          {
			    	case Types.VARCHAR:
			    	case Types.CHAR:
		              	stmt.setString( position, param.name );
		    			break;
			    	case Types.NUMERIC:
			    	case Types.DATE:
		              	stmt.setObject( position, param.name, param.javaType );
		    			break;
					default:
						break;
				  }
				}
				// Advances for every parameter so indices stay aligned with the "?" placeholders
				// in the prototype.
				position++;
	  	      } // data parm loop
	  	      // OUT values are registered but never read back after the call.
	  	      stmt.executeUpdate();
	        }	// valid stmt obj

		    stmt.close();

	    }
	    catch( SQLException sqle )
	    {
			// Both catch blocks record the message and return -1.
			setErrorText( sqle.getMessage() );
			setRC( -1 );
			return( -1 );
	    }
	    catch( Exception ex )
	    {
			setErrorText( ex.getMessage() );
			setRC( -1 );
			return( -1 );
	    }
	    finally
	    {
			if( stmt != null )
			{
				try { stmt.close(); } catch( SQLException e ) {}
			}
	    }

		return( 0 );

	}	// end of Execute()

	public void ProcessData( String lstrData )
	{
		return;

	}	// end of ProcessData

	public static String getVersion() throws Exception
	{
	  return( "6" );
	}

} // End SprocStep class
