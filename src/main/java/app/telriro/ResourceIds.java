/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.telriro;

public final class ResourceIds {

    public static final int common_google_play_services_unknown_issue = 2131624011;
}
