/*
 * Non-instantiable holder whose static write method takes a phase, status and wait time, and does
 * nothing.
 */
package de.fendevan.mod;

public final class LocalDiagnostic {
    private LocalDiagnostic() {
    }

    public static void write(String phase, String status, long awaitMs) {
    }
}
