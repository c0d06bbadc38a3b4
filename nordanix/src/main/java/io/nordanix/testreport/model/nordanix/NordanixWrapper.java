/*
 * JAXB holder pairing two Nordanix blocks taken from child elements named class and method. Either
 * field stays null when its element is absent. Binding goes through the fields, and unmarshalling
 * relies on the no-argument constructor.
 */
package io.nordanix.testreport.model.nordanix;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class NordanixWrapper {

    @XmlElement(name = "class")
    private Nordanix nordanixClass;

    @XmlElement(name = "method")
    private Nordanix nordanixMethod;

    public NordanixWrapper() {

    }

    public Nordanix getNordanixClass() {
        return nordanixClass;
    }

    public void setNordanixClass(Nordanix nordanixClass) {
        this.nordanixClass = nordanixClass;
    }

    public Nordanix getNordanixMethod() {
        return nordanixMethod;
    }

    public void setNordanixMethod(Nordanix nordanixMethod) {
        this.nordanixMethod = nordanixMethod;
    }
}
