// Stand-in for ModLauncher's launch environment, handed to each transformation service.
package cpw.mods.modlauncher.api;

public interface IEnvironment {
}
