/*
 * Holds the string settings of one analytics action: goal ping URLs, a data block, a network id,
 * the action type, two more URLs and the banner size. The JSON constructor and toJSON both walk
 * the declared fields by reflection, so each field's name is its JSON key and a round trip keeps
 * every set value. getBannerAdUnit maps the banner size to a numeric ad unit.
 */
package com.inmobi.analytics.container;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class IMAnalyticsActionPrivate {
    private String gsUrl;
    private String gfUrl;
    private String cdataBlock;
    private String networkId;
    private String actionType;

    private String cUrl;
    private String iUrl;
    private String bannerWidth;
    private String bannerHeight;

    public IMAnalyticsActionPrivate() {
    }

    /**
     * Takes each setting from the key of its field's name, as toJSON writes it.
     */
    public IMAnalyticsActionPrivate(JSONObject json) throws Exception {
        // optString yields a String or null for each field, so every declared field must accept a
        // String; a key absent from json leaves its field null.
        for (Field field : IMAnalyticsActionPrivate.class.getDeclaredFields()) {
            field.set(this, json.optString(field.getName(), null));
        }
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            for (Field field : IMAnalyticsActionPrivate.class.getDeclaredFields()) {
                // putOpt skips null values, so unset fields are left out of the JSON rather than
                // written as null.
                json.putOpt(field.getName(), field.get(this));
            }
        } catch (Exception e) {
            // Every field is a String of this class, so neither get nor putOpt throws.
        }
        return json;
    }
    
    public String getActionType() {
        return actionType;
    }

    public int getBannerAdUnit(){
        int adUnit = 15; // default when the banner size is not one of the known sizes
        // Both sides are matched by exact string equality: width "300" with height "250" gives 10,
        // while "320" by "50", or either side null, keeps 15.
        if(bannerWidth != null && bannerHeight != null){
            
            if (bannerWidth.equals("320")  && bannerHeight.equals("48")) {
                adUnit = 9; 
            } else if (bannerWidth.equals("300")  && bannerHeight.equals("250")) {
                adUnit = 10 ; 
            } else if (bannerWidth.equals("728")  && bannerHeight.equals("90")) {
                adUnit = 11 ; 
            } else if (bannerWidth.equals("468")  && bannerHeight.equals("60")) {
                adUnit = 12 ; 
            } else if (bannerWidth.equals("120")  && bannerHeight.equals("600")) {
                adUnit = 13 ; 
            }
        }
        return adUnit;
    }

    public String getCUrl() {
        return cUrl;
    }

    public String getCdataBlock() {
        return cdataBlock;
    }

    
    public String getGfUrl() {
        return gfUrl;
    }

    /**
     * gsUrl is the success ping and gfUrl the failure ping that AnalyticsWebView.sendGoalPing
     * chooses between.
     */
    public String getGsUrl() {
        return gsUrl;
    }

    public String getIUrl() {
        return iUrl;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setBannerHeight(String bannerHeight) {
        this.bannerHeight = bannerHeight;
    }
    
    public void setBannerWidth(String width) {
        this.bannerWidth = width;
    }

    public void setCUrl(String cUrl) {
        this.cUrl = cUrl;
    }

    public void setCdataBlock(String cdataBlock) {
        this.cdataBlock = cdataBlock;
    }

       
    public void setGfUrl(String gfUrl) {
        this.gfUrl = gfUrl;
    }

    public void setGsUrl(String gsUrl) {
        this.gsUrl = gsUrl;
    }
    
    public void setIUrl(String iUrl) {
        this.iUrl = iUrl;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }
}
