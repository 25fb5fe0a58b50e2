/*
 * Holds the event text given at construction together with a list of table row ids, plus a
 * complete payload string that is set separately after construction and stays null until then.
 */
package com.inmobi.analytics.net;

import java.util.ArrayList;

public class AnalyticsPayload {
    private String onlyEvent;
    private String completePayload;
    private ArrayList<Long> tableIdList;

    public AnalyticsPayload(String onlyEvent, ArrayList<Long> tableIdList) {
        this.onlyEvent = onlyEvent;
        this.tableIdList = tableIdList;
    }

    public String getCompletePayload() {
        return completePayload;
    }

    public String getOnlyEvent() {
        return onlyEvent;
    }

    public ArrayList<Long> getTableIdList() {
        return tableIdList;
    }

    public void setCompletePayload(String completePayload) {
        this.completePayload = completePayload;
    }
}
