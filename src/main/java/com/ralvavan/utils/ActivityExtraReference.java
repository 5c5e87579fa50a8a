package com.ralvavan.utils;

import java.util.HashMap;

/**
 * Permet de passer des references d'objet en extra lors du lancement d'une nouvelle activité.
 */
@SuppressWarnings("unused")
public class ActivityExtraReference {

    private static class ActivityExtraReferenceHolder {
        /**
         * The holder class is only loaded on the first getInstance() call, so the single instance
         * is created lazily and the JVM's class initialisation makes that creation happen once.
         */
        private static ActivityExtraReference sInstance = new ActivityExtraReference();
    }

    public static ActivityExtraReference getInstance() {
        return ActivityExtraReferenceHolder.sInstance;
    }

    /**
     * One entry per target class: a second put for the same class replaces the earlier references.
     * The map is not synchronized, so callers are expected to use it from one thread.
     */
    private HashMap<Class<?>, Object[]> _references;

    private ActivityExtraReference() {
        _references = new HashMap<Class<?>, Object[]>();
    }

    /**
     * Permet d'enregistrer une reference d'un objet
     *
     * @param clazz  la classe de la cible
     * @param extra l'objet à enregistrer
     */
    public void putExtra(Class<?> clazz, Object extra) {
        // Wrapped in a one-element array so getExtra can always read index 0, even when extra is
        // null.
        _references.put(clazz, new Object[] { extra });
    }

    /**
     * Permet d'enregistrer des references d'objets
     *
     * @param clazz  la classe de la cible
     * @param extras les objets à enregistrer
     */
    public void putExtras(Class<?> clazz, Object... extras) {
        // With no varargs this stores an empty array, and getExtra on that class would then throw
        // on extras[0].
        _references.put(clazz, extras);
    }

    /**
     * Permet de recuperer une reference d'objet précédemment enregistrée et supprime
     * la reference enregistrée s'il y en a une
     *
     * @param clazz  la classe de la cible
     * @return l'objet reference
     */
    public Object getExtra(Class<?> clazz) {
        // Removing on read makes each reference one-shot and stops the map from keeping the object
        // alive after the target activity has taken it.
        final Object[] extras = _references.remove(clazz);
        return extras != null ? extras[0] : null;
    }

    /**
     * Permet de recuperer une reference de plusieurs objets précédemment enregistrés et supprime
     * la reference enregistrée s'il y en a une
     *
     * @param clazz  la classe de la cible
     * @return les objets references
     */
    public Object[] getExtras(Class<?> clazz) {
        return _references.remove(clazz);
    }

    /**
     * Permet de recuperer une reference d'objet précédemment enregistrée et
     * ne supprime pas la source
     *
     * @param clazz  la classe de la cible
     * @return l'objet reference, null s'il n'y a aucune reference enregistrée
     */
    public Object getExtraWithoutDelete(Class<?> clazz) {
        final Object[] extras = _references.get(clazz);
        return extras != null ? extras[0] : null;
    }

    /**
     * Permet de supprimer une reference enregistrée
     *
     * @param clazz  la classe de la cible
     */
    public void deleteExtra(Class<?> clazz) {
        _references.remove(clazz);
    }

}
