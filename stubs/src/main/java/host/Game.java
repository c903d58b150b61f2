// Stand-in (not part of ToolGuard): the host's part once the class loader stands. As Fabric Loader
// it creates the mod's entrypoints and calls them; as the Minecraft client it builds the command
// dispatcher and plays one typed line of input after another, drawing a frame after each.
package host;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;

public final class Game {
    public static final int GUI_WIDTH = 960;
    public static final int GUI_HEIGHT = 540;
    private static final int PIXEL_SCALE = 2;

    private final Minecraft minecraft = new Minecraft(GUI_WIDTH, GUI_HEIGHT);
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final Map<String, DataComponentType<?>> componentTypes = new HashMap<>();
    private final List<ModMenuApi> modMenu = new ArrayList<>();
    private int mouseX;
    private int mouseY;

    private Game() {}

    public static void run(Path gameDir, Map<String, List<String>> entrypoints, InputStream input) throws Exception {
        new FabricLoader(gameDir);
        Game game = new Game();
        for (Object main : game.create(entrypoints, "main")) ((ModInitializer) main).onInitialize();
        for (Object client : game.create(entrypoints, "client")) ((ClientModInitializer) client).onInitializeClient();
        for (Object menu : game.create(entrypoints, "modmenu")) game.modMenu.add((ModMenuApi) menu);
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(game.dispatcher, null));
        System.out.println("[host] in game, GUI " + GUI_WIDTH + "x" + GUI_HEIGHT);
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                game.play(line.trim());
            } catch (RuntimeException | java.io.IOException e) {
                System.out.println("[host] " + e);
            }
            game.frame();
        }
    }

    private List<Object> create(Map<String, List<String>> entrypoints, String kind) throws ReflectiveOperationException {
        List<Object> created = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(kind, List.of())) {
            created.add(Class.forName(name, true, Game.class.getClassLoader()).getDeclaredConstructor().newInstance());
        }
        return created;
    }

    private void play(String line) throws java.io.IOException {
        if (line.startsWith("/")) {
            dispatcher.execute(line.substring(1), new FabricClientCommandSource() {});
            return;
        }
        String[] words = line.split("\\s+");
        Screen screen = minecraft.gui.screen();
        Inventory inventory = minecraft.player.getInventory();
        switch (words[0]) {
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) minecraft.tick();
            }
            case "give" -> inventory.setItem(Integer.parseInt(words[1]), stack(words));
            case "select" -> inventory.setSelectedSlot(Integer.parseInt(words[1]));
            case "drop" -> {
                minecraft.dropKeyDown = true;
                minecraft.controlDown = words.length > 1 && words[1].equals("all");
                minecraft.tick();
                minecraft.controlDown = false;
            }
            case "mine" -> {
                BlockPos pos = new BlockPos(0, 64, 0);
                if (!minecraft.gameMode.startDestroyBlock(pos, Direction.UP) || !minecraft.gameMode.continueDestroyBlock(pos, Direction.UP)) {
                    System.out.println("[game] the block stays");
                }
            }
            case "attack" -> minecraft.gameMode.attack(minecraft.player, new Entity());
            case "inventory" -> minecraft.gui.setScreen(new InventoryScreen(minecraft.player));
            case "click", "drag", "release" -> mouse(screen, words);
            case "throw" -> ((AbstractContainerScreen<?>) screen).slotClicked(minecraft.player.inventoryMenu.getSlot(Integer.parseInt(words[1])),
                    Integer.parseInt(words[1]), InputConstants.MOUSE_BUTTON_LEFT, ClickType.THROW);
            case "esc" -> {
                if (screen != null) screen.onClose();
            }
            case "modmenu" -> minecraft.gui.setScreen(modMenu.get(0).getModConfigScreenFactory().create(screen));
            case "items" -> {
                for (int i = 0; i < 36; i++) {
                    if (!inventory.getItem(i).isEmpty()) System.out.println("[game] slot " + i + ": " + inventory.getItem(i));
                }
                System.out.println("[game] selected slot " + inventory.getSelectedSlot() + ", cursor: " + minecraft.player.containerMenu.getCarried());
            }
            case "render" -> {
                GuiGraphicsExtractor graphics = frame();
                graphics.texts().forEach(text -> System.out.println("[frame] " + text));
                Path file = Path.of(words[1]);
                if (file.toAbsolutePath().getParent() != null) Files.createDirectories(file.toAbsolutePath().getParent());
                ImageIO.write(graphics.image(), "png", file.toFile());
                System.out.println("[host] frame written to " + file);
            }
            default -> System.out.println("[host] unknown input: " + line);
        }
        System.out.println("[host] screen: " + (minecraft.gui.screen() == null ? "none" : minecraft.gui.screen().getClass().getSimpleName()));
    }

    /** give SLOT ID [damage=N] [max=N] [name=TEXT] [COMPONENT=VALUE ...]; a word without '=' belongs to the value before it. */
    private ItemStack stack(String[] words) {
        Identifier id = Identifier.parse(words[2]);
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null) {
            Map<DataComponentType<?>, Object> components = new HashMap<>();
            String path = id.path();
            if (path.matches("(.*_)?(pickaxe|axe|shovel|hoe)")) components.put(DataComponents.TOOL, new Tool(1));
            if (path.matches("(.*_)?sword")) components.put(DataComponents.WEAPON, new Weapon(1));
            item = BuiltInRegistries.ITEM.register(id, new Item(components));
        }
        ItemStack stack = new ItemStack(item);
        List<String> values = new ArrayList<>();
        for (int i = 3; i < words.length; i++) {
            if (words[i].contains("=") || values.isEmpty()) values.add(words[i]);
            else values.set(values.size() - 1, values.get(values.size() - 1) + " " + words[i]);
        }
        for (String value : values) {
            String key = value.substring(0, value.indexOf('='));
            String text = value.substring(value.indexOf('=') + 1);
            switch (key) {
                case "damage" -> stack.set(DataComponents.DAMAGE, Integer.parseInt(text));
                case "max" -> stack.set(DataComponents.MAX_DAMAGE, Integer.parseInt(text));
                case "name" -> stack.set(DataComponents.CUSTOM_NAME, Component.literal(text));
                default -> set(stack, componentTypes.computeIfAbsent(Identifier.parse(key).toString(), name -> new DataComponentType<String>(Identifier.parse(name))), text);
            }
        }
        System.out.println("[game] slot " + words[1] + ": " + stack);
        return stack;
    }

    @SuppressWarnings("unchecked")
    private static void set(ItemStack stack, DataComponentType<?> type, String value) {
        stack.set((DataComponentType<String>) type, value);
    }

    /** click X Y [left|right|middle] [shift] [alt], drag X Y DX DY, release X Y: GUI coordinates. */
    private void mouse(Screen screen, String[] words) {
        if (screen == null) {
            System.out.println("[host] no screen open");
            return;
        }
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
        screen.mouseMoved(mouseX, mouseY);
        int button = InputConstants.MOUSE_BUTTON_LEFT;
        int modifiers = 0;
        for (int i = 3; words[0].equals("click") && i < words.length; i++) {
            switch (words[i]) {
                case "right" -> button = InputConstants.MOUSE_BUTTON_RIGHT;
                case "middle" -> button = InputConstants.MOUSE_BUTTON_MIDDLE;
                case "shift" -> modifiers |= 1;
                case "alt" -> modifiers |= 4;
                default -> button = InputConstants.MOUSE_BUTTON_LEFT;
            }
        }
        MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, button, modifiers);
        boolean handled = switch (words[0]) {
            case "click" -> screen.mouseClicked(event, false);
            case "drag" -> screen.mouseDragged(event, Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            default -> screen.mouseReleased(event);
        };
        System.out.println("[host] " + words[0] + (handled ? " handled" : " not handled"));
    }

    private GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT, PIXEL_SCALE);
        minecraft.gui.extractRenderState(graphics, mouseX, mouseY);
        return graphics;
    }
}
