// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): reads an updates.xml, here
// <updateDescriptor><entry targetMediaFileId="…" newVersion="…"/>…</updateDescriptor>, from an http or file URL.
package com.install4j.api.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateChecker {

  public static UpdateDescriptor getUpdateDescriptor(String url, ApplicationDisplayMode mode) throws IOException {
    try (InputStream in = new URL(url).openStream()) {
      NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("entry");
      UpdateDescriptorEntry[] entries = new UpdateDescriptorEntry[nodes.getLength()];
      for (int i = 0; i < entries.length; i++) {
        Element entry = (Element) nodes.item(i);
        entries[i] = new UpdateDescriptorEntry(entry.getAttribute("targetMediaFileId"), entry.getAttribute("newVersion"));
      }
      return new UpdateDescriptor(entries);
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException("could not read update descriptor " + url, e);
    }
  }
}
