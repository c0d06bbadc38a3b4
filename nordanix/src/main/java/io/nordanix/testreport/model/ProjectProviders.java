package io.nordanix.testreport.model;

import io.nordanix.testreport.AllureReport;
import io.nordanix.testreport.CucumberReport;
import io.nordanix.testreport.JUnitReport;
import io.nordanix.testreport.NUnitReport;
import io.nordanix.testreport.NoTestNgSteps;
import io.nordanix.testreport.PlaywrightReport;
import io.nordanix.testreport.PytestReport;
import io.nordanix.testreport.RobotReport;
import io.nordanix.testreport.SpecFlowReport;
import io.nordanix.testreport.TestNgReport;
import io.nordanix.testreport.TestNgReporterOutputSteps;
import io.nordanix.testreport.TrxReport;
import io.nordanix.testreport.XUnitReport;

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
        map.put(ReportFormat.JUNIT, new JUnitReport());
        map.put(ReportFormat.TESTNG, new TestNgReport(new NoTestNgSteps()));
        map.put(ReportFormat.TESTNG_STEPS, new TestNgReport(new TestNgReporterOutputSteps()));
        map.put(ReportFormat.NUNIT, new NUnitReport());
        map.put(ReportFormat.NUNIT_SPECFLOW, new SpecFlowReport());
        map.put(ReportFormat.TRX, new TrxReport());
        map.put(ReportFormat.XUNIT, new XUnitReport());
        map.put(ReportFormat.CUCUMBER, new CucumberReport());
        map.put(ReportFormat.ROBOT, new RobotReport());
        map.put(ReportFormat.ALLURE, new AllureReport());
        map.put(ReportFormat.PYTEST_NORDANIX, new PytestReport());
        map.put(ReportFormat.PLAYWRIGHT, new PlaywrightReport());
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
