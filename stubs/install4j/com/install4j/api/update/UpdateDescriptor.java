// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): the entries of an updates.xml.
package com.install4j.api.update;

import com.install4j.runtime.installer.config.InstallerConfig;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.install4j.runtime.util.VersionCheck;

import java.io.IOException;

public class UpdateDescriptor {

  private final UpdateDescriptorEntry[] entries;

  UpdateDescriptor(UpdateDescriptorEntry[] entries) {
    this.entries = entries;
  }

  public UpdateDescriptorEntry[] getEntries() {
    return entries;
  }

  /** The entry for the running installation's media set that is newer than its version, else null. */
  public UpdateDescriptorEntry getPossibleUpdateEntry() throws IOException {
    InstallerConfig config = InstallerConfig.getConfigFromFile(InstallerUtil.getInstallerFile("i4jparams.conf"));
    for (UpdateDescriptorEntry entry : entries) {
      if (entry.getTargetMediaFileId().equals(config.getMediaSetId())
          && !VersionCheck.checkCompatible(entry.newVersion, config.getApplicationVersion())) {
        return entry;
      }
    }
    return null;
  }
}
