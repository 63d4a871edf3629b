// Stand-in for ModLauncher's transformer: changes the classes it targets before they load.
package cpw.mods.modlauncher.api;

import java.util.Set;

public interface ITransformer<T> {
    T transform(T input, ITransformerVotingContext context);

    TransformerVoteResult castVote(ITransformerVotingContext context);

    Set<Target> targets();

    final class Target {
        private final String className;

        private Target(String className) {
            this.className = className;
        }

        public static Target targetClass(String className) {
            return new Target(className);
        }

        public String getClassName() {
            return className;
        }
    }
}
