// Stand-in for ModLauncher's exception: a service refusing the environment in onLoad is dropped.
package cpw.mods.modlauncher.api;

public class IncompatibleEnvironmentException extends Exception {
}
