// Stand-in for FML's mod loading: finds each mods.toml on the class path, reads the @Mod and
// @Mod.EventBusSubscriber annotations from the class bytes, constructs the mods, registers their
// subscribers on the bus they name, fires registration and loads their configs.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class HostLoader {
    /**
     * Any modId = "..." in the text matches, including ones under [[dependencies]], where FML's
     * TOML reading takes mod ids only from [[mods]]; each match gets its own bus in loadRoot.
     */
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    /** Each loaded mod's bus, by mod id. */
    public static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    /** Each loaded mod's instance, by mod id. */
    public static final Map<String, Object> MODS = new LinkedHashMap<>();

    private HostLoader() {
    }

    /** The folder config files are read from: the system property host.configDir, else ./config. */
    public static Path configDir() {
        return Paths.get(System.getProperty("host.configDir", "config"));
    }

    /** Loads every mod found on the class path as the given side, once. */
    public static synchronized void load(Dist dist) {
        if (!MODS.isEmpty()) {
            return;
        }
        FMLEnvironment.dist = dist;
        try {
            List<URL> tomls = java.util.Collections.list(
                ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml"));
            for (URL toml : tomls) {
                loadRoot(toml, dist);
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        // Only registries that some DeferredRegister was attached to get an event, where Forge
        // fires RegisterEvent for every registry.
        for (ResourceKey<? extends Registry<?>> registry : List.copyOf(RegisterEvent.REGISTRIES)) {
            for (IEventBus modBus : MOD_BUSES.values()) {
                modBus.post(new RegisterEvent(registry));
            }
        }
        for (ModConfig config : ModLoadingContext.CONFIGS) {
            config.getSpec().load(readConfigFile(config));
            config.getModBus().post(new ModConfigEvent.Loading(config));
        }
        ModLoadingContext.get().setActive(null, null);
    }

    /** Reads every config file again and posts the reload event, as FML does when a file changes. */
    public static void reloadConfigs() {
        // Every config is reread and gets a Reloading event, even unchanged ones, where FML
        // reloads only the file that changed.
        for (ModConfig config : ModLoadingContext.CONFIGS) {
            config.getSpec().load(readConfigFile(config));
            config.getModBus().post(new ModConfigEvent.Reloading(config));
        }
    }

    private static void loadRoot(URL toml, Dist dist) throws IOException {
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> modIds = new ArrayList<>();
        Matcher matcher = MOD_ID.matcher(text);
        while (matcher.find()) {
            modIds.add(matcher.group(1));
        }
        List<ScannedClass> classes = scan(toml);
        for (String modId : modIds) {
            IEventBus modBus = IEventBus.create();
            MOD_BUSES.put(modId, modBus);
            ModLoadingContext.get().setActive(modId, modBus);
            for (ScannedClass scanned : classes) {
                if (modId.equals(scanned.modId)) {
                    MODS.put(modId, construct(scanned.name));
                }
            }
            for (ScannedClass scanned : classes) {
                boolean ours = modId.equals(scanned.subscriberModId)
                    || (scanned.subscriberModId != null && scanned.subscriberModId.isEmpty() && modIds.size() == 1);
                if (ours && (scanned.dists.isEmpty() || scanned.dists.contains(dist.name()))) {
                    Class<?> type = forName(scanned.name);
                    (scanned.modBus ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
            }
        }
    }

    private static Object construct(String name) {
        try {
            return forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot construct mod " + name, failure);
        }
    }

    private static Class<?> forName(String name) {
        try {
            return Class.forName(name, true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException failure) {
            throw new IllegalStateException(failure);
        }
    }

    private static Map<String, String> readConfigFile(ModConfig config) {
        Map<String, String> values = new HashMap<>();
        Path file = configDir().resolve(config.getFileName());
        // A missing file yields no values and nothing is written, where FML creates the file with
        // the spec's defaults.
        if (!Files.isRegularFile(file)) {
            return values;
        }
        String section = "";
        try {
            for (String line : Files.readAllLines(file)) {
                // This line reader stands in for FML's TOML parser: everything after a # is
                // dropped, even inside quotes, so name = "a#b" becomes name = "a, and stripping
                // the leading quote then gives the value a.
                String trimmed = line.replaceAll("#.*$", "").trim();
                if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                    section = trimmed.substring(1, trimmed.length() - 1).trim() + ".";
                } else if (trimmed.contains("=")) {
                    int equals = trimmed.indexOf('=');
                    String value = trimmed.substring(equals + 1).trim().replaceAll("^\"|\"$", "");
                    values.put(section + trimmed.substring(0, equals).trim(), value);
                }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        return values;
    }

    private static final class ScannedClass {
        String name;
        String modId;
        String subscriberModId;
        boolean modBus;
        final List<String> dists = new ArrayList<>();
    }

    /** The classes under the root that holds this mods.toml, their annotations read from the bytes. */
    private static List<ScannedClass> scan(URL toml) throws IOException {
        List<ScannedClass> found = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            read(in.readAllBytes(), found);
                        }
                    }
                }
            }
        } else {
            Path root;
            try {
                root = Paths.get(toml.toURI()).getParent().getParent();
            } catch (java.net.URISyntaxException failure) {
                throw new IOException(failure);
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                    read(Files.readAllBytes(file), found);
                }
            }
        }
        return found;
    }

    private static void read(byte[] bytes, List<ScannedClass> found) {
        ScannedClass scanned = new ScannedClass();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                scanned.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            scanned.modId = (String) value;
                        }
                    };
                }
                if (SUBSCRIBER.equals(descriptor)) {
                    scanned.subscriberModId = "";
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            scanned.subscriberModId = (String) value;
                        }

                        @Override
                        public void visitEnum(String name, String descriptor, String value) {
                            scanned.modBus |= "bus".equals(name) && "MOD".equals(value);
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String name, String descriptor, String value) {
                                    scanned.dists.add(value);
                                }
                            };
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (scanned.modId != null || scanned.subscriberModId != null) {
            found.add(scanned);
        }
    }
}
