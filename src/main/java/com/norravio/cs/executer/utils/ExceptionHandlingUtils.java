/*
 * Runs Command or CommandWithResult lambdas under one of three failure policies: log and continue,
 * log and show an error dialog, or rethrow wrapped in an unchecked RuntimeException. Each variant
 * catches Throwable, so Errors are handled as well. The log and dialog variants return null for a
 * failed CommandWithResult. Dialog text is the exception's message, or its root cause's message
 * when that is null.
 */
package com.norravio.cs.executer.utils;

import com.norravio.cs.executer.logger.Logger;
import com.norravio.cs.executer.misc.Commands.Command;
import com.norravio.cs.executer.misc.Commands.CommandWithResult;
import com.norravio.cs.executer.ui.Notification;

import java.util.Objects;

public class ExceptionHandlingUtils {

    private static final String DEFAULT_ERROR_MESSAGE = "Unexpected error has occurred";
    private static final Logger logger = Logger.buildFor(ExceptionHandlingUtils.class);

    public static <T> T executeAndLogErrorOnException(CommandWithResult<T> cmd) {
        try {
            return cmd.execute();
        } catch (Throwable e) {
            logger.error(DEFAULT_ERROR_MESSAGE, e);
            return null;
        }
    }

    public static void executeAndLogErrorOnException(Command cmd) {
        try {
            cmd.execute();
        } catch (Throwable e) {
            logger.error(DEFAULT_ERROR_MESSAGE, e);
        }
    }

    public static <T> T executeAndShowDialogOnException(CommandWithResult<T> cmd) {
        try {
            return cmd.execute();
        } catch (Throwable e) {
            logger.error(DEFAULT_ERROR_MESSAGE, e);
            Notification.showErrorMessage(rootMessageOnNull(e));
            return null;
        }
    }

    public static void executeAndShowDialogOnException(Command cmd) {
        executeAndShowDialogOnException(cmd, null);
    }

    /**
     * After the dialog, onError runs under the wrap policy, so an exception from it propagates as
     * RuntimeException.
     */
    public static void executeAndShowDialogOnException(Command cmd, Command onError) {
        try {
            cmd.execute();
        } catch (Throwable e) {
            logger.error(DEFAULT_ERROR_MESSAGE, e);
            e.printStackTrace();
            Notification.showErrorMessage(rootMessageOnNull(e));
            if (onError != null) {
                executeAndWrapOnException(onError);
            }
        }
    }

    public static void executeAndWrapOnException(Command cmd) {
        executeAndWrapOnException(cmd, null);
    }

    public static <T> T executeAndWrapOnException(CommandWithResult<T> cmd) {
        return executeAndWrapOnException(cmd, null);
    }

    public static void executeAndWrapOnException(Command cmd, String message) {
        try {
            cmd.execute();
        } catch (Throwable e) {
            // With a null message, RuntimeException(e) takes e.toString() as its message.
            if (message != null) throw new RuntimeException(message, e);
            throw new RuntimeException(e);
        }
    }

    public static <T> T executeAndWrapOnException(CommandWithResult<T> cmd, String message) {
        try {
            return cmd.execute();
        } catch (Throwable e) {
            if (message != null) throw new RuntimeException(message, e);
            throw new RuntimeException(e);
        }
    }

    private static String rootMessageOnNull(Throwable e) {
        String message = e.getMessage();
        // The root cause's message can itself be null, and then null is passed to the dialog.
        return message == null ? findRootCause(e).getMessage() : message;
    }

    public static Throwable findRootCause(Throwable throwable) {
        Objects.requireNonNull(throwable);
        Throwable rootCause = throwable;
        // Walks the cause chain to its end, e.g. A caused by B caused by C returns C. The
        // self-reference check stops at an exception that names itself as its cause, and an
        // exception without a cause is returned as is.
        while (rootCause.getCause() != null && rootCause.getCause() != rootCause) {
            rootCause = rootCause.getCause();
        }
        return rootCause;
    }
}
