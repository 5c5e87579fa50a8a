/*
 * Builds a Comic from SAX events, using boolean flags for the open sections and fields for the
 * device, page, scene and shot being filled. A page element outside devices and localizations is
 * recorded as catalog PageInfo; inside a device it becomes a Page2 that copies size and background
 * from the PageInfo with the same id, so the catalog pages must come before the devices that
 * reference them. Element names match case-insensitively, many with short aliases. Closing tags
 * then attach shots to scenes, scenes to pages, pages to the device layout, and the layout to the
 * comic.
 */
package com.ralvavan.comics.model;

import android.graphics.RectF;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ComicXmlHandler extends DefaultHandler {

    /**
     * Created by the root element and read by ComicParser once parsing ends.
     */
    Comic comic;
    private DeviceLayout currentDeviceLayout;
    private Device currentDevice;
    private Page2 currentPage;
    private Scene currentScene;
    private Shot currentShot;
    private boolean inCinematics;
    private boolean inDevices;
    private boolean inDevice;
    private boolean inPages;
    private boolean inPage;
    private boolean inScenes;
    private boolean inScene;
    private boolean inShot;
    private boolean inLocalizations;
    /**
     * 1-based counters reset by their section start tags; pageCount is shared by catalog pages and
     * device pages.
     */
    private int pageCount = 0;
    private int sceneCount = 0;
    private int shotCount = 0;

    /*
     SAXParser
     */

    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
        // Creates a fresh Comic that every other branch writes into, so this element has to arrive
        // before any comic, page or device element.
        if (localName.equalsIgnoreCase("aveComicsXML")) {
            comic = new Comic();
            return;
        }
        if (localName.equalsIgnoreCase("comic") || localName.equalsIgnoreCase("c")) {
            // Attributes.getValue returns null for a missing attribute, so absent attributes leave
            // these fields null.
            comic.comicId = attributes.getValue("id");
            comic.title = attributes.getValue("title");
            comic.author = attributes.getValue("author");
            comic.coverImage = attributes.getValue("cover");
            comic.advisedOrientation = attributes.getValue("advicedOrientation");
            comic.publishingYear = attributes.getValue("publishingYear");
            comic.collection = attributes.getValue("collection");

        }
        if (localName.equalsIgnoreCase("cinematics") || localName.equalsIgnoreCase("cs")) {
            inCinematics = true;
        }
        if (localName.equalsIgnoreCase("devices")) {
            inDevices = true;
        }
        // A device counts only inside devices. Each one restarts page numbering and gets its own
        // layout, and width, height and scaleText must be present numbers or parsing throws and
        // the whole parse fails.
        if (inDevices && (localName.equalsIgnoreCase("device") || localName.equalsIgnoreCase("d"))) {
            inDevice = true;
            pageCount = 0;
            currentDeviceLayout = new DeviceLayout();
            currentDevice = new Device();
            currentDevice.name = attributes.getValue("name");
            currentDevice.type = attributes.getValue("type");
            currentDevice.width = Float.parseFloat(attributes.getValue("width"));
            currentDevice.height = Float.parseFloat(attributes.getValue("height"));
            currentDevice.scaleText = Float.parseFloat(attributes.getValue("scaleText"));
            currentDevice.version = attributes.getValue("version");
        }
        if (localName.equalsIgnoreCase("pages") || localName.equalsIgnoreCase("ps")) {
            inPages = true;
            // Catalog page indexes therefore count from 1 within each pages element.
            pageCount = 0;
        }
        if (localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p")) {
            inPage = true;
            // Catalog entry: index is the 1-based position, so the third page in the list gets
            // index 3.
            if (!inDevice && !inLocalizations) {
                pageCount++;
                PageInfo pageInfo = new PageInfo();
                pageInfo.pageId = attributes.getValue("pageId");
                pageInfo.name = attributes.getValue("name");
                pageInfo.fileName = attributes.getValue("fileName");
                pageInfo.thumbnail = attributes.getValue("thumbnail");
                pageInfo.width = Float.parseFloat(attributes.getValue("width"));
                pageInfo.height = Float.parseFloat(attributes.getValue("height"));
                pageInfo.backgroundColor = attributes.getValue("backgroundColor");
                pageInfo.censored = attributes.getValue("censored");
                pageInfo.index = pageCount;
                comic.pagesById.put(pageInfo.pageId, pageInfo);
            }
            // The pageId must already be in the catalog, or pageInfo is null and reading its
            // height throws; index counts from 1 within this device.
            if (inDevice) {
                pageCount++;
                String pageId = attributes.getValue("pageId");
                PageInfo pageInfo = comic.findPage(pageId);
                currentPage = new Page2();
                currentPage.pageId = pageId;
                currentPage.height = pageInfo.height;
                currentPage.width = pageInfo.width;
                currentPage.backgroundColor = pageInfo.backgroundColor;
                currentPage.index = pageCount;
            }

        }
        if (localName.equalsIgnoreCase("scenes") || localName.equalsIgnoreCase("ss")) {
            this.inScenes = true;
            sceneCount = 0;
        }
        // Scenes are built only inside a device; they take the open page's id, and index counts
        // from 1 within the enclosing scenes element.
        if (localName.equalsIgnoreCase("scene") || localName.equalsIgnoreCase("s")) {
            inScene = true;
            if (inDevice) {
                sceneCount = sceneCount + 1;
                currentScene = new Scene();
                currentScene.sceneId = attributes.getValue("id");
                currentScene.type = attributes.getValue("type");
                currentScene.backgroundColor = attributes.getValue("backgroundColor");
                currentScene.backgroundColorActive = attributes.getValue("backgroundColorActive");
                currentScene.pageId = currentPage.pageId;
                currentScene.index = sceneCount;
                float x = Float.parseFloat(attributes.getValue("x"));
                float y = Float.parseFloat(attributes.getValue("y"));
                float w = Float.parseFloat(attributes.getValue("width"));
                float h = Float.parseFloat(attributes.getValue("height"));
                // RectF takes left, top, right, bottom, so x 10 with width 90 gives left 10 and
                // right 100.
                RectF bounds = new RectF(x, y, x + w, y + h);
                currentScene.bounds = bounds;
            }
        }
        if (localName.equalsIgnoreCase("shots") || localName.equalsIgnoreCase("shs")) {
            shotCount = 0;
        }
        // A shot is built whenever a scene is open, but endElement keeps it only when a device is
        // open too.
        if ((localName.equalsIgnoreCase("shot") || localName.equalsIgnoreCase("sh")) && this.inScene) {
            shotCount = shotCount + 1;
            currentShot = new Shot();
            currentShot.shotId = attributes.getValue("id");
            currentShot.type = attributes.getValue("type");
            // The same type attribute is kept as text and parsed as an int, so a non-integer type
            // makes the parse fail.
            currentShot.shotKind = Integer.parseInt(attributes.getValue("type"));
            currentShot.index = shotCount;
            float x = Float.parseFloat(attributes.getValue("x"));
            float y = Float.parseFloat(attributes.getValue("y"));
            float w = Float.parseFloat(attributes.getValue("width"));
            float h = Float.parseFloat(attributes.getValue("height"));
            RectF bounds = new RectF(x, y, x + w, y + h);
            currentShot.bounds = bounds;
        }
        // While this flag is set, page elements skip the catalog branch above.
        if (localName.equalsIgnoreCase("localizations") || localName.equalsIgnoreCase("l")) {
            inLocalizations = true;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        if (localName.equalsIgnoreCase("cinematics") || localName.equalsIgnoreCase("cs")) {
            inCinematics = false;
            return;
        }
        if (inDevices && localName.equalsIgnoreCase("devices")) {
            inDevices = false;
            return;
        }
        // Stores the device and registers its layout under the device type; two devices of the
        // same type both stay in the list, but only the later layout remains in devicesByType.
        if (inDevices && (localName.equalsIgnoreCase("device") || localName.equalsIgnoreCase("d"))) {
            inDevice = false;
            comic.devices.add(currentDevice);
            comic.devicesByType.put(currentDevice.type, currentDeviceLayout);
        }
        if (localName.equalsIgnoreCase("pages") || localName.equalsIgnoreCase("ps")) {
            inPages = false;
            return;
        }
        if (localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p")) {
            inPage = false;
            // Catalog pages were already stored at their start tag; only device pages are added
            // here.
            if (inDevice) {
                currentDeviceLayout.pages.add(currentPage);
            }
            return;
        }
        if (localName.equalsIgnoreCase("scenes") || localName.equalsIgnoreCase("ss")) {
            this.inScenes = false;
        }
        // Only a scene that closes inside a device is added to the current page.
        if (localName.equalsIgnoreCase("scene") || localName.equalsIgnoreCase("s")) {
            inScene = false;
            if (inDevice) {
                this.currentPage.scenes.add(currentScene);
            }
            return;
        }
        if (localName.equalsIgnoreCase("shot") || localName.equalsIgnoreCase("sh")) {
            inShot = false;
            // The shot joins the current scene only while both a scene and a device are open.
            if (inScene && inDevice) {
                currentScene.shots.add(currentShot);
            }
        }
        if (localName.equalsIgnoreCase("localizations") || localName.equalsIgnoreCase("l")) {
            inLocalizations = false;
        }
    }
}
