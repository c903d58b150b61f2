/*
 * Caches reflective lookups of methods, fields and client singletons, and sends each uncached
 * lookup to private static methods on DirectItemBridge or DirectRenderBridge, which it reaches by
 * name through reflection. Item lookups and render lookups keep separate per-class maps, and the
 * name-keyed maps store only non-null results, so a miss is searched again on the next call.
 * Client-wide objects such as the game instance, the font, the screen accessors and the
 * container-screen class live in volatile fields, set with double-checked locking on the class
 * monitor. On top of these caches it builds an item-stack fingerprint, a current-screen resolver
 * and a text-drawing helper that picks an overload once per graphics class.
 */
package de.selrenia.toolguard.integration;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class PerfReflect {
    private PerfReflect(){}

    /**
     * Outer maps are keyed by the class being searched and inner maps by a name or signature key.
     * Entries are never removed.
     */
    private static final ConcurrentHashMap<Class<?>, ConcurrentHashMap<String, Field>> ITEM_FIELDS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class<?>, ConcurrentHashMap<String, Method>> ITEM_METHODS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class<?>, List<Method>> ITEM_METHOD_LISTS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class<?>, ConcurrentHashMap<String, Field>> RENDER_FIELDS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class<?>, ConcurrentHashMap<String, Method>> RENDER_METHODS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class<?>, Field[]> RENDER_ALL_FIELDS = new ConcurrentHashMap<>();
    private static volatile Object MC_INSTANCE;
    private static volatile Class<?> HANDLED_SCREEN_CLASS;

    /**
     * Key for lookups by arity: methodKey("getItem", 1) gives "getItem#1". Overloads with the same
     * name and parameter count share one entry.
     */
    private static String methodKey(String name, int count){ return name + "#" + count; }
    /**
     * Key for exact signatures: a name of "render" with {int.class, String.class} gives
     * "render#int;java.lang.String;", and a null array gives just "render#".
     */
    private static String exactKey(String name, Class<?>[] params){
        StringBuilder sb = new StringBuilder(name).append('#');
        if(params != null) for(Class<?> p : params) sb.append(p == null ? "null" : p.getName()).append(';');
        return sb.toString();
    }

    /**
     * Caches the whole method list per class. If the bridge call fails, the fallback collects the
     * declared methods of the class and of every superclass. That fallback is cached too, so the
     * bridge is not tried again for that class.
     */
    public static List<Method> itemMethods(Class<?> type){
        if(type == null) return Collections.emptyList();
        return ITEM_METHOD_LISTS.computeIfAbsent(type, t -> {
            try{
                Method m = DirectItemBridge.class.getDeclaredMethod("toolguard$methodsUncached", Class.class);
                m.setAccessible(true);
                return (List<Method>) m.invoke(null, t);
            }catch(Throwable ignored){
                ArrayList<Method> fallback = new ArrayList<>();
                for(Class<?> c = t; c != null; c = c.getSuperclass()){
                    try{ Collections.addAll(fallback, c.getDeclaredMethods()); }catch(Throwable ignored2){}
                }
                return fallback;
            }
        });
    }

    public static Method findItemMethod(Class<?> type, String name, int parameterCount){
        if(type == null) return null;
        String key = methodKey(name, parameterCount);
        // computeIfAbsent guarantees the inner map exists, which is why the later
        // ITEM_METHODS.get(type) cannot return null.
        Method m = ITEM_METHODS.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).get(key);
        if(m != null) return m;
        // Any failure, including the bridge method being absent or throwing, yields null and
        // caches nothing, so the next call searches again.
        try{
            Method finder = DirectItemBridge.class
                    .getDeclaredMethod("toolguard$findMethodUncached", Class.class, String.class, int.class);
            finder.setAccessible(true);
            m = (Method) finder.invoke(null, type, name, parameterCount);
            if(m != null) ITEM_METHODS.get(type).put(key, m);
            return m;
        }catch(Throwable ignored){ return null; }
    }

    public static Field findItemField(Class<?> type, String name){
        if(type == null) return null;
        ConcurrentHashMap<String, Field> map = ITEM_FIELDS.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
        Field f = map.get(name);
        if(f != null) return f;
        try{
            Method m = DirectItemBridge.class.getDeclaredMethod("toolguard$findFieldUncached", Class.class, String.class);
            m.setAccessible(true);
            f = (Field) m.invoke(null, type, name);
            // Only found fields are made accessible and cached. A miss leaves the map untouched.
            if(f != null){
                f.setAccessible(true);
                map.put(name, f);
            }
            return f;
        }catch(Throwable ignored){ return null; }
    }

    /**
     * Double-checked locking: the volatile read skips the lock once the instance is set. A null
     * result from the bridge is not remembered, so later calls retry under the lock.
     */
    public static Object minecraft() throws Exception {
        Object cached = MC_INSTANCE;
        if(cached != null) return cached;
        synchronized(PerfReflect.class){
            if(MC_INSTANCE == null){
                try{
                    Method m = DirectItemBridge.class.getDeclaredMethod("toolguard$mcUncached");
                    m.setAccessible(true);
                    MC_INSTANCE = m.invoke(null);
                }catch(InvocationTargetException e){
                    // Unwraps the bridge's own failure. An Exception cause is rethrown as is,
                    // while an Error or other Throwable is wrapped in a RuntimeException. Other
                    // reflection errors propagate unwrapped through the throws clause.
                    Throwable cause = e.getCause();
                    if(cause instanceof Exception ex) throw ex;
                    throw new RuntimeException(cause);
                }
            }
            return MC_INSTANCE;
        }
    }

    public static boolean isHandledScreen(Object object){
        if(object == null) return false;
        Class<?> cached = HANDLED_SCREEN_CLASS;
        if(cached == null){
            synchronized(PerfReflect.class){
                cached = HANDLED_SCREEN_CLASS;
                if(cached == null){
                    // The container-screen class is loaded once by name. If loading fails, the
                    // method answers false without caching anything, so the load is attempted
                    // again on the next call.
                    try{
                        cached = Class.forName("net.minecraft.client.gui.screens.inventory.AbstractContainerScreen");
                    }catch(Throwable ignored){ return false; }
                    HANDLED_SCREEN_CLASS = cached;
                }
            }
        }
        return cached.isInstance(object);
    }

    /**
     * Resolves a no-argument method through the item cache, so repeated calls on the same stack
     * class cost one map lookup. A missing method gives null.
     */
    private static Object invokeNoArg(Object object, String name) throws Exception {
        if(object == null) return null;
        Method m = findItemMethod(object.getClass(), name, 0);
        return m == null ? null : m.invoke(object);
    }

    /**
     * These patterns strip per-copy data from the component text. They remove damage and
     * repair_cost together with their digits, and custom_name up to the next comma, brace or
     * bracket. Each pattern matches with or without the minecraft: prefix and ignores case.
     */
    private static final Pattern P_DAMAGE = Pattern.compile("(?i)(minecraft:)?damage[=:]\\s*\\d+");
    private static final Pattern P_REPAIR = Pattern.compile("(?i)(minecraft:)?repair_cost[=:]\\s*\\d+");
    private static final Pattern P_NAME = Pattern.compile("(?i)(minecraft:)?custom_name[=:][^,}\\]]*");
    private static final Pattern P_SPACE = Pattern.compile("\\s+");
    private static final Pattern P_COMMA = Pattern.compile(",+");

    /**
     * Builds the item key, then "|", then the normalised component text. Two stacks that differ
     * only in damage, repair cost or custom name therefore get the same fingerprint.
     */
    public static String fingerprint(Object stack){
        try{
            // A null or empty stack, or any failure anywhere below, gives the empty string.
            if(stack == null || DirectItemBridge.isEmpty(stack)) return "";
            String key = DirectItemBridge.itemKey(stack);
            String patch = "";
            // Prefers the patch of changed components and falls back to the full component map. If
            // neither resolves, the patch part stays empty and the result is just the key followed
            // by "|".
            try{
                Object o = invokeNoArg(stack, "getComponentsPatch");
                if(o == null) o = invokeNoArg(stack, "getComponents");
                if(o != null) patch = String.valueOf(o);
            }catch(Throwable ignored){}
            // Worked example: "{minecraft:damage=3, minecraft:custom_name=Foo}" loses its damage
            // entry and then its name entry, giving "{, }". Whitespace removal then gives "{,}".
            // Runs of commas left behind by removals collapse to one.
            patch = P_DAMAGE.matcher(patch).replaceAll("");
            patch = P_REPAIR.matcher(patch).replaceAll("");
            patch = P_NAME.matcher(patch).replaceAll("");
            patch = P_SPACE.matcher(patch).replaceAll("");
            patch = P_COMMA.matcher(patch).replaceAll(",");
            return key + "|" + patch;
        }catch(Throwable ignored){ return ""; }
    }

    /**
     * Render method lookups are keyed by exact parameter types, unlike item lookups, which key by
     * arity. A found method is made accessible before it is cached.
     */
    public static Method findRenderMethod(Class<?> type, String name, Class<?>[] parameters){
        if(type == null) return null;
        String key = exactKey(name, parameters);
        ConcurrentHashMap<String, Method> map = RENDER_METHODS.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
        Method m = map.get(key);
        if(m != null) return m;
        try{
            Method finder = DirectRenderBridge.class
                    .getDeclaredMethod("toolguard$findMethodUncached", Class.class, String.class, Class[].class);
            finder.setAccessible(true);
            m = (Method) finder.invoke(null, type, name, parameters);
            if(m != null){
                m.setAccessible(true);
                map.put(key, m);
            }
            return m;
        }catch(Throwable ignored){ return null; }
    }

    public static Field findRenderField(Class<?> type, String name){
        if(type == null) return null;
        ConcurrentHashMap<String, Field> map = RENDER_FIELDS.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
        Field f = map.get(name);
        if(f != null) return f;
        try{
            Method m = DirectRenderBridge.class.getDeclaredMethod("toolguard$findFieldUncached", Class.class, String.class);
            m.setAccessible(true);
            f = (Field) m.invoke(null, type, name);
            if(f != null){
                f.setAccessible(true);
                map.put(name, f);
            }
            return f;
        }catch(Throwable ignored){ return null; }
    }

    /**
     * A failed bridge call stores an empty array for that class, so that class is never looked up
     * again.
     */
    public static Field[] allRenderFields(Class<?> type){
        if(type == null) return new Field[0];
        return RENDER_ALL_FIELDS.computeIfAbsent(type, t -> {
            try{
                Method m = DirectRenderBridge.class.getDeclaredMethod("toolguard$allFieldsUncached", Class.class);
                m.setAccessible(true);
                return (Field[]) m.invoke(null, t);
            }catch(Throwable ignored){ return new Field[0]; }
        });
    }

    /**
     * Lazily resolved client handles. The *_RESOLVED flags record that a field lookup has run even
     * when it found nothing, so a missing field is not searched for again.
     */
    private static volatile Object FONT;
    private static volatile Class<?> MC_CLASS;
    private static volatile Method MC_GET_INSTANCE;
    private static volatile Field MC_SCREEN_FIELD;
    private static volatile boolean MC_SCREEN_FIELD_RESOLVED;
    private static volatile Field MC_GUI_FIELD;
    private static volatile boolean MC_GUI_FIELD_RESOLVED;
    /**
     * The gui screen accessor is cached together with the gui class it was found on.
     */
    private static volatile Method GUI_SCREEN_METHOD;
    private static volatile Class<?> GUI_SCREEN_CLASS;

    /**
     * Uses the same double-checked caching and exception unwrapping as minecraft(), but calls the
     * render bridge instead.
     */
    public static Object minecraftFont() throws Exception {
        Object cached = FONT;
        if(cached != null) return cached;
        synchronized(PerfReflect.class){
            if(FONT == null){
                try{
                    Method m = DirectRenderBridge.class.getDeclaredMethod("toolguard$minecraftFontUncached");
                    m.setAccessible(true);
                    FONT = m.invoke(null);
                }catch(InvocationTargetException e){
                    Throwable cause = e.getCause();
                    if(cause instanceof Exception ex) throw ex;
                    throw new RuntimeException(cause);
                }
            }
            return FONT;
        }
    }

    /**
     * Loads the client class and its public static getInstance once. A Class.forName or getMethod
     * failure propagates and leaves that field unset, so a later call tries again.
     */
    private static void initMinecraftAccess() throws Exception {
        if(MC_CLASS != null && MC_GET_INSTANCE != null) return;
        synchronized(PerfReflect.class){
            if(MC_CLASS == null) MC_CLASS = Class.forName("net.minecraft.client.Minecraft");
            if(MC_GET_INSTANCE == null) MC_GET_INSTANCE = MC_CLASS.getMethod("getInstance");
        }
    }

    /**
     * First returns the client's screen field value when that field exists and is non-null.
     * Otherwise it calls a zero-argument screen method on the gui object, and returns null if
     * either the gui field or that method is missing.
     */
    public static Object currentScreen() throws Exception {
        initMinecraftAccess();
        Object client = MC_GET_INSTANCE.invoke(null);
        if(!MC_SCREEN_FIELD_RESOLVED){
            synchronized(PerfReflect.class){
                if(!MC_SCREEN_FIELD_RESOLVED){
                    MC_SCREEN_FIELD = findRenderField(MC_CLASS, "screen");
                    MC_SCREEN_FIELD_RESOLVED = true;
                }
            }
        }
        if(MC_SCREEN_FIELD != null){
            Object screen = MC_SCREEN_FIELD.get(client);
            if(screen != null) return screen;
        }
        if(!MC_GUI_FIELD_RESOLVED){
            synchronized(PerfReflect.class){
                if(!MC_GUI_FIELD_RESOLVED){
                    MC_GUI_FIELD = findRenderField(MC_CLASS, "gui");
                    MC_GUI_FIELD_RESOLVED = true;
                }
            }
        }
        Object gui = MC_GUI_FIELD == null ? null : MC_GUI_FIELD.get(client);
        if(gui == null) return null;
        Class<?> guiClass = gui.getClass();
        // The cached Method is reused only while the gui object has the same class. A different
        // gui implementation triggers a new lookup.
        if(GUI_SCREEN_METHOD == null || GUI_SCREEN_CLASS != guiClass){
            synchronized(PerfReflect.class){
                if(GUI_SCREEN_METHOD == null || GUI_SCREEN_CLASS != guiClass){
                    GUI_SCREEN_METHOD = findRenderMethod(guiClass, "screen", new Class<?>[0]);
                    GUI_SCREEN_CLASS = guiClass;
                }
            }
        }
        return GUI_SCREEN_METHOD == null ? null : GUI_SCREEN_METHOD.invoke(gui);
    }

    // mode 5/6: text(...) overloads; 100 + n: drawString/drawText with n parameters; 0: none found
    private static final class TextPlan {
        final Method method;
        final int mode;
        TextPlan(Method method, int mode){ this.method = method; this.mode = mode; }
    }
    /**
     * Holds one plan per graphics class, including the none-found plan, so the overload search
     * runs once per class even when it fails.
     */
    private static final ConcurrentHashMap<Class<?>, TextPlan> TEXT_PLANS = new ConcurrentHashMap<>();

    public static void drawText(Object guiGraphics, String text, int x, int y, int color){
        if(guiGraphics == null || text == null) return;
        // Any failure, including a missing font, is swallowed and nothing is drawn.
        try{
            Object font = minecraftFont();
            if(font == null) return;
            // The font from the first call for a class decides which overloads match, since each
            // candidate's first parameter must accept it.
            TextPlan plan = TEXT_PLANS.computeIfAbsent(guiGraphics.getClass(), type -> {
                try{
                    // text overloads are searched before drawString/drawText, so they win whenever
                    // both exist. Among several matches, the first in getMethods order is taken,
                    // and the JDK does not specify that order.
                    for(Method method : type.getMethods()){
                        if(!"text".equals(method.getName())) continue;
                        Class<?>[] p = method.getParameterTypes();
                        if(p.length == 5 && p[0].isInstance(font) && p[1] == String.class){
                            method.setAccessible(true);
                            return new TextPlan(method, 5);
                        }
                        if(p.length == 6 && p[0].isInstance(font) && p[1] == String.class && p[5] == boolean.class){
                            method.setAccessible(true);
                            return new TextPlan(method, 6);
                        }
                    }
                    for(Method method : type.getMethods()){
                        String name = method.getName();
                        if(!"drawString".equals(name) && !"drawText".equals(name)) continue;
                        Class<?>[] p = method.getParameterTypes();
                        if(p.length >= 5 && p[0].isInstance(font) && p[1] == String.class){
                            method.setAccessible(true);
                            return new TextPlan(method, 100 + p.length);
                        }
                    }
                }catch(Throwable ignored){}
                return new TextPlan(null, 0);
            });
            if(plan.method == null) return;
            if(plan.mode == 5){ plan.method.invoke(guiGraphics, font, text, x, y, color); return; }
            if(plan.mode == 6){ plan.method.invoke(guiGraphics, font, text, x, y, color, true); return; }
            // The first five arguments are always font, text, x, y and colour. For a 7-parameter
            // method (mode 107), slots 5 and 6 receive TRUE if their type is boolean and null
            // otherwise.
            int length = plan.mode - 100;
            Class<?>[] p = plan.method.getParameterTypes();
            Object[] args = new Object[length];
            args[0] = font; args[1] = text; args[2] = x; args[3] = y; args[4] = color;
            for(int i = 5; i < length; i++){
                args[i] = p[i] == boolean.class ? Boolean.TRUE : null;
            }
            plan.method.invoke(guiGraphics, args);
        }catch(Throwable ignored){}
    }

    /**
     * A null target is a silent no-op, whereas a target without the exact method throws
     * NoSuchMethodException naming the class and method. Exceptions from the call itself surface
     * wrapped in InvocationTargetException.
     */
    public static void invokeExact(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception {
        if(target == null) return;
        Method m = findRenderMethod(target.getClass(), methodName, parameterTypes);
        if(m == null) throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
        m.invoke(target, args);
    }
}
