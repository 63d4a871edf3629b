// Stand-in for ModLauncher's transformer vote: a transformer runs on its target when it votes YES.
package cpw.mods.modlauncher.api;

public enum TransformerVoteResult {
    /**
     * ModLauncher also has REJECT and DEFER votes.
     */
    YES, NO
}
