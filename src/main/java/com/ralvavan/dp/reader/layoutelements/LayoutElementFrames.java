/*
 * Converts a description's frame, stored as fractions of the original page size, into absolute
 * coordinates at a given zoom.
 */
package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public final class LayoutElementFrames {
    
    public static Constants.Rect computeScaledFrame(LayoutElementDescription layoutElementDescription, double zoomScale) {
        Constants.Rect scaledFrame = new Constants.Rect();
        Constants.Rect relativeFrame = layoutElementDescription.getRelativeFrame();
        Constants.Size originalPageSize = layoutElementDescription.getOriginalPageSize();
        // If either the relative frame or the page size is missing, the Rect is returned exactly
        // as constructed.
        if (relativeFrame != null && originalPageSize != null) {
            // Each value is the fraction times the matching page dimension times the zoom: x 0.25
            // on a page 800 wide at zoom 1.5 gives 300. Horizontal values scale by the page width
            // and vertical ones by the page height.
            scaledFrame.origin.x = relativeFrame.origin.x * originalPageSize.width
                    * zoomScale;
            scaledFrame.origin.y = relativeFrame.origin.y * originalPageSize.height
                    * zoomScale;
            scaledFrame.size.width = relativeFrame.size.width * originalPageSize.width
                    * zoomScale;
            scaledFrame.size.height = relativeFrame.size.height * originalPageSize.height
                    * zoomScale;
        }
        return scaledFrame;
    }
}
