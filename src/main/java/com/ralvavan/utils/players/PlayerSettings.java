/*
 * Keeps the reader's settings in memory as one process-wide instance backed by a private
 * preferences file. load fills the fields from that file for a given comic, with defaults for
 * missing keys; setters change the fields only; save writes them back and then tells every
 * registered listener. Reading position is stored per comic, other settings are shared by all
 * comics.
 */
package com.ralvavan.utils.players;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;

public class PlayerSettings {
    
    public enum MaskMode {

        None,
        Active,
        ActiveInNavigation;
    }

    public enum OrientationMode {

        HorizontalOrVertical,
        HorizontalForce,
        VerticalForce;
    }
    /**
     * Name of the preferences file, opened in private mode.
     */
    public static final String PREFS_NAME = "SettingsPlayer";
    private SharedPreferences _sharedPreferences;
    private static PlayerSettings instance;
    private String _comicName;
    private String _pageID;
    private String _sceneID;
    private boolean _displayMask;
    private OrientationMode _orientation;
    private boolean _isKeypadActivated;
    private int _readingSpeed;
    private boolean _swapToAnimate;
    
    public EventListenerList _listenersPlayerSettings;
    
    public interface OnPlayerSettingsListener extends EventListener {
        void onPlayerSettingsChanged(PlayerSettings playerSettings);
    }
    

    private PlayerSettings(Context context) {
        this._sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        _listenersPlayerSettings = new EventListenerList();
    }

    /**
     * Synchronized lazy creation; only the context from the first call is used, later ones are
     * ignored.
     */
    public synchronized static PlayerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerSettings(context);
        }
        return instance;
    }

    public String getComicName() {
        return _comicName;
    }
    
    public String getPageID() {
        return _pageID;
    }
    
    public String getSceneID() {
        return _sceneID;
    }
    
    public boolean isDisplayMask() {
        return _displayMask;
    }
    
    public OrientationMode getOrientation() {
        return _orientation;
    }
    
    public boolean isKeypadActivated() {
        return _isKeypadActivated;
    }
    
    public int getReadingSpeed() {
        return _readingSpeed;
    }
    
    public boolean isSwapToAnimation() {
        return _swapToAnimate;
    }

    /**
     * Sets the comic name that save uses to build its position keys; load does not change it.
     */
    public void setPositionInComic(String comicUID, String pageUID, String sceneUID) {
        _comicName = comicUID;
        _pageID = pageUID;
        _sceneID = sceneUID;
    }
    
    public void setDisplayMask(boolean displayMask) {
        _displayMask = displayMask;
    }
    
    public void setOrientation(OrientationMode orientation) {
        _orientation = orientation;
    }
    
    public void setKeypadActivated(boolean keypadActivated) {
        _isKeypadActivated = keypadActivated;
    }
    
    public void setReadingSpeed(int readingSpeed) {
        _readingSpeed = readingSpeed;
    }

    public void setSwapToAnimation(boolean swapToAnimate) {
        _swapToAnimate = swapToAnimate;
    }
    
    /**
     * Needs an orientation set, by load or setOrientation, since ordinal() is called on it.
     */
    public void save() {
                
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        
        // Position keys are prefixed with the comic name, so each comic keeps its own page and
        // scene; a null name gives keys starting with "null".
        editor.putString(_comicName + "PageID", _pageID);
        editor.putString(_comicName + "SceneID", _sceneID);
        editor.putBoolean("DisplayMask", _displayMask);
        // Orientation is stored by ordinal, e.g. VerticalForce as 2, so reordering OrientationMode
        // changes what saved values mean.
        editor.putInt("Orientation", _orientation.ordinal());
        editor.putBoolean("IsTrackballActivated", _isKeypadActivated);
        editor.putInt("ReadingSpeed2.0", _readingSpeed);
        editor.putBoolean("SwapToAnimate", _swapToAnimate);
        
        // commit writes synchronously; its success result is ignored and listeners are told either
        // way.
        editor.commit();
        
        firePlayerSettingsChanged();
    }
    
    public void load(String comicName) {
                
        // Missing keys give page and scene "0", mask on, HorizontalOrVertical, keypad off, reading
        // speed 3 and swap on.
        _pageID = _sharedPreferences.getString(comicName + "PageID", "0");
        _sceneID = _sharedPreferences.getString(comicName + "SceneID", "0");
        _displayMask = _sharedPreferences.getBoolean("DisplayMask", true);
        // Indexes values() with the stored ordinal; a value outside 0 to 2 throws.
        _orientation = OrientationMode.values()[_sharedPreferences.getInt("Orientation", OrientationMode.HorizontalOrVertical.ordinal())];
        _isKeypadActivated = _sharedPreferences.getBoolean("IsTrackballActivated", false);
        _readingSpeed = _sharedPreferences.getInt("ReadingSpeed2.0", 3);
        _swapToAnimate = _sharedPreferences.getBoolean("SwapToAnimate", true);
    }
    
    /**
     * Ajout d'un listener sur les parametres du player
     * @param listener 
     */
    public void addOnPlayerSettingsListener(OnPlayerSettingsListener listener) {
        _listenersPlayerSettings.add(OnPlayerSettingsListener.class, listener);
    }

    /**
     * Suppression d'un listener sur les parametres du player
     * @param listener 
     */
    public void removeOnPlayerSettingsListener(OnPlayerSettingsListener listener) {
        _listenersPlayerSettings.remove(OnPlayerSettingsListener.class, listener);
    }
    
    /**
     * Calls each listener returned for OnPlayerSettingsListener on the caller's thread, passing
     * this instance.
     */
    private void firePlayerSettingsChanged() {
        
        Object[] listeners = _listenersPlayerSettings.getListeners(OnPlayerSettingsListener.class);
        
        for (Object listener : listeners) {
            
            ((OnPlayerSettingsListener) listener).onPlayerSettingsChanged(this);
        }
    }
}
