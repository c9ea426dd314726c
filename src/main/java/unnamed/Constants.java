package unnamed;

/**
 * Configuration values that SoundBooster reads.
 */
public class Constants {

    /**
     * Application id of this app's ad account, handed to the ad SDK at start.
     */
    public static final String appId = "000000000";

    /**
     * Store page address; the package name appended to it gives this app's page.
     */
    public static final String shareUrl = "https://play.google.com/store/apps/details?id=";
}
