/*
 * Holds a fixed table of user interface strings in French, English, Turkish, Italian and Russian,
 * and returns the one that fits the device locale. The shared instance is built on the first
 * getInstance call. The constructor picks a language code from Locale.getDefault() and fills all
 * five maps, and getString then routes each lookup to the map for that code. The language is
 * chosen only once, so this instance never sees a locale change made after first use.
 */
package com.ralvavan.playeranime.localization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LocalizedStrings
{
    private LocalizedStrings()
    {
        // Locale.equals compares language, country and variant exactly, so only fr_FR or a bare fr
        // locale passes here. For example, fr_CA or fr_BE fails every test below and ends up with
        // EN.
        if (Locale.getDefault().equals(Locale.FRANCE)
            || Locale.getDefault().equals(Locale.FRENCH))
        {
            _language = "FR";
        }
        else
        {
        	// Turkish needs both tr and TR, so a bare tr locale or tr_CY falls through to the
        	// later checks and ends as English.
        	if (Locale.getDefault().equals(new Locale("tr", "TR")))
        	{
        		_language = "TR";
        	}
        	else
        	{
	        	// Only it_IT or bare it matches; other countries end up in English.
	        	if (Locale.getDefault().equals(Locale.ITALY)
	        		|| Locale.getDefault().equals(Locale.ITALIAN))
	        	{
	        		_language = "IT";
	        	}
	        	else
	        	{
		        	// Russian uses the same exact match: ru_RU passes, while a bare ru locale or
		        	// ru_UA gets English.
		        	if (Locale.getDefault().equals(new Locale("ru", "RU")))
		        	{
		        		_language = "RU";
		        	}
		        	else
		        	{        	
		        		// English is the fallback for every locale not matched above, and
		        		// getString treats any code it does not know the same way.
		        		_language = "EN";
		        	}
	        	}
        	}
        }
                
        // All five maps are filled whatever language was chosen, and each gets the same 23 keys,
        // so a key that works in one language works in all of them. A key added to only some maps
        // would make getString return null for the other languages.
        _frenchStrings = new HashMap<String, String>();
        
        //French localization
        _frenchStrings.put("OK", "Ok");
        _frenchStrings.put("pages", "Pages");
        _frenchStrings.put("loading_comic_data", "Chargement des données de la BD…");
        _frenchStrings.put("loading_pictures", "Chargement des images…");
        _frenchStrings.put("loading", "Chargement…");
        _frenchStrings.put("menu_Instructions", "Instructions");
        _frenchStrings.put("menu_go_to", "Aller à");
        _frenchStrings.put("menu_settings", "Préférences");
        _frenchStrings.put("menu_pages", "Pages");
        _frenchStrings.put("menu_scenes", "Scenes");
        _frenchStrings.put("dialog_button_cancel", "Annuler");
        _frenchStrings.put("dialog_scene", "Scene");
        _frenchStrings.put("dialog_page", "Page");
        _frenchStrings.put("inSelection_buy_button", "Acheter");
        _frenchStrings.put("inSelection_display_next", "Afficher la suite");
        _frenchStrings.put("inSelection_close_window", "Fermer cette fenêtre");
        _frenchStrings.put("inSelection_back_librairy", "Retour bibliothèque");
        _frenchStrings.put("info_touchez_les_zones_pour", "Pendant la lecture, touchez les zones ci-dessous pour :");
        // The \n escapes split the value into three numbered lines, one per touch action, and
        // every translation keeps the same three-line layout.
        _frenchStrings.put("info_1_2_3_zone", "1) Aller à la  zone précédente\n2) Aller à prochaine zone \n3) Afficher / Cacher la barre de navigation");
        _frenchStrings.put("info_poweredBy", "produit par : ");
        _frenchStrings.put("prefs_readingSpeed", "Vitesse de Lecture");
        _frenchStrings.put("prefs_swap_to_anim", "Balayage Av./Arr.");
        _frenchStrings.put("prefs_use_trackball", "Utiliser le keypad");
        
        //English localization
        _englishStrings = new HashMap<String, String>();
        _englishStrings.put("OK", "Ok");
        _englishStrings.put("pages", "Pages");
        _englishStrings.put("loading_comic_data", "Loading comic data…");
        _englishStrings.put("loading_pictures", "Loading pictures…");
        _englishStrings.put("loading", "Loading…");
        _englishStrings.put("menu_Instructions", "Instructions");
        _englishStrings.put("menu_go_to", "Go to");
        _englishStrings.put("menu_settings", "Settings");
        _englishStrings.put("menu_pages", "Pages");
        _englishStrings.put("menu_scenes", "Scenes");
        _englishStrings.put("dialog_button_cancel", "Cancel");
        _englishStrings.put("dialog_scene", "Scene");
        _englishStrings.put("dialog_page", "Page");
        _englishStrings.put("inSelection_buy_button", "Buy");
        _englishStrings.put("inSelection_display_next", "Display next");
        _englishStrings.put("inSelection_close_window", "Close this window");
        _englishStrings.put("inSelection_back_librairy", "Back to the library");
        _englishStrings.put("info_touchez_les_zones_pour", "While reading, touch the areas below  to :");
        _englishStrings.put("info_1_2_3_zone", "1) Go to previous zone \n2) Go to next zone \n3) Display / Hide the control bar");
        _englishStrings.put("info_poweredBy", "powered by : ");
        _englishStrings.put("prefs_readingSpeed", "Reading speed");
        _englishStrings.put("prefs_swap_to_anim", "Swap to animate");
        _englishStrings.put("prefs_use_trackball", "Use keypad");
        
        //Turkish localization
        _turkishStrings = new HashMap<String, String>();
        _turkishStrings.put("OK", "Tamam");
        _turkishStrings.put("pages", "Sayfalar");
        _turkishStrings.put("loading_comic_data", "Veriler yükleniyor…");
        _turkishStrings.put("loading_pictures", "Resimler yükleniyor…");
        _turkishStrings.put("loading", "Yükleniyor…");
        _turkishStrings.put("menu_Instructions", "Talimatlar");
        _turkishStrings.put("menu_go_to", "Git");
        _turkishStrings.put("menu_settings", "Ayarlar");
        _turkishStrings.put("menu_pages", "Sayfalar");
        _turkishStrings.put("menu_scenes", "Sahneler");
        _turkishStrings.put("dialog_button_cancel", "Vazgeç");
        _turkishStrings.put("dialog_scene", "Sahne");
        _turkishStrings.put("dialog_page", "Sayfa");
        _turkishStrings.put("inSelection_buy_button", "Satın Al");
        _turkishStrings.put("inSelection_display_next", "Sonraki");
        _turkishStrings.put("inSelection_close_window", "Bu ekranı kapat");
        _turkishStrings.put("inSelection_back_librairy", "Kütüphaneye geri dön");
        _turkishStrings.put("info_touchez_les_zones_pour", "Oynatma sırasında aşağıdaki ekranda yer alan bölümlere dokunun");
        _turkishStrings.put("info_1_2_3_zone", "1) Öncekine git \n2) Sonrakine git \n3) Göster/ Gizle");
        _turkishStrings.put("info_poweredBy", "Tarafından\u00a0: ");
        _turkishStrings.put("prefs_readingSpeed", "Okuma hızı");
        _turkishStrings.put("prefs_swap_to_anim", "Eylem için sürükleyin");
        _turkishStrings.put("prefs_use_trackball", "Klavyeyi kullanın");
        
        //Italian localization
        _italianStrings = new HashMap<String, String>();
        _italianStrings.put("OK", "OK");
        _italianStrings.put("pages", "Pagine");
        _italianStrings.put("loading_comic_data", "Caricamento dati fumetto in corso…");
        _italianStrings.put("loading_pictures", "Caricamento immagini in corso…");
        _italianStrings.put("loading", "Caricamento in corso…");
        _italianStrings.put("menu_Instructions", "Istruzioni…");
        _italianStrings.put("menu_go_to", "Vai a");
        _italianStrings.put("menu_settings", "Impostazioni");
        _italianStrings.put("menu_pages", "Pagine");
        _italianStrings.put("menu_scenes", "Scene");
        _italianStrings.put("dialog_button_cancel", "Annulla");
        _italianStrings.put("dialog_scene", "Scena");
        _italianStrings.put("dialog_page", "Pagina");
        _italianStrings.put("inSelection_buy_button", "Acquista");
        _italianStrings.put("inSelection_display_next", "Visualizza successiva");
        _italianStrings.put("inSelection_close_window", "Chiudi finestra");
        _italianStrings.put("inSelection_back_librairy", "Torna alla libreria");
        _italianStrings.put("info_touchez_les_zones_pour", "Durante la lettura, tocca le seguenti zone per:");
        _italianStrings.put("info_1_2_3_zone", "1) Andare alla zona precedente\n2) Andare alla zona successiva\n3) Mostrara / nascondere la barra di controllo");
        _italianStrings.put("info_poweredBy", "powered by: ");
        _italianStrings.put("prefs_readingSpeed", "Velocità di lettura");
        _italianStrings.put("prefs_swap_to_anim", "Passa all'animazione");
        _italianStrings.put("prefs_use_trackball", "Utilizza la tastiera");
        
        //Russian localization
        _russianStrings = new HashMap<String, String>();
        _russianStrings.put("OK", "Да");
        _russianStrings.put("pages", "Страницы");
        _russianStrings.put("loading_comic_data", "Загрузка комиксов…");
        _russianStrings.put("loading_pictures", "Загрузка изображений…");
        _russianStrings.put("loading", "Загрузка…");
        _russianStrings.put("menu_Instructions", "Инструкции…");
        _russianStrings.put("menu_go_to", "Перейти");
        _russianStrings.put("menu_settings", "Настройки");
        _russianStrings.put("menu_pages", "Страницы");
        _russianStrings.put("menu_scenes", "Сцены");
        _russianStrings.put("dialog_button_cancel", "Отмена");
        _russianStrings.put("dialog_scene", "Сцены");
        _russianStrings.put("dialog_page", "Страница");
        _russianStrings.put("inSelection_buy_button", "Купить");
        _russianStrings.put("inSelection_display_next", "Показать следующее");
        _russianStrings.put("inSelection_close_window", "Закройте окно");
        _russianStrings.put("inSelection_back_librairy", "Вернуться в Библиотеку");
        _russianStrings.put("info_touchez_les_zones_pour", "Во время чтения прикоснитесь к области ниже:");
        _russianStrings.put("info_1_2_3_zone", "1) Переход к предыдущей области \n2) Переход к следующей области \n3) Показать / скрыть панель управления");
        _russianStrings.put("info_poweredBy", "Питание от: ");
        _russianStrings.put("prefs_readingSpeed", "Скорость чтения");
        _russianStrings.put("prefs_swap_to_anim", "Перейти к анимации");
        _russianStrings.put("prefs_use_trackball", "Используйте клавиатуру");
    }

    /**
     * Holds one of FR, TR, IT, RU or EN. It is set once in the constructor and checked by
     * getString on every lookup.
     */
    private String _language;
    
    /**
     * Maps each key to its translated text; each map is written only in the constructor and only
     * read afterwards.
     */
    private Map<String, String> _frenchStrings;    
    private Map<String, String> _englishStrings;
    private Map<String, String> _turkishStrings;
    private Map<String, String> _italianStrings;
    private Map<String, String> _russianStrings;
    
    /**
     * Created lazily in getInstance and never replaced.
     */
    private static LocalizedStrings instance = null;
    
    /**
     * It is synchronized so that concurrent first calls build the maps only once, and every later
     * call returns the same object.
     */
    public static synchronized LocalizedStrings getInstance()
    {
        if (instance == null)
            instance = new LocalizedStrings();
        return instance;
    }
    
    /**
     * Returns the translation of inName in the chosen language. It returns null when the key is
     * absent from that map, such as a misspelled or differently cased key. A null inName also
     * gives null, because HashMap accepts a null key and none was stored.
     */
    public final String getString(String inName)
    {   
        // The codes are compared with equals in a fixed order, and any unrecognised code goes to
        // the English map, so every call reaches exactly one map.
        if (_language.equals("FR"))
          return _frenchStrings.get(inName);
        else if (_language.equals("TR"))
          return _turkishStrings.get(inName);
        else if (_language.equals("IT"))
          return _italianStrings.get(inName);
        else if (_language.equals("RU"))
          return _russianStrings.get(inName);
        else
          return _englishStrings.get(inName);
    }
}
