/*
 * Tracks the MyGames part of the authentication module for diagnostics: the module sets the params
 * and the initialized flag, and feeds the server's integration response into onIntegrationResult,
 * which sets the client-id verdict. The report methods only read this state; the verdict stays
 * null, shown as unknown, until a response carries the flag.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSMyGamesAuthParams;
import games.my.mrgs.internal.integration.DiagnosticInfo;

public final class AuthDiagnostic extends DiagnosticInfo {

    @NonNull
    private static final String TAG = "MRGSAuthentication";

    @Nullable
    private MRGSMyGamesAuthParams myGamesParams;

    private boolean isMyGamesInitialized;
    /**
     * Boxed so that null can mean not yet checked; only onIntegrationResult assigns it.
     */
    private Boolean isMyGamesClientIdValid;

    private AuthDiagnostic() {
    }

    public void setParams(@Nullable MRGSMyGamesAuthParams myGamesParams) {
        this.myGamesParams = myGamesParams;
    }

    public void myGamesInitialized() {
        isMyGamesInitialized = true;
    }

    @NonNull
    @Override
    public String getIntegrationResult() {
        return TAG + "{\n" +
                "\tisEnabled: true\n" +
                "\tMRGSMyGames: " +
                "{\n" +
                        "\t\tisEnabled: " + (myGamesParams != null) + '\n' +
                        "\t\tisInitialized: " + isMyGamesInitialized + '\n' +
                        "\t\tisMyGamesClientIdValid: " + (isMyGamesClientIdValid != null ? isMyGamesClientIdValid : "unknown") + '\n' +
                        "\t}" +
                '\n' +
        '}';
    }

    @NonNull
    @Override
    public String getRecommendations() {
        // The null case must come first: it returns before the next check unboxes the verdict.
        if (myGamesParams != null && isMyGamesClientIdValid == null) {
            return "MRGSMyGames: Couldn't validate client id. Make sure you have a stable internet connection and try aging.\n";
        }

        if (myGamesParams != null && !isMyGamesClientIdValid) {
            return "MyGames client id is incorrect. Please get valid one at mrgs.my.games in app setting view in integrations section.\n";
        }

        return "";
    }

    @Override
    public boolean hasSettings() {
        // Settings exist only when MyGames params were supplied; otherwise getSettingsInfo returns
        // an empty string.
        return myGamesParams != null;
    }

    @NonNull
    @Override
    public String getSettingsInfo() {
        String result = "";
        if (myGamesParams != null) {
            result += myGamesParams.toString();
        }
        return result;
    }

    void onIntegrationResult(@NonNull MRGSMap originalResponse) {
        // The server reports invalidity, so the value is inverted: false or Integer 0 gives true
        // (valid), true or any non-zero Integer such as 1 gives false. A missing key or any other
        // type leaves the verdict as it was.
        Object response = originalResponse.get(J_MY_GAMES_CLIENT_ID_INVALID, null);
        if (response instanceof Boolean) {
            isMyGamesClientIdValid = !(Boolean) response;
        } else if (response instanceof Integer) {
            isMyGamesClientIdValid = (Integer) response == 0;
        }
    }

    final static String J_MY_GAMES_CLIENT_ID_INVALID = "invalid_mygames_client_id";
}
