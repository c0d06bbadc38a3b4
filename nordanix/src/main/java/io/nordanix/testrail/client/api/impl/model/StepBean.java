package io.nordanix.testrail.client.api.impl.model;

import com.google.gson.annotations.SerializedName;

import io.nordanix.testrail.client.model.Step;

public class StepBean implements Step {

    @SerializedName("content")
    private String content;

    @SerializedName("expected")
    private String expected;

    /**
     * Encoded text parts of {@link #toString()}, decoded once when the class is loaded.
     */
    private static final String[] STRINGS;

    static {
        final String[] strings = new String[2];
        int count = 0;
        final String packed = "\u0041\u006b\u006d\u004d\u0057\u0003\u006e\u0019\u002e\u006c\u0008\u0000\u0012\u003e\u003f\u006d\u0045\u0065\u0003\u006c\u0003\u0030\u006b\u005a\u0049\u0012\u0068\u0003\u003f\u0035\u0012";
        int chunkLength = 12;
        int index = 0;
        while (true) {
            final char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 13;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            strings[count++] = new String(chars).intern();
            index += chunkLength;
            if (index >= packed.length()) {
                break;
            }
            // each following chunk is prefixed by its length
            chunkLength = packed.charAt(index);
            index++;
        }
        STRINGS = strings;
    }

    StepBean() {
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(final String content) {
        this.content = content;
    }

    @Override
    public String getExpected() {
        return expected;
    }

    @Override
    public void setExpected(final String expected) {
        this.expected = expected;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + (content == null
                ? 0
                : content.hashCode());
        result = prime
                * result
                + (expected == null
                ? 0
                : expected.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof StepBean)) {
            return false;
        }
        final StepBean other = (StepBean) obj;
        if (content == null) {
            if (other.content != null) {
                return false;
            }
        } else if (!content.equals(other.content)) {
            return false;
        }
        if (expected == null) {
            return other.expected == null;
        }
        return expected.equals(other.expected);
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(STRINGS[1]).append(content).append('\'')
                .append(STRINGS[0]).append(expected).append('\'')
                .append('}')
                .toString();
    }

}
