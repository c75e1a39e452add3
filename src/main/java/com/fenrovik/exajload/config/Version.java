package com.fenrovik.exajload.config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FENROVIK ver info helper class 
 */
public class Version {
	
	private static final String CLIENT_NAME = "EXAjload";
    /**
     * Null until a read gets as far as opening the resource. If reading fails partway, the entries
     * read so far remain.
     */
    private static Map<String, String> versionInfo = null;
    
    
    static {
        readVersionRC();
    }

	/**
	 * Return version info
	 * @return version and build number
	 */
	public static String getVersionInfo() {
		StringBuffer retVal = new StringBuffer();
		
		retVal.append(getVersionInfo("PRODUCT_VERSION_MAJOR", "?"));
		retVal.append(".");
		retVal.append(getVersionInfo("PRODUCT_VERSION_MINOR", "?"));
		retVal.append(".");
		// Missing parts print as "?", so an absent resource gives "?.?.?".
		retVal.append(getVersionInfo("PRODUCT_VERSION_INC_jdbc", "?"));
		
        return retVal.toString();
	}

	/**
	 * Return Version name
	 * @return name
	 */
	public static String getVersionName() {
		return CLIENT_NAME;
	}

    /**
     * Retrieves version information.
     * <p>In case the information is missing from version.res
     * the <code>defaultValue</code> is returned.
     * @param key version information key
     * @param defaultValue value returned when the key is missing
     * @return version information.
     */
    public static String getVersionInfo(String key, String defaultValue) {
        // While the map is null, every call retries reading the resource.
        if (versionInfo == null)
            readVersionRC();
            
        String value = null;
        if (versionInfo != null)
            value = versionInfo.get(key);
        
        if (value == null)
            value = defaultValue;
            
        return value;
    }
    
    /**
     * Reads the version information file and caches the
     * information on a map.
     * 
     */
    protected static void readVersionRC() {
        try {
            Pattern versioninfoPattern = Pattern
                    .compile("^\\s*versioninfo\\((.*),(.*)\\)\\s*$");

            Matcher versioninfoMatcher = null;

            InputStream is = Version.class.getClassLoader()
                    .getResourceAsStream(
                            "com/fenrovik/exajload/config/version.res");

            if (is == null)
                throw new Exception("File version.res missing.");

            versionInfo = new HashMap<String, String>();

            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            line = br.readLine();

            while (line != null) {

                versioninfoMatcher = versioninfoPattern.matcher(line);
                if (versioninfoMatcher.find()) {

                    String key = versioninfoMatcher.group(1);

                    String value = versioninfoMatcher.group(2);

                    // Strips one pair of surrounding double quotes, so "\"6\"" is stored as 6.
                    if (value != null && value.length() >= 2
                            && value.charAt(0) == '"'
                            && value.charAt(value.length() - 1) == '"')
                        value = value.substring(1, value.length() - 1);

                    versionInfo.put(key, value);
                }

                line = br.readLine();
            }
            br.close();
        } catch (Exception e) {
        }
    }

}
