// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Brigadier.
package com.mojang.brigadier.context;

public final class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
