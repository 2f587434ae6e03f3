/*
 * Plain holder for one in-app message: where it shows, its size in dp, its local HTML path, its
 * URL and campaign id, and the campaign it came from.
 */
package as.leap;

import as.leap.internal.marketing.Campaign;

import java.util.Locale;

public class MarketingMessage {
    private String location;
    private String url;
    private String htmlPath;
    private String campaignId;
    private int width;
    private int height;
    private Campaign fromCampaign;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        // Lower-cases with the English locale, so the dialog's comparisons with "center", "full",
        // "top" and "bottom" match input in any case. A null location throws NullPointerException.
        this.location = location.toLowerCase(Locale.ENGLISH);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtmlPath() {
        return htmlPath;
    }

    public void setHtmlPath(String htmlPath) {
        this.htmlPath = htmlPath;
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFromCampaign(Campaign fromCampaign) {
        this.fromCampaign = fromCampaign;
    }

    public Campaign getFromCampaign() {
        return fromCampaign;
    }


    @Override
    public String toString() {
        // Gives the campaign title and target creative object id when both exist, and Object's
        // default text otherwise.
        return (this.fromCampaign != null && this.fromCampaign.getTargetCreative() != null) ?
                this.fromCampaign.getTitle() + " ~ " + this.fromCampaign.getTargetCreative().getObjectId() : super.toString();
    }
}
