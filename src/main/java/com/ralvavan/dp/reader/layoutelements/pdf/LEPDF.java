/*
 * Shows a PDF element through a PDFTileView. setLayoutElementDescription passes the description to
 * the tile view on the calling thread before refresh(), and setFactorScale forwards the scale to
 * it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.util.concurrent.atomic.AtomicBoolean;

public class LEPDF extends AbsLEPDF<LEPDFDescription> {
	
	protected boolean initialized = false;
	
	private final AtomicBoolean loading = new AtomicBoolean(false);
		
	public LEPDF(Context context) {
		super(context, new PDFTileView(context));
	}

	@Override
	public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
		super.setLayoutElementDescription(layoutElementDescription);
		tileView.setDataSource((LEPDFDescription) layoutElementDescription);
		refresh();
	}
			
	@Override
	public final void startLoading() {
		super.startLoading();
	}
	
	@Override
	public final void stopLoading() {
		super.stopLoading();
	}

	@Override
	public final void resetPreview() {
		super.resetPreview();
	}

	@Override
	protected final long getCacheKey() {
		return tileView.getCacheKey();
	}

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);
		
		// The tile view gets the combined scale and the factor alone: a factor of 2 with base 0.5
		// gives 1.0 and 2.0.
		tileView.setCurrentScale((float)(this.factorScale*this.baseScale),(float)this.factorScale);
	}
}
