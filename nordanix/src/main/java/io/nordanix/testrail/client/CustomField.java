package io.nordanix.testrail.client;

import java.util.List;

/**
 * A TestRail custom case or result field as it applies to one project.
 */
public class CustomField {

    private final String systemName;
    private final String name;
    private final String label;
    private final CustomFieldType type;
    private final Options options;
    private final List<Integer> templateIds;

    public CustomField(String systemName, String name, String label, CustomFieldType type, String items, List<Integer> templateIds) {
        this.systemName = systemName;
        this.name = name;
        this.label = label;
        this.type = type;
        this.options = new Options(items == null ? "" : items);
        this.templateIds = templateIds;
    }

    /** The key values of this field are cached under: its system name. */
    public String getSystemName() {
        return systemName;
    }

    public CustomFieldType getType() {
        return type;
    }

    public Options getOptions() {
        return options;
    }

    /** The label used in messages. */
    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    /** The templates the field belongs to; empty when it belongs to all. */
    public List<Integer> getTemplateIds() {
        return templateIds;
    }

    public static class Options {
        private final String items;

        Options(String items) {
            this.items = items;
        }

        public String getItems() {
            return items;
        }
    }
}
