/*
 * Reads the driver's version string once, when the class loads, from driver-version.properties on
 * the classpath. It splits the string into the numbers and the qualifier that Driver's version
 * getters return. Text after the first '-' becomes the qualifier, and the rest is split on dots
 * into major, minor, incremental and an optional build number. Fewer than three dotted parts leave
 * every number at -1, and a part that is not a number turns only that field into -1.
 */
package com.dralaro.connect.jdbc;

import com.dralaro.connect.client.ExceptionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

class DriverVersion {
    private static final Logger logger = Logger.getLogger(DriverVersion.class.getName());
    private static final String driverVersion;
    private static final String driverBuildTimestamp;
    /**
     * -1 marks a number that was missing or could not be parsed. These fields are written only by
     * the static initializer below.
     */
    private static int majorVersion = -1;
    private static int minorVersion = -1;
    private static int incrementalVersion = -1;
    private static int buildNumber = -1;
    /**
     * A null qualifier means the version string had no '-'.
     */
    private static String qualifier = null;

    static {
        Properties driverVersionProps = new Properties();
        try {
            InputStream inStream = DriverVersion.class.getResourceAsStream("/com/dralaro/connect/jdbc/driver-version.properties");
            // getResourceAsStream returns null instead of throwing for a missing resource, so the
            // null is turned into an IOException and follows the same warning path.
            if (inStream == null) {
                throw new IOException("driver-version.properties not found");
            }
            driverVersionProps.load(inStream);
            inStream.close();
        } catch (IOException e) {
            logger.warning(ExceptionUtil.toLogString(e));
        }

        // If the file is missing or unreadable, the version falls back to "0.0.0", which gives 0,
        // 0 and 0, with build number -1 and no qualifier.
        driverVersion = driverVersionProps.getProperty("driver.version", "0.0.0");
        driverBuildTimestamp = driverVersionProps.getProperty("driver.build.timestamp");

        logger.fine("Driver version:  \"" + driverVersion + "\"");
        logger.fine("Driver build timestamp:  \"" + driverBuildTimestamp + "\"");

        String s = driverVersion;

        // For example, "2.5.1-beta" gives qualifier "beta" and leaves "2.5.1". Only the first dash
        // splits, so "1.0.0-rc-1" gives qualifier "rc-1".
        int dashIndex = s.indexOf('-');
        if (dashIndex != -1) {  // has a qualifier
            qualifier = s.substring(dashIndex + 1);
            s = s.substring(0, dashIndex);
            logger.fine("Qualifier:  \"" + qualifier + "\"");
        }

        String[] parts = s.split("\\.");
        logger.fine("Parts length:  \"" + parts.length +"\"");

        if (parts.length >= 3) {
            try {
                majorVersion = Integer.parseInt(parts[0]);
            } catch (NumberFormatException e) {
                logger.warning(ExceptionUtil.toLogString(e));
                majorVersion = -1;
            }

            logger.fine("Major version:  \"" + majorVersion + "\"");

            try {
                minorVersion = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                logger.warning(ExceptionUtil.toLogString(e));
                minorVersion = -1;
            }

            logger.fine("Minor version:  \"" + minorVersion + "\"");

            try {
                incrementalVersion = Integer.parseInt(parts[2]);
            } catch (NumberFormatException e) {
                logger.warning(ExceptionUtil.toLogString(e));
                incrementalVersion = -1;
            }

            logger.fine("Incremental version:  \"" + incrementalVersion + "\"");

            // Only a fourth part sets the build number, and any further parts are ignored.
            if (parts.length >= 4) {
                try {
                    buildNumber = Integer.parseInt(parts[3]);
                } catch (NumberFormatException e) {
                    logger.warning(ExceptionUtil.toLogString(e));
                    buildNumber = -1;
                }
            }

            logger.fine("Build number:  \"" + buildNumber + "\"");
        }
    }

    static int getMajorVersion() {
        return majorVersion;
    }

    static int getMinorVersion() {
        return minorVersion;
    }

    static int getIncrementalVersion() {
        return incrementalVersion;
    }

    static int getBuildNumber() {
        return buildNumber;
    }

    static String getQualifier() {
        return qualifier;
    }
}
