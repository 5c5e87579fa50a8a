/*
 * Handles taps on a page's reading zones: it highlights the tapped shots through a
 * SceneHighlighter and, when the document is in reflow mode and has reflowHTML readers, places the
 * ReflowUiController popup next to the tapped area with a matching arrow and a fade or slide
 * animation. The constructor keeps the reflowHTML readers and the start reader. It builds the
 * issue, template and engine paths from the document path and the first reflow reader, then loads
 * article titles from the issue JSON. Each tap stores sceneId. getCurrentSectionTitle and
 * openReflowReader later map that scene through the start reader's links to an article id, so they
 * depend on a prior onZoneTap; openReflowReader then starts ReflowWebViewActivity with those paths
 * as extras.
 */
package com.ralvavan.dp.reader.reflow;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.motion.MotionEvent2;
import com.ralvavan.dp.reader.motion.MotionListener;
import com.ralvavan.dp.reader.motion.ReadingMotionNavigator;
import com.ralvavan.dp.reader.motion.RefreshListener;
import com.ralvavan.dp.reader.motion.ZoneTapListener;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.Pixels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReflowReaderController implements MotionListener, RefreshListener, ZoneTapListener
{
    /**
     * Field order matters: reflowReaders and startReader are set before the path blocks and the
     * navigator check read them, and issueFilePath is set before loadSectionTitles uses it.
     */
    public ReflowReaderController(ReaderView readerView, List<Reader> readers, AVEDocument document,
            ReflowUiController controller, String customShare)
    {
        this.readerView = readerView;
        this.readers = readers;
        this.document = document;
        this.documentPath = document.getDocumentPath();
        this.highlighter = new SceneHighlighter();
        this.controller = controller;
        this.reflowReaders = this.getReflowReaders();
        this.startReader = this.findStartReader();
        this.customShare = customShare;
        if (this.reflowReaders.size() > 0)
        {
            // Only the first reflow reader supplies the file, template and engine names. A null
            // name leaves the matching path null, and that null is later passed on as an intent
            // extra.
            String fileName = this.reflowReaders.get(0).getDocumentFileName();
            if (fileName != null)
            {
                this.issueFilePath = this.documentPath + "/" + fileName;
            }
        }
        if (this.reflowReaders.size() > 0)
        {
            String fileName = this.reflowReaders.get(0).getTemplateName();
            if (fileName != null)
            {
                this.templatePath = this.documentPath + "/" + fileName;
            }
        }
        if (this.reflowReaders.size() > 0)
        {
            String fileName = this.reflowReaders.get(0).getEngineName();
            if (fileName != null)
            {
                this.enginePath = this.documentPath + "/" + fileName;
            }
        }
        if (this.reflowReaders.size() > 0)
        {
            this.engineType = this.reflowReaders.get(0).getEngineType();
        }
        // The navigator is fetched only when a reflow reader and a start reader both exist;
        // otherwise it stays null, which onReflowRequested checks for.
        if (this.reflowReaders.size() > 0  && this.startReader != null) {
            this.navigator = readerView.getReadingMotionNavigator();
        }
        this.sectionTitles = new HashMap<String, String>();
        // With a null issue path no titles are loaded and the map stays empty, so every title
        // lookup returns null.
        this.loadSectionTitles(this.issueFilePath);
    }

    /**
     * Uses the id of the first reflowHTML reader as the key into the start reader's links, then
     * looks up the scene id in that map. Returns null when no reflow reader exists, the links map
     * is null or the scene has no entry.
     */
    private String findLinkedTarget(String sceneId)
    {
        Reader reader = null;
        String linkedSceneID = null;
        for (Reader r : this.readers)
        {
            if (r.getType() != null && r.getType().equals("reflowHTML"))
            {
                reader = r;
                break;
            }
        }
        if (reader != null)
        {
            final String readerID = reader.getId();
            Map<String, String> links = startReader.getLinks(readerID);
            if (links != null && links.containsKey(sceneId))
            {
                linkedSceneID = links.get(sceneId);
            }
        }
        return linkedSceneID;
    }

    /**
     * Reads the issue JSON, which must hold a "sections" list whose entries each hold an
     * "articles" list. It flattens all articles in section order and maps each article id to its
     * "texts" title with HTML markup stripped. A missing title is stored as an empty string, and a
     * repeated id keeps the title of the last article read.
     */
    private void loadSectionTitles(String path)
    {
        if (path != null)
        {
            Map<String, Object> issue = JSONUtils.createMapFromJSONFile(path);
            @SuppressWarnings("unchecked")
            ArrayList<HashMap<String, Object>> sections = (ArrayList<HashMap<String, Object>>) issue.get("sections");
            ArrayList<HashMap<String, Object>> articles = new ArrayList<HashMap<String, Object>>();
            for (HashMap<String, Object> section : sections)
            {
                articles.addAll((Collection<? extends HashMap<String, Object>>) section.get("articles"));
            }
            for (HashMap<String, Object> article : articles)
            {
                String id = (String) article.get("id");
                String title = (String) (((HashMap<String, Object>) article.get("texts")).get("title"));
                if (title == null)
                    title = "";
                sectionTitles.put(id, Html.fromHtml(title).toString());
            }
        }
    }

    /**
     * Title of the article linked to the scene of the zone last tapped. Returns null when the
     * scene has no linked article or the article has no title.
     */
    public String getCurrentSectionTitle() {
        String sceneID = findLinkedTarget(sceneId);
        // An article that is listed in the issue but has no title gives an empty string here, not
        // null.
        return sectionTitles.get(sceneID);
    }

    /**
     * Returns the first reader flagged as start reader, stopping the scan as soon as one is found;
     * null when none is flagged.
     */
    private Reader findStartReader()
    {
        int i = 0;
        int nbReaders = this.readers.size();
        Reader startReader = null;
        while (i < nbReaders && startReader == null)
        {
            Reader reader = this.readers.get(i);
            if (reader.isStartReader())
            {
                startReader = reader;
            }
            i++;
        }
        return startReader;
    }

    /**
     * Builds a new list on each call and keeps the readers' order; the constructor caches the
     * result in reflowReaders.
     */
    public List<Reader> getReflowReaders()
    {
        List<Reader> reflowReaders = new ArrayList<Reader>();
        for (Reader reader : this.readers)
        {
            if (reader.getType() != null && reader.getType().equals("reflowHTML"))
            {
                reflowReaders.add(reader);
            }
        }
        return reflowReaders;
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public void clear()
    {
    }

    @Override
    public void onZoneTap(LayoutContainer layoutContainer, ReadingMotion motion, Constants.Point point,
            GestureType gesture)
    {
        // Recomputed on every tap, so a change of reading mode takes effect at the next tap.
        this.reflowEnabled = this.hasReflowReaders() && this.isReflowMode();
        this.layoutContainer = layoutContainer;
        this.touchPoint = point;
        this.readingMotion = motion;
        SceneHighlighter highlighter = this.highlighter;
        highlighter.layoutContainer = this.layoutContainer;
        highlighter.touchPoint = this.touchPoint;
        // Resets the highlight alpha and redraws so the previous highlight disappears before the
        // new rects are computed.
        highlighter.layoutContainer.setSceneAlphaHighlight(0);
        highlighter.layoutContainer.invalidate();
        // Check whether the tap hit one of the shots highlighted before
        for (Constants.Rect rect : highlighter.absoluteRects)
        {
            if (rect.contains(highlighter.touchPoint))
            {
                highlighter.touchInHighlight = true;
                break;
            }
            highlighter.touchInHighlight = false;
        }
        // Recomputes the highlight unless the tap lands inside the current highlight while a fade
        // is running. In that case the rects, touchedRect and sceneId from the earlier tap are
        // kept.
        if (!highlighter.touchInHighlight
                || !highlighter.fadeInAnimator.isAnimationRunning() && !highlighter.fadeOutAnimator.isAnimationRunning())
        {
            // Cancels the pending hide and any running fade so the new show/hide sequence starts
            // from a known state.
            highlighter.handler.removeCallbacks(highlighter.hideRunnable);
            if (highlighter.fadeInAnimator.isAnimationRunning())
            {
                highlighter.fadeInAnimator.stopAnimation();
            }
            if (highlighter.fadeOutAnimator.isAnimationRunning())
            {
                highlighter.fadeOutAnimator.stopAnimation();
            }
            // visibleRects hold fractions of the content area, while absoluteRects hold layout
            // pixels used for hit tests on the next tap.
            highlighter.visibleRects.clear();
            highlighter.absoluteRects.clear();
            Constants.Rect layoutBounds = this.layoutContainer.getBounds();
            // The content area starts at the layout's origin and has its content size; the padding
            // offset is added only to the x and y of converted rects.
            Constants.Rect contentRect = new Constants.Rect(layoutBounds.origin.x, layoutBounds.origin.y, this.layoutContainer.getContentWidth(), this.layoutContainer.getContentHeight());
            Constants.Size paddingOffset = new Constants.Size(this.layoutContainer.getPaddingLeft(), this.layoutContainer.getPaddingTop());
            for (ReadingZone zone : this.readingMotion.getReadingZones())
            {
                Constants.Rect zoneRect = zone.getZone();
                // Zone fractions are scaled to pixels. For example, content 1000x800 at (0,0),
                // padding (10,20) and zone (0.5,0.25,0.5,0.5) give x=0+0.5*1000+10=510,
                // y=0+0.25*800+20=220 and a size of 500x400.
                Constants.Rect absoluteZoneRect = new Constants.Rect(
                        contentRect.origin.x + zoneRect.origin.x * contentRect.size.width + paddingOffset.width,
                        contentRect.origin.y + zoneRect.origin.y * contentRect.size.height + paddingOffset.height,
                        zoneRect.size.width * contentRect.size.width,
                        zoneRect.size.height * contentRect.size.height);
                if (absoluteZoneRect.contains(highlighter.touchPoint))
                {
                    // When several zones contain the point the last one wins; when none does,
                    // sceneId keeps the previous tap's value.
                    this.sceneId = zone.getSceneID();
                }
                for (String shot : zone.getShots())
                {
                    Constants.Rect shotRect = zone.getShotRects().get(shot);
                    // Shot rect relative to the whole content
                    Constants.Rect relativeShotRect = new Constants.Rect(
                            zoneRect.origin.x + shotRect.origin.x * zoneRect.size.width,
                            zoneRect.origin.y + shotRect.origin.y * zoneRect.size.height,
                            shotRect.size.width * zoneRect.size.width,
                            shotRect.size.height * zoneRect.size.height);
                    highlighter.visibleRects.add(relativeShotRect);
                    // Shot rect in layout coordinates
                    Constants.Rect absoluteShotRect = new Constants.Rect(
                            absoluteZoneRect.origin.x + shotRect.origin.x * absoluteZoneRect.size.width,
                            absoluteZoneRect.origin.y + shotRect.origin.y * absoluteZoneRect.size.height,
                            shotRect.size.width * absoluteZoneRect.size.width,
                            shotRect.size.height * absoluteZoneRect.size.height);
                    highlighter.absoluteRects.add(absoluteShotRect);
                    // The last shot containing the point becomes touchedRect; if no shot contains
                    // it, touchedRect stays as set by an earlier tap.
                    if (absoluteShotRect.contains(highlighter.touchPoint))
                    {
                        highlighter.touchedRect = relativeShotRect;
                    }
                }
            }
            // Unless highlightAll is set, only the touched shot is shown.
            if (!highlighter.highlightAll)
            {
                highlighter.visibleRects.clear();
                highlighter.visibleRects.add(highlighter.touchedRect);
            }
            this.layoutContainer.setRelativeHighlightRects(highlighter.visibleRects);
            // The show runs on the next handler pass and the hide 400 ms later. The hide runnable
            // is stored so the next tap can cancel it.
            highlighter.handler.post(new ShowHighlightRunnable(highlighter));
            highlighter.handler.postDelayed(highlighter.hideRunnable = new HideHighlightRunnable(highlighter), 400L);
        }
        // This is the same list object as visibleRects, so it holds this tap's shots, or the
        // previous tap's when recomputation was skipped.
        List<Constants.Rect> relativeRects = this.highlighter.visibleRects;
        // The popup is positioned only for non-double taps and only when reflow is enabled for
        // this tap.
        if (gesture != GestureType.DoubleTap && this.reflowEnabled)
        {
            ReflowPopup popup = this.controller.overlay;
            this.controller.setTitle(this.getCurrentSectionTitle());
            if (this.layoutContainer != null)
            {
                Constants.Rect layoutBounds = this.layoutContainer.getBounds();
                Constants.Rect contentRect = new Constants.Rect(layoutBounds.origin.x, layoutBounds.origin.y, this.layoutContainer.getContentWidth(), this.layoutContainer.getContentHeight());
                Constants.Size paddingOffset = new Constants.Size(this.layoutContainer.getPaddingLeft(), this.layoutContainer.getPaddingTop());
                if (relativeRects != null && relativeRects.size() > 0)
                {
                    // The union of all visible shots gives one box for the popup to point at. For
                    // example, (0.1,0.1,0.2,0.2) and (0.5,0.4,0.1,0.1) unite to (0.1,0.1,0.5,0.4).
                    Constants.Rect bestRect = new Constants.Rect(relativeRects.get(0));
                    for (Constants.Rect relativeRect : relativeRects)
                    {
                        bestRect = bestRect.union(relativeRect);
                    }
                    // The union is converted to layout pixels with the same formula as the zones.
                    double absoluteX = contentRect.origin.x + bestRect.origin.x * contentRect.size.width + paddingOffset.width;
                    double absoluteY = contentRect.origin.y + bestRect.origin.y * contentRect.size.height + paddingOffset.height;
                    double absoluteWidth = bestRect.size.width * contentRect.size.width;
                    double absoluteHeight = bestRect.size.height * contentRect.size.height;
                    Constants.Rect absoluteRect = new Constants.Rect(absoluteX, absoluteY, absoluteWidth, absoluteHeight);
                    popup.popupView.invalidate();
                    // The view is measured before the arrows' measured sizes are read for the
                    // popup size below.
                    popup.popupView.measure(-2, -2);
                    double x1 = absoluteRect.origin.x;
                    double y1 = absoluteRect.origin.y;
                    double width = absoluteRect.size.width;
                    double height = absoluteRect.size.height;
                    // Popup size including its side and top/bottom arrows
                    double popupWidth = Pixels.convertDipsToPixels(popup.activity, 255) + popup.leftArrow.getMeasuredWidth() + popup.rightArrow.getMeasuredWidth();
                    double popupHeight = Pixels.convertDipsToPixels(popup.activity, 55) + popup.topArrow.getMeasuredHeight()
                            + popup.bottomArrow.getMeasuredHeight();
                    double parentX = this.layoutContainer.getParentBounds().origin.x;
                    double parentY = this.layoutContainer.getParentBounds().origin.y;
                    double parentWidth = this.layoutContainer.getParentBounds().size.width;
                    double parentHeight = this.layoutContainer.getParentBounds().size.height;
                    boolean placed = false;
                    // Try to place the popup above or below the zone
                    if (y1 > popupHeight || y1 < popupHeight && parentWidth - (x1 + width) < popupWidth && x1 < popupWidth)
                    {
                        if (y1 > popupHeight)
                        {
                            // The popup sits right above the box; arrow position 1 shows the
                            // bottom arrow.
                            popup.popupY = y1 - popupHeight;
                            popup.arrowPosition = 1;
                            if (Debug.LOGENABLED)
                            {
                            }
                            placed = true;
                        }
                        if (!placed && parentHeight - (y1 + height) > popupHeight && parentWidth - (x1 + width) < popupWidth && x1 < popupWidth)
                        {
                            // The popup sits right below the box; arrow position 3 shows the top
                            // arrow.
                            popup.popupY = y1 + height;
                            popup.arrowPosition = 3;
                            if (Debug.LOGENABLED)
                            {
                            }
                            placed = true;
                        }
                        // The horizontal position is picked by the first matching case. The first
                        // case centers the popup on the box when it fits: box x=400, width 200 and
                        // popup width 300 give popupX=(200-300)/2+400=350.
                        if (x1 > parentX && x1 + width < parentWidth && width / 2.0 + x1 > popupWidth / 2.0
                                && (width + popupWidth) / 2.0 + x1 < parentWidth)
                        {
                            popup.popupX = (width - popupWidth) / 2.0 + x1;
                        }
                        else if (x1 < parentX && x1 + width < parentWidth && x1 + width > popupWidth)
                        {
                            // When the box starts left of the parent, the popup is centered
                            // between 0 and the box's right edge: right edge 500 and popup width
                            // 300 give 100.
                            popup.popupX = (x1 + width - popupWidth) / 2.0;
                        }
                        else if (x1 > parentX && x1 + width > parentWidth && parentWidth - x1 > popupWidth)
                        {
                            // When the box runs past the parent's right edge, the popup is
                            // centered between the box's left edge and the parent's width.
                            popup.popupX = (parentWidth - x1 - popupWidth) / 2.0 + x1;
                        }
                        else if (x1 < parentX && x1 + width > parentWidth)
                        {
                            // A box wider than the parent on both sides gets the popup centered in
                            // the parent.
                            popup.popupX = (parentWidth - popupWidth) / 2.0;
                        }
                        else if (x1 < parentX && x1 + width < popupWidth)
                        {
                            // Pinned at the parent's left edge, the arrow moves to a left corner:
                            // 1 becomes 5 (bottom-left) and 3 becomes 8 (top-left).
                            popup.popupX = parentX;
                            if (popup.arrowPosition == 1)
                            {
                                popup.arrowPosition = 5;
                                if (Debug.LOGENABLED)
                                {
                                }
                            }
                            if (popup.arrowPosition == 3)
                            {
                                popup.arrowPosition = 8;
                                if (Debug.LOGENABLED)
                                {
                                }
                            }
                        }
                        else if (x1 > parentX && x1 + width > parentWidth && parentWidth - x1 < popupWidth)
                        {
                            // Pinned at the parent's right edge, the arrow moves to a right
                            // corner: 1 becomes 6 (bottom-right) and 3 becomes 7 (top-right).
                            popup.popupX = parentWidth - popupWidth;
                            if (popup.arrowPosition == 1)
                            {
                                popup.arrowPosition = 6;
                                if (Debug.LOGENABLED)
                                {
                                }
                            }
                            if (popup.arrowPosition == 3)
                            {
                                popup.arrowPosition = 7;
                                if (Debug.LOGENABLED)
                                {
                                }
                            }
                        }
                        else if (x1 > parentX && width / 2.0 + x1 < popupWidth / 2.0)
                        {
                            // Aligned with the box's left edge when centering would push the popup
                            // past x=0, with the same left-corner arrow switch.
                            popup.popupX = x1;
                            if (popup.arrowPosition == 1)
                            {
                                popup.arrowPosition = 5;
                                if (Debug.LOGENABLED)
                                {
                                }
                            }
                            if (popup.arrowPosition == 3)
                            {
                                popup.arrowPosition = 8;
                                if (Debug.LOGENABLED)
                                {
                                }
                            }
                        }
                        else if (x1 > parentX && (width + popupWidth) / 2.0 + x1 > parentWidth)
                        {
                            // Aligned with the box's right edge when centering would overflow the
                            // parent, with the same right-corner arrow switch.
                            popup.popupX = x1 + width - popupWidth;
                            if (popup.arrowPosition == 1)
                            {
                                popup.arrowPosition = 6;
                                if (Debug.LOGENABLED)
                                {
                                }
                            }
                            if (popup.arrowPosition == 3)
                            {
                                popup.arrowPosition = 7;
                                if (Debug.LOGENABLED)
                                {
                                }
                            }
                        }
                    }
                    // Otherwise try to place it to the right or left of the zone
                    if (!placed && y1 < popupHeight && (parentWidth - (x1 + width) > popupWidth || x1 > popupWidth))
                    {
                        if (parentWidth - (x1 + width) > popupWidth)
                        {
                            // Placed to the right, arrow position 2 shows the left arrow; placed
                            // to the left, position 4 shows the right arrow.
                            popup.popupX = x1 + width;
                            popup.arrowPosition = 2;
                            if (Debug.LOGENABLED)
                            {
                            }
                            placed = true;
                        }
                        if (!placed && x1 > popupWidth)
                        {
                            popup.popupX = x1 - popupWidth;
                            popup.arrowPosition = 4;
                            if (Debug.LOGENABLED)
                            {
                            }
                            placed = true;
                        }
                        // The popup is centered vertically on the box when it fits, else clamped
                        // to the visible part of the box. When no case matches, popupY keeps its
                        // previous value.
                        if (y1 > parentY && y1 + height < parentHeight && height / 2.0 + y1 > popupHeight / 2.0
                                && (height + popupHeight) / 2.0 + y1 < parentHeight)
                        {
                            popup.popupY = (height - popupHeight) / 2.0 + y1;
                        }
                        else if (y1 > parentY && y1 + height > parentHeight && parentHeight - y1 > popupHeight)
                        {
                            popup.popupY = (parentHeight - y1 - popupHeight) / 2.0 + y1;
                        }
                        else if (y1 < parentY && y1 + height < parentHeight && y1 + height > popupHeight)
                        {
                            popup.popupY = (y1 + height - popupHeight) / 2.0;
                        }
                    }
                    // No room next to the zone: center the popup without arrow
                    if (!placed)
                    {
                        // The fallback centers the popup horizontally at y equal to its own
                        // height; position 9 hides every arrow.
                        popup.popupX = (parentWidth - popupWidth) / 2.0;
                        popup.popupY = popupHeight;
                        popup.arrowPosition = 9;
                        if (Debug.LOGENABLED)
                        {
                        }
                    }
                }
            }
            popup = this.controller.overlay;
            // The distances from the last committed position are absolute values; the branches
            // below choose their signs.
            float deltaX = (float) Math.abs(popup.popupX - popup.lastX);
            float deltaY = (float) Math.abs(popup.popupY - popup.lastY);
            // Cleared so that only a slide started by this tap is referenced.
            popup.moveAnimation = null;
            // Show only the arrow matching the chosen position
            if (popup.arrowPosition == 9)
            {
                popup.topArrow.setVisibility(View.INVISIBLE);
                popup.topLeftArrow.setVisibility(View.INVISIBLE);
                popup.topRightArrow.setVisibility(View.INVISIBLE);
                popup.rightArrow.setVisibility(View.INVISIBLE);
                popup.leftArrow.setVisibility(View.INVISIBLE);
                popup.bottomArrow.setVisibility(View.INVISIBLE);
                popup.bottomLeftArrow.setVisibility(View.INVISIBLE);
                popup.bottomRightArrow.setVisibility(View.INVISIBLE);
            }
            else if (popup.arrowPosition == 3)
            {
                popup.topArrow.setVisibility(View.VISIBLE);
                popup.topLeftArrow.setVisibility(View.INVISIBLE);
                popup.topRightArrow.setVisibility(View.INVISIBLE);
                popup.rightArrow.setVisibility(View.INVISIBLE);
                popup.leftArrow.setVisibility(View.INVISIBLE);
                popup.bottomArrow.setVisibility(View.INVISIBLE);
                popup.bottomLeftArrow.setVisibility(View.INVISIBLE);
                popup.bottomRightArrow.setVisibility(View.INVISIBLE);
            }
            else if (popup.arrowPosition == 4)
            {
                popup.topArrow.setVisibility(View.INVISIBLE);
                popup.topLeftArrow.setVisibility(View.INVISIBLE);
                popup.topRightArrow.setVisibility(View.INVISIBLE);
                popup.rightArrow.setVisibility(View.VISIBLE);
                popup.leftArrow.setVisibility(View.INVISIBLE);
                popup.bottomArrow.setVisibility(View.INVISIBLE);
                popup.bottomLeftArrow.setVisibility(View.INVISIBLE);
                popup.bottomRightArrow.setVisibility(View.INVISIBLE);
            }
            else if (popup.arrowPosition == 1)
            {
                popup.topArrow.setVisibility(View.INVISIBLE);
                popup.topLeftArrow.setVisibility(View.INVISIBLE);
                popup.topRightArrow.setVisibility(View.INVISIBLE);
                popup.rightArrow.setVisibility(View.INVISIBLE);
                popup.leftArrow.setVisibility(View.INVISIBLE);
                popup.bottomArrow.setVisibility(View.VISIBLE);
                popup.bottomLeftArrow.setVisibility(View.INVISIBLE);
                popup.bottomRightArrow.setVisibility(View.INVISIBLE);
            }
            else if (popup.arrowPosition == 2)
            {
                popup.topArrow.setVisibility(View.INVISIBLE);
                popup.topLeftArrow.setVisibility(View.INVISIBLE);
                popup.topRightArrow.setVisibility(View.INVISIBLE);
                popup.rightArrow.setVisibility(View.INVISIBLE);
                popup.leftArrow.setVisibility(View.VISIBLE);
                popup.bottomArrow.setVisibility(View.INVISIBLE);
                popup.bottomLeftArrow.setVisibility(View.INVISIBLE);
                popup.bottomRightArrow.setVisibility(View.INVISIBLE);
            }
            else if (popup.arrowPosition == 8)
            {
                popup.topArrow.setVisibility(View.INVISIBLE);
                popup.topLeftArrow.setVisibility(View.VISIBLE);
                popup.topRightArrow.setVisibility(View.INVISIBLE);
                popup.rightArrow.setVisibility(View.INVISIBLE);
                popup.leftArrow.setVisibility(View.INVISIBLE);
                popup.bottomArrow.setVisibility(View.INVISIBLE);
                popup.bottomLeftArrow.setVisibility(View.INVISIBLE);
                popup.bottomRightArrow.setVisibility(View.INVISIBLE);
            }
            else if (popup.arrowPosition == 7)
            {
                popup.topArrow.setVisibility(View.INVISIBLE);
                popup.topLeftArrow.setVisibility(View.INVISIBLE);
                popup.topRightArrow.setVisibility(View.VISIBLE);
                popup.rightArrow.setVisibility(View.INVISIBLE);
                popup.leftArrow.setVisibility(View.INVISIBLE);
                popup.bottomArrow.setVisibility(View.INVISIBLE);
                popup.bottomLeftArrow.setVisibility(View.INVISIBLE);
                popup.bottomRightArrow.setVisibility(View.INVISIBLE);
            }
            else if (popup.arrowPosition == 6)
            {
                popup.topArrow.setVisibility(View.INVISIBLE);
                popup.topLeftArrow.setVisibility(View.INVISIBLE);
                popup.topRightArrow.setVisibility(View.INVISIBLE);
                popup.rightArrow.setVisibility(View.INVISIBLE);
                popup.leftArrow.setVisibility(View.INVISIBLE);
                popup.bottomArrow.setVisibility(View.INVISIBLE);
                popup.bottomLeftArrow.setVisibility(View.INVISIBLE);
                popup.bottomRightArrow.setVisibility(View.VISIBLE);
            }
            else if (popup.arrowPosition == 5)
            {
                popup.topArrow.setVisibility(View.INVISIBLE);
                popup.topLeftArrow.setVisibility(View.INVISIBLE);
                popup.topRightArrow.setVisibility(View.INVISIBLE);
                popup.rightArrow.setVisibility(View.INVISIBLE);
                popup.leftArrow.setVisibility(View.INVISIBLE);
                popup.bottomArrow.setVisibility(View.INVISIBLE);
                popup.bottomLeftArrow.setVisibility(View.VISIBLE);
                popup.bottomRightArrow.setVisibility(View.INVISIBLE);
            }
            // First display: add the popup and fade it in; afterwards slide it to the new position
            if (popup.lastX == 0.0 && popup.lastY == 0.0 || !popup.attached)
            {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popup.popupView.getLayoutParams();
                layoutParams.setMargins((int) popup.popupX, (int) popup.popupY, 0, 0);
                if (!popup.attached)
                {
                    // The attached flag ensures the view is added to the reader view only once.
                    popup.readerView.addView(popup.popupView, layoutParams);
                }
                View popupView = popup.popupView;
                popup.fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
                popup.fadeInAnimation.setDuration(300L);
                popupView.setAnimation(popup.fadeInAnimation);
                popup.attached = true;
                Animation animation = AnimationUtils.loadAnimation(popup.popupView.getContext(), android.R.anim.fade_in);
                popup.popupView.setAnimation(animation);
                // Committing the position here makes the next tap slide from it.
                popup.lastX = popup.popupX;
                popup.lastY = popup.popupY;
            }
            else
            {
                // Chooses the slide direction from the last and new positions. For example, last
                // (100,200) and new (50,260) give deltas 50 and 60, which translate by (-50,+60).
                if (popup.lastX < popup.popupX)
                {
                    if (popup.lastY < popup.popupY)
                    {
                        popup.moveAnimation = new TranslateAnimation(0.0F, deltaX, 0.0F, deltaY);
                    }
                    else
                    {
                        popup.moveAnimation = new TranslateAnimation(0.0F, deltaX, 0.0F, -deltaY);
                    }
                }
                else if (popup.lastY < popup.popupY)
                {
                    popup.moveAnimation = new TranslateAnimation(0.0F, -deltaX, 0.0F, deltaY);
                }
                else
                {
                    popup.moveAnimation = new TranslateAnimation(0.0F, -deltaX, 0.0F, -deltaY);
                }
                // The slide lasts 200 ms.
                popup.moveAnimation.setDuration(200L);
                popup.moveAnimation.setFillEnabled(true);
                popup.popupView.startAnimation(popup.moveAnimation);
                // The listener commits the final margins and lastX/lastY once the slide starts
                // and ends.
                popup.popupView.getAnimation().setAnimationListener(new PopupAnimationListener(popup));
            }
        }
    }

    @Override
    public void onMotionEvent(MotionEvent2 event)
    {
    }

    @Override
    public void onMotionReset()
    {
    }

    /**
     * Requires navigator to be non-null. While the guided reading runs, opens the scene of the zone
     * it is on, else the first of the current motion. Otherwise, as after a tap on the popup's
     * button, which stops the guided reading first, opens the scene of the zone last tapped.
     */
    public void openReflowReader()
    {
        // Requires navigator and its currentMotion to be non-null, which onReflowRequested checks.
        final ReadingMotionNavigator nav = this.navigator;
        final List<ReadingZone> zones = nav.currentMotion.getReadingZones();
        String scene = this.sceneId;
        // While the guided reading runs, the first zone's scene is the default, and the loop below
        // overrides it.
        if (nav.active && zones.size() > 0)
        {
            scene = zones.get(0).getSceneID();
        }
        for (ReadingZone zone : zones)
        {
            // A zone matches when it contains the center of the navigator's current zone; the last
            // match wins.
            if (nav.active && nav.zoneIndex >= 0 && nav.zoneIndex < nav.zones.size() && zone.getZone().contains(nav.zones.get(nav.zoneIndex).getZone().getCenter()))
            {
                scene = zone.getSceneID();
            }
        }
        // A null target is still passed in the intent together with the scene id.
        this.targetId = this.findLinkedTarget(scene);
        if (this.targetId != null)
        {
            if (Debug.LOGENABLED)
            {
            }
        }
        Intent intent = new Intent(this.readerView.getContext(), ReflowWebViewActivity.class);
        intent.putExtra("ExtraTargetId", this.targetId);
        intent.putExtra("ExtraSceneId", scene);
        intent.putExtra("ExtraIssueFilePath", this.issueFilePath);
        intent.putExtra("ExtraIssueFolderPath", this.documentPath);
        intent.putExtra("ExtraTemplateFolderPath", this.templatePath);
        intent.putExtra("EnginePath", this.enginePath);
        intent.putExtra("EngineType", this.engineType);
        intent.putExtra("ExtraCustomShare", this.customShare);
        // The cast requires the view's context to be a ReaderActivity, whose onActivityResult
        // receives the result with this request code.
        final ReaderView readerView = this.readerView;
        ((ReaderActivity) readerView.getContext()).startActivityForResult(intent, 7000);
    }

    /**
     * Opens the reflow of the current scene, when the document has a reflow reader.
     */
    public void onReflowRequested()
    {
        // navigator is null when the document has no reflow reader or no start reader, and
        // currentMotion may be null before any motion starts.
        if (this.navigator != null && this.navigator.currentMotion != null)
        {
            this.openReflowReader();
        }
    }

    public boolean hasReflowReaders()
    {
        // Reflects the list cached at construction.
        return this.reflowReaders.size() > 0;
    }

    public boolean isReflowMode()
    {
        // Read on each call, so it follows the document's current reading mode.
        return this.document.getReflowSettings().getReadingMode() == ReflowSettings.REFLOW_MODE;
    }

    /**
     * Holds the highlight rects and animators between taps; onZoneTap reads the previous tap's
     * absoluteRects from it.
     */
    public SceneHighlighter highlighter;
    /**
     * First reader flagged as start reader; its links map scenes to article ids.
     */
    public Reader startReader;
    private Constants.Point touchPoint;
    private ReflowUiController controller;
    private HashMap<String, String> sectionTitles;
    /**
     * Scene of the last tapped zone that contained the touch point; null until a tap hits a zone.
     */
    private String sceneId;
    /**
     * Linked article id from the last openReflowReader call, possibly null.
     */
    private String targetId;
    private String issueFilePath;
    private String documentPath;
    private String templatePath;
    private LayoutContainer layoutContainer;
    /**
     * Set on every tap from hasReflowReaders and isReflowMode.
     */
    public boolean reflowEnabled;
    private ReaderView readerView;
    private String customShare;
    private List<Reader> readers;
    private List<Reader> reflowReaders;
    /**
     * Set only in the constructor, and only when reflow readers and a start reader exist.
     */
    public ReadingMotionNavigator navigator;
    private AVEDocument document;

    private String enginePath;
    private int engineType;


    /**
     * Motion whose zones were used by the last tap.
     */
    public ReadingMotion readingMotion;
}
