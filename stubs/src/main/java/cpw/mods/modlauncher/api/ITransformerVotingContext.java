// Stand-in for ModLauncher's voting context, handed to each transformer's vote and transform.
package cpw.mods.modlauncher.api;

public interface ITransformerVotingContext {
}
