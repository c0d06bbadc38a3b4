package io.nordanix.testreport.model;

import io.nordanix.ReportContext;
import io.nordanix.TargetSuite;
import io.nordanix.TestPath;
import io.nordanix.UploadParameters;
import io.nordanix.testrail.client.model.Case;
import io.nordanix.testrail.client.model.Project;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Step;
import io.nordanix.testrail.client.model.Suite;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTestReport implements TestReport {
	
	private static final Logger LOG = LoggerFactory.getLogger(AbstractTestReport.class);
	
	private static final SectionHandler SECTION_HANDLER = SectionMerger.THE_INSTANCE;

	@Override
	public Project read(ReportContext configuration) throws Exception {
		List<Path> reportFiles = configuration.getFilesProvider().getReportFiles();
		checkReportFiles(reportFiles);
		ReportProject project = new ReportProject();
		project.setName(configuration.getParameters().getProject());
		List<Suite> suites = readSuites(configuration, reportFiles);
		project.addSuites(suites);
		return project;
	}
	
	protected List<Suite> readSuites(ReportContext configuration, List<Path> files)
			throws Exception {
		List<Suite> result = new ArrayList<>(2);
		UploadParameters parameters = configuration.getParameters();
		Iterator<String> sectionNames = TestPath.sectionNames(parameters);
		ReportSuite suiteHolder = TargetSuite.resolve(parameters, sectionNames, configuration.getErrorsCollector());
		ReportData dataHolder = new ReportData();
		for (Path file : files) {
			LOG.info(AbstractTestReport.STRINGS[2] + file.toAbsolutePath());
			dataHolder.addAll(readFile(file, configuration));
		}
		List<Section> sectionList = dataHolder.getSections();
		List<Case<? extends Step>> caseList = dataHolder.getCasesWithIds();
		if (!caseList.isEmpty()) {
			ReportSuite suite = new ReportSuite(AbstractTestReport.STRINGS[3], suiteHolder);
			suite.addCases(caseList);
			result.add(suite);
		}
		SECTION_HANDLER.handle(sectionList);
		List<Case<? extends Step>> globalCases = dataHolder.getGlobalCases();		
		if (!sectionList.isEmpty() || !globalCases.isEmpty()) {
			result.add(suiteHolder);
			boolean disableGrouping = parameters.isDisableGrouping();
			if (!sectionNames.hasNext()) {
				if (!disableGrouping && globalCases.isEmpty()) {
					suiteHolder.addSections(sectionList);
				} else {
					throw new RuntimeException(AbstractTestReport.STRINGS[0]);
				}
			} else {
				ReportSection parent = new ReportSection(sectionNames.next());
				suiteHolder.addSections(Arrays.<Section>asList(parent));
				// builds the configured chain of nested sections
				while (sectionNames.hasNext()) {
					ReportSection nextParent = new ReportSection(sectionNames.next());
					parent.addSections(Arrays.<Section>asList(nextParent));
					parent = nextParent;
				}
				if (disableGrouping) {
					List<Case<? extends Step>> cases = new ArrayList<>();
					cases.addAll(globalCases);
					collectCases(cases, sectionList);
					parent.addCases(cases);
				} else {
					parent.addSections(sectionList);
					parent.addCases(globalCases);
				}
			}
		}
		return result;
	}
	
	protected void checkReportFiles(List<Path> reportFiles) {
		if (reportFiles == null || reportFiles.isEmpty()) {
			throw new RuntimeException(AbstractTestReport.STRINGS[1]);
		}
	}
	
	protected abstract ReportData readFile(
			Path file,
			ReportContext configuration) throws Exception;
	
	private void collectCases(
			List<Case<? extends Step>> result,
			List<Section> sections) {
		if (sections != null && !sections.isEmpty()) {
			for (Section section : sections) {
				result.addAll(section.getCases());
				collectCases(result, section.getSections());
			}
		}
	}
	
	private static final String[] STRINGS;
	
	// decodes the obfuscated string constants, stored in two literals
	static {
		String[] strings = new String[4];
		int count = 0;
		String encoded = "\u0002\u0013\u0000\u003a\u0051\u005b\u0020\"\u001e\u0053\u0023\u0004\u0058\u0035\u0076\u0018\u0012\u0023\u0014\u000b\u0020\u0076\u0005\u0016\u002d\u0005\u0042\u002e\u0038\u0056\u001a\u0020\u0051\u005f\u0029\u0033\u0056\u0000\u003b\u0018\u005f\u0024\u0078";
		int encodedLength = encoded.length();
		int chunkLength = 43;
		boolean secondPart = false;
		int position = -1;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 118;
					break;
				case 2:
					mask = 115;
					break;
				case 3:
					mask = 78;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 65;
					break;
				}
				chars[k] ^= mask;
			}
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
			} else if (!secondPart) {
				secondPart = true;
				encoded = "\u0018\u0019\u0053\u003c\u0014\u005b\u002e\u0024\u0002\u0053\u0028\u0018\u0047\u0024\u0025\u0056\u0014\u0027\u0007\u004e\u002f\u0078\u0018\u0006\u0004\u001c\u002d\u0014\u0058\u0032\u003f\u0018\u0014\u006e\u0003\u004e\u0031\u0039\u0004\u0007\u006e\u0017\u0042\u002d\u0033\u004c\u0053\u0017\u0015\u0017\u0000\u002b\u0002\u000b\u0036\u003f\u0002\u001b\u006e\u0025\u004e\u0032\"\u0024\u0012\u0027\u001d\u000b\u0028\u0032\u0005";
				encodedLength = encoded.length();
				chunkLength = 22;
				position = -1;
			} else {
				break;
			}
		}
		STRINGS = strings;
	}
}
