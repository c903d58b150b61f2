// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Fabric Loader.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
