/*
 * Holds the package name used to build the store's license provider URI; Licenser replaces it with
 * the first installed package whose name matches the store prefix.
 */
package com.dalnolor.kidsplacestore.license;

final class LicenserConstants {
    private static String packageName="com.dalnolor.kidsplacestore";

    public static void setPackageName(String packageName) {
        LicenserConstants.packageName = packageName;
    }

    /**
     *
     * @return Returns the content URI of the store's license provider.
     */
    public static String getLicenseUri(){
    	
    	if (packageName.equals(""))
            return "content://com.dalnolor.kidsplacestore.license/";
        return "content://"+ packageName + ".license/";

    }
}
