// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Fabric API.
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {}
