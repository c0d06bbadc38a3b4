/*
 * Read-only holder for a run report's URL, HTML and PDF values, filled by Gson from the
 * report_url, report_html and report_pdf JSON keys; there are no setters.
 */
package io.nordanix.testrail.client.api.impl.model;

import com.google.gson.annotations.SerializedName;

import io.nordanix.testrail.client.model.RunReportResult;

public class RunReportResultBean implements RunReportResult {

    @SerializedName("report_url")
    private String reportUrl;

    @SerializedName("report_html")
    private String reportHtml;

    @SerializedName("report_pdf")
    private String reportPdf;

    @Override
    public String getReportUrl() {
        return reportUrl;
    }

    @Override
    public String getReportHtml() {
        return reportHtml;
    }

    @Override
    public String getReportPdf() {
        return reportPdf;
    }

}
