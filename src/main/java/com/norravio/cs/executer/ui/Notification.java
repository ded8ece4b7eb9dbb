/*
 * Thin wrappers over install4j dialogs: a plain error message, and a two-button choice that runs
 * the command tied to the button picked.
 */
package com.norravio.cs.executer.ui;

import com.install4j.api.Util;
import com.norravio.cs.executer.misc.Commands;
import com.norravio.cs.executer.utils.ExceptionHandlingUtils;

import javax.swing.JOptionPane;

public final class Notification {

    private Notification() {

    }

    public static void showErrorMessage(String message) {
        Util.showErrorMessage(message);
    }

    /**
     * The first option corresponds to OK_OPTION (index 0). Any other result, including one not
     * from a button, runs secondCommand. Either command may be null to do nothing, and an
     * exception from a command is rethrown wrapped in RuntimeException.
     */
    public static void showErrorMessageDialog(String message, String firstOption, String secondOption, Commands.Command firstCommand, Commands.Command secondCommand) {
        ExceptionHandlingUtils.executeAndWrapOnException(() -> {
            int result = Util.showOptionDialog(message, new String[]{firstOption, secondOption}, 0);
            if (result == JOptionPane.OK_OPTION) {
                if (firstCommand != null) {
                    firstCommand.execute();
                }
            } else {
                if (secondCommand != null) {
                    secondCommand.execute();
                }
            }
        });
    }

}
