/*
 * Holds the user-facing dialog, instruction, mode and error text in five languages, and returns
 * the text for one language chosen from the JVM default locale. The single instance is built
 * lazily by getInstance. Its constructor first fixes a language code, then fills one key-to-text
 * map per language, each with the same 31 keys. getString reads the public language field on every
 * call and looks the key up in the matching map; any code other than FR, TR, IT or RU goes to
 * English. The default locale is read only once, so a later locale change has no effect unless
 * language is reassigned.
 */
package com.ralvavan.playerscreen.locale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The constructor is private and the class is final, so getInstance is the only way to obtain an
 * object.
 */
public final class LocalizedStrings {

    /**
     * Null until the first getInstance call, which stores the one object here. No shown code
     * resets it, so the maps and language chosen at that moment are kept for the life of the
     * class.
     */
    private static LocalizedStrings instance;
    
    /**
     * Two-letter upper-case code that getString compares on every call. Reassigning it switches
     * the map used by the next lookup. Comparison is exact and case-sensitive, so "fr" selects
     * English. A null value makes getString throw NullPointerException at the first equals call.
     */
    public String language;

    /**
     * The five maps below are filled only in the constructor, with identical key sets. All five
     * are built whichever language is selected.
     */
    private Map<String, String> frenchStrings;
    private Map<String, String> englishStrings;
    private Map<String, String> turkishStrings;
    private Map<String, String> italianStrings;
    private Map<String, String> russianStrings;

    /**
     * Runs once, from getInstance. It sets language before filling the maps, but the maps do not
     * depend on it, so the two steps could be read in either order.
     */
    private LocalizedStrings() {
        // Locale.equals compares language, country, variant, script and extensions. For example,
        // fr_FR equals Locale.FRANCE and a bare fr equals Locale.FRENCH, so both give "FR". fr_CA
        // or fr_BE matches neither and falls through to "EN".
        if (Locale.getDefault().equals(Locale.FRANCE) || Locale.getDefault().equals(Locale.FRENCH)) {
            language = "FR";
        }
        else if (Locale.getDefault().equals(new Locale("tr", "TR"))) {
            language = "TR";
        }
        else if(Locale.getDefault().equals(Locale.ITALY) || Locale.getDefault().equals(Locale.ITALIAN)){
        	language = "IT";
        }
        else if(Locale.getDefault().equals(new Locale("ru", "RU"))){
            language = "RU";
        }
        else{
            language = "EN";
        }
        // Each map is keyed by the identifier that callers pass to getString. Insertion order has
        // no effect on lookups because HashMap does not keep order.
        frenchStrings = new HashMap<String, String>();
        frenchStrings.put("dialog_button_ok", "OK");
        frenchStrings.put("dialog_button_cancel", "Annuler");

        frenchStrings.put("dialog_instructions_title", "Instructions");
        frenchStrings.put("instructions_title", "Pendant la lecture, les zones ci-dessous vous permettront différentes actions :");
        frenchStrings.put("instructions_zone1_title", "Zone 1 :");
        // Zone content values begin with a tab and an underscore. These characters are part of the
        // returned text, since getString returns values without any formatting.
        frenchStrings.put("instructions_zone1_content", "	_ Un Tap pour accéder à la zone précédente.");
        frenchStrings.put("instructions_zone2_title", "Zone 2 :");
        frenchStrings.put("instructions_zone2_content", "	_ Un Tap pour accéder à la zone suivante.");
        frenchStrings.put("instructions_zone3_title", "Zone 3 :");
        frenchStrings.put("instructions_zone3_content_part1", "	_ Double Tap pour accéder au mode pages.");
        frenchStrings.put("instructions_zone3_content_part2", "	_ Pinch (rapprocher/éloigner deux doigts sur l'écran) permet de régler le niveau zoom et de passer en navigation libre.");
        frenchStrings.put("instructions_zone3_content_part3", "	_ Drag (glissement d'un doigt sur l'écran) permet de se déplacer manuellement et de passer en navigation libre.");
        frenchStrings.put("instructions_footer_part1", "La navigation libre permet de se déplacer sur la page en cours, et de zoomer sur certains détails.");
        frenchStrings.put("instructions_footer_part2", "Un simple Tap permet de sortir de ce mode pour revenir à la navigation guidée, le niveau de zoom de la navigation libre va devenir le zoom maximum dans la navigation guidée.");
        frenchStrings.put("instructions_footer_part3", "Un drag sur le bord gauche de la page permet d'aller à la page précédente tout en restant en navigation libre.");
        frenchStrings.put("instructions_footer_part4", "Un drag sur le bord droit de la page permet d'aller à la page suivante tout en restant en navigation libre.");
        
        frenchStrings.put("dialog_settings_title", "Paramètres");
        frenchStrings.put("settings_mask", "Afficher le masque");
        frenchStrings.put("settings_keypad", "Utiliser le keypad");
        
        frenchStrings.put("dialog_wait_title", "En attente…");
        frenchStrings.put("dialog_error_title", "Erreur");

        frenchStrings.put("mode_pages_title", "Pages");
        frenchStrings.put("mode_player_title", "Player");

        frenchStrings.put("mode_free_navigation", "Navigation libre");
        frenchStrings.put("mode_guided_navigation", "Navigation guidée");
        
        frenchStrings.put("loading_player", "Chargement…");
        
        // The value contains a newline, so it comes back as two lines. The escaped quotes are
        // literal quote characters in the text.
        frenchStrings.put("instructions_startup_content", "Un \"tap\" à droite pour avancer, un \"tap\" à gauche pour reculer,un \"double tap\" au centre pour afficher le mode page.\nLa gestuelle pinch (rapprocher/éloigner deux doigts sur l'écran pour gérer le zoom) ou drag (un glissement de doigt) au centre permet d'entrer en navigation libre. Un simple \"tap\" permet de revenir en navigation guidée.");
        
        // This key is spelled with "messages", unlike the other error_message_ keys. A lookup that
        // uses the singular form gets null.
        frenchStrings.put("error_messages_outofmemory", "Un dépassement de mémoire est survenue lors du chargement de la page. L'application va fermer, votre position dans la BD ne sera pas perdue.");
        frenchStrings.put("error_message_decode_comic", "Une erreur dans le comic est survenue…");
        // The value ends with a colon and a space. Nothing is appended to it in this class, so any
        // following text is joined by the caller.
        frenchStrings.put("error_message_param_dir_release", "Le dossier de release du comic n'est pas correct : ");
        frenchStrings.put("error_message_param_missing_dir_comic", "Paramètre manquant : chemin du comics.");
        
        
        // English is also used when language holds any code other than FR, TR, IT or RU. It is not
        // a fallback for keys that are missing from another map, because getString only looks in
        // one map.
        englishStrings = new HashMap<String, String>();
        englishStrings.put("dialog_button_ok", "OK");
        englishStrings.put("dialog_button_cancel", "Cancel");

        englishStrings.put("dialog_instructions_title", "Instructions");
        englishStrings.put("instructions_title", "While reading, the areas below allow you to perform various actions :");
        englishStrings.put("instructions_zone1_title", "Area 1 :");
        englishStrings.put("instructions_zone1_content", "	_ A Tap to access the previous area.");
        englishStrings.put("instructions_zone2_title", "Area 2 :");
        englishStrings.put("instructions_zone2_content", "	_ Un Tap to access the next area.");
        englishStrings.put("instructions_zone3_title", "Area 3 :");
        englishStrings.put("instructions_zone3_content_part1", "	_ Double Tap to access the pages mode.");
        englishStrings.put("instructions_zone3_content_part2", "	_ Pinch adjusts the zoom level and switch to free navigation.");
        englishStrings.put("instructions_zone3_content_part3", "	_ Drag allows you to manually move and switch to free navigation.");
        englishStrings.put("instructions_footer_part1", "The free navigation enables to move the current page, and zoom in on certain details.");
        englishStrings.put("instructions_footer_part2", "A simple tap allows you to exit this mode will return to the guided navigation, the zoom level of free navigation will become the maximum zoom in guided navigation.");
        englishStrings.put("instructions_footer_part3", "A drag on the page's left border to go to the previous page while remaining free navigation.");
        englishStrings.put("instructions_footer_part4", "A drag on the page's right border to go to the next page while remaining free navigation.");
        
        englishStrings.put("dialog_settings_title", "Settings");
        englishStrings.put("settings_mask", "Display mask");
        englishStrings.put("settings_keypad", "Allow to use keypad");

        englishStrings.put("dialog_wait_title", "Waiting…");
        englishStrings.put("dialog_error_title", "Error");

        englishStrings.put("mode_pages_title", "Pages");
        englishStrings.put("mode_player_title", "Player");

        englishStrings.put("mode_free_navigation", "Free navigation");
        englishStrings.put("mode_guided_navigation", "Guided navigation");
        
        englishStrings.put("loading_player", "Loading…");
        
        englishStrings.put("instructions_startup_content", "A right \"tap\" to go next, a left \"tap\" to go back, a center \"double tap\" to display the page mode.\nCenter pinch gesture (zoom page) or center drag gesture (move in the page) to enter into free navigation. A simple \"tap\" takes you back in guided navigation.");
        
        englishStrings.put("error_messages_outofmemory", "A memory overflow occurred while loading the page. The application will close, your position in the comics will not be lost.");
        englishStrings.put("error_message_decode_comic", "An error occurred in the comic…");
        englishStrings.put("error_message_param_dir_release", "The comic's release directory isn't correct : ");
        englishStrings.put("error_message_param_missing_dir_comic", "Missing parameter : comic's path.");
        
        // This map is read only when language equals "TR", which the constructor sets only for a
        // default locale of exactly tr_TR.
        turkishStrings = new HashMap<String, String>();
        turkishStrings.put("dialog_button_ok", "İşlemleri geri al");
        turkishStrings.put("dialog_button_cancel", "Vazgeç");

        turkishStrings.put("dialog_instructions_title", "Talimatlar");
        turkishStrings.put("instructions_title", "Yayınızı okurken, aşağıdaki alanlar sizin okuma performasınız için bir çok imkan sağlayacaktır :");
        turkishStrings.put("instructions_zone1_title", "Alan - 1:");
        turkishStrings.put("instructions_zone1_content", "	_Önceki bölüme/sayfaya git");
        turkishStrings.put("instructions_zone2_title", "Alan - 2:");
        turkishStrings.put("instructions_zone2_content", "	_Sonraki bölüme/sayfaya git");
        turkishStrings.put("instructions_zone3_title", "Alan - 3:");
        turkishStrings.put("instructions_zone3_content_part1", "	_sayfa görünümü için çift dokunun.");
        turkishStrings.put("instructions_zone3_content_part2", "	_Yakınlaştırma ve gezinme için parmaklarınız ile sürükleyin.");
        turkishStrings.put("instructions_zone3_content_part3", "	_Yakınlaştırma ve gezinme için parmaklarınız ile sürükleyin.");
        turkishStrings.put("instructions_footer_part1", "Sayfa içinde serbest gezinme ve yakınlaştırma işlemleri için detaylara bakın.");
        turkishStrings.put("instructions_footer_part2", "Tek tıklama mevcut görünümden çıkış ve güdümlü okuma görünümüne geçişi sağlar, yakınlaştırma seviyesi en yüksek yakınlaştırma konumuna geçişi sağlar.");
        turkishStrings.put("instructions_footer_part3", "Önceki sayfaya geçişi için sayfanın sol tarafında bulunan alana dokunun/sürükleyin");
        turkishStrings.put("instructions_footer_part4", "Sonraki sayfaya geçişi için sayfanın sol tarafında bulunan alana dokunun/sürükleyin");
        
        turkishStrings.put("dialog_settings_title", "Ayarlar");
        turkishStrings.put("settings_mask", "Maske");
        turkishStrings.put("settings_keypad", "Klayve kullanımı");
        
        turkishStrings.put("dialog_wait_title", "Bekleyiniz…");
        turkishStrings.put("dialog_error_title", "Hata");

        turkishStrings.put("mode_pages_title", "Sayfalar");
        turkishStrings.put("mode_player_title", "Okuyucu");

        turkishStrings.put("mode_free_navigation", "Gezinme");
        turkishStrings.put("mode_guided_navigation", "Güdümlü okuma");
        
        turkishStrings.put("loading_player", "Yükleniyor…");
        
        turkishStrings.put("instructions_startup_content", "İleri için \"sağa\" dokunun, Geri için \"sola\" dokunun, tam görünüm için ortaya \"çift\" dokunun. \nSayfayı yakınlaştırmak ve sayfa içinde gezinmek için parmaklarınızı kullanınız.\n Tek tıklama sizi güdümlü okuma konumuna geri döndürecektir.");
        
        turkishStrings.put("error_messages_outofmemory", "Sayfa yüklenirken hafıza aşımı oluştu. Uygulama kapatılacaktır, ancak sizin mevcut konum bilginiz kaybolmayacaktır.");
        turkishStrings.put("error_message_decode_comic", "Bir hata oluştu…");
        turkishStrings.put("error_message_param_dir_release", "Yayın bağlantı bilgisi hatalı : ");
        turkishStrings.put("error_message_param_missing_dir_comic", "Hatalı parametre :\u00a0bağlantı bilgisi/yolu.");
        
        // This map is read when language equals "IT", set for it_IT or bare it.
        italianStrings = new HashMap<String, String>();
        italianStrings.put("dialog_button_ok", "OK");
        italianStrings.put("dialog_button_cancel", "Annulla");

        italianStrings.put("dialog_instructions_title", "Istruzioni");
        italianStrings.put("instructions_title", "Durante la lettura, le seguenti zone consentono di eseguire diverse azioni:");
        italianStrings.put("instructions_zone1_title", "Zona 1:");
        italianStrings.put("instructions_zone1_content", "	_ Tocca per accedere alla zona precedente.");
        italianStrings.put("instructions_zone2_title", "Zona 2:");
        italianStrings.put("instructions_zone2_content", "	_ Tocca per accedere alla zona successiva.");
        italianStrings.put("instructions_zone3_title", "Zona 3:");
        italianStrings.put("instructions_zone3_content_part1", "	_ Tocca due volte per accedere alla modalità pagine.");
        italianStrings.put("instructions_zone3_content_part2", "	_ Pizzica per cambiare lo zoom e passare alla navigazione libera.");
        italianStrings.put("instructions_zone3_content_part3", "	_ Trascinare ti permette di spostarti manualmente e di passare alla navigazione libera.");
        italianStrings.put("instructions_footer_part1", "SLa navigazione libera permette di muoversi all'interno della pagina corrente e di ingrandire alcuni dettagli.");
        italianStrings.put("instructions_footer_part2", "Con un semplice tocco si esce da questa modalità e si torna alla navigazione guidata, il livello di zoom della navigazione libera sarà il massimo zoom nella navigazione guidata.");
        italianStrings.put("instructions_footer_part3", "Trascinando il bordo sinistro della pagina si passa alla pagina precedente, sempre in navigazione libera.");
        italianStrings.put("instructions_footer_part4", "Trascinando il bordo destro della pagina si passa alla pagina successiva, sempre in navigazione libera.");
        
        italianStrings.put("dialog_settings_title", "Impostazioni");
        italianStrings.put("settings_mask", "Visualizza la maschera");
        italianStrings.put("settings_keypad", "Consenti l'uso della tastiera");
        
        italianStrings.put("dialog_wait_title", "In attesa…");
        italianStrings.put("dialog_error_title", "Errore");

        italianStrings.put("mode_pages_title", "Pagine");
        italianStrings.put("mode_player_title", "Player");

        italianStrings.put("mode_free_navigation", "Navigazione libera");
        italianStrings.put("mode_guided_navigation", "Navigazione guidata");
        
        italianStrings.put("loading_player", "Caricamento in corso…");
        
        italianStrings.put("instructions_startup_content", "Tocca a destra per andare avanti. Tocca a sinistra per tornare indietro. Tocca al centro per visualizzare la modalità pagina.\nPizzica al centro (zoom sulla pagina) o trascina nel centro (spostati nella pagina) per entrare in navigazione libera. Con un semplice \"tocco\" si torna alla navigazione guidata.");
        
        italianStrings.put("error_messages_outofmemory", "Si è verificato un overflow di memoria durante il caricamento della pagina. L'applicazione verrà chiusa, la posizione nei fumetti non andrà persa.");
        italianStrings.put("error_message_decode_comic", "Si è verificato un errore nel fumetto…");
        italianStrings.put("error_message_param_dir_release", "La directory di pubblicazione del fumetto non è corretta: ");
        italianStrings.put("error_message_param_missing_dir_comic", "Parametro mancante: percorso del fumetto.");

        // This is the last map filled. When the constructor returns, all five maps hold the same
        // 31 keys, regardless of the language chosen above.
        russianStrings = new HashMap<String, String>();
        russianStrings.put("dialog_button_ok", "Да");
        russianStrings.put("dialog_button_cancel", "Отмена");

        russianStrings.put("dialog_instructions_title", "Инструкции");
        russianStrings.put("instructions_title", "Во время чтения нижние области позволяют выполнять различные действия:");
        russianStrings.put("instructions_zone1_title", "Область 1:");
        russianStrings.put("instructions_zone1_content", "	 _ Нажмите для перехода к предыдущей области.");
        russianStrings.put("instructions_zone2_title", "Область 2:");
        russianStrings.put("instructions_zone2_content", "	_\u200b Нажмите для перехода к следующей области.\u200b");
        russianStrings.put("instructions_zone3_title", "Область 3:");
        russianStrings.put("instructions_zone3_content_part1", "t_ Двойное касание открывает доступ к страницам.");
        russianStrings.put("instructions_zone3_content_part2", "	_ Регулировка уровня масштабирования и переход к свободной навигации.");
        russianStrings.put("instructions_zone3_content_part3", "	_ Перемещение вручную и переход к свободной навигации.");
        russianStrings.put("instructions_footer_part1", "Свободная навигация позволяет перемещаться внутри текущей страницы и увеличивать некоторые детали.");
        russianStrings.put("instructions_footer_part2", "Простое касание позволяет выйти из данного режима и вернуться к навигации. Уровень масштабирования в свободной навигации позволяет максимально увеличить изображение.");
        russianStrings.put("instructions_footer_part3", "Переместитесь на левую границу страницы, чтобы перейти на предыдущую страницу, оставаясь при этом в свободной навигации.");
        russianStrings.put("instructions_footer_part4", "Переместитесь на правую границу страницы,\u200b чтобы перейти на следующую страницу,\u200b оставаясь при этом в свободной навигации.");
        
        russianStrings.put("dialog_settings_title", "Настройки");
        russianStrings.put("settings_mask", "Маскировка дисплея");
        russianStrings.put("settings_keypad", "Позволяется использовать клавиатуру");
        
        russianStrings.put("dialog_wait_title", "Ожидание…");
        russianStrings.put("dialog_error_title", "Ошибка");

        russianStrings.put("mode_pages_title", "Страницы");
        russianStrings.put("mode_player_title", "Проигрыватель");

        russianStrings.put("mode_free_navigation", "Свободная навигация");
        russianStrings.put("mode_guided_navigation", "Управляемая навигация");
        
        russianStrings.put("loading_player", "Загрузка…");
        
        russianStrings.put("instructions_startup_content", "Правое касание - вперёд, левое касание - назад, двойное касание по центру - отображение страницы.Центральное увеличение или центральное перемещение - вход в режим свободной навигации. Простое касание вернёт режим управляемой навигации.");
        
        russianStrings.put("error_messages_outofmemory", "Произошло переполнение памяти при загрузке страницы. Приложение будет закрыто. Ваша позиция в комиксе не будет потеряна.");
        russianStrings.put("error_message_decode_comic", "Произошла ошибка в комиксе…");
        russianStrings.put("error_message_param_dir_release", "Каталог комиксов не является правильным: ");
        russianStrings.put("error_message_param_missing_dir_comic", "Отсутствие параметра: путь комиксов.");
    }

    /**
     * synchronized ensures that two threads making the first call at once do not each construct an
     * object; one builds it and the other sees the stored instance. Later calls still take the
     * lock but only return the existing object.
     */
    public static synchronized LocalizedStrings getInstance() {
        if (instance == null) {
            instance = new LocalizedStrings();
        }
        return instance;
    }

    /**
     * Returns the text for key in the current language. Because HashMap.get returns null for an
     * absent key, an unknown or misspelled key yields null rather than an exception or the English
     * text.
     */
    public final String getString(String key) {
        // The ternary chain tests the codes in the order FR, TR, IT, RU, then defaults to English.
        // For example, language "IT" fails the first two tests, passes the third, and returns
        // italianStrings.get(key). Language "DE" fails all four and reads englishStrings.
        return language.equals("FR") ? frenchStrings.get(key) : language.equals("TR") ? turkishStrings.get(key) : language.equals("IT") ? italianStrings.get(key) : language.equals("RU") ? russianStrings.get(key) : englishStrings.get(key);
    }
}
