/*
 * Merges same-named sibling sections in place: each later duplicate moves its child sections and
 * cases into the first section of that name and is removed from the list, then the children of
 * every remaining section are merged the same way.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.client.model.Section;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges sections of the same name at each level into the first of them.
 */
public final class SectionMerger implements SectionHandler {

    public static final SectionMerger THE_INSTANCE = new SectionMerger();

    private SectionMerger() {
    }

    @Override
    public void handle(List<Section> sections) {
        Map<String, Section> byName = new LinkedHashMap<>();
        for (Iterator<Section> it = sections.iterator(); it.hasNext(); ) {
            Section section = it.next();
            Section first = byName.putIfAbsent(section.getName(), section);
            if (first != null) {
                first.getSections().addAll(section.getSections());
                first.getCases().addAll(section.getCases());
                it.remove();
            }
        }
        // Recursion runs after the merge, so children moved in from duplicates are merged with
        // each other too.
        for (Section section : sections) {
            handle(section.getSections());
        }
    }
}
