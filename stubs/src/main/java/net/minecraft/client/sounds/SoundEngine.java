// Stand-in for Minecraft's sound engine: the playing sounds' channels, the queued sounds and the delete times.
package net.minecraft.client.sounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {
    /** instanceToChannel */
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> f_120226_ = new HashMap<>();
    /** queuedSounds */
    private final Map<SoundInstance, Integer> f_120229_ = new HashMap<>();
    /** soundDeleteTime */
    private final Map<SoundInstance, Integer> f_120230_ = new HashMap<>();
}
