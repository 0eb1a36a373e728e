/*
 * Declares a receiver of saved ANR errors, with a flag telling whether it currently accepts them.
 */
package games.my.anrwatchdog;

import games.my.anrwatchdog.errors.ANRError;

/**
 * Receives saved ANRs from {@link Controller#reportSavedAnrs()} while it is active.
 */
public interface IAnrReporter {
    boolean isActive();

    void report(ANRError error);
}
