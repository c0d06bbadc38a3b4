package io.nordanix.testreport;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/** Texts the XML report readers take from their elements. */
final class XmlReportText {

    private XmlReportText() {
    }

    /** The text of the element at the given path of child names below the parent; null when there is none. */
    static String text(Element parent, String... path) {
        Element element = parent;
        for (String name : path) {
            element = element == null ? null : ReaderSupport.child(element, name);
        }
        return element == null ? null : element.getTextContent();
    }

    /** A failure's message and its further text (stack trace) as a case comment; null when both are blank. */
    static String comment(String message, String detail) {
        return StringUtils.trimToNull(StringUtils.defaultString(message).trim() + "\n" + StringUtils.defaultString(detail).trim());
    }
}
