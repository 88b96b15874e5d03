package net.fabricmc.api;

/** Stand-in for Fabric Loader's side marker; only records the side. */
public @interface Environment {
    EnvType value();
}
