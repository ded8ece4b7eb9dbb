/*
 * Background watcher for a launched process that uses a temporary communication file as its
 * signal. It polls every half second until the file has content or the process has ended, then
 * calls exited. Content in the file makes it call prepareShutdown and end this JVM with
 * System.exit(0); otherwise the optional callback receives the process exit code. The file is
 * deleted afterwards and is also marked for deletion on JVM exit.
 */
package com.norravio.cs.executer.utils;

import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.launcher.Variables;

import java.io.File;

public class CommFileWaiter extends Thread {
    private final File commFile;
    private final ApplicationLauncher.Callback callback;
    private final Process process;

    public CommFileWaiter(File commFile, ApplicationLauncher.Callback callback, Process process) {
        super("_cs_commfile_waiter");
        // As a daemon thread it never keeps the JVM alive on its own; priority 4 is just below
        // normal.
        this.setDaemon(true);
        this.setPriority(4);
        this.process = process;
        this.commFile = commFile;
        this.callback = callback;
        commFile.deleteOnExit();
    }

    @Override
    public void run() {
        boolean running = true;
        // Stays 0 if the file fills before the process has ended.
        int exitValue = 0;
        // poll until the launched process writes to the comm file or terminates
        while(running && commFile.length() == 0L) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                // exitValue throws IllegalThreadStateException while the process is still running,
                // so reaching the next line means it has ended.
                exitValue = process.exitValue();
                running = false;
            } catch (IllegalThreadStateException ignored) {}
        }

        exited(exitValue);
    }

    public synchronized void exited(int exitCode) {
        Variables.clearInstallerVariablesCache();
        if (commFile.length() > 0L) {
            if (callback != null) {
                callback.prepareShutdown();
            }

            System.exit(0);
        } else if (callback != null) {
            callback.exited(exitCode);
        }
        commFile.delete();
    }
}
