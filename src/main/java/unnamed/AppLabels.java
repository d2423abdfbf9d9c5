package unnamed;

/**
 * Fixed texts of the app's dialogs and messages.
 */
public class AppLabels {
    public static final String ALERT_TITLE = "Alert";
    public static final String NO_NETWORK_MESSAGE = "No network connection. Please try again later.";
}
