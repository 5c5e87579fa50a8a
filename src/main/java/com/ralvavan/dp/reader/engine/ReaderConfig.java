package com.ralvavan.dp.reader.engine;

/**
 * Global mutable switches read by the reader engine; changing them at runtime affects every
 * reader.
 */
public final class ReaderConfig
{

    /**
     * Tells if outside app click does not hide the currently opened popup
     */
    public static boolean keepPopupOnOutsideClick = false;

    /**
     * Checks if we're using distributedview library to create doublePage.
     */
    public static boolean useDistributedViewForDoublePage = true;

    /**
     * Permet d'activer ou d'arrêter une sauvegarde de partie.
     */
    public static boolean savePartEnabled = false;

    public static boolean compatibilityWorkaround = false;

    /**
     * Cette condition regroupe tous les ArrayList static. Si besoin d'activer la lecture d'un article / POI vers plus de layout/page, on peut rajouter des
     * ArrayList.
     */
    public static boolean staticListsEnabled = false;

    /**
     * Permet de spécifier l'extension par défaut.
     */
    public static String savePartExtension = ".zavepart";

    /**
     * Permet de spécifier l'extension par défaut.
     */
    public static String savePartExtensionAlt = ".zavePart";

    /**
     * Permet d'attribuer l'event ACTION_UP en dernier lorsqu'il y à un appui sur l'écran.
     */
    public static boolean dispatchActionUpLast = false;

    /**
     * Permet d'appeler la valeur dans le manifest pour activer ou désactiver toutes les ArrayList static appartenant à la classe MagazineConstants
     */
    public static boolean staticListsFromManifest = false;

    /**
     * Permet d'activer la config pour une lecture forcée sur une page.
     */
    public static boolean forcedPageReading = (com.ralvavan.dp.reader.engine.ReaderConfig.staticListsEnabled) ? true : false;

    /**
     * Permet d'activer la config pour une lecture continue.
     */
    public static boolean continuousReading = (com.ralvavan.dp.reader.engine.ReaderConfig.staticListsEnabled) ? true : false;

    /**
     * Permet de lire un article/page forcé, le tout de plusieurs magazines.
     */
    public static boolean multiMagazineForcedReading = (com.ralvavan.dp.reader.engine.ReaderConfig.staticListsEnabled) ? true : false;

    /**
     * Permet de lire un magazine en cour sans écouteur.
     */
    public static boolean readWithoutListener = false;

    /**
     * Forces the right to left reading of every document, whatever the document says.
     */
    public static boolean forceRightToLeft = false;

    /**
     * Debug tools of the reader (debug bar, memory view, web debugging).
     */
    public static boolean debugEnabled = false;

    /**
     * Logging of the reader, set from the log option of the intent.
     */
    public static boolean debugLogging = false;

    /**
     * Draws the reading zones and the debug overlays.
     */
    public static boolean debugMode = false;

    /**
     * Turns off the long press gestures.
     */
    public static boolean disableLongPress = false;

    /**
     * Set on the Archos 7 HD, whose display needs a workaround.
     */
    public static boolean isArc7Hd = false;

    /**
     * Page previews rendered in the background for large screens.
     */
    public static boolean previewsEnabled = true;

    /**
     * Measures the memory used by each layout element in its status.
     */
    public static boolean memoryStatusEnabled = false;

    /**
     * Page previews are scaled down to a fixed width to save memory.
     */
    public static boolean scaledPreviews = false;

}
