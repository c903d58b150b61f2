/*
 * Deferred task that OpenCommand passes to Minecraft.execute; it only calls
 * DirectUiBridge.openScreen.
 */
package de.selrenia.toolguard.integration;

public class OpenScreenRunnable implements Runnable {
    @Override
    public void run() {
        DirectUiBridge.openScreen();
    }
}
