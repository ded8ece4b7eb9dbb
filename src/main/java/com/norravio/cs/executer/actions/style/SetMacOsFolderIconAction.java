/*
 * On macOS, gives the installation directory a custom Finder icon. The bundled PNG resource is
 * copied to a temp file, and an AppleScript run through osascript loads that image with AppKit's
 * NSImage and applies it to the folder with NSWorkspace setIcon:forFile:options:. On any other
 * platform the action does nothing and reports success.
 */
package com.norravio.cs.executer.actions.style;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.install4j.runtime.installer.helper.content.apache.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SetMacOsFolderIconAction extends AbstractInstallAction {

  /**
   * The script takes the icon path as argv item 1 and the target folder as item 2, so the order of
   * the trailing elements in install's argument array must match.
   */
  public static String script = "" + "#!/usr/bin/env osascript\n" + "\n" + "use framework \"AppKit\"\n"
      + "\n" + "# PROPERTY DECLARATIONS:\n" + "property this : a reference to current application\n"
      + "property NSWorkspace : a reference to NSWorkspace of this\n" + "property NSImage : a reference to NSImage of this\n"
      + "\n" + "# IMPLEMENTATION:\n" + "on run argv\n" + "  set icon to item 1 of argv\n" + "  set target to item 2 of argv\n"
      + "\n" + "  setIcon to icon for target\n" + "end run\n" + "# HANDLERS:\n"
      + "to setIcon to iconPath for filePath\n" + "  set sharedWorkspace to NSWorkspace's sharedWorkspace()\n"
      + "  set newImage to NSImage's alloc()\n" + "  set icon to newImage's initWithContentsOfFile:iconPath\n" + "\n"
      + "  set success to sharedWorkspace's setIcon:icon forFile:filePath options:0\n" + "end setIcon";

  /**
   * Returns true when skipped or once the process has been started. Returns false only on an
   * IOException from creating or copying the temp file or from starting the process.
   */
  public boolean install(InstallerContext context) throws UserCanceledException {
    if (!Util.isMacOS()) {
      return true;
    }
    try {
      // A real file path is needed because the script loads the image from disk, and a classpath
      // resource may sit inside a jar.
      File temp_folder_icon = File.createTempFile("folder_icon", ".png");
      InputStream icon_resource = this.getClass().getClassLoader()
          .getResourceAsStream("assets/folder_icon.png");
      Files.copy(icon_resource, temp_folder_icon.toPath(), StandardCopyOption.REPLACE_EXISTING);
      IOUtils.closeQuietly(icon_resource);

      Runtime runtime = Runtime.getRuntime();
      // "-e" passes the script text inline; the two paths after it become the script's argv.
      String[] arguments = { "osascript", "-e", script, temp_folder_icon.getAbsolutePath(),
          context.getInstallationDirectory().getAbsolutePath() };

      // The process is only started, not waited on, so the result does not depend on whether the
      // icon was actually set.
      runtime.exec(arguments);

      return true;
    } catch (IOException e) {
      return false;
    }
  }

}
