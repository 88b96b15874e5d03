package net.fabricmc.fabric.api.datagen.v1;

/** Stand-in for Fabric API's data generator: counts the packs created; generates nothing. */
public final class FabricDataGenerator {
    public int packs;

    public Pack createPack() {
        packs++;
        return new Pack();
    }

    /** A pack with no providers. */
    public static final class Pack {
    }
}
