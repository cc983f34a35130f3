package com.vallaza.installer;

import com.vallaza.amplatform.logging.AMLogManager;
import com.vallaza.amplatform.logging.AMLogging;
import com.vallaza.amplatform.util.AMIoHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The product package: a zip (or jar) read from a file or, for a web payload, from a URL, and
 * unpacked into a directory.
 */
public class ProdPack
{
    private String istrLocation;
    private boolean bWeb;

    public ProdPack(String lstrLocation, boolean isWeb)
    {
        istrLocation = lstrLocation;
        bWeb = isWeb;
    }

    /**
     * Unpacks the payload into a new temporary directory.
     *
     * @return the directory's path, or null when the payload cannot be unpacked
     */
    public String UnpackPayload()
    {
        AMLogging log = AMLogManager.getLogger(Install.loggerName);
        File dir = null;
        try {
            dir = Files.createTempDirectory("payload").toFile();
            UnpackPayload(dir.getPath());
            log.info("Payload " + istrLocation + " unpacked to " + dir.getPath());
            return dir.getPath();
        } catch (Exception ex) {
            log.error("Unable to unpack payload " + istrLocation + ": " + ex.getMessage());
            System.out.println("Unable to unpack payload " + istrLocation + ": " + ex.getMessage());
            if (dir != null)
                AMIoHelper.delDir(dir.getPath());
            return null;
        }
    }

    /**
     * Unpacks the payload into the existing directory lstrDestDir.
     *
     * @return lstrDestDir
     */
    public String UnpackPayload(String lstrDestDir) throws IOException
    {
        File dest = new File(lstrDestDir).getCanonicalFile();
        InputStream in = bWeb ? new URL(istrLocation).openStream()
                : new FileInputStream(istrLocation);
        try (ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(dest, entry.getName()).getCanonicalFile();
                if (!target.toPath().startsWith(dest.toPath()))
                    throw new IOException("Invalid entry in package: " + entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = zin.read(buf)) > 0)
                        out.write(buf, 0, n);
                }
            }
        }
        return lstrDestDir;
    }
}
