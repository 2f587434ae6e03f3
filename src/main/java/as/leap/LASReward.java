package as.leap;

/**
 * The reward of an interstitial ad: the coins the advertised app grants once it is installed and
 * opened, and the URL schema of that app.
 */
public class LASReward {

    private int coin;

    private String urlSchema;

    /**
     * No setters, so both values are fixed once made.
     */
    public LASReward(int coin, String urlSchema) {
        this.coin = coin;
        this.urlSchema = urlSchema;
    }

    public int getCoin() {
        return coin;
    }

    public String getUrlSchema() {
        return urlSchema;
    }

    @Override
    public String toString() {
        return "LASReward{coin=" + coin + ", urlSchema=" + urlSchema + "}";
    }
}
