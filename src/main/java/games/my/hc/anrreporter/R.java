package games.my.hc.anrreporter;

public final class R {

    private R() {
    }
}
