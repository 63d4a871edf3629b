/*
 * Rewrites two classes at load time so Touhou Little Maid's broom collision handling runs as
 * bytecode inside Entity instead of through the maid mod's Entity mixin. One transformer removes
 * the @Inject annotations from three handler methods in the maid mod's EntityMixin, so Mixin finds
 * no injectors on them. The other inserts broom-only branches at the start of Entity.collide and
 * Entity.getBoundingBox. The two patches share state through the broom's inPhysicalCheck field:
 * collide sets it true on entry and false before each return, and while it is true getBoundingBox
 * returns the broom's physical box.
 */
package cn.renralia.sstmod.bootstrap;

import cpw.mods.modlauncher.api.IEnvironment;
import cpw.mods.modlauncher.api.ITransformationService;
import cpw.mods.modlauncher.api.ITransformer;
import cpw.mods.modlauncher.api.ITransformerVotingContext;
import cpw.mods.modlauncher.api.IncompatibleEnvironmentException;
import cpw.mods.modlauncher.api.TransformerVoteResult;

import java.net.URL;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TouhouMaidOptimizationService implements ITransformationService {

    private static final Logger LOGGER = LoggerFactory.getLogger("SST Touhou Maid Optimizer");
    private static final String ENTITY_CLASS = "net.minecraft.world.entity.Entity";
    private static final String MAID_ENTITY_MIXIN_CLASS = "com.github.tartaricacid.touhoulittlemaid.mixin.EntityMixin";
    /**
     * Slash-separated resource form of the mixin class, used to probe for the maid mod through
     * getResource without loading the class.
     */
    private static final String MAID_ENTITY_MIXIN_RESOURCE = "com/github/tartaricacid/touhoulittlemaid/mixin/EntityMixin.class";

    /**
     * Internal name with slashes, the form ASM needs for type operands and for field and method
     * owners.
     */
    private static final String BROOM = "com/github/tartaricacid/touhoulittlemaid/entity/item/EntityBroom";
    private static final String VEC3_DESC = "Lnet/minecraft/world/phys/Vec3;";
    private static final String AABB_DESC = "Lnet/minecraft/world/phys/AABB;";
    /**
     * Exact descriptors, so only the single-Vec3 collide and the no-argument getBoundingBox are
     * matched.
     */
    private static final String COLLIDE_DESC = "(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;";
    private static final String GET_BOUNDING_BOX_DESC = "()Lnet/minecraft/world/phys/AABB;";

    @Override
    public @NotNull String name() {
        // Identifies this service to ModLauncher.
        return "sstmod_touhou_maid_optimizer";
    }

    @Override
    public void initialize(IEnvironment environment) {
        // Runtime class availability is checked in transform().
    }

    @Override
    public void onLoad(IEnvironment environment, Set<String> otherServices) throws IncompatibleEnvironmentException {
        // No service-specific environment requirements.
    }

    @Override
    public @NotNull List<ITransformer> transformers() {
        // Each transformer names one target class and always votes YES, so it runs whenever that
        // class is loaded.
        return List.of(
                new MaidMixinTransformer(),
                new EntityTransformer()
        );
    }

    private static boolean isTouhouMaidAvailable() {
        // A missing context loader counts as the maid mod being absent.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL resource = loader == null ? null : loader.getResource(MAID_ENTITY_MIXIN_RESOURCE);
        return resource != null;
    }

    private static final class MaidMixinTransformer implements ITransformer<ClassNode> {
        /**
         * The expected count of handlers; transform() compares the number of removed annotations
         * against this size to detect a mismatched maid version.
         */
        private static final Set<String> BROOM_HANDLER_NAMES = Set.of(
                "onCollide",
                "onCollideReturn",
                "onGetBoundingBox"
        );

        @Override
        public ClassNode transform(ClassNode input, ITransformerVotingContext context) {
            // Counts matching annotations across every listed handler. For example, if only
            // onCollide and onGetBoundingBox exist, removed ends at 2 against an expected 3 and
            // the warning is logged, but those two are still stripped.
            int removed = 0;
            for (MethodNode method : input.methods) {
                if (!BROOM_HANDLER_NAMES.contains(method.name)) {
                    continue;
                }

                removed += removeAnnotation(method.visibleAnnotations, "Lorg/spongepowered/asm/mixin/injection/Inject;");
                removed += removeAnnotation(method.invisibleAnnotations, "Lorg/spongepowered/asm/mixin/injection/Inject;");
            }

            if (removed == BROOM_HANDLER_NAMES.size()) {
                LOGGER.info("Disabled Touhou Little Maid's global Entity collision callbacks");
            } else {
                LOGGER.warn(
                        "Expected to disable {} Touhou Little Maid collision callbacks, but found {}. " +
                                "The installed maid version may be incompatible with this optimization.",
                        BROOM_HANDLER_NAMES.size(),
                        removed
                );
            }
            return input;
        }

        /**
         * Returns how many annotations with the given descriptor were dropped. ASM leaves an
         * annotation list null when a method has none, which counts as zero.
         */
        private static int removeAnnotation(List<AnnotationNode> annotations, String descriptor) {
            if (annotations == null) {
                return 0;
            }

            int before = annotations.size();
            annotations.removeIf(annotation -> descriptor.equals(annotation.desc));
            return before - annotations.size();
        }

        @Override
        public TransformerVoteResult castVote(ITransformerVotingContext context) {
            return TransformerVoteResult.YES;
        }

        @Override
        public Set<Target> targets() {
            return Set.of(ITransformer.Target.targetClass(MAID_ENTITY_MIXIN_CLASS));
        }
    }

    private static final class EntityTransformer implements ITransformer<ClassNode> {

        /**
         * Accepts both the readable name and the m_ mapped name, so the lookup works under either
         * naming at runtime.
         */
        private static final Set<String> COLLIDE_NAMES = Set.of("collide", "m_20272_");
        private static final Set<String> GET_BOUNDING_BOX_NAMES = Set.of("getBoundingBox", "m_20191_");

        @Override
        public ClassNode transform(ClassNode input, ITransformerVotingContext context) {
            // The injected code names the broom class, so Entity is left unchanged when the maid
            // mod cannot be found.
            if (!isTouhouMaidAvailable()) {
                return input;
            }

            MethodNode collide = findMethod(input, COLLIDE_NAMES, COLLIDE_DESC);
            MethodNode getBoundingBox = findMethod(input, GET_BOUNDING_BOX_NAMES, GET_BOUNDING_BOX_DESC);
            // Both patches are needed together: patching only collide would set a flag that
            // nothing reads, and patching only getBoundingBox would read a flag that is never set.
            if (collide == null || getBoundingBox == null) {
                LOGGER.error(
                        "Could not find Entity collision methods; Touhou Little Maid optimization was not applied " +
                                "(collide={}, getBoundingBox={})",
                        collide != null,
                        getBoundingBox != null
                );
                return input;
            }

            // A broom reference in either method means the branches are already there, so
            // inserting them again is skipped.
            if (containsBroomReference(collide) || containsBroomReference(getBoundingBox)) {
                LOGGER.debug("Touhou Little Maid Entity optimization is already present");
                return input;
            }

            patchGetBoundingBox(getBoundingBox);
            patchCollide(collide);
            LOGGER.info("Installed allocation-free Touhou Little Maid broom collision handling");
            return input;
        }

        /**
         * Returns the first method matching both an accepted name and the exact descriptor, or
         * null if none matches.
         */
        private static MethodNode findMethod(ClassNode owner, Set<String> acceptedNames, String descriptor) {
            for (MethodNode method : owner.methods) {
                if (acceptedNames.contains(method.name) && descriptor.equals(method.desc)) {
                    return method;
                }
            }
            return null;
        }

        /**
         * Detects the broom class as the operand of a type instruction or as the owner of a field
         * or method instruction.
         */
        private static boolean containsBroomReference(MethodNode method) {
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction instanceof TypeInsnNode typeInsn && BROOM.equals(typeInsn.desc)) {
                    return true;
                }
                if (instruction instanceof FieldInsnNode fieldInsn && BROOM.equals(fieldInsn.owner)) {
                    return true;
                }
                if (instruction instanceof MethodInsnNode methodInsn && BROOM.equals(methodInsn.owner)) {
                    return true;
                }
            }
            return false;
        }

        private static void patchGetBoundingBox(MethodNode method) {
            // The branch goes at the head of the method with this label as its last node, so the
            // original body follows the label. A non-broom entity, or a broom whose flag is false,
            // jumps to it and takes the normal path. A broom with the flag set returns
            // getPhysicalBoundingBox() instead.
            LabelNode vanillaPath = new LabelNode();
            InsnList branch = new InsnList();
            branch.add(new VarInsnNode(Opcodes.ALOAD, 0));
            branch.add(new TypeInsnNode(Opcodes.INSTANCEOF, BROOM));
            // IFEQ jumps when instanceof pushes 0, that is, when this is not a broom.
            branch.add(new JumpInsnNode(Opcodes.IFEQ, vanillaPath));
            branch.add(new VarInsnNode(Opcodes.ALOAD, 0));
            branch.add(new TypeInsnNode(Opcodes.CHECKCAST, BROOM));
            branch.add(new FieldInsnNode(Opcodes.GETFIELD, BROOM, "inPhysicalCheck", "Z"));
            // A false inPhysicalCheck reads as 0, so the jump again falls back to the normal
            // bounding box.
            branch.add(new JumpInsnNode(Opcodes.IFEQ, vanillaPath));
            branch.add(new VarInsnNode(Opcodes.ALOAD, 0));
            branch.add(new TypeInsnNode(Opcodes.CHECKCAST, BROOM));
            branch.add(new MethodInsnNode(
                    Opcodes.INVOKEVIRTUAL,
                    BROOM,
                    "getPhysicalBoundingBox",
                    GET_BOUNDING_BOX_DESC,
                    false
            ));
            branch.add(new InsnNode(Opcodes.ARETURN));
            branch.add(vanillaPath);

            // Placed before every existing instruction, so the check runs before any of the
            // original code.
            method.instructions.insert(branch);
        }

        private static void patchCollide(MethodNode method) {
            // Sets inPhysicalCheck to true before the original collide body runs, so
            // getBoundingBox calls made during the collision pass return the physical box.
            LabelNode nonBroomEntry = new LabelNode();
            InsnList entry = new InsnList();
            entry.add(new VarInsnNode(Opcodes.ALOAD, 0));
            entry.add(new TypeInsnNode(Opcodes.INSTANCEOF, BROOM));
            entry.add(new JumpInsnNode(Opcodes.IFEQ, nonBroomEntry));
            entry.add(new VarInsnNode(Opcodes.ALOAD, 0));
            entry.add(new TypeInsnNode(Opcodes.CHECKCAST, BROOM));
            entry.add(new InsnNode(Opcodes.ICONST_1));
            entry.add(new FieldInsnNode(Opcodes.PUTFIELD, BROOM, "inPhysicalCheck", "Z"));
            entry.add(nonBroomEntry);
            method.instructions.insert(entry);

            // The walk also passes over inserted code, but neither the entry block nor the exit
            // blocks contain ARETURN. The exit blocks go in before the current node, which getNext
            // then moves past, so each original return is patched exactly once.
            for (AbstractInsnNode instruction = method.instructions.getFirst(); instruction != null; instruction = instruction.getNext()) {
                if (instruction.getOpcode() != Opcodes.ARETURN) {
                    continue;
                }

                // A new label for each return, because one LabelNode can appear only once in an
                // instruction list.
                LabelNode nonBroomExit = new LabelNode();
                InsnList exit = new InsnList();
                exit.add(new VarInsnNode(Opcodes.ALOAD, 0));
                exit.add(new TypeInsnNode(Opcodes.INSTANCEOF, BROOM));
                // The instanceof result is consumed by this jump, so the Vec3 about to be returned
                // stays untouched on the stack.
                exit.add(new JumpInsnNode(Opcodes.IFEQ, nonBroomExit));
                exit.add(new VarInsnNode(Opcodes.ALOAD, 0));
                exit.add(new TypeInsnNode(Opcodes.CHECKCAST, BROOM));
                exit.add(new InsnNode(Opcodes.ICONST_0));
                exit.add(new FieldInsnNode(Opcodes.PUTFIELD, BROOM, "inPhysicalCheck", "Z"));
                exit.add(nonBroomExit);

                // Keep the current collide() result on the stack and only clear the physical-check flag.
                method.instructions.insertBefore(instruction, exit);
            }
        }

        @Override
        public TransformerVoteResult castVote(ITransformerVotingContext context) {
            // Always votes YES; targets() limits this transformer to Entity.
            return TransformerVoteResult.YES;
        }

        @Override
        public Set<Target> targets() {
            return Set.of(ITransformer.Target.targetClass(ENTITY_CLASS));
        }
    }

}
