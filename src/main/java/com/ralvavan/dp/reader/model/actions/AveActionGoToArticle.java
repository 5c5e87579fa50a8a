package com.ralvavan.dp.reader.model.actions;

public class AveActionGoToArticle extends AveActionDescription {
    private static final long serialVersionUID = 6621L;

    private String singlePageId;
    private String articleId;
    private int pageIndex;
    private int sceneId;

    /**
     * A value of -1 marks an unset page index or scene id.
     */
    public AveActionGoToArticle() {
        super(ACTION_TYPE_GOTOARTICLE);
        articleId = null;
        pageIndex = -1;
        sceneId = -1;
    }

    /**
     * A single page id or a scene id takes precedence: while either is set, the article id reads
     * as null and the page index reads as -1.
     */
    public String getArticleID() {
        return (singlePageId == null) && (sceneId == -1) ? articleId : null;
    }

    public void setArticleId(String articleIndexInString) {
        this.articleId = articleIndexInString;
    }

    public int getPageIndex() {
        return (singlePageId == null) && (sceneId == -1) ? pageIndex : -1;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * This method will get the sceneId defined in the action clicked.
     *
     * @return the sceneid in the action clicked, or -1 if none is defined
     */
    public int getSceneId() {
        return sceneId;
    }

    /**
     * This method will set the sceneId of the action to the sceneId passed in parameter.
     *
     * @param sceneId
     */
    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getSinglePageId() {
        return singlePageId;
    }

    public void setSinglePageId(String singlePageId) {
        this.singlePageId = singlePageId;
    }

}
