import com.install4j.api.ApplicationRegistry;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.runtime.installer.InstallationContext;
import com.install4j.runtime.installer.frontend.Messages;
import com.norravio.cs.executer.actions.style.SetMacOsFolderIconAction;
import com.norravio.cs.executer.actions.uninstall.UninstallCSAction;
import com.norravio.cs.executer.download.SslConfigurer;
import com.norravio.cs.executer.misc.UpdateParser;
import com.norravio.cs.executer.utils.Install4JApiUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Example: does install4j's part for the parts that its installer and uninstaller call. It creates the install4j
 * stand-in's context for the installation in stubs/executer, calls each part and prints what came back.
 */
public class Install4JHostExample {

  public static void main(String[] args) throws Exception {
    File executer = new File("stubs/executer").getAbsoluteFile();
    // ResourceHelper.getRuntimeDir takes the installation's .install4j folder from this property,
    // so it is set before the context is built and any part runs.
    System.setProperty("install4j.runtimeDir", new File(executer, ".install4j").getPath());
    InstallationContext context = new InstallationContext(executer);

    SslConfigurer.setup(context);
    System.out.println("SslConfigurer.setup: javax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"));

    String updatesXml = context.getCompilerVariable("csExecuterUrl") + "/updates.xml";
    UpdateDescriptor descriptor = UpdateChecker.getUpdateDescriptor(updatesXml, ApplicationDisplayMode.UNATTENDED);
    // The entry for each id is looked up separately; an id the descriptor lacks prints null
    // instead of throwing.
    for (String mediaFileId : new String[] {"linuxExecuterMedia", "macosExecuterMedia"}) {
      UpdateDescriptorEntry entry = UpdateParser.getEntryFrom(descriptor, mediaFileId);
      System.out.println("UpdateParser.getEntryFrom " + mediaFileId + ": " + (entry == null ? null : entry.getTargetMediaFileId()));
    }

    Install4JApiUtils.overrideMessageProperties(List.of(Map.entry("title", "Setup"), Map.entry("close", "Schließen")));
    // This second call replaces only "title", so the print shows title=beA Client Security and
    // close=Schließen from the first call.
    Install4JApiUtils.overrideMessageProperties(List.of(Map.entry("title", "beA Client Security")));
    ResourceBundle messages = Messages.getMessagesInternal();
    System.out.println("Install4JApiUtils.overrideMessageProperties: title=" + messages.getString("title")
        + ", close=" + messages.getString("close"));

    SetMacOsFolderIconAction folderIcon = new SetMacOsFolderIconAction();
    String osName = System.getProperty("os.name");
    System.out.println("SetMacOsFolderIconAction.install on " + osName + ": " + folderIcon.install(context));
    // Util.isMacOS reads os.name on each call, so switching it makes the same action take its
    // macOS path; it is restored at once.
    System.setProperty("os.name", "Mac OS X");
    boolean installed = folderIcon.install(context);
    System.setProperty("os.name", osName);
    // The .directory file is written by a separate process, so a fixed wait lets it appear; a
    // slower one prints "no .directory".
    Thread.sleep(1000);
    Path directoryFile = executer.toPath().resolve(".directory");
    System.out.println("SetMacOsFolderIconAction.install on Mac OS X: " + installed + ", "
        + (Files.exists(directoryFile) ? Files.readString(directoryFile).trim() : "no .directory"));

    UninstallCSAction uninstall = new UninstallCSAction();
    uninstall.init(context);
    System.out.println("UninstallCSAction.uninstall: " + uninstall.uninstall(context) + ", installations registered afterwards: "
        + ApplicationRegistry.getApplicationInfoById(context.getCompilerVariable("csUpdaterApplicationId")).length);
  }
}
