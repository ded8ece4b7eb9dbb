/*
 * Computes Java runtime and installation paths and the environment variables passed to child
 * applications. The current JRE bundle path, derived from java.home, goes under four Java-home
 * variable names, so a launched install4j or exe4j application uses the same runtime. A separate
 * map exposes the initializer application's path. It also finds the login user's home folder on
 * Linux through logname and getent.
 */
package com.norravio.cs.executer.utils;

import com.install4j.api.Util;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class EnvironmentUtils {

    public static final String CS_JAVA_HOME_ENV_VARIABLE_NAME = "CS_JAVA_HOME";
    private static final String EXE4J_JAVA_HOME_VARIABLE_NAME = "EXE4J_JAVA_HOME";
    private static final String INSTALL4J_JAVA_HOME = "INSTALL4J_JAVA_HOME";
    private static final String INSTALL_4_J_JAVA_HOME_OVERRIDE_VARIABLE_NAME = "INSTALL4J_JAVA_HOME_OVERRIDE";
    private static final String CS_EXECUTER_INITIALIZER_VARIABLE_NAME = "CS_EXECUTER_INITIALIZER";

    private EnvironmentUtils() {

    }

    public static String getCurrentJavaHome() {
        return System.getProperty("java.home");
    }

    /**
     * Cuts java.home right after the last occurrence of the bundle folder name. On macOS
     * '/a/jre.bundle/Contents/Home' becomes '/a/jre.bundle'; elsewhere '/opt/cs/jre' stays as is.
     * It throws IllegalStateException when the name does not occur at all.
     */
    public static String getCurrentJREBundlePath() {
        String javaHome = getCurrentJavaHome();
        String currentJreBundleFolder = Util.isMacOS() ? "jre.bundle" : "jre";
        if (!javaHome.contains(currentJreBundleFolder)) {
            throw new IllegalStateException(
                    String.format("current java home does not include bundle directory '%s'", currentJreBundleFolder));
        }
        return javaHome.substring(0, javaHome.lastIndexOf(currentJreBundleFolder) + currentJreBundleFolder.length());
    }

    public static Path getJREBundlePath(String installationDirectory) {
        // On macOS the bundle sits under the hidden .install4j folder, elsewhere directly in the
        // installation directory. A relative installation path is resolved against the working
        // directory.
        Path jreBundlePath = Util.isMacOS() ? Paths.get(installationDirectory, ".install4j", "jre.bundle") : Paths.get(installationDirectory, "jre");
        return jreBundlePath.toAbsolutePath();
    }

    public static Path getInstallJREConfigFilePath(String installationDirectory) {
        return Paths.get(installationDirectory, ".install4j", "inst_jre.cfg");
    }

    public static Path getPreferedJREConfigFilePath(String installationDirectory) {
        return Paths.get(installationDirectory, ".install4j", "pref_jre.cfg");
    }

    /**
     * getCurrentJREBundlePath runs before the map is built, so this throws IllegalStateException
     * when java.home contains no bundle folder.
     */
    public static Map<String, String> getDefaultCSJavaHomeEnvironmentVariables() {
        String currentJREBundlePath = getCurrentJREBundlePath();
        return new HashMap<String, String>() {{
            put(CS_JAVA_HOME_ENV_VARIABLE_NAME, currentJREBundlePath);
            put(INSTALL_4_J_JAVA_HOME_OVERRIDE_VARIABLE_NAME, currentJREBundlePath);
            put(EXE4J_JAVA_HOME_VARIABLE_NAME, currentJREBundlePath);
            put(INSTALL4J_JAVA_HOME, currentJREBundlePath);
        }};
    }

    public static Map<String, String> getDefaultCSCustomEnvironmentVariables() {
        return new HashMap<String, String>() {{
            // Resolving the initializer reads i4jparams.conf and requires the file to exist. Any
            // failure is rethrown as RuntimeException, so building this map can fail.
            put(CS_EXECUTER_INITIALIZER_VARIABLE_NAME, ExceptionHandlingUtils.executeAndWrapOnException(() -> ExecutionUtils.determineCSExecuterInitializerApplicationFile().getAbsolutePath()));
        }};
    }

    /**
     * Determines the home folder of the current Linux login user, as reported by «logname».
     *
     * @return the home folder of the current user, or an empty string if it cannot be determined
     */
    public static String determineLognameUserhomeOnLinux() {
        try {
            // execute the logname command, which returns the login name of the current Linux user.
            String logname = ExecutionUtils.executeApplication("logname");

            // Without this check the query would become 'getent passwd ' with no user name.
            if (logname.length() == 0) {
                return "";
            }

            // get the passwd line for this user using getent
            final String[] getentPasswdElements = ExecutionUtils.executeApplication("getent passwd " + logname).split(":");

            // The home-folder is the last but one item in this array
            return getentPasswdElements.length > 5 ? getentPasswdElements[5] : "";

        } catch (final Exception e) {
            // Any failure, such as a missing command, yields the empty string instead of an
            // exception.
            return "";
        }
    }
}
