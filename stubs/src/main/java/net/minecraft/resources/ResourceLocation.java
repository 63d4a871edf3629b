// Stand-in for Minecraft's namespaced id.
package net.minecraft.resources;

public class ResourceLocation {
    protected final String f_135804_;
    protected final String f_135805_;

    public ResourceLocation(String namespace, String path) {
        this.f_135804_ = namespace;
        this.f_135805_ = path;
    }

    public ResourceLocation(String id) {
        // ":stone" gets an empty namespace here but minecraft in the game, and invalid characters
        // don't throw.
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.substring(id.indexOf(':') + 1));
    }

    public String getNamespace() {
        return f_135804_;
    }

    public String getPath() {
        return f_135805_;
    }

    @Override
    public String toString() {
        return f_135804_ + ":" + f_135805_;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && f_135804_.equals(location.f_135804_) && f_135805_.equals(location.f_135805_);
    }

    @Override
    public int hashCode() {
        return 31 * f_135804_.hashCode() + f_135805_.hashCode();
    }
}
