package io.nordanix.testreport.model.nordanix;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.Objects;

@XmlAccessorType(XmlAccessType.FIELD)
public class Field {
    @SerializedName("name")
    @XmlAttribute(name = "name")
    private String name;

    @SerializedName("value")
    @XmlValue
    private String value;

    public Field() {
    }

    public Field(String name, String value) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String val) {
        this.value = val;
    }

    public String getName() {
        return name;
    }

    public void setName(String key) {
        this.name = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Field field = (Field) o;
        return Objects.equals(name, field.name) &&
                Objects.equals(value, field.value);
    }

    @Override
    public int hashCode() {
        return 31 * (name != null ? name.hashCode() : 0) + (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(LABELS[0]).append(name).append('\'');
        sb.append(LABELS[1]).append(value).append('\'');
        sb.append('}');
        return sb.toString();
    }

    private static final String[] LABELS;

    static {
        // Decode the packed label strings (chunked XOR with a 7-value key).
        String[] decoded = new String[2];
        int count = 0;
        String packed = "\u0057\\\u0074\u0014\u006c\u0067\"\u0070\u0058\u0074\u0045\u002f\u0009\u003d\u0015\u0067\u0019\u0064\u0069\u0029\u002c\u0012";
        int packedLength = packed.length();
        char chunkLength = 12;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 17;
                        break;
                    case 1:
                        key = 53;
                        break;
                    case 2:
                        key = 17;
                        break;
                    case 3:
                        key = 120;
                        break;
                    case 4:
                        key = 8;
                        break;
                    case 5:
                        key = 28;
                        break;
                    default:
                        key = 76;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        LABELS = decoded;
    }
}
