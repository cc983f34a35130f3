/*
 * Represents an image element whose single "src" attribute names a file for the manifest's
 * progress image container. setFileName resolves the name through the manifest's name resolver and
 * keeps it only if the file exists. isComplete is therefore true only for an existing file, and
 * addToList then passes that name to the container.
 */
package com.vallaza.installer.XMLObjects;

import com.vallaza.installer.XML.Manifest;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.exceptions.UnknownConstantException;

import java.io.File;

public class ImageReference extends InstXMLObject {

    private static final String[] iAttrs = {
            "src",
    };

    private String fileName;

    public ImageReference() {
    }

    public void setAttribute(int iiNum, String lstrValue) {
        switch (iiNum) {
            case 0:
                setFileName(lstrValue);
                break;
            default:
                /* unknown attribute index, ignored */
        }
    }

    public String[] getValidAttributes() {
        return iAttrs;
    }

    public boolean isComplete() {
        if (fileName != null)
            return true;
        else {
            return false;
        }
    }

    public void addToList() throws UnknownConstantException {
        Manifest manifest = Manifest.getInstance();
        ProgressImageContainer piContainer = manifest.getImageContainer();
        // Without an image container the reference is dropped without any message.
        if (piContainer != null) {
            piContainer.addReference(this.fileName);
        }
    }

    public void ProcessData(String lstrData) {
    }


    /**
     * Keeps the previous value when resolution throws or the resolved file does not exist, so a
     * later isComplete check fails for a fresh object.
     */
    public void setFileName(String name) {
        Manifest manifest = Manifest.getInstance();
        NameResolver nr = manifest.getNameResolver();

        try {   // unresolvable or missing files are ignored
            String resolvedFileName = nr.Resolve(name);
            File file = new File(resolvedFileName);
            if (file.exists()) {
                this.fileName = resolvedFileName;
            }
        } catch (Exception ex) {
        }
    }

    public static String getVersion() throws Exception {
        return "3";
    }


}
