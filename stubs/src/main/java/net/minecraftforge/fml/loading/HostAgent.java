// Stand-in for the host's launch: the Java agent that applies the parts' mixin configs at class
// load, as Forge's mixin service does in the game; before Mixin, it runs the transformers of every
// ModLauncher transformation service found, as ModLauncher does.
package net.minecraftforge.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import cpw.mods.modlauncher.api.IEnvironment;
import cpw.mods.modlauncher.api.ITransformationService;
import cpw.mods.modlauncher.api.ITransformer;
import cpw.mods.modlauncher.api.ITransformerVotingContext;
import cpw.mods.modlauncher.api.IncompatibleEnvironmentException;
import cpw.mods.modlauncher.api.TransformerVoteResult;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.transformers.MixinClassWriter;

public final class HostAgent {
    private static IMixinTransformer transformer;
    private static final Map<String, List<ITransformer<ClassNode>>> TRANSFORMERS = new HashMap<>();
    private static final ITransformerVotingContext CONTEXT = new ITransformerVotingContext() {
    };

    private HostAgent() {
    }

    /** The argument names the mixin configs to apply, separated by commas. */
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        loadTransformationServices();
        MixinBootstrap.init();
        // Mixin's side is fixed to CLIENT here rather than following the launch's side, even when
        // HostLoader.load later runs as another Dist.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        if (args != null) {
            for (String config : args.split(",")) {
                if (!config.isBlank()) {
                    Mixins.addConfiguration(config.trim());
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = HostMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null) {
                    return null;
                }
                String name = className.replace('/', '.');
                try {
                    byte[] input = bytes;
                    if (TRANSFORMERS.containsKey(name)) {
                        ClassNode node = new ClassNode();
                        new ClassReader(bytes).accept(node, 0);
                        ClassWriter writer = new MixinClassWriter(ClassWriter.COMPUTE_FRAMES);
                        HostAgent.transform(name, node).accept(writer);
                        input = writer.toByteArray();
                    }
                    byte[] transformed = transformer.transformClassBytes(name, name, input);
                    return transformed == bytes ? null : transformed;
                } catch (Throwable failure) {
                    // The JVM would swallow this and load the class unchanged: end the run instead.
                    System.err.println("Mixin failed on " + name);
                    failure.printStackTrace();
                    System.err.flush();
                    Runtime.getRuntime().halt(3);
                    return null;
                }
            }
        });
    }

    /** ModLauncher's part: onLoad and initialize each service found, then keep its transformers by target. */
    @SuppressWarnings("unchecked")
    private static void loadTransformationServices() {
        IEnvironment environment = new IEnvironment() {
        };
        Map<String, ITransformationService> services = new HashMap<>();
        Iterator<ServiceLoader.Provider<ITransformationService>> providers =
                ServiceLoader.load(ITransformationService.class).stream().iterator();
        while (true) {
            try {
                if (!providers.hasNext()) {
                    break;
                }
                ServiceLoader.Provider<ITransformationService> provider = providers.next();
                if (provider.type().getPackageName().startsWith("org.spongepowered.")) {
                    System.err.println("Transformation service " + provider.type().getName() + " skipped: this agent starts Mixin");
                    continue;
                }
                ITransformationService service = provider.get();
                services.put(service.name(), service);
            } catch (Throwable failure) {
                System.err.println("Transformation service skipped, it failed to load: " + failure);
            }
        }
        for (ITransformationService service : List.copyOf(services.values())) {
            try {
                service.onLoad(environment, Set.copyOf(services.keySet()));
            } catch (IncompatibleEnvironmentException refused) {
                System.err.println("Transformation service " + service.name() + " refused the environment");
                services.remove(service.name());
            }
        }
        // Services only get onLoad, initialize and transformers called; ModLauncher also hands
        // them their command-line arguments and runs their scan steps, which never happen here.
        for (ITransformationService service : services.values()) {
            service.initialize(environment);
            System.err.println("Transformation service " + service.name() + " loaded");
            for (ITransformer<?> each : service.transformers()) {
                for (ITransformer.Target target : each.targets()) {
                    // Each target is filed under its class name alone, so the transformer of a
                    // method or field target is later given the whole ClassNode, where ModLauncher
                    // gives it a MethodNode or FieldNode.
                    TRANSFORMERS.computeIfAbsent(target.getClassName(), key -> new ArrayList<>())
                            .add((ITransformer<ClassNode>) each);
                }
            }
        }
    }

    /** The class after the transformers targeting it that vote YES, as ModLauncher runs them. */
    static ClassNode transform(String name, ClassNode node) {
        for (ITransformer<ClassNode> each : TRANSFORMERS.getOrDefault(name.replace('/', '.'), List.of())) {
            // Only a YES vote runs a transformer and any other vote just skips it, where
            // ModLauncher fails the class load on a REJECT vote.
            if (each.castVote(CONTEXT) == TransformerVoteResult.YES) {
                node = each.transform(node, CONTEXT);
            }
        }
        return node;
    }
}
