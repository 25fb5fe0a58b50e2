/*
 * Stand-in for the banner-ad library (galnofen.android.bannerad), which is not rebuilt here. It
 * fetches no ad: a banner is a plain solid orange shape of its size, laid out in the bridge's ad
 * container, and Unity is told its object id.
 */
package galnofen.android.bannerad;

/**
 * The banner sizes, in dp.
 */
public enum BannerSize {
    BANNER(320, 50),
    LARGE_BANNER(320, 100),
    MEDIUM_RECTANGLE(300, 250),
    FULL_BANNER(468, 60),
    LEADERBOARD(728, 90);

    public final int width;
    public final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
