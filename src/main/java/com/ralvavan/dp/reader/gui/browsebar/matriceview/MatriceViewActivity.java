/*
 * Shows every page of every article of a document as a grid of thumbnails and returns the tapped
 * position as the result. onCreate reads the starting page from the intent and takes the document
 * and description from ActivityExtraReference, finishing at once if none was registered. It sets
 * the shared cell size and cell class by device type before buildUI creates the grid and adapter.
 * update then fills the list, and setPosition marks and scrolls to the starting page.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.SpreadScreenViewDescription;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MatriceViewActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final String PARAM_ARTICLE_INDEX = "ArticleID";
    /**
     * The result uses the same key as the input, but the result holds an int grid position while
     * the input holds a String.
     */
    public static final String INTENT_EXTRA_ARTICLE_INDEX = PARAM_ARTICLE_INDEX;

    private SpreadScreenViewDescription _desc;

    private GridView _productsGridView;
    private String _selectedArticleID;

    /**
     * Static so the cell constructors can read it; it stays -1 until onCreate sets it.
     */
    public static int WIDTH_GRID_ITEM = -1;

    private List<GridPageData> _dataPages;
    private AFGenAdapter<GridPageData> _adapterPages;
    private Class<?> _classItem;

    private AVEDocument _aveDocument;

    public static SpreadScreenViewDescription createDefaultDescription(Context context) {
        SpreadScreenViewDescription desc = new SpreadScreenViewDescription();
        // The cast below requires the background resource to decode as a BitmapDrawable, which is
        // tiled in both directions.
        desc.setBackground(context.getResources().getDrawable(ResourceIds.DrawableIds.afdpreader_matrice_view_bg));
        ((BitmapDrawable) desc.getBackground()).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            _selectedArticleID = intent.getExtras().getString(PARAM_ARTICLE_INDEX);
        }

        // Element 0 is the document and element 1 the description; without them the activity
        // closes before building any UI.
        final Object[] data = ActivityExtraReference.getInstance().getExtras(MatriceViewActivity.class);
        if (data == null) {
            finish();
            return;
        }

        _aveDocument = (AVEDocument) data[0];
        _desc = (SpreadScreenViewDescription) data[1];

        if (_desc == null) {
            _desc = createDefaultDescription(this);
        }

        // This must precede buildUI, since the adapter and cells read WIDTH_GRID_ITEM and
        // _classItem: 160dp on phones and 220dp otherwise.
        if (DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.PHONE) {
            WIDTH_GRID_ITEM = Pixels.convertDipsToPixels(this, 160);
            _classItem = MatricePageGridItem.class;
        } else {
            WIDTH_GRID_ITEM = Pixels.convertDipsToPixels(this, 220);
            _classItem = MatricePageGridItemForTablet.class;
        }

        buildUI();
        update();

        setPosition(_selectedArticleID);
    }

    protected void buildUI() {
        _productsGridView = new GridView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        _productsGridView.setLayoutParams(params);
        ViewUtils.setBackgroundDrawable(_productsGridView, _desc.getBackground());
        _productsGridView.setFastScrollEnabled(true);
        // A zero cache colour hint keeps the tiled background visible while scrolling.
        _productsGridView.setCacheColorHint(0);
        _productsGridView.setSelector(android.R.color.transparent);
        _productsGridView.setOnItemClickListener(this);
        // Columns are as many as fit at WIDTH_GRID_ITEM each, then stretched to fill the row.
        _productsGridView.setNumColumns(GridView.AUTO_FIT);
        _productsGridView.setColumnWidth(WIDTH_GRID_ITEM);
        _productsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        _dataPages = new ArrayList<MatriceViewActivity.GridPageData>();
        // The adapter builds each cell from _classItem and feeds it a GridPageData.
        _adapterPages = new AFGenAdapter<MatriceViewActivity.GridPageData>(this, _dataPages, _classItem);

        _productsGridView.setAdapter(_adapterPages);

        this.setContentView(_productsGridView);
    }

    public void update() {
        final List<GridPageData> values = new ArrayList<GridPageData>();
        if (_aveDocument != null) {
            // One best layout is chosen for all articles, and their pages are flattened in article
            // order, so grid positions count pages across articles.
            LayoutDescription layoutDescription = _aveDocument.getBestLayout(this);
            List<Article> articles = _aveDocument.getArticles();
            for (Article article : articles) {

                final List<Page> pages = article.getLayout(layoutDescription).getPages();

                for (Page page : pages) {
                    values.add(new GridPageData(page, _desc));
                }
            }

            // The list is appended to, not replaced, so a second call would list every page twice.
            _dataPages.addAll(values);

            _adapterPages.notifyDataSetChanged();
        }
    }

    /**
     * Select the page whose index matches moduleIndex and scroll the grid to it.
     * 
     * @param moduleIndex
     *            index of the page to select
     */
    public void setPosition(String moduleIndex) {
        MatricePageGridItem.selectedPageIndex = moduleIndex;
        // Refreshes visible cells so they re-check selectedPageIndex for the selected background.
        _adapterPages.notifyDataSetChanged();

        // The loop stops at the first matching page; with no match, index ends equal to the size,
        // e.g. 3 for three pages.
        if (_dataPages.size() > 0) {
            int index = 0;
            Iterator<MatriceViewActivity.GridPageData> iterator = _dataPages.iterator();
            while (iterator.hasNext()) {
                MatriceViewActivity.GridPageData moduleElementData = iterator.next();

                if (moduleElementData.page.getIndex().equals(moduleIndex)) {
                    break;
                } else {
                    index++;
                }
            }

            _productsGridView.setSelection(index);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View vw, int position, long id) {
        Intent result = new Intent();
        // The value is the clicked position in the flattened page list.
        result.putExtra(INTENT_EXTRA_ARTICLE_INDEX, position);
        this.setResult(RESULT_OK, result);
        finish();
        // Replaces the default closing animation with a fade-out, as onBackPressed does.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * Pairs a page with the screen description; every entry shares the activity's single
     * description.
     */
    final class GridPageData {
        public Page page;
        public SpreadScreenViewDescription description;

        public GridPageData(Page page, SpreadScreenViewDescription moduleDescription) {
            this.page = page;
            this.description = moduleDescription;
        }
    }

}
