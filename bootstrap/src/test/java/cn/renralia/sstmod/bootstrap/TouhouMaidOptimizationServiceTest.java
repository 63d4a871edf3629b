/*
 * Checks the transformers published by TouhouMaidOptimizationService against the real classes.
 * Entity must be patched only when the maid's classes can be loaded and never twice. A maid mixin
 * with an unexpected handler count must be returned with a warning but with its annotations
 * stripped. Transformers are looked up by target class name, and classes are read as ASM trees
 * from the system class path. The summed instruction count of a class serves as the measure of
 * whether it changed.
 */
package cn.renralia.sstmod.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityBroom;
import cpw.mods.modlauncher.api.ITransformer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

class TouhouMaidOptimizationServiceTest {
    private static final String MAID_MIXIN = "com.github.tartaricacid.touhoulittlemaid.mixin.EntityMixin";

    /** Found by the agent through META-INF/services, it patched Entity and stripped the maid's injectors. */
    @Test
    void broomCollidesWithItsPhysicalBoxAndTheMaidHandlersNeverRun() {
        // Both start at y 2 and take the same downward motion of 5. The broom's result has Y -1.5
        // and the plain entity's has -2.0, while the broom's box still starts at y 2.
        EntityBroom broom = new EntityBroom(null);
        Entity other = new Entity(null) {
        };
        broom.m_6034_(0, 2, 0);
        other.m_6034_(0, 2, 0);
        Vec3 fall = new Vec3(0, -5, 0);
        assertEquals(-1.5, broom.m_20272_(fall).f_82480_);
        assertEquals(2.0, broom.m_20191_().f_82289_);
        assertEquals(-2.0, other.m_20272_(fall).f_82480_);
        // The three named methods must be present on Entity, and no method may carry the handler$
        // prefix.
        List<String> methods = Arrays.stream(Entity.class.getDeclaredMethods()).map(Method::getName).toList();
        assertTrue(methods.containsAll(List.of("onCollide", "onCollideReturn", "onGetBoundingBox")), methods::toString);
        assertTrue(methods.stream().noneMatch(name -> name.startsWith("handler$")), methods::toString);
    }

    @Test
    void entityIsPatchedOnceAndOnlyWithTheMaid() throws Exception {
        ITransformer<ClassNode> transformer = transformer(Entity.class.getName());
        ClassNode entity = read(Entity.class.getName());
        int vanilla = size(entity);
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // A loader with a null parent sees only bootstrap classes; under it the transformer leaves
        // Entity's instruction count unchanged.
        thread.setContextClassLoader(new ClassLoader(null) {
        });
        try {
            assertEquals(vanilla, size(transformer.transform(entity, null)));
        } finally {
            thread.setContextClassLoader(loader);
        }
        // Under the normal loader the count grows, and transforming the already patched node again
        // adds nothing.
        int patched = size(transformer.transform(entity, null));
        assertTrue(patched > vanilla);
        assertEquals(patched, size(transformer.transform(entity, null)));
    }

    @Test
    void maidMixinWithOtherHandlersOnlyWarns() throws Exception {
        ClassNode mixin = read(MAID_MIXIN);
        // Dropping one handler leaves two. The transformer then writes a WARN line containing "but
        // found 2" to the captured standard error and returns the same node.
        mixin.methods.removeIf(method -> method.name.equals("onCollideReturn"));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            assertSame(mixin, transformer(MAID_MIXIN).transform(mixin, null));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("WARN") && log.toString().contains("but found 2"), log::toString);
        // Even in this case every method ends up with no visible annotations.
        assertTrue(mixin.methods.stream().allMatch(method -> method.visibleAnnotations == null
                || method.visibleAnnotations.isEmpty()));
    }

    @SuppressWarnings("unchecked")
    private static ITransformer<ClassNode> transformer(String target) {
        // Builds a new service on each call and uses the first transformer whose targets include
        // the class name; if none matches, the test fails with that name.
        for (ITransformer<?> each : new TouhouMaidOptimizationService().transformers()) {
            if (each.targets().stream().anyMatch(t -> t.getClassName().equals(target))) {
                return (ITransformer<ClassNode>) each;
            }
        }
        throw new AssertionError(target);
    }

    private static ClassNode read(String name) throws Exception {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            // Flags of 0 keep code and debug information in the tree.
            new ClassReader(in.readAllBytes()).accept(node, 0);
            return node;
        }
    }

    private static int size(ClassNode node) {
        // Total instructions over all methods; only compared between states of the same class.
        return node.methods.stream().mapToInt(method -> method.instructions.size()).sum();
    }
}
