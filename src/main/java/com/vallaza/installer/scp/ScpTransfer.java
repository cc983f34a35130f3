/*
 * Wraps one JSch SSH session on port 22 to copy files with the scp protocol, run remote commands,
 * and list or test remote paths over SFTP. connect() must run first, because every other instance
 * method uses the session it stores. Each operation opens its own channel and disconnects it when
 * done. sendFile and recvFile exchange scp header and status bytes, and read each status through
 * checkAck. The listing methods return "||"-joined records and can recurse into subdirectories,
 * while the static path helpers pick '/' or '\' from a path's first character.
 */
package com.vallaza.installer.scp;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMStringUtil;
import com.vallaza.amplatform.util.AMSysProperties;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class ScpTransfer {
	private JSch jsch;
	private Session session = null;
	private String user;
	private String password;
	private String host;
	// Cache of the file names found on the target
	private HashMap lobjFileMap = new HashMap();

	/**
	 * Message of the exception thrown by sendFile whenever an acknowledgement is not 0.
	 */
	private String  protocolErr =
		"Scp: sendFile: Protocol exception uncovered in checkAck";
	
	public ScpTransfer(String tuser, String tpassword,String thost) 
	{
		jsch = new JSch();
		user = tuser;
		password = tpassword;
		host = thost;
	}

	//.............................................
	// connect - connect to remote host
	//.............................................
	public boolean connect() throws Exception
	{
		AMLogging log = AMLogManager.getLogger("Installer");
		
		// Port 22 is fixed; the session is only created here, and no network traffic happens until
		// session.connect().
		session = jsch.getSession(user, host, 22);
	
		ScpUserInfo ui = new ScpUserInfo();
		if (password != null && password.length() > 0) {
			ui.setPassword(password);
			// The password goes both to the session and to the UserInfo, so a JSch password prompt
			// is answered without a dialog.
			session.setPassword(password);
		}
	
		// With this flag set, ScpUserInfo.promptYesNo answers yes to host-key questions without
		// showing a dialog.
		ui.setKnownHost(true);
		session.setUserInfo(ui);

		try{
			session.connect();
			session.getHostKey();
		}
		catch(Exception ex)
		{
			log.error("Scp: Connection attept failed: " + ex);
			throw ex;
		}

		log.error("Scp: Connection established to " + host);
		return true;
	}

	public  void refreshConnection() throws Exception
	{
		if(!session.isConnected())
		{
			connect();
		}
	}
	
	public void disconnect()
	{
		if(session.isConnected())
		{
			 session.disconnect();
		}
	}
	/**
	 * Returns the first byte unchanged, so callers also see any other value, such as 'C' headers
	 * in recvFile or -1 at end of stream. On 1 or 2 it reads the message up to and including '\n',
	 * logs it, and still returns the code.
	 */
	static int checkAck(InputStream in) throws IOException
	{
		AMLogging log = AMLogManager.getLogger("Installer");
		int b=in.read();
		// b may be 0 for success,
		//          1 for error,
		//          2 for fatal error,
		if(b==1 || b==2)
		{
			StringBuffer sb=new StringBuffer();
			int c;
			do 
			{
				c=in.read();
				sb.append((char)c);
			}
			while(c!='\n');
			if(b==1)
			{ // error
				log.error(sb.toString());
			}
			if(b==2)
			{ // fatal error
				log.fatal(sb.toString());
			}
		}
		return b;
	}
	   
	//...........................................
	// createDirectory - create directory
	//...........................................
	public boolean createDirectory(String ipDir) throws Exception
	{
		ChannelSftp c;
		Channel channel = null;

		try 
		{
			// A fresh SFTP channel per call; mkdir's SftpException propagates, and finally closes
			// the channel either way.
			channel = session.openChannel( "sftp" );
			channel.connect();
			c = (ChannelSftp)channel;
			c.mkdir(ipDir);
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			if(channel != null)
			{
				channel.disconnect();
			}
		}
		return true;
	}
	
	//...........................................
	// sendFile - send file
	//...........................................
	public int sendFile(String lFile, String rFile) throws Exception
	{
		// "-t" starts the remote scp as a sink that waits for headers; "-p" is passed along with
		// it.
		String command="scp -p -t "+rFile;
		Channel channel=session.openChannel("exec");
    	((ChannelExec)channel).setCommand(command);
    
		OutputStream out = channel.getOutputStream();
		InputStream  in = channel.getInputStream();
    
		channel.connect();
    
		try
		{
			// The sink sends a 0 byte once ready, before any header may be written.
			if (checkAck(in)!=0)
			{
				throw new Exception(protocolErr);
			}
    
			File lobjFile = new File(lFile);
    		
			long filesize=lobjFile.length();
			// The header is "C0644 <size> <name>\n", so a 1500-byte file /tmp/a.txt sends "C0644
			// 1500 a.txt\n". Only the base name is sent, and rFile gives the target location.
			command="C0644 "+filesize+" ";
			// Get the last '/' to strip the path 
			int lastSlash =lobjFile.getAbsolutePath().lastIndexOf(File.separatorChar);
			if(lastSlash > 0)
			{
				command+=lobjFile.getAbsolutePath().substring(lastSlash+1);
			}
			else
			{
				command+=lFile;
			}
			command+="\n";
			out.write(command.getBytes()); out.flush();
			int ackRC;
			if((ackRC = checkAck(in)) != 0)
			{
				throw new Exception(protocolErr);
			}					  
      	  
			// Send a content of lFile
			FileInputStream fis=new FileInputStream(lFile);
			// File content is streamed in chunks of up to 1024 bytes right after the header is
			// acknowledged.
			byte[] buf=new byte[1024];
			try
			{
			while(true) 
			{    	
				int len=fis.read(buf, 0, buf.length);
				if(len<=0) break;
				out.write(buf, 0, len); out.flush();
			}
			}
			finally
			{
				fis.close();
			}
			// A single 0 byte marks the end of the content; the sink then answers with its own
			// status byte.
			buf[0]=0; out.write(buf, 0, 1); out.flush();
   	  
			if((ackRC = checkAck(in)) != 0)
			{
				throw new Exception(protocolErr);
			}
		}
		catch(Exception e)
		{
			// The channel is closed on both failure and success; the exception is rethrown to the
			// caller.
			channel.disconnect();
			throw e;
		}
		channel.disconnect();
		return 0;
      
	}
	//..............................................
	// recvFile - recv file
	//..............................................
	public int recvFile(String lFile, String rFile) throws Exception
	{
		AMLogging log = AMLogManager.getLogger("Installer");
		Channel channel = null;

		try{
			log.info("ScpTransfer: Receiving file: " + rFile);
			String prefix=null;
			// When lFile is a directory, each received file is written inside it under the name
			// the remote side sends; otherwise everything is written to lFile itself.
			if(new File(lFile).isDirectory())
			{
				prefix=lFile + File.separator;
			}

			// "-f" starts the remote scp as a source; our 0 byte below tells it to send the first
			// header.
			String command = "scp -f "+rFile;
			channel = session.openChannel("exec");
			((ChannelExec)channel).setCommand(command);

			// get I/O streams for remote scp
			OutputStream out = channel.getOutputStream();
			InputStream in = channel.getInputStream();

			channel.connect();
			byte[] buf = new byte[1024];

			// send '\0'
			buf[0]=0; out.write(buf, 0, 1); out.flush();

			while(true)
			{
				int c = checkAck(in);
				// Each file begins with 'C'. An error code 1 or 2 throws, and any other value,
				// such as -1 at end of stream, ends the loop normally.
				if(c!='C'){
					if(c==1 || c==2)
					{
						throw new Exception("ScpTransfer: recv: Remote error receiving file: " + rFile);
					}
					break;
				}

				// read '0644 '
				in.read(buf, 0, 5);

				long filesize=0L;
				while(true)
				{
					in.read(buf, 0, 1);
					if(buf[0]==' ')break;
					// Parses the decimal size digit by digit until a space, so "1500 " gives 1,
					// 15, 150, then 1500.
					filesize=filesize*10+(buf[0]-'0');
				}

				String file=null;
				for(int i=0;;i++)
				{
					// The name is read byte by byte into buf until '\n'.
					in.read(buf, i, 1);
					if(buf[i]==(byte)0x0a)
					{
						file=new String(buf, 0, i);
						break;
					}
				}

				log.info("ScpTransfer: recv: Receiving file: " + file + " Bytes: " + filesize);

				// In directory mode the name must pass isPlainFileName, so "../x" or "a/b" is
				// refused before any file is opened.
				if(prefix != null && !isPlainFileName(file))
				{
					throw new Exception("ScpTransfer: recv: Invalid file name: " + file);
				}

				// send '\0'
				buf[0]=0; out.write(buf, 0, 1); out.flush();

				// read a content of lFile
				FileOutputStream fos = new FileOutputStream(prefix==null ? lFile : prefix+file);
				try
				{
				int chunkSize;
				while(true)
				{
					// Reads at most min(1024, remaining bytes), so 1500 bytes arrive as 1024 then
					// 476, and bytes of the next header are not consumed.
					if(buf.length<filesize) chunkSize=buf.length;
					else chunkSize=(int)filesize;
					int readSize = in.read(buf, 0, chunkSize);
					if(readSize < 0) break;
					fos.write(buf, 0, readSize);
					filesize-=readSize;
					if(filesize==0) break;
				}
				}
				finally
				{
					fos.close();
				}

				// After the content the source sends a status byte; our following 0 asks for the
				// next file.
				if(checkAck(in)!=0)
				{
					throw new Exception("ScpTransfer: recv: Remote error receiving file: " + rFile);
				}
				// send '\0'
				buf[0]=0; out.write(buf, 0, 1); out.flush();
			}
			return 0;
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			if(channel != null)
			{
				channel.disconnect();
			}
		}

	}

	//.............................................
	// rexec - exec remote command 
	//.............................................
	public int rexec(String istrPgm,String istrArgs, boolean bConsole)
	{
		AMLogging log = AMLogManager.getLogger("Installer");

		int lintReturnCode = 0;
		Channel channel = null;
		try{
			// Program and arguments are joined with one space and passed to the remote shell as a
			// single command line.
			String command = istrPgm + " " +istrArgs;

			channel=session.openChannel("exec");
			((ChannelExec)channel).setCommand(command);

			// X Forwarding
			channel.setXForwarding(true);

			// Typed input is passed on from the loop below, so no reader is left on System.in once the command ends
			OutputStream out = channel.getOutputStream();
			((ChannelExec)channel).setErrStream(System.err, true);

			InputStream in = channel.getInputStream();

			channel.connect();

			byte[] tmp=new byte[1024];
			while(true)
			{
				// Polls without blocking: bytes already typed on System.in are sent to remote
				// stdin, and available remote output is logged.
				while(System.in.available() > 0)
				{
					out.write(tmp, 0, System.in.read(tmp, 0, Math.min(System.in.available(), 1024)));
					out.flush();
				}
				while(in.available() > 0)
				{	    
					int i = in.read(tmp, 0, 1024);
					if(i < 0) break;
					log.info(new String(tmp,0,i));
				}
				if(channel.isClosed())
				{
					// After the channel closes, output still buffered is drained before the exit
					// status is read.
					if(in.available()>0) continue; 
					break;
				}
			}
			lintReturnCode = channel.getExitStatus();
			channel.disconnect();
			return lintReturnCode;
		}catch(Exception e)
		{
			if(channel != null)
			{
				channel.disconnect();
			}
			log.error(e.getMessage());
		}
		// Any exception is logged, the channel is closed, and -1 is returned instead of a remote
		// exit status.
		lintReturnCode = -1;
		return lintReturnCode;
	}
	//.............................................
	// remoteFileListing - get file list in directory
	//.............................................
	public String[] remoteFileListing(String rdir, boolean lboolIncludeSubDirs) throws Exception
	{
		AMLogging log = AMLogManager.getLogger("Installer");

		Channel channel = session.openChannel("sftp");
		channel.connect();
		ChannelSftp c = (ChannelSftp)channel;
		ArrayList alist = new ArrayList();
		String[] fList =null;
		String[] subDirList = null;
		StringBuffer lobjfList =null;
		int iii = 0;

		char lchrSepChr;
		// The separator is chosen by the path's first character: '/' for a path starting with '/',
		// '\' otherwise.
		if(rdir.charAt(0)=='/')
		{
			lchrSepChr = '/';
		}
		else
		{
			lchrSepChr = '\\';
		}
			try
			{
				Vector vv  = c.ls(rdir);
				if(vv != null)
				{
					for(int ii=0; ii<vv.size(); ii++)
					{
						Object obj=vv.elementAt(ii);
						if(obj instanceof ChannelSftp.LsEntry)
						{
							lobjfList = new StringBuffer();
							// Characters 16 to 23 of the long listing line, with trailing spaces
							// removed, become the record's last field.
							String lstrOwner = AMStringUtil.rtrim(((ChannelSftp.LsEntry)obj).getLongname().substring(16,24)," ");
							String lstrFullFileName= ((ChannelSftp.LsEntry)obj).getFilename();
							String lstrFileName = getFileName(lstrFullFileName,lchrSepChr);
							if(!lstrFileName.equals("")&& !lstrFileName.equals(".")&& !lstrFileName.equals(".."))
							{

								long llFtime=((ChannelSftp.LsEntry)obj).getAttrs().getMTime();
								// SFTP modification times are in seconds; multiplying by 1000
								// gives the milliseconds that Date expects.
								llFtime = llFtime * 1000;
								long llFsize = ((ChannelSftp.LsEntry)obj).getAttrs().getSize();

								String lstrExt = getFileExtension(lstrFullFileName);
								String lstrDir = getDirName(rdir,lchrSepChr);
								String lstrTimestamp = getTimestampString(llFtime);
								// Create a buffer to hold the record
								boolean lboolIsDir = ((ChannelSftp.LsEntry)obj).getAttrs().isDir();
								if(!lboolIsDir)
								{
									// Record layout:
									// dir||name||extension||timestamp||size||Y||host||mtime
									// millis||last field from the long listing line.
									lobjfList.append(lstrDir);
									lobjfList.append("||");
									lobjfList.append(lstrFileName);
									lobjfList.append("||");
									lobjfList.append(lstrExt);
									lobjfList.append("||");
									lobjfList.append(lstrTimestamp);
									lobjfList.append("||");
									lobjfList.append(Long.toString(llFsize));
									lobjfList.append("||Y||");
									lobjfList.append(session.getHost());
									lobjfList.append("||");
									lobjfList.append(llFtime);
									lobjfList.append("||");
									lobjfList.append(lstrOwner);

									alist.add(iii++,lobjfList.toString());
								}
								else 
								{

									if(lboolIncludeSubDirs)
									{
										subDirList = remoteFileListing(getDirPrefix(getDirPrefix(lstrDir) + lstrFileName)+"*",lboolIncludeSubDirs);
										for(int iiii=0; iiii<subDirList.length; iiii++)
										{
											alist.add(iii++,subDirList[iiii]);
										}
									}
								}
							}
						}
					}
				}
				fList =(String[])alist.toArray(new String[iii]);
			}
			catch(com.jcraft.jsch.SftpException e)
			{
				// The channel is closed on every path; an SFTP failure is also logged before it is
				// rethrown.
				channel.disconnect();
				log.error("Error in remoteFileListing()" + e); 
				throw e;
			}
			catch(Exception e)
			{
				channel.disconnect();
				throw e;
			}
			channel.disconnect();
			return fList;
	}
	//.............................................
	// remoteDirListing - get dir list in directory
	//.............................................
	public String[] remoteDirListing(String istrDirectory,boolean ibooIncludeSubDirs) throws Exception
	{
		Channel ch = session.openChannel("sftp");
		ch.connect();
		ChannelSftp chSftp = (ChannelSftp)ch;

		ArrayList lobjList = new ArrayList();
		String[] lstrList =null;
		int idx = 0;
		try
		{
			Vector vArray  = chSftp.ls(istrDirectory);
			if(vArray != null)
			{
				for(int i=0; i<vArray.size(); i++)
				{
					Object obj=vArray.elementAt(i);
					if(obj instanceof ChannelSftp.LsEntry)
					{
						String lstrFileName = ((ChannelSftp.LsEntry)obj).getFilename();
						if(!lstrFileName.equals("")&& !lstrFileName.equals(".")&& !lstrFileName.equals(".."))
						{
							boolean lboolIsDir = ((ChannelSftp.LsEntry)obj).getAttrs().isDir();
							if(lboolIsDir)
							{
								// Only directories are kept, as full paths in pre-order: each
								// directory is followed by all of its subdirectories when
								// recursion is on.
								lobjList.add(idx++,getDirPrefix(istrDirectory) + lstrFileName);
								if(ibooIncludeSubDirs)
								{
									String[] subList = remoteDirListing(getDirPrefix(istrDirectory) + lstrFileName,true);
									for(int j=0;j<subList.length; j++)
									{
										lobjList.add(idx++,subList[j]);
									}
								}
							}

						}
					}
				}
			}
			lstrList = (String[])lobjList.toArray(new String[idx]);
		}
		catch(SftpException ex)
		{
			throw ex;
		}
		finally
		{
			ch.disconnect();
		}

		return lstrList;
	}
	public boolean isFileExists(String istrFile) throws Exception
	{
		// Backslashes become forward slashes before the lookup, so "C:\a\b" is checked and cached
		// as "C:/a/b".
		String lstrTheFile = istrFile.replaceAll("\\\\","/");
		if(lobjFileMap.containsKey(lstrTheFile))
		{
			return true;
		}
		Channel channel = null;
		try
		{
			channel = session.openChannel("sftp");
			channel.connect();
			ChannelSftp c = (ChannelSftp)channel;
			Vector larrFiles = null;
			try
			{
				larrFiles = c.ls(lstrTheFile);
			}
			catch(Exception ex)
			{
				// Any ls failure, including a missing path, counts as absent, and absent paths are
				// never cached.
				return false;
			}
			if(larrFiles == null || larrFiles.size() == 0)
			{
				return false;
			}
			else
			{
				// An ls result with at least one entry counts as existing and is cached in the
				// map.
				lobjFileMap.put(lstrTheFile,"");
				return true;
			}
		}
		catch(JSchException ex)
		{
			if(channel != null)
			{
				channel.disconnect();
			}
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			if(channel != null)
			{
				channel.disconnect();
			}
		}

	}
	/**
	 * Text after the last dot, or "" if there is none: "a.tar.gz" gives "gz".
	 */
	public static String getFileExtension(String istrFullFileName)
	{
		int lastIndex1 = istrFullFileName.lastIndexOf(".");
		String ext1  = "";
		if(lastIndex1 != -1)
		{
			ext1 = istrFullFileName.substring(lastIndex1+1);
		}
		return ext1;
	}
	/**
	 * Takes the part after the platform separator and cuts it at the first dot: "/x/a.tar.gz"
	 * gives "a".
	 */
	public static String getFileName(String istrFullFileName)
	{
		String lstrDelimiter = "";
		if(AMSysProperties.isWindows())
		{
			lstrDelimiter = "\\";
		}
		else
		{
			lstrDelimiter = "/";
		}
		String[] fullFileName = getFileName(istrFullFileName,lstrDelimiter.charAt(0)).split("\\.");
		return fullFileName[0];
		
	}
	public static String getFileName(String istrFullFileName,char lcSepChr)
	{
		// Without the separator, lastIndex is -1 and the whole string is returned.
		int lastIndex = istrFullFileName.lastIndexOf(lcSepChr);
		String fileName  = "";
		fileName = istrFullFileName.substring(lastIndex+1);
		return fileName;
	}
	/**
	 * The path must contain lcSepChr; otherwise substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getDirName(String istrFullFileName, char lcSepChr)
	{
		int lastIndex = istrFullFileName.lastIndexOf(lcSepChr);
		return istrFullFileName.substring(0,lastIndex);
	}
	/**
	 * Formats epoch milliseconds as dd-MM-yyyy HH:mm:ss in the default time zone; the applied
	 * pattern replaces the MEDIUM style.
	 */
	public static String getTimestampString(long ilTimestamp)
	{
		Date retDate = new Date(ilTimestamp);
		TimeZone tz = TimeZone.getDefault();
         
        //Get the DateFormat instance
        SimpleDateFormat formatter =
(SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM,Locale.ENGLISH);
         
        //Use the default time zone
        formatter.setTimeZone(tz);
         
        //Apply some pattern
        formatter.applyPattern("dd-MM-yyyy HH:mm:ss");
         
        //Format date object in the DateFormat instance
        return formatter.format(retDate);
	}

	/**
	 * A path already ending in '/' or '\' is returned as is; otherwise the delimiter from
	 * getDelimiter is appended, so "/opt/app" gives "/opt/app/".
	 */
	public static String getDirPrefix(String istrDir)
	{
		if(istrDir.endsWith("/")|| istrDir.endsWith("\\"))
		{
			return istrDir;
		}
		else
		{
			return AMStringUtil.rtrim(istrDir,getDelimiter(istrDir)) + getDelimiter(istrDir);
		}
	}

	public static String getDelimiter(String istrPath)
	{
		String lstrResult;
		if(istrPath.startsWith("/"))
		{
			lstrResult = "/";
		}
		else
		{
			lstrResult = "\\";
		}
		return lstrResult;
	}
	/**
	 * Rejects null, empty, any name containing '/' or '\', and "." or "..", so recvFile writes
	 * only directly inside the chosen directory.
	 */
	private static boolean isPlainFileName(String istrName)
	{
		return istrName != null
			&& istrName.length() > 0
			&& istrName.indexOf('/') < 0
			&& istrName.indexOf('\\') < 0
			&& !istrName.equals(".")
			&& !istrName.equals("..");
	}

	private String getClassName()
	{
		return this.getClass().getName();
	}

	public static String getVersion() throws Exception
	{
		return "7";
	}
}
