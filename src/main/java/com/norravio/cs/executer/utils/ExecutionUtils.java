/*
 * Locates and launches the application's executables. Paths come from install4j's i4jparams.conf,
 * where the launcher entry for a given id names a file resolved against a content directory. The
 * updater uses the installation's own config; the executer and initializer use the running
 * installer's config and the folder above the runtime directory. Launching is either
 * fire-and-forget through Runtime.exec with a merged environment, or blocking through install4j's
 * LaunchHelper with a CommFileWaiter watching a temp file. Small helpers run shell commands for
 * their output and locate the uninstaller per OS.
 */
package com.norravio.cs.executer.utils;

import com.exe4j.runtime.util.FileUtil;
import com.exe4j.runtime.util.ResourceHelper;
import com.install4j.api.Util;
import com.install4j.runtime.installer.config.InstallerConfig;
import com.install4j.runtime.installer.config.LauncherConfig;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.install4j.runtime.installer.helper.launching.LaunchDescriptor;
import com.install4j.runtime.installer.helper.launching.LaunchHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ExecutionUtils {

    private static final String CURRENT_OS_IS_NOT_SUPPORTED_MSG = "current os is not supported";
    public static final String I4JPARAMS_CONF_FILE = "i4jparams.conf";


    private ExecutionUtils() {
    }

    /**
     * With publisher 'acme' and shortName 'cs', Windows gives <home>\AppData\Local\acme\cs and
     * other systems give <home>/.acme/cs. Nothing is created or checked for existence.
     */
    public static File determineClientSecurityApplicationPath(String publisher, String shortName) {
        String userHomeDirectory = System.getProperty("user.home");

        if (Util.isWindows()) {
            return Paths.get(userHomeDirectory, "AppData", "Local", publisher, shortName).toFile();
        } else {
            return Paths.get(userHomeDirectory, "." + publisher, shortName).toFile();
        }
    }

    public static File determineCSUpdaterApplicationFile(String installPath) throws IOException {
        final Path paramsPath = Paths.get(installPath, ".install4j", I4JPARAMS_CONF_FILE);
        return determineApplicationFileFromParamConfig(paramsPath.toFile(), installPath, "clientSecurity");
    }

    public static File determineCSExecuterApplicationFile() throws IOException {
        // The content directory is the canonical parent of the install4j runtime directory.
        String contentDirectory = FileUtil.getCanonicalPath(new File(ResourceHelper.getRuntimeDir(), ".."));
        return determineApplicationFileFromParamConfig(InstallerUtil.getInstallerFile(I4JPARAMS_CONF_FILE), contentDirectory, "ExecuterApp");
    }

    public static File determineCSExecuterInitializerApplicationFile() throws IOException {
        String contentDirectory = FileUtil.getCanonicalPath(new File(ResourceHelper.getRuntimeDir(), ".."));
        return determineApplicationFileFromParamConfig(InstallerUtil.getInstallerFile(I4JPARAMS_CONF_FILE), contentDirectory, "InitializerApp");
    }

    public static InstallerConfig determineInstallerConfig(File paramConf) throws IOException {
        return InstallerConfig.getConfigFromFile(paramConf);
    }

    public static InstallerConfig determineInstallerConfig(String installDiractoryPath) throws IOException {
        final Path paramsPath = Paths.get(installDiractoryPath, ".install4j", I4JPARAMS_CONF_FILE);
        return determineInstallerConfig(paramsPath.toFile());
    }

    /**
     * Throws IllegalStateException when the config has no launcher with this id or when the
     * resolved file is absent. A failure to read the config surfaces as IOException.
     */
    public static File determineApplicationFileFromParamConfig(File paramConf, String contentDirectory, String launcherId) throws IOException {
        InstallerConfig config = determineInstallerConfig(paramConf);

        final LauncherConfig launcherConfig = config.getLauncherConfigById(launcherId);

        if (launcherConfig == null)
            throw new IllegalStateException("could not determine launcher config of cs executer application");

        // The launcher's file is appended to contentDirectory with a separator, e.g. '/opt/cs' and
        // 'bin/app' give '/opt/cs/bin/app'.
        File applicationFile = new File(contentDirectory + File.separator + launcherConfig.getFile());

        if (!applicationFile.exists())
            throw new IllegalStateException(
                    String.format("application file does not exist: '%s'", applicationFile.getAbsolutePath()));

        return applicationFile;
    }

    /**
     * Executes an application with command-line parameter and environment variables set.
     *
     * @param applicationFile              represents application.
     * @param parameter                    application command-line parameters.
     * @param specificEnvironmentVariables environment variables to set for the application.
     * @param newInstance                  if true will start a new instance of the application. Works only on
     *                                     macOS.
     * @throws IOException thrown if application was not found or couldn't be started.
     */
    public static void executeApplication(File applicationFile, List<String> parameter, Map<String, String> specificEnvironmentVariables, boolean newInstance) throws IOException {
        String applicationFilePath = applicationFile.getAbsolutePath();
        File applicationDirectory = applicationFile.getParentFile();

        // Starts from a copy of this process's environment, and specific variables replace
        // same-named inherited ones. Runtime.exec with an env array passes only the listed
        // variables, so the copy keeps the inherited ones.
        Map<String, String> envVars = new HashMap<>(System.getenv());
        if (specificEnvironmentVariables != null) {
            envVars.putAll(specificEnvironmentVariables);
        }

        List<String> finalEnvVarsList = envVars.entrySet().stream()
                .map(e -> String.format("%s=%s", e.getKey(), e.getValue()))
                .collect(Collectors.toList());

        String[] command;
        // On macOS the app is started through 'open': '-n' forces a new instance and '--args'
        // marks the start of the app's own arguments. For example, parameters ['-x'] give 'open -n
        // /A.app --args -x', and elsewhere the file runs directly as '/opt/cs/app -x'.
        if (Util.isMacOS()) {
            String[] baseCommand = newInstance
                    ? new String[]{"open", "-n", applicationFilePath}
                    : new String[]{"open", applicationFilePath};
            command = parameter == null ? baseCommand : Stream.of(baseCommand, new String[]{"--args"}, parameter.toArray(new String[0])).flatMap(Stream::of).toArray(String[]::new);
        } else {
            String[] baseCommand = new String[]{applicationFilePath};
            command = parameter == null ? baseCommand : Stream.of(baseCommand, parameter.toArray(new String[0])).flatMap(Stream::of).toArray(String[]::new);
        }
        // Runs in the application's own directory and returns without waiting for the process or
        // reading its output.
        Runtime.getRuntime().exec(command, finalEnvVarsList.toArray(new String[0]), applicationDirectory);
    }

    public static String executeApplication(String command) throws IOException {
        // Runtime.exec splits this single string on whitespace, so an argument cannot contain
        // spaces.
        Process process = Runtime.getRuntime().exec(command);
        StringBuilder consoleOutput = new StringBuilder();

        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            // Lines are appended without separators, so multi-line output comes back joined into
            // one string. Only standard output is read, and the loop ends when that stream closes.
            while ((line = in.readLine()) != null) {
                consoleOutput.append(line);
            }
        }
        return consoleOutput.toString();
    }

    /**
     * Executes an application with command-line parameter and environment variables set as Blocking Thread.
     *
     * @param applicationFile              represents application.
     * @param parameter                    application command-line parameters.
     * @param specificEnvironmentVariables environment variables to set for the application.
     * @param comFileName                  temp-file name for the communicationFileWaiter
     * @throws IOException thrown if application was not found or couldn't be started.
     */
    public static void executeApplicationBlocking(File applicationFile, List<String> parameter, Map<String, String> specificEnvironmentVariables, String comFileName) throws IOException, InterruptedException {

        // receiveProcess(true) makes the descriptor keep the started Process, which getProcess
        // returns below.
        LaunchDescriptor launchDescriptor = new LaunchDescriptor(applicationFile)
                .arguments(parameter)
                .specificEnvironmentVariables(specificEnvironmentVariables)
                .receiveProcess(true);
        if (LaunchHelper.launchApplication(launchDescriptor) == null) {
            throw new IOException("Could not start process");
        } else {
            // comFileName is the temp-file prefix, which File.createTempFile requires to be at
            // least three characters long. The waiter has no callback, so if the child writes to
            // this file the waiter calls System.exit(0) and this JVM ends.
            CommFileWaiter commFileWaiter = new CommFileWaiter(File.createTempFile(comFileName, ".tmp"), null, launchDescriptor.getProcess());
            commFileWaiter.start();
            // Waits for the child to exit, then joins the waiter so its final check of the file
            // finishes before returning. The waiter may need up to one more half-second poll to
            // notice the exit.
            launchDescriptor.getProcess().waitFor();
            commFileWaiter.join();
        }
    }

    /**
     * Returns the per-OS uninstaller path without checking that it exists; any other system gets
     * IllegalStateException.
     */
    public static File determineCSUpdaterUninstallerFile(String installPath) {
        File uninstallerFile;
        if (Util.isWindows()) {
            uninstallerFile = new File(installPath, "uninstall.exe");
        } else if (Util.isMacOS()) {
            uninstallerFile = new File(installPath, "uninstall.app");
        } else if (Util.isLinux()) {
            uninstallerFile = new File(installPath, "uninstall");
        } else {
            throw new IllegalStateException(CURRENT_OS_IS_NOT_SUPPORTED_MSG);
        }

        return uninstallerFile;
    }

}
