/*
 * Declares only a nested, empty listener type for GDPR web processing.
 */
package games.my.mrgs.gdpr.internal.ui

/**
 * Processes the GDPR web content; its listener is what the dialog's presenter implements.
 */
interface GdprWebViewProcessor {
    interface OnProcessorListener
}
