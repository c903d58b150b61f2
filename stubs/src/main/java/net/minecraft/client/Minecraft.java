// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Minecraft 26.x.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui;
    public final LocalPlayer player = new LocalPlayer();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    /** The drop key (Q) and Ctrl, as held during the next tick. */
    public boolean dropKeyDown;
    public boolean controlDown;

    public Minecraft(int guiWidth, int guiHeight) {
        instance = this;
        gui = new Gui(guiWidth, guiHeight);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Runs the task on the client thread, which is this one. */
    public void execute(Runnable task) {
        task.run();
    }

    public void tick() {
        gameMode.tick();
        handleKeybinds();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(this));
    }

    private void handleKeybinds() {
        if (dropKeyDown) {
            dropKeyDown = false;
            gameMode.dropItem(player, controlDown);
        }
    }
}
