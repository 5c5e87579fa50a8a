/*
 * Holds one table-of-contents entry as a tree node: title, subtitle, author, a preview path
 * resolved against the directory given at construction, a reader location and child entries.
 * getLocation follows first children down to a leaf, so a parent entry resolves to wherever its
 * first leaf points. isNull tells an entry with no text, no preview, location type -1 and no
 * children.
 */
package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TocContent {

    private String _title;
    private String _subTitle;
    private String _author;
    private String _preview;
    private ReaderLocation _location;
    /**
     * Created empty in the constructor and only appended to, so it is never null here.
     */
    private List<TocContent> _children;
    /** the path to find preview **/
    private String _filePath;

    public TocContent(String filePath){
        _children = new ArrayList<TocContent>();
        _filePath = filePath;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getSubTitle() {
        return _subTitle;
    }

    public void setSubTitle(String subTitle) {
        _subTitle = subTitle;
    }

    public String getAuthor() {
        return _author;
    }

    public void setAuthor(String author) {
        _author = author;
    }

    public String getPreview() {
        return _preview;
    }

    /**
     * An empty or null uri leaves any earlier preview unchanged; otherwise "cover.jpg" with a file
     * path of "/book" gives "/book" + File.separator + "cover.jpg".
     */
    public void setPreview(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            _preview = _filePath + File.separator + uri;
        }
    }

    /**
     * The factory picks the ReaderLocation subclass from type, and the value is parsed into that
     * instance afterwards.
     */
    public void setReaderLocation(String value, String type) {
        _location = ReaderLocation.createReaderLocation(type);
        _location.setLocation(value);
    }

    public void setReaderLocation(ReaderLocation location) {
        _location = location;
    }

    public void addChildToc(TocContent child) {
        _children.add(child);
    }

    public TocContent getChild(String tocName) {
        if (getTitle().equals(tocName)) {
            return this;
        }

        for (int i = 0, size = _children.size(); i < size; i++) {

        }
        return null;
    }

    public List<TocContent> getChildren (){
        return _children;
    }

    @Override
    public String toString() {
        StringBuilder childsToStringBuilder = new StringBuilder();
        // Each child's toString recurses into its own children, so the whole subtree is printed
        // with one entry per line.
        for (Iterator<TocContent> iterator = _children.iterator(); iterator
                .hasNext();) {
            TocContent childToc = iterator.next();
            childsToStringBuilder.append("\n" + childToc.toString());
        }
        return "TocContent [title=" + _title + ", _childs=\n"
                + childsToStringBuilder + "]";
    }

    public ReaderLocation getLocation() {
        // Only a leaf returns its own location; a parent's own location is never read here.
        if (_children != null && _children.size() == 0) {
            return _location;
        }
        else {
            return _children.get(0).getLocation();
        }
    }

    public boolean isNull() {
        return TextUtils.isEmpty(_title)
                && TextUtils.isEmpty(_subTitle)
                && TextUtils.isEmpty(_author)
                && TextUtils.isEmpty(_preview)
                && _location.getLocationType() == -1
                && _children.size() == 0;
    }

}
