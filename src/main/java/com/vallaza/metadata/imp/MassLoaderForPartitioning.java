package com.vallaza.metadata.imp;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.metadata.MetaDataMover;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * MassLoader of the Segmentation view: partition entity files go to the partition loader, all
 * others as in MassLoader. It does not commit; when it returns false the connection has been
 * rolled back.
 */
public class MassLoaderForPartitioning extends MassLoader
{
	public static boolean loadFiles(File iobjFile, Connection conn, AMLogging iobjLogger)
	{
		try
		{
			if (!PARTITION.equals(getFileKind(iobjFile, new ArrayList<String>())))
			{
				return MassLoader.loadFiles(iobjFile, conn, iobjLogger);
			}
			if (MetaDataMover.importPartitionEntities(iobjFile.getPath(), iobjLogger, new AMConnection(conn)))
			{
				return true;
			}
		}
		catch (Exception e)
		{
			iobjLogger.error("Load of " + iobjFile.getPath() + " failed: " + e.getMessage(), e);
		}
		try
		{
			conn.rollback();
		}
		catch (Exception e)
		{
			iobjLogger.error("Rollback failed: " + e.getMessage());
		}
		return false;
	}
}
