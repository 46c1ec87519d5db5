/*
 * Holds the app's profile settings in static fields: deployment stage, debug flags, remote API
 * base URL, mail server host, mail recipients and the analytics flag. Static initializers fill
 * them from defaults (production stage, all flags false). initProfileVariables then overwrites the
 * stage and flags from string resources and recomputes the URL and mail values from them. Because
 * the derived values depend on the stage and on debugServer, those two must be set before the
 * derived values are computed. The setters change only their own field and recompute nothing.
 */
package com.talvolin.connekt.binnenvaart;

import android.content.Context;

/*
 * This class contains all static constants for the profiles
 * You should only make changes here if you add new dynamic variables
 * Adjust any of the values in the different resource files
 */

public abstract class ProfileConstants {
    private static final String IN_DEVELOPMENT = "In Development";
    private static final String IN_PRODUCTION = "In Production";
    private static final String IN_STAGING = "In Staging";

    /**
     * Defaults to production. Static fields initialize in textual order, so this assignment must
     * stay above remoteApiUrl. Otherwise initServer would switch on a null String and throw
     * NullPointerException at class load.
     */
    private static String deploymentStage = IN_PRODUCTION;
    private static boolean debugCommunication = false;
    private static boolean debugServer = false;
    private static boolean debugDatabase = false;

    /**
     * At class load the stage is still the production default, so this yields the https URL until
     * initProfileVariables runs.
     */
    private static String remoteApiUrl = initServer();
    /**
     * debugServer is false at class load, so the production mail host and recipients are chosen
     * here.
     */
    private static String mailServerUrl = (debugServer)?"securemail.bicstest.nl":"securemail.bics.nl";
    private static String erinotMailRecipient = (debugServer)?"900041040@edi.bicstest.nl":"123456936@edi.bics.nl";
    private static String cbsMailRecipient = (debugServer)?"123456945@edi.bicstest.nl":"123456945@edi.bics.nl";

    private static boolean debugMessage = false;
    private static boolean analyticsEnabled = false;

    /*
     * Please, do not SCREW with this method!
     *
     * Update the Values in the Resource Files to change the dynamic variables
     */
    public static void initProfileVariables(Context context) {
        // Must run before initServer at the recomputation below. A resource value that matches
        // none of the three stage strings exactly makes initServer throw InternalError.
        deploymentStage = context.getString(R.string.deployment_stage);
        debugCommunication = Boolean.parseBoolean(context.getString(R.string.debug_communication));
        // Read before the mail values are recomputed, because each of them picks its test or
        // production variant from this flag.
        debugServer = Boolean.parseBoolean(context.getString(R.string.debug_server));
        debugDatabase = Boolean.parseBoolean(context.getString(R.string.debug_database));
        debugMessage = Boolean.parseBoolean(context.getString(R.string.debug_message));

        remoteApiUrl = initServer();
        // Dependent on debug server for test/prod settings
        mailServerUrl = (debugServer)?"securemail.bicstest.nl":"securemail.bics.nl";
        erinotMailRecipient = (debugServer)?"900041040@edi.bicstest.nl":"123456936@edi.bics.nl";
        cbsMailRecipient = (debugServer)?"123456945@edi.bicstest.nl":"123456945@edi.bics.nl";

        analyticsEnabled = Boolean.parseBoolean(context.getString(R.string.analytics_enabled));

        logVariables();
    }

    /**
     * Maps the current stage string to a base URL by exact, case-sensitive match; for example "In
     * Staging" gives the staging URL. It only returns the value, so a caller must store it with
     * setRemoteApiUrl for it to take effect.
     */
    public static String initServer() {
        // The empty default is never returned, because every branch either assigns a URL or
        // throws.
        String inServer = "";
        switch (deploymentStage) {
            case IN_DEVELOPMENT:
                inServer = "http://dev.api.example";
                break;
            case IN_STAGING:
                inServer = "http://staging.api.example";
                break;
            case IN_PRODUCTION:
                inServer = "https://api.example";
                break;

            default:
                throw new InternalError("Deployement Stage is unknown");
        }
        return inServer;
    }

    /**
     * Reads the fields after initProfileVariables has recomputed them, so the summary shows the
     * derived URL and mail server rather than the class-load defaults.
     */
    private static void logVariables() {
        final StringBuilder msg = new StringBuilder();
        msg.append("Dynamic Variables:");
        msg.append(" DEPLOYMENT_STAGE: ");
        msg.append(deploymentStage);
        msg.append(" DEBUG_COMMUNICATION: ");
        msg.append(debugCommunication);
        msg.append(" DEBUG_SERVER: ");
        msg.append(debugServer);
        msg.append(" DEBUG_DATABASE: ");
        msg.append(debugDatabase);
        msg.append(" REMOTE_API_URL: ");
        msg.append(remoteApiUrl);
        msg.append(" ANALYTICS_ENABLED: ");
        msg.append(analyticsEnabled);
        msg.append(" BuildConfig.DEBUG: ");
        msg.append(BuildConfig.DEBUG);
        msg.append(" Debug Message: ");
        msg.append(debugMessage);
        msg.append(" MAIL_SERVER: ");
        msg.append(mailServerUrl);
    }

    public static boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * Overrides the resource value only until initProfileVariables runs again.
     */
    public static void setAnalyticsEnabled(boolean analyticsEnabled) {
        ProfileConstants.analyticsEnabled = analyticsEnabled;
    }

    public static String getDeploymentStage() {
        return deploymentStage;
    }

    /**
     * remoteApiUrl keeps its old value; call initServer and setRemoteApiUrl, or
     * initProfileVariables, to move the API to the new stage.
     */
    public static void setDeploymentStage(String deploymentStage) {
        ProfileConstants.deploymentStage = deploymentStage;
    }

    public static boolean isDebugCommunication() {
        return debugCommunication;
    }

    public static void setDebugCommunication(boolean debugCommunication) {
        ProfileConstants.debugCommunication = debugCommunication;
    }

    public static boolean isDebugServer() {
        return debugServer;
    }

    /**
     * The mail server and recipient values are not switched by this; they change only in
     * initProfileVariables.
     */
    public static void setDebugServer(boolean debugServer) {
        ProfileConstants.debugServer = debugServer;
    }

    public static boolean isDebugDatabase() {
        return debugDatabase;
    }

    public static void setDebugDatabase(boolean debugDatabase) {
        ProfileConstants.debugDatabase = debugDatabase;
    }

    public static String getRemoteApiUrl() {
        return remoteApiUrl;
    }

    /**
     * AccountAuthenticator.login reads this on every call, so a new value applies from the next
     * login.
     */
    public static void setRemoteApiUrl(String remoteApiUrl) {
        ProfileConstants.remoteApiUrl = remoteApiUrl;
    }

    public static boolean isDebugMessage() {
        return debugMessage;
    }

    public static void setDebugMessage(boolean debugMessage) {
        ProfileConstants.debugMessage = debugMessage;
    }

    public static String getBicsMailServer() {
        return mailServerUrl;
    }

    public static String getErinotMailRecipient(){
        return erinotMailRecipient;
    }

    public static String getCBSMailRecipient(){
        return cbsMailRecipient;
    }
}
