/*
 * Renders JPEG previews of a document's PDF background elements into a per-document cache
 * directory and records the resulting paths on those elements. initialize sets the directory and
 * preview size, queues requests for every page of each article's best layout, and starts
 * processing. Pages whose resources are not yet available are queued later by a status listener.
 * Requests sit in a TreeSet ordered by article, page and element. Each finished render, successful
 * or not, starts the next request from its callback until the queues are empty and idle becomes
 * true again.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.content.Context;
import android.graphics.Point;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.TreeSet;

/**
 * Computes the document previews and stores them in a cache directory.
 * According to the PdfRendererConnection to connect with a rendering service.
 */
public final class PagePreviewCache {

    /**
     * Cache subdirectory for the current document, set by initialize; queuePreviews builds every
     * preview file path under it.
     */
    private String previewDirectory;
    /**
     * Shorter display side in pixels, set by initialize; a one-page preview is this wide, and a
     * spread of n pages shares n times this width.
     */
    private int previewSize;

    public PreviewRequest currentRequest;
    /**
     * pendingRequests holds queued renders in PreviewRequest order; priorityQueue, when non-null
     * and non-empty, is drained first by the render callback and is set to null once a pending
     * request is taken instead.
     */
    public TreeSet<PreviewRequest> pendingRequests, priorityQueue;

    SingleThreadExecutor executor = new SingleThreadExecutor();
    Context context;

    public PreviewRenderTask currentTask;
    /**
     * True when no render chain is running; the resources listener checks it to decide whether to
     * start processing.
     */
    boolean idle = true;


    public static PagePreviewCache instance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards; the
     * public constructor still allows separate instances.
     */
    public static PagePreviewCache getInstance() {
        if (instance == null)
            instance = new PagePreviewCache();
        return instance;
    }

    public PagePreviewCache() {
        pendingRequests = new TreeSet<PagePreviewCache.PreviewRequest>();
    }

    /**
     * When set, each render task sees it under the cache lock and returns without rendering.
     */
    public boolean cancelled = false;

    /**
     * Queues one request for each PDF background element of a Spread whose preview file is
     * missing, or marks the element Loaded when the file exists; non-Spread pages add nothing. It
     * needs initialize to have set previewDirectory and previewSize.
     */
    final public void queuePreviews(final Page page) {
        if (page.getStatus().isResourcesAvailable()) {
            if (page instanceof Spread) {
                Spread spread = (Spread) page;
                Constants.Size spreadSize = spread.getSize();
                int pageCount = spread.getPages().size();
                // An empty spread counts as one page, so the target width stays previewSize
                // instead of zero.
                if (pageCount == 0)
                    pageCount = 1;

                int dstPreviewSize = previewSize * pageCount;
                int elementIndex = 0;

                for (LayoutElementDescription bgElement : page.getBackgroundElements()) {
                    Constants.Size pageSize;
                    // The nth background element is paired with the nth page of the spread; a
                    // spread without pages uses its own size.
                    if (spread.getPages().size() > 0)
                        pageSize = spread.getPages().get(elementIndex).getSize();
                    else
                        pageSize = spread.getSize();

                    // Example: previewSize 1080 and a two-page spread 2000 wide give
                    // dstPreviewSize 2160; a page 1000 by 1400 gets width 1000 * 2160 / 2000 =
                    // 1080 and height 1400 * 1080 / 1000 = 1512, keeping its aspect ratio.
                    int previewWidth = (int) (pageSize.width * dstPreviewSize / spreadSize.width);
                    int previewHeight = (int) (pageSize.height * previewWidth / pageSize.width);

                    if (bgElement instanceof LEBackgroundPDFDescription) {

                        // The name encodes the pixel size, so a different display size leads to
                        // new files instead of reusing older ones.
                        String previewPath = previewDirectory + File.separator +
                                previewWidth + "x" + previewHeight + "_" +
                                page.getArticleIndex() + "-" + page.getIndexInArticle() + "-" + elementIndex + ".jpg";

                        File f = new File(previewPath);

                        ((LEBackgroundPDFDescription) bgElement).setPreviewWidth(previewWidth);
                        ((LEBackgroundPDFDescription) bgElement).setPreviewHeight(previewHeight);

                        // An existing file is used at once without rendering; a new request that
                        // compares equal to one already queued is dropped by the TreeSet.
                        if (!f.exists()) {
                            pendingRequests.add(new PreviewRequest(previewPath, page, (LEBackgroundPDFDescription) bgElement, elementIndex, previewWidth, previewHeight));
                        } else {
                            ((LEBackgroundPDFDescription) bgElement).setPDFPreviewPath(previewPath);
                            ((LEBackgroundPDFStatus) bgElement.getStatus()).setPreviewState(Status.LoadState.Loaded);
                        }
                    }

                    // Counts every background element, PDF or not, so indices in file names match
                    // positions in getBackgroundElements.
                    elementIndex++;
                }
            }
        } else {
            // The listener removes itself before queuing, so it acts only once per deferred page.
            page.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    page.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), this);
                    queuePreviews(page);

                    // A running chain picks the new requests up from pendingRequests itself, so
                    // processing is started only when idle.
                    if (idle)
                        processNext();
                }
            });
        }
    }

    /**
     * Must run before previews are queued: it fixes the directory and size queuePreviews uses,
     * then queues all pages and starts the first render.
     */
    public void initialize(Context context, AVEDocument document) {
        File docPath = new File(document.getDocumentPath());
        this.context = context;
        previewDirectory = context.getCacheDir().getPath() + File.separator + docPath.getName() + File.separator + ".previews";
        File previewDir = new File(previewDirectory);

        if (!previewDir.exists())
            previewDir.mkdirs();

        Point displaySize = DeviceUtils.getDisplaySize(context);
        // The shorter side gives the same preview width in portrait and landscape.
        previewSize = Math.min(displaySize.x, displaySize.y);


        for (Article article : document.getArticles()) {
            for (Page page : article.getLayout(article.getBestLayout(context)).getPages())
                queuePreviews(page);
        }

        processNext();
    }

    /**
     * Marks the cache busy when requests remain, cancels the previous task and starts one for the
     * lowest-ordered request; with nothing queued it only sets idle.
     */
    void processNext() {
        if (pendingRequests.size() > 0)
            idle = false;
        else
            idle = true;

        if (!idle) {
            if (currentTask != null)
                currentTask.cancelAll();

            PreviewRequest previewRequest = pendingRequests.first();
            pendingRequests.remove(previewRequest);
            currentTask = new PreviewRenderTask(previewRequest);

            currentTask.executeOnExecutor(executor);
        }
    }

    /**
     * One render job: the output path, its page and background element, the element's index and
     * the target size in pixels.
     */
    public final class PreviewRequest implements Comparable {

        String path;
        Page page;
        int index;
        int previewWidth;
        int previewHeight;
        boolean cancelled = false;
        LEBackgroundPDFDescription description;

        public PreviewRequest(String path, Page page, LEBackgroundPDFDescription description,
                              int index, int previewWidth,
                              int previewHeight) {
            this.path = path;
            this.page = page;
            this.index = index;
            this.description = description;
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
        }

        /**
         * Orders by article index, then page index within the article, then element index;
         * requests equal on all three compare as 0.
         */
        @Override
        public int compareTo(Object another) {
            PreviewRequest other = (PreviewRequest) another;
            int r = Integer.valueOf(page.getArticleIndex()).compareTo(other.page.getArticleIndex());
            if (r == 0) {
                r = Integer.valueOf(page.getIndexInArticle()).compareTo(other.page.getIndexInArticle());
                if (r == 0) {
                    r = Integer.valueOf(index).compareTo(other.index);
                }
            }
            return r;
        }
    }

    /**
     * Renders one request through PdfRendererConnection, then from the result callback records the
     * preview and starts the next task.
     */
    public final class PreviewRenderTask extends Task<PreviewRequest, Object> {

        public PreviewRenderTask(PreviewRequest data) {
            super(data);
        }

        @Override
        public Object doInBackground() {
            // Holding the cache lock serialises the cancelled check and the render call across
            // tasks.
            synchronized (PagePreviewCache.this) {
                if (PagePreviewCache.this.cancelled)
                    return null;

                PdfRendererConnection.getInstance(context).renderPage(_data.description.getFileSource().getAbsoluteFilePath(), _data.path, _data.description.getPageIndex(), _data.previewWidth, _data.previewHeight, new RenderCallback() {

                    @Override
                    public void onSuccess(final String path) {
                        // Result handling is posted through SafeHandler, so element updates and
                        // queue changes happen there rather than on the executor thread.
                        SafeHandler.getInstance().post(new Runnable() {

                            @Override
                            public void run() {
                                // A null path or missing file leaves the element's preview state
                                // unchanged, but the chain still moves on.
                                if (path != null && new File(path).exists()) {
                                    _data.description.setPDFPreviewPath(path);
                                    ((LEBackgroundPDFStatus) _data.description.getStatus()).setPreviewState(Status.LoadState.Loaded);
                                }

                                // A cancelled task records its result but starts no successor.
                                if (isCancelled())
                                    return;

                                // Priority requests go first; when both queues are empty idle
                                // becomes true so the resources listener can restart processing.
                                PreviewRenderTask next = null;

                                if (priorityQueue != null && priorityQueue.size() != 0) {
                                    PreviewRequest request = priorityQueue.first();
                                    priorityQueue.remove(request);
                                    next = new PreviewRenderTask(request);
                                } else if (pendingRequests.size() > 0) {
                                    PreviewRequest request = pendingRequests.first();
                                    pendingRequests.remove(request);
                                    next = new PreviewRenderTask(request);
                                    priorityQueue = null;
                                } else
                                    idle = true;

                                if (next != null)
                                    next.executeOnExecutor(executor);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // A failed render is not retried; the next request is started instead.
                        onSuccess(null);
                    }

                });
                return null;
            }
        }


        @Override
        public void postExecute(Object result) {
        }

    }

}
