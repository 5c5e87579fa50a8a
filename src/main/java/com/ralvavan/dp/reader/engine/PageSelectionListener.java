package com.ralvavan.dp.reader.engine;

/**
 * Called whenever the page shown in a ReaderView changes. The nextInnerPage argument accompanies
 * the isDoublePage flag.
 */
public interface PageSelectionListener
{
    /**
     * Déclenche lorsque la page visualiséÉ dans un ReaderView change.
     * 
     * @param readerView : la ReaderView concernée.
     * @param articleIndex : l'index de l'article.
     * @param pageIndex : l'index de la page.
     * @param isDoublePage : Si l'on est en train de visualiser une doublePage.
     * @param nextInnerPage : la prochaine page interne.
     */
    void onPageSelected(ReaderViewAbs readerView, int articleIndex, int pageIndex, boolean isDoublePage, int nextInnerPage);
}
