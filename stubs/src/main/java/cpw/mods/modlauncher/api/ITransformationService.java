// Stand-in for ModLauncher's transformation service: found through META-INF/services at launch.
package cpw.mods.modlauncher.api;

import java.util.List;
import java.util.Set;

public interface ITransformationService {
    String name();

    void initialize(IEnvironment environment);

    void onLoad(IEnvironment environment, Set<String> otherServices) throws IncompatibleEnvironmentException;

    @SuppressWarnings("rawtypes")
    List<ITransformer> transformers();
}
