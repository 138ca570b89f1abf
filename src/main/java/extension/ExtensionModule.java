package extension;

/**
 * An optional add-on module the till can carry (RamStatic.extensionModule); none is installed
 * unless one is set there.
 */
public class ExtensionModule {
}
