package io.nordanix.testreport.model;

import io.nordanix.testreport.K;
import io.nordanix.testreport.L;
import io.nordanix.testreport.M;
import io.nordanix.testreport.N;
import io.nordanix.testreport.O;
import io.nordanix.testreport.P;
import io.nordanix.testreport.Q;
import io.nordanix.testreport.R;
import io.nordanix.testreport.S;
import io.nordanix.testreport.T;
import io.nordanix.testreport.aI;
import io.nordanix.testreport.aJ;
import io.nordanix.testreport.aV;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ProjectProviders {
    private static final Map<ReportFormat, ProjectProvider> handlers;
    private static final String[] MESSAGES;

    static {
        // Decode the packed message strings (chunked XOR with a 7-value key).
        String[] decoded = new String[2];
        int count = 0;
        String packed = "\u005f\u0058\u0041\\\u0000\u0074\u005e\u0078\u0042\u0057\u004d\u0050\u0076\u0054\u007a\u0059\u0040\u005d\u0050\u0062\u005e\u0078\u005b\u0053\u005d\u0050\u0020\u0030\u0016\\\u0046\u0050\u0074\u0043\u0065\\\u0057\u004a\u0004\u0024\u0041\u0078\u0059\u0044\u0040\u0014\u0061\u0043\u002a\u0044\u0057\u004e\u0019\u0077\u0045\u006f\u0044\u0057\u004d";
        int packedLength = packed.length();
        char chunkLength = 26;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 10;
                        break;
                    case 1:
                        key = 54;
                        break;
                    case 2:
                        key = 50;
                        break;
                    case 3:
                        key = 41;
                        break;
                    case 4:
                        key = 112;
                        break;
                    case 5:
                        key = 4;
                        break;
                    default:
                        key = 49;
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
        MESSAGES = decoded;

        HashMap<ReportFormat, ProjectProvider> map = new HashMap<>();
        map.put(ReportFormat.JUNIT, new M());
        map.put(ReportFormat.TESTNG, new S(new aI()));
        map.put(ReportFormat.TESTNG_STEPS, new S(new aJ()));
        map.put(ReportFormat.NUNIT, new N());
        map.put(ReportFormat.NUNIT_SPECFLOW, new O());
        map.put(ReportFormat.TRX, new aV());
        map.put(ReportFormat.XUNIT, new T());
        map.put(ReportFormat.CUCUMBER, new L());
        map.put(ReportFormat.ROBOT, new R());
        map.put(ReportFormat.ALLURE, new K());
        map.put(ReportFormat.PYTEST_NORDANIX, new Q());
        map.put(ReportFormat.PLAYWRIGHT, new P());
        handlers = Collections.unmodifiableMap(map);
    }

    private ProjectProviders() {
    }

    public static ProjectProvider forFormat(ReportFormat format) {
        ProjectProvider provider = handlers.get(format);
        if (provider != null) {
            return provider;
        } else {
            throw new IllegalArgumentException(MESSAGES[0] + format + MESSAGES[1]);
        }
    }
}
