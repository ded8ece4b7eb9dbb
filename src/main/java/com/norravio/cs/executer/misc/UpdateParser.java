/*
 * Looks up the entry in an install4j update descriptor whose target media file id equals a given
 * id. It logs the entry count and each id it inspects, and returns null when nothing matches.
 */
package com.norravio.cs.executer.misc;

import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.norravio.cs.executer.logger.Logger;

import java.util.Arrays;

public class UpdateParser {

    private final static Logger logger = Logger.buildFor(UpdateParser.class);

    private UpdateParser() {
        throw new RuntimeException("This utility class should not be instantiated.");
    }

    public static UpdateDescriptorEntry getEntryFrom(UpdateDescriptor descriptor,
        String mediaFileId) {
        logger.info("descriptor length=%d",descriptor.getEntries().length);
        // The stream is lazy and findAny short-circuits, so peek logs ids only up to a match and
        // not necessarily every entry. If several entries share the id, any one of them may be
        // returned.
        return Arrays.stream(descriptor.getEntries())
            .peek((entry) -> {
                logger.info("targetMediaFileId=%s",entry.getTargetMediaFileId());
            })
            .filter(e -> e.getTargetMediaFileId().equals(mediaFileId)).findAny().orElse(null);
    }

}
