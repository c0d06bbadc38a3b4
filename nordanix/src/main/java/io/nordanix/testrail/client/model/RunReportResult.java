/*
 * Gives a run report as a link, as HTML and as PDF.
 */
package io.nordanix.testrail.client.model;

public interface RunReportResult {

    String getReportUrl();

    String getReportHtml();

    String getReportPdf();
}
