/*
 * JAXB-bound attachment entry: the name comes from the element's name attribute and the file path
 * from its text content. Binding reads the fields directly, so the accessors play no part in
 * mapping.
 */
package io.nordanix.testreport.model.nordanix;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
public class Attachment {
    @XmlAttribute(name = "name")
    private String name;
    @XmlValue
    private String filePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
