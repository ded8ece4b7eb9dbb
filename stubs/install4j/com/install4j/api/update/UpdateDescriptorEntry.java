// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): one entry of an updates.xml.
package com.install4j.api.update;

public class UpdateDescriptorEntry {

  private final String targetMediaFileId;
  final String newVersion;

  UpdateDescriptorEntry(String targetMediaFileId, String newVersion) {
    this.targetMediaFileId = targetMediaFileId;
    this.newVersion = newVersion;
  }

  public String getTargetMediaFileId() {
    return targetMediaFileId;
  }
}
