/*
 * Loads user options from a properties file in the home directory into one shared instance, and
 * turns its connection-profile entries into ConnectionProfile objects keyed by position. The file
 * is read once, when the instance is built. After that, addProfile, setProfileTypes,
 * removeJNLPHomeProfile and setPropertyValue change only memory until serialize rewrites the whole
 * file. Map keys are decimal strings from "0" upward, matching the index suffix of the stored
 * property names. The add, remove and save loops walk them by counting from "0" to the map size.
 */
package com.vallaza.metastudio.db;

import com.vallaza.metastudio.MetaLogging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class ProfileManager {
	
	private static final String PROPERTY_HOME_DIR = "user.home";
	private static final String PROPERTY_WORK_DIR = "user.dir";
	private static final String PROPERTY_CONNECTION_PROFILE = "connections.profile";
	private static final String PROPERTY_DEF_DB = "home.db";
    private static final String PROPERTY_FILE = ".metastudio";

	/**
	 * Null until a profile is loaded or added, so each reader checks for null first.
	 */
	private HashMap<String, ConnectionProfile> connectionProfiles;
	private Properties options;
	private String homeDir = System.getProperty(PROPERTY_HOME_DIR);

	private String workingDir = System.getProperty(PROPERTY_WORK_DIR);
	/**
	 * Built on the first getProfileManager call and reused afterwards.
	 */
	private static ProfileManager profileManager = null;
	
	public static ProfileManager getProfileManager() {
		if (profileManager == null) {
			profileManager = new ProfileManager();
		}
		return profileManager;
	}
	
	private ProfileManager() {
		// Example: a working directory of /opt/app/bin becomes /opt/app, cut at the last
		// separator.
		if (workingDir.endsWith("bin")){
			workingDir = workingDir.substring(0, workingDir.lastIndexOf(
					File.separatorChar));
		}
			
		// Profiles are parsed only when an existing file was read; for a new or unreadable file
		// the map stays null.
		if (readProperties()) loadConnectionProfiles();
	}
	
    /**
     * Always sets options to a new Properties first, so options is non-null once the constructor
     * ends. Returns true only when the file existed and was loaded. A missing file is created
     * empty and gives false, and any exception is logged and also gives false.
     */
    private boolean readProperties() {
        options = new Properties();
        String filename = homeDir + File.separatorChar + PROPERTY_FILE ;
        try {
            File optionsFile = new File(filename);
            if (optionsFile.exists()) {
                FileInputStream in = new FileInputStream(optionsFile);
                try {
                    options.load(in);
                } finally {
                    in.close();
                }
                return true;
            } else {
                MetaLogging.info("Creating new options file to " + optionsFile.getName());
                optionsFile.createNewFile();
            }
		} catch (Exception e) {
			MetaLogging.error(this.getClass(), "readProperties",
					"Exception: " + e.getMessage());
		}
        return false;
	}
    
    private void loadConnectionProfiles() {
        for (Enumeration<?> e = options.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            // A name such as connections.profile3 yields key "3", and the property value is handed
            // to ConnectionProfile to rebuild the profile.
            if (name.startsWith(PROPERTY_CONNECTION_PROFILE)) {
                if (connectionProfiles == null) {
                    connectionProfiles = new HashMap<String, ConnectionProfile>();
                }
                connectionProfiles.put(name.substring((PROPERTY_CONNECTION_PROFILE).length()), new ConnectionProfile(
                    options.getProperty(name)));
            }
		}
	}
    
    public boolean serialize() {

        String filename = homeDir + File.separatorChar + PROPERTY_FILE ;

        boolean serialized = false;
        System.out.println("Serialized");

        try {
            File optionsFile = new File(filename);

            
            if (connectionProfiles != null) {
                // Old profile entries are removed first so a profile dropped in memory does not
                // stay in the file. Looping over a toArray copy lets options be changed during the
                // loop. If the map is null this step is skipped and any stored profile entries are
                // saved unchanged.
                for (Object key : options.keySet().toArray()) {
                    if (key.toString().startsWith(PROPERTY_CONNECTION_PROFILE)) {
                        options.remove(key);
                    }
                }
                // Key "2" is written as connections.profile2, the form loadConnectionProfiles
                // reads back.
                for (int i = 0; i < connectionProfiles.size(); i++) {
                    ConnectionProfile profile = connectionProfiles.get(Integer
                        .toString(i));
					options.setProperty(PROPERTY_CONNECTION_PROFILE + i, profile
						.serialize());
				}
			}
            // home.db is set to "0" on every save, whatever it held before.
            options.setProperty(PROPERTY_DEF_DB, String.valueOf(0));
			FileOutputStream out = new FileOutputStream(optionsFile);
			try {
				options.store(out,
                "Vallaza MetaStudio options file. It's safe to delete this file");
			} finally {
				out.close();
			}
			serialized = true;
		} catch (Exception e) {
			MetaLogging.error(this.getClass(), "serialize",
                "Error: cannot access options file: " + filename + ". Check permissions");
		}
		return serialized;
	}

	public void addProfile(String pName, ConnectionParams pParams,
			int pProfileType) {
        if (pName == null || pName.trim().length() <= 0) {
            return;
        }
		pName = pName.trim();
		ConnectionProfile profile = new ConnectionProfile(pName, pParams,
				pProfileType);

		if (connectionProfiles != null) {
			// A profile with the same trimmed name is replaced at its own key; otherwise the new
			// one is appended, so with keys "0" and "1" it goes in under "2".
			for (int i = 0; i < connectionProfiles.size(); i++) {
				ConnectionProfile existingProfile = connectionProfiles
						.get(Integer.toString(i));
				if (existingProfile.getName().equals(pName)) {
					connectionProfiles.put(Integer.toString(i), profile);
					return;
				}
			}
		} else {
			connectionProfiles = new HashMap<String, ConnectionProfile>();
		}

		connectionProfiles.put(Integer.toString(connectionProfiles.size()),
				profile);
	}

	public void setCurrentProfile(String pName){
	}

	/**
	 * Treats the type as bit flags and gives the pType bits to the named profile alone: it gains
	 * them and every other profile loses them. Example with pType 2: the named profile at 1
	 * becomes 3, and another at 3 becomes 1. For a single-bit pType the AND checks make the add
	 * and subtract act as setting and clearing that bit.
	 */
	public void setProfileTypes(String pName, int pType) {

		if (pName != null && connectionProfiles != null) {

			for (ConnectionProfile elementAt : connectionProfiles.values()) {
				if (elementAt.getName().equals(pName)) {
					if ((elementAt.getProfileType() & pType) == 0) {
						elementAt.setProfileType(elementAt.getProfileType()
								+ pType);
					}
				} else {
					if ((elementAt.getProfileType() & pType) != 0) {
						elementAt.setProfileType(elementAt.getProfileType()
								- pType);
					}
				}
			}
		}
	}

	/**
	 * Returns the first profile sharing any bit with pProfileType, in the map's iteration order,
	 * or null.
	 */
	public ConnectionProfile getConnectionProfile(int pProfileType) {
		if (connectionProfiles != null) {
			for (ConnectionProfile profile : connectionProfiles.values()) {
				if ((profile.getProfileType() & pProfileType) != 0) {
					return profile;
				}
			}
		}
		return null;
	}
	
	/**
	 * Matches the trimmed name exactly; a null or blank name returns null.
	 */
	public ConnectionProfile getConnectionProfile(String pName) {
        if (pName == null || pName.trim().length() <= 0) {
            return null;
        }
		pName = pName.trim();
		if (connectionProfiles != null) {
			for (ConnectionProfile profile : connectionProfiles.values()) {
				if (profile.getName().equals(pName)) {
					return profile;
				}
			}
		}
		return null;
	}

    /**
     * Removes only the first profile with that name. Later profiles move down one key, so the
     * keys stay consecutive.
     */
    public void removeJNLPHomeProfile (String pName) {
        if (pName == null || pName.trim().length() <= 0) {
            return;
        }
        pName = pName.trim();
        if (connectionProfiles != null) {
            int size = connectionProfiles.size();
            for (int i = 0; i < size; i++) {
                ConnectionProfile profile = connectionProfiles.get(Integer.toString(i));
                if (profile.getName().equals(pName)) {
                    // Example: with keys "0" to "3" and a match at "1", "2" moves to "1" and "3"
                    // to "2", then "3" is removed.
                    for (int j = i + 1; j < size; j++) {
                        connectionProfiles.put(Integer.toString(j - 1),
                            connectionProfiles.get(Integer.toString(j)));
                    }
                    connectionProfiles.remove(Integer.toString(size - 1));
                    return;
                }
            }
        }
    }
	
	/**
	 * Returns the map itself, not a copy, so changes made through it are what serialize saves; it
	 * is null when no profile exists.
	 */
	public HashMap<String, ConnectionProfile> getConnectionProfiles() {
		return connectionProfiles;
	}

	public String getHomeDir() {
		return homeDir;
	}
	
	/**
	 * Kept in memory only until serialize writes the options out.
	 */
	public void setPropertyValue(String pPropName, String pPropValue){
		if (options != null){
			options.put(pPropName,pPropValue);
		}
	}
	
	public Object getPropertyValue(Object pPropName){
		if (options != null){
			return options.get(pPropName);
		}
		return null;
	}
	
		
	public static String getVersion() throws Exception{
		return "14";	
	}
	
}
